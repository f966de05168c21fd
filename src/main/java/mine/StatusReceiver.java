/*
 * Broadcast receiver that the fragment registers twice, with behaviour chosen by mode. In mode 0,
 * "action_change_status" only refreshes the login state, and any other action reloads the profile
 * data and asks the root view for focus. Any other mode updates the unread badge for the two
 * message actions and ignores the rest.
 */
package mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class StatusReceiver extends BroadcastReceiver {
    public final int mode;
    final MineFragment owner;

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.mode) {
            case 0:
                if (!intent.getAction().equals("action_change_status")) {
                    this.owner.loadMineData();
                    if (this.owner.rootView != null) {
                        this.owner.rootView.requestFocus();
                        return;
                    }
                    return;
                } else {
                    this.owner.refreshLoginState();
                    return;
                }
            default:
                if (intent.getAction().equals("com.lorvolin.mprepubreader.change.message") || intent.getAction().equals("com.lorvolin.mprepubreader.update.message.count")) {
                    this.owner.updateMessageCount();
                    return;
                }
                return;
        }
    }

    public StatusReceiver(MineFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
}
