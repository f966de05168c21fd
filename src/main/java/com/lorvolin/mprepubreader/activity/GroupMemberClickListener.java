/*
 * Click handling for one member entry on the group detail screen, bound to that member's user id.
 * Action 0 asks the server to remove the member, sending the current user's id, the group id,
 * p_version "1" and a users array, with the answer going to ActivityCallback code 12. Any other
 * action either leaves edit mode and hides the delete buttons, or opens the member's contact page.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import com.lorvolin.epubreader.entity.CommonUtils;
import http.HttpClient2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GroupMemberClickListener implements View.OnClickListener {
    final GroupDetailActivity activity;
    final String userId;
    public final int action;

    public GroupMemberClickListener(GroupDetailActivity groupDetailActivity, String userId, int action) {
        this.action = action;
        this.activity = groupDetailActivity;
        this.userId = userId;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                JSONObject jSONObject = new JSONObject();
                try {
                    AppPrefs.getInstance();
                    jSONObject.put("user_id", AppPrefs.getUserId());
                    jSONObject.put("group_id", activity.groupId);
                    jSONObject.put("p_version", "1");
                    // The users array holds only this member, for example ["u42"], so each press
                    // removes one member.
                    ArrayList list = new ArrayList();
                    list.add(userId);
                    jSONObject.put("users", new JSONArray(list));
                } catch (JSONException e) {
                    // A JSONException is printed and the body built so far is still posted.
                    e.printStackTrace();
                }
                HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.group.delete.member"), jSONObject.toString(), new ActivityCallback(this, 12));
                return;
            default:
                // A tap while in edit mode only leaves edit mode, so a second tap is needed to
                // open the contact page.
                if (activity.editMode) {
                    activity.editMode = false;
                    activity.setDeleteButtonsVisible(activity.editMode);
                    return;
                }
                Intent intent = new Intent(activity, ContactInfoActivity.class);
                intent.putExtra("userId", userId);
                activity.startActivity(intent);
                return;
        }
    }
}
