/*
 * RxJava consumer that puts a received string into TextPlayerActivity's textPlayerText. The action
 * only labels the value as remote (0) or local (anything else). Every branch casts the value to
 * String and sets it the same way, so an emission that is not a String throws ClassCastException.
 */
package com.lorvolin.mprepubreader.activity;

import io.reactivex.functions.Consumer;

final class TextPlayerConsumer implements Consumer {
    public final int action;
    final TextPlayerActivity activity;

    public TextPlayerConsumer(TextPlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void accept(Object text) {
        switch (this.action) {
            case 0:
                String remoteText = (String) text;
                switch (this.action) {
                    case 0:
                        this.activity.textPlayerText.setText(remoteText);
                        return;
                    default:
                        this.activity.textPlayerText.setText(remoteText);
                        return;
                }
            default:
                String localText = (String) text;
                switch (this.action) {
                    case 0:
                        this.activity.textPlayerText.setText(localText);
                        return;
                    default:
                        this.activity.textPlayerText.setText(localText);
                        return;
                }
        }
    }
}
