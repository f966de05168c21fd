/*
 * Long-press handler shared by four list screens, chosen by mode. Mode 0 opens the bookmark popup
 * in ReaderDrawerFragment, modes 1 and 2 open the delete dialogs of the private session and recent
 * attention pages, and any other mode opens the system message delete dialog. Every branch returns
 * true, so the long press is always consumed.
 */
package app.bookshelf;

import android.view.View;
import android.widget.AdapterView;

import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.entity.PrivateSessionEntity;
import com.lorvolin.mprepubreader.entity.SystemMessageEntity;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final int mode;
    final BaseFragment owner;

    public ItemLongClickListener(BaseFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        int i = this.mode;
        BaseFragment baseFragment = this.owner;
        switch (i) {
            case 0:
                ReaderDrawerFragment readerDrawerFragment = (ReaderDrawerFragment) baseFragment;
                if (readerDrawerFragment.popupWindow != null) {
                    // The raw position is stored as the popup's tag so PopupActionListener can
                    // later read which bookmark to delete. With no popup, the press is still
                    // consumed.
                    readerDrawerFragment.popupWindow.getContentView().setTag(Integer.valueOf(position));
                    readerDrawerFragment.popupWindow.showAtLocation(parent, 17, 0, 0);
                }
                return true;
            case 1:
                PrivateSessionFragment privateSessionFragment = (PrivateSessionFragment) baseFragment;
                privateSessionFragment.showDeleteDialog(position, ((PrivateSessionEntity) privateSessionFragment.sessions.get(position)).getSessionId());
                return true;
            case 2:
                ((RecentAttentionFragment) baseFragment).showDeleteDialog(position);
                return true;
            default:
                SystemMessageFragment systemMessageFragment = (SystemMessageFragment) baseFragment;
                int messageId = ((SystemMessageEntity) systemMessageFragment.messages.get(position)).getId();
                // The int message id is turned into a string, so id 42 is passed as "42".
                systemMessageFragment.showDeleteDialog(position, "" + messageId);
                return true;
        }
    }
}
