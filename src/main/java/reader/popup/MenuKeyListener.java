/*
 * Key listener for the reader menu. A fresh press of the Menu key closes the settings popup if it
 * is showing and is reported as handled; every other key event passes through.
 */
package reader.popup;

import android.view.KeyEvent;
import android.view.View;

final class MenuKeyListener implements View.OnKeyListener {
    final ReaderMenuController reader;

    MenuKeyListener(ReaderMenuController controller) {
        reader = controller;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Repeat count 0 skips auto-repeat, so one press acts once.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            ReaderMenuController reader = this.reader;
            if (reader.settingPopup != null && reader.settingPopup.isShowing()) {
                reader.settingPopup.dismiss();
            }
            // Returns true even when no popup was open, so every fresh Menu press is consumed
            // here.
            return true;
        }
        return false;
    }
}
