/*
 * Confirm-button handler for the delete dialogs. Mode 0 deletes a private session for
 * PrivateSessionFragment, and any other mode deletes a system message for SystemMessageFragment.
 * It works directly on the owner's package-visible store, list, adapter and dialog, so the stored
 * position must still index the same row when the button is pressed. For example, a long press on
 * row 3 leads here to remove sessions index 3.
 */
package app.bookshelf;

import android.view.View;

import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.activity.MessageActivity;
import com.lorvolin.mprepubreader.application.BaseFragment;

final class ConfirmDeleteListener implements View.OnClickListener {
    public final int mode;
    final BaseFragment owner;
    final String messageId;
    final int position;

    public ConfirmDeleteListener(BaseFragment owner, String messageId, int position, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.messageId = messageId;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        int i = this.mode;
        int position = this.position;
        String messageId = this.messageId;
        BaseFragment baseFragment = this.owner;
        switch (i) {
            case 0:
                PrivateSessionFragment privateSessionFragment = (PrivateSessionFragment) baseFragment;
                // The row leaves the list only if the store reports at least one deleted record,
                // but the session's messages are deleted either way.
                if (privateSessionFragment.messageStore.deletePrivateSession(messageId) > 0) {
                    privateSessionFragment.sessions.remove(position);
                    privateSessionFragment.adapter.notifyDataSetChanged();
                }
                privateSessionFragment.deleteStore.deletePrivateMessages(messageId);
                privateSessionFragment.dialog.dismiss();
                AppPrefs.getInstance();
                // When no unread items remain for the current user, red dot 2 on the message
                // screen is hidden.
                if (privateSessionFragment.messageStore.getUnreadCount(AppPrefs.getUserId()) == 0) {
                    ((MessageActivity) privateSessionFragment.getActivity()).hideRedDot(2);
                    return;
                }
                return;
            default:
                SystemMessageFragment systemMessageFragment = (SystemMessageFragment) baseFragment;
                AppPrefs.getInstance();
                if (systemMessageFragment.messageStore.deleteSystemMessage(AppPrefs.getUserId(), messageId) > 0) {
                    systemMessageFragment.messages.remove(position);
                    systemMessageFragment.adapter.notifyDataSetChanged();
                }
                AppPrefs.getInstance();
                // When no unread system messages remain, the new-system-message preference is also
                // cleared before red dot 0 is hidden.
                if (systemMessageFragment.messageStore.getUnreadCount(AppPrefs.getUserId()) == 0) {
                    AppPrefs.getInstance();
                    AppPrefs.setNewSystemMsg(false);
                    ((MessageActivity) systemMessageFragment.getActivity()).hideRedDot(0);
                }
                systemMessageFragment.dialog.dismiss();
                return;
        }
    }
}
