/*
 * Routes messages sent to the fragment's handler. A message with what 3 schedules a scroll that
 * places the selected row above the reply input. Any other what records the tapped row and opens
 * the reply input on MainActivity.
 */
package app.bookclub2;

import android.os.Handler;
import android.os.Message;

final class BookClubHandler extends Handler
{
    final BookClubFragment fragment;

    BookClubHandler(BookClubFragment bookClubFragment) {
        this.fragment = bookClubFragment;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        int i = message.what;
        BookClubFragment fragment = this.fragment;
        if (i == 3) {
            // selectedAction holds the what of the last message that was not 3, so it picks the
            // scroll formula. Action 0 waits 500 ms, actions 1 and 2 post at once, and any other
            // value scrolls nothing.
            int action = fragment.selectedAction;
            if (action == 0) {

                fragment.listView.getRefreshableView().postDelayed(new ScrollPositionTask(this, 0), 500);

            } else if (action == 1) {

                fragment.listView.getRefreshableView().post(new ScrollPositionTask(this, 1));

            } else if (action != 2) {
            } else {

                fragment.listView.getRefreshableView().post(new ScrollPositionTask(this, 2));
            }
            return;
        }
        // These fields must be set before showReplyInput, because the later scroll reads
        // selectedPosition and selectedAction.
        fragment.selectedPosition = message.arg1;
        fragment.selectedType = message.arg2;
        fragment.selectedAction = message.what;
        fragment.selectedEntity = fragment.presenter.getEntity(fragment.selectedPosition);
        ((com.lorvolin.mprepubreader.activity.MainActivity) fragment.getActivity())
                .showReplyInput(fragment.selectedType, fragment.selectedEntity);
    }
}
