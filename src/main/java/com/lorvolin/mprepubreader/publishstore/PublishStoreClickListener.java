/*
 * One listener class serves several buttons of the store activity, and the action code fixed at
 * construction decides what a click does. Codes 0 to 2 open the classification screen, close the
 * activity and open search. Any other code handles following: the current user id check may route
 * to login or phone binding, each with its own request code. Otherwise it sends a follow toggle
 * for the activity's publisher.
 */
package com.lorvolin.mprepubreader.publishstore;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.bookclub.ReaderRequests;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.activity.BindingPhoneOtherActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.CPEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;

import java.lang.ref.WeakReference;

final class PublishStoreClickListener implements View.OnClickListener {
    final PublishStoreActivity activity;
    public final int action;

    public PublishStoreClickListener(PublishStoreActivity publishStoreActivity, int i) {
        this.action = i;
        this.activity = publishStoreActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                activity.startActivity(activity.classificationIntent);
                break;
            case 1:
                activity.finish();
                break;
            case 2:
                activity.startActivity(activity.searchIntent);
                break;
            // Any code other than 0, 1 or 2 takes this follow path.
            default:
                if (CommonUtils.isCurrentUserId("3")) {
                    activity.startActivityForResult(new Intent(MPREpubReader.getInstance(), (Class<?>) LoginActivity.class), 4145);
                } else if (CommonUtils.isCurrentUserId("5")) {
                    activity.startActivityForResult(new Intent(MPREpubReader.getInstance(), (Class<?>) BindingPhoneOtherActivity.class), 4369);
                } else {
                    ReaderRequests readerRequests = ReaderRequests.getInstance();
                    CPEntity cpEntity = activity.cpEntity;
                    Context context = (Context) new WeakReference(activity).get();
                    // This passes the activity's cpEntity field as it stands at click time, so it
                    // uses whatever publisher info was last stored there.
                    ReaderRequests.toggleFollow(cpEntity, context);
                }
                break;
        }
    }
}
