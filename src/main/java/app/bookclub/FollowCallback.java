/*
 * Receives the server reply for a follow or unfollow request started by
 * ReaderRequests.toggleFollow. A failure shows the matching toast. A successful reply flips the
 * entity's followFlag and sends three broadcasts so other screens can refresh. A reply that fails
 * HttpClient2.isSuccess is dropped without any toast or state change.
 */
package app.bookclub;

import android.content.Context;
import android.content.Intent;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.CPEntity;
import com.lorvolin.mprepubreader.widgets.nomal.FloatingToast;

import http.HttpClient2;
import http.ResultCallback;

// Callbacks for follow / unfollow CP actions. Each instance carries the Context
// and the target CPEntity so it can toast results and update follow state.
// `type` switches between the "unfollow" (type 0) and "follow" (type 1) paths.
final class FollowCallback implements ResultCallback {
    final CPEntity entity;
    final Context context;
    /**
     * Only 0 selects the unfollow branch; every other value is handled as follow.
     */
    public final int type;

    public FollowCallback(Context context, CPEntity entity, int type) {
        this.type = type;
        this.context = context;
        this.entity = entity;
    }

    @Override
    public final void onFail(String error) {
        int i = this.type;
        Context context = this.context;
        switch (i) {
            case 0:
                FloatingToast.makeText(context, context.getString(R.string.unfocus_fail)).show();
                return;
            default:
                FloatingToast.makeText(context, context.getString(R.string.focus_fail)).show();
                return;
        }
    }

    @Override
    public final void onCancel() {
        // A cancelled unfollow is silent, while a cancelled follow shows the same follow-failure
        // toast as onFail.
        switch (this.type) {
            case 0:
                return;
            default:
                Context context = this.context;
                FloatingToast.makeText(context, context.getString(R.string.focus_fail)).show();
                return;
        }
    }

    @Override
    public final void onSuccess(String response) {
        int i = this.type;
        CPEntity entity = this.entity;
        Context context = this.context;
        switch (i) {
            case 0:
                if (HttpClient2.isSuccess(response)) {
                    context.sendBroadcast(new Intent("com.servciedata.canclfllowsuccess"));
                    // Setting the flag to "0" makes the next toggleFollow call on this entity send
                    // a follow request instead of an unfollow.
                    entity.followFlag = "0";
                    context.sendBroadcast(new Intent("action_refresh_mine"));
                    context.sendBroadcast(new Intent("action_update_focus"));
                    return;
                }
                return;
            default:
                if (HttpClient2.isSuccess(response)) {
                    context.sendBroadcast(new Intent("com.servicedata.updatefllow"));
                    // With "1", the next toggleFollow call takes the unfollow path. The specific
                    // broadcast goes out before the flag changes, and the two refresh broadcasts
                    // follow it.
                    entity.followFlag = "1";
                    context.sendBroadcast(new Intent("action_refresh_mine"));
                    context.sendBroadcast(new Intent("action_update_focus"));
                    return;
                }
                return;
        }
    }
}
