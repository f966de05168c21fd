/*
 * A string is paired with an integer kind. Kind 1 prints as the text in angle brackets, e.g. "b"
 * gives "<b>", and other kinds use Object's default toString. The kind-only constructor gives kind
 * 2 an empty string and every other kind null text.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

public final class TaggedText {
    public int kind;
    public String text;

    public TaggedText(String t, int kind) {
        this.kind = kind;
        this.text = t;
    }

    public TaggedText(int kind) {
        this(kind == 2 ? "" : null, kind);
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 1:
                return "<" + this.text + ">";
            default:
                return super.toString();
        }
    }
}
