/*
 * Click handling for the group detail screen, where the action code chosen at construction picks
 * the button: close, clear the name field, rename the group, or open the add-member screen. A
 * rename posts the user id, group id, p_version "1" and the trimmed new name to the URL built by
 * CommonUtils.appendEncoded. The answer goes to an ActivityCallback with code 11.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import app.audio.StringUtils2;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import com.lorvolin.epubreader.entity.CommonUtils;
import http.HttpClient2;
import app.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class GroupDetailClickListener implements View.OnClickListener {
    final GroupDetailActivity activity;
    public final int action;

    public GroupDetailClickListener(GroupDetailActivity groupDetailActivity, int action) {
        this.action = action;
        this.activity = groupDetailActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.nameEdit.setText("");
                return;
            case 2:
                // the name typed is the one checked and sent
                if (StringUtils2.isLegalName(activity.nameEdit.getText().toString().trim())) {
                    JSONObject jSONObject = new JSONObject();
                    try {
                        // getInstance runs before the static getUserId. A JSONException while
                        // filling the body is printed, and the possibly partial body is still
                        // sent.
                        AppPrefs.getInstance();
                        jSONObject.put("user_id", AppPrefs.getUserId());
                        jSONObject.put("group_id", activity.groupId);
                        jSONObject.put("p_version", "1");
                        jSONObject.put("new_group_name", activity.nameEdit.getText().toString().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Code 11 tells ActivityCallback this answer is a rename, while
                    // GroupMemberClickListener uses 12 for member removal.
                    HttpClient2.post(true, true, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.group.rename"), jSONObject.toString(), new ActivityCallback(this, 11));
                    return;
                }
                // A name that fails isLegalName sends nothing and only shows the rule toast.
                ToastUtils.show(R.string.group_name_legal, Toast.LENGTH_SHORT);
                return;
            default:
                // Any action above 2 opens GroupAddMemberActivity for this group with request code
                // 100, so the screen's onActivityResult receives 100 when it returns.
                Intent intent = new Intent(activity, GroupAddMemberActivity.class);
                intent.putExtra("groupId", activity.groupId);
                activity.startActivityForResult(intent, 100);
                return;
        }
    }
}
