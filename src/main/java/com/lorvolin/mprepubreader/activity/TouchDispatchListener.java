/*
 * Touch listener shared by several screens, where mode decides what target is cast to. Keyboard
 * modes hide the soft keyboard and return false, so the touched view still handles the event.
 * Reader modes pass the event to ReaderActivity.handleTouch with that activity's gestureDetector
 * and return its result.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.MotionEvent;
import android.view.View;

import viewutil.DisplayUtils;

final class TouchDispatchListener implements View.OnTouchListener {
    public final int mode;
    final Object target;

    public TouchDispatchListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (this.mode) {
            case 0:
                // The keyboard is hidden on every touch event, moves included, and the event is
                // not consumed.
                DisplayUtils.hideKeyboard(((AttentionRequestActivity) target).detailEdit);
                return false;

            case 2:
                DisplayUtils.hideKeyboard(((NetworkBookSearchActivity) target).searchInputContainer);
                return false;

            case 4:
                DisplayUtils.hideKeyboard(((PrivateMessageActivity) target).contentInput);
                return false;

            case 5:
                ReaderActivity reader = (ReaderActivity) target;
                return ReaderActivity.handleTouch(reader, reader.gestureDetector, event);

            case 6:
                // Modes 6 and 7 reach the same ReaderActivity through a ReaderOpenTask or
                // OpenBookTask target rather than the activity itself.
                ReaderActivity readerActivity = ((ReaderOpenTask) target).readerActivity;
                return ReaderActivity.handleTouch(readerActivity, readerActivity.gestureDetector, event);

            case 7:
                ReaderActivity activity = ((OpenBookTask) target).activity;
                return ReaderActivity.handleTouch(activity, activity.gestureDetector, event);

            case 8:
                DisplayUtils.hideKeyboard(((ReadrSearchActivity) target).searchInput);
                return false;

            case 9:
                ((ReplayNoteListActivity) target).hideInputLayout();
                DisplayUtils.hideKeyboard(view);
                return false;
        }
        // Modes with no case, such as 1 and 3, consume the touch by returning true and do nothing
        // else.
        return true;
    }
}
