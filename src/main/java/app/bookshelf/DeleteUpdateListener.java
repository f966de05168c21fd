/*
 * Confirm-button handler for deleting one recent-attention update. It removes the row, deletes the
 * record by its id, closes the dialog, and hides red dot 1 once the user has no unread updates
 * left.
 */
package app.bookshelf;

import android.view.View;

import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.activity.MessageActivity;
import com.lorvolin.mprepubreader.entity.ActionUpdateEntity;

final class DeleteUpdateListener implements View.OnClickListener {
    final RecentAttentionFragment owner;
    final int position;

    DeleteUpdateListener(RecentAttentionFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        RecentAttentionFragment recentAttentionFragment = this.owner;
        // The row is removed first because the removed entity supplies the database id. The list
        // changes even if the store delete finds nothing.
        ActionUpdateEntity actionUpdateEntity = (ActionUpdateEntity) recentAttentionFragment.items.remove(this.position);
        recentAttentionFragment.adapter.notifyDataSetChanged();
        recentAttentionFragment.messageStore.deleteById(Integer.valueOf(actionUpdateEntity.get_id()));
        recentAttentionFragment.dialog.dismiss();
        AppPrefs.getInstance();
        if (recentAttentionFragment.messageStore.countUnread(AppPrefs.getUserId()) == 0) {
            ((MessageActivity) recentAttentionFragment.getActivity()).hideRedDot(1);
        }
    }
}
