/*
 * Key listener for RecommendWebFragment's bluetooth popup; it dismisses the popup when it is
 * showing and consumes that event.
 */
package com.lorvolin.mprepubreader.fragment;

import android.view.KeyEvent;
import android.view.View;

final class PopupKeyListener implements View.OnKeyListener
{
    final RecommendWebFragment fragment;

    PopupKeyListener(RecommendWebFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Passes for any key-down event or any back-key event. When the popup is already hidden,
        // the key is left to other handlers.
        if (event.getAction() == KeyEvent.ACTION_DOWN || keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (this.fragment.bluetoothPopup.isShowing())
            {
                this.fragment.bluetoothPopup.dismiss();
                return true;
            }
        }
        return false;
    }
}
