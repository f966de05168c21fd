/*
 * Handles clicks for two popup actions, picked by the action code given at construction; the type
 * of the payload depends on that code. Code 0 copies the current selection's text from the render
 * controller to the clipboard, then clears the selection and closes the selection popup. Every
 * other code deletes a note by id and closes the notes popup.
 */
package reader.popup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import app.util.ToastUtils;

final class ActionClickListener implements View.OnClickListener {
    public final int action;
    final ReaderMenuController owner;
    final Object payload;

    public ActionClickListener(ReaderMenuController owner, Object payload, int action) {
        this.action = action;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        ReaderMenuController owner = this.owner;
        Object payload = this.payload;
        // The payload must match the action, or the cast fails: a ClipboardManager for 0 and a
        // note id String for any other code.
        switch (action) {
            case 0:
                ((ClipboardManager) payload).setPrimaryClip(ClipData.newPlainText("text", owner.activity.renderController.getCurrentSelectedSource().text));
                ToastUtils.show(R.string.copy_content, Toast.LENGTH_SHORT);
                owner.activity.renderController.clearSelectedState();
                owner.dismissSelectPopup();
                break;
            default:
                ReaderMenuController.deleteNote(owner, (String) payload);
                owner.notesPopup.dismiss();
                break;
        }

    }
}
