/*
 * Focus listener that hides the dictionary popup once the watched view loses focus; gaining focus
 * does nothing.
 */
package reader.popup;

import android.view.View;

final class PopupFocusListener implements View.OnFocusChangeListener {
    final ReaderMenuController reader;

    PopupFocusListener(ReaderMenuController controller) {
        reader = controller;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            reader.hideDictionaryPopup();
        }
    }
}
