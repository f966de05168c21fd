/*
 * A Consumer that puts an emitted string into a TxtFileWidget. Type 0 first resets gravity to
 * NO_GRAVITY, while any other type keeps the widget's current gravity.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.view.Gravity;

import io.reactivex.functions.Consumer;

final class TextSetConsumer implements Consumer<String> {

    public final int type;
    final TxtFileWidget textView;

    public TextSetConsumer(TxtFileWidget textView, int type) {
        this.type = type;
        this.textView = textView;
    }

    @Override
    public void accept(String text) {
        switch (type) {
            case 0:
                textView.setGravity(Gravity.NO_GRAVITY);
                textView.setText(text);
                return;
            default:
                textView.setText(text);
                return;
        }
    }
}
