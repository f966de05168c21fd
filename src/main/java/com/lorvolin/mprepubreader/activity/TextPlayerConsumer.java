package com.lorvolin.mprepubreader.activity;

import io.reactivex.functions.Consumer;

/**
 * Sets the emitted string as the text-player content. Every branch does the same thing, so the
 * action value has no effect on the result.
 */
final class TextPlayerConsumer implements Consumer {
    public final int action;
    final TextPlayerActivity activity;

    public TextPlayerConsumer(TextPlayerActivity textPlayerActivity, int i) {
        this.action = i;
        this.activity = textPlayerActivity;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.action) {
            case 0:
                String str = (String) obj;
                switch (this.action) {
                    case 0:
                        this.activity.textPlayerText.setText(str);
                        return;
                    default:
                        this.activity.textPlayerText.setText(str);
                        return;
                }
            default:
                String str2 = (String) obj;
                switch (this.action) {
                    case 0:
                        this.activity.textPlayerText.setText(str2);
                        return;
                    default:
                        this.activity.textPlayerText.setText(str2);
                        return;
                }
        }
    }
}
