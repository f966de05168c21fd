/*
 * Finishes the loads started by DataLoadThread, on the thread whose Looper the handler was created
 * with; kind chooses the fragment. Kind 0 binds private sessions to a new adapter. Kind 1 either
 * saves an incoming attention update and refreshes, or binds the list. Any other kind binds system
 * messages, sets their empty view and may hide the red dot. Messages with a what value the kind
 * does not expect are ignored.
 */
package app.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.lorvolin.mprepubreader.activity.MessageActivity;
import com.lorvolin.mprepubreader.adapter.MessageListAdapter;
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.entity.ActionUpdateEntity;

final class MessageHandler extends Handler {
    public final int kind;
    final BaseFragment host;

    public MessageHandler(final BaseFragment fragment, final int kind) {
        this.kind = kind;
        this.host = fragment;
    }

    @Override
    public final void handleMessage(final Message message) {
        switch (this.kind) {
            case 0: {
                if (message.what == 0) {
                    // Builds a new adapter on each message, replacing any earlier one, over the
                    // sessions list that the load thread stored.
                    final PrivateSessionFragment privateSessionFragment = (PrivateSessionFragment) this.host;
                    privateSessionFragment.adapter = new MessageListAdapter(privateSessionFragment.getActivity(), privateSessionFragment.sessions, 0);
                    privateSessionFragment.sessionList.setAdapter(privateSessionFragment.adapter);
                }
                return;
            }
            case 1: {
                switch (message.what) {
                    case 1: {
                        // A what of 1 carries the update in obj; it is saved first, so it is
                        // already in the database when refreshList runs.
                        final ActionUpdateEntity actionUpdateEntity = (ActionUpdateEntity) message.obj;
                        final RecentAttentionFragment recentAttentionFragment = (RecentAttentionFragment) this.host;
                        recentAttentionFragment.messageStore.save(actionUpdateEntity);
                        recentAttentionFragment.refreshList();
                        break;
                    }
                    case 2: {
                        RecentAttentionFragment.bindAdapter((RecentAttentionFragment) this.host);
                        break;
                    }
                }
                return;
            }
            default: {
                if (message.what == 0) {
                    final SystemMessageFragment systemMessageFragment = (SystemMessageFragment) this.host;
                    // A fragment detached while the load ran has no activity, so the result is
                    // dropped instead of building an adapter without a context.
                    if (systemMessageFragment.getActivity() != null) {
                        systemMessageFragment.adapter = new MessageListAdapter(systemMessageFragment.getActivity(), systemMessageFragment.messages, 1);
                        systemMessageFragment.messageList.setAdapter(systemMessageFragment.adapter);
                        systemMessageFragment.messageList.setEmptyView(systemMessageFragment.emptyView);
                        // Hides red dot 0 when the flag read by the load thread is true.
                        if (systemMessageFragment.loaded) {
                            ((MessageActivity) systemMessageFragment.getActivity()).hideRedDot(0);
                        }
                        systemMessageFragment.clearMessages();
                    }
                }
                return;
            }
        }
    }
}
