/*
 * Click listener for the end-page popup's buttons, with the action set by the int given at
 * construction. Action 0 only closes the popup. Action 1 opens MainActivity with extra "item" set
 * to 0, and action 2 finishes the reader activity. Actions 1 and 2 then dismiss the popup if it is
 * still showing, and any other action does nothing.
 */
package reader.popup;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.activity.MainActivity;

final class PopupActionListener implements View.OnClickListener {
    public final int action;
    /**
     * Cast to ReaderMenuController in actions 0 to 2, so it must be one whenever those actions are
     * used.
     */
    final Object target;

    public PopupActionListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object target = this.target;
        switch (this.action) {
            case 0: {
                ReaderMenuController reader = (ReaderMenuController) target;
                if (reader.endPagePopup != null && reader.endPagePopup.isShowing()) {
                    reader.endPagePopup.dismiss();
                }
                return;
            }
            case 1: {
                ReaderMenuController reader = (ReaderMenuController) target;
                Intent intent = new Intent(reader.activity, MainActivity.class);
                intent.putExtra("item", 0);
                reader.activity.startActivity(intent);
                if (reader.endPagePopup != null && reader.endPagePopup.isShowing()) {
                    reader.endPagePopup.dismiss();
                }
                return;
            }
            case 2: {
                ReaderMenuController reader = (ReaderMenuController) target;
                reader.activity.finish();
                // finish only schedules the activity's end, so this dismissal still runs within
                // the same click.
                if (reader.endPagePopup != null && reader.endPagePopup.isShowing()) {
                    reader.endPagePopup.dismiss();
                }
                return;
            }

            default:
                break;
        }
    }
}
