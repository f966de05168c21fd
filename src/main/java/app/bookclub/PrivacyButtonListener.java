/*
 * Click handler for the two privacy dialog buttons, created in PrivacyDialog.onCreate with type 0
 * for cancel and type 1 for agree. Declining exits the app. Agreeing saves "isAgreePrivacy", runs
 * the application's init and calls the listener, then dismisses the dialog.
 */
package app.bookclub;

import android.view.View;

import com.lorvolin.mprepubreader.application.MPREpubReader;

// Buttons of the privacy dialog: type 0 is the cancel button, any other type
// stores the agreement and notifies the listener.
final class PrivacyButtonListener implements View.OnClickListener {
    final PrivacyDialog dialog;
    public final int type;

    public PrivacyButtonListener(PrivacyDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        PrivacyDialog dialog = this.dialog;
        switch (i) {
            case 0:
                if (dialog.listener != null) {
                    dialog.listener.getClass();
                }
                MPREpubReader.getInstance().exitApp();
                dialog.dismiss();
                return;
            default:
                // prefsEditor is public and is not assigned in PrivacyDialog, so whoever shows the
                // dialog must set it before agree is pressed. commit writes synchronously, so the
                // flag is saved before init runs.
                dialog.prefsEditor.putBoolean("isAgreePrivacy", true);
                dialog.prefsEditor.commit();
                MPREpubReader.getInstance().init();
                if (dialog.listener != null) {
                    dialog.listener.onAgreed();
                }
                dialog.dismiss();
                return;
        }
    }
}
