/*
 * Receives the group member request. On success the parsed contact list replaces activity.members
 * and the member grid is rebuilt; on failure only a toast is shown, and a cancel does nothing.
 */
package com.lorvolin.mprepubreader.activity;

import android.widget.Toast;
import com.lorvolin.mprepubreader.R;

import app.bookclub.BookClubApi;

import http.ResultCallback;

import app.util.ToastUtils;

import java.util.ArrayList;

final class GroupDetailLoadCallback implements ResultCallback {
    final GroupDetailActivity activity;

    public GroupDetailLoadCallback(final GroupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onFail(final String result) {
        ToastUtils.show(R.string.request_fail, Toast.LENGTH_SHORT);
    }

    @Override
    public final void onSuccess(final String result) {
        final ArrayList contactList = BookClubApi.parseContactList(result);
        // members is assigned even when parsing returns null, but the grid is rebuilt only for a
        // non-null list.
        activity.members = contactList;
        if (activity.members != null) {
            activity.rebuildMemberGrid();
        }
    }
}
