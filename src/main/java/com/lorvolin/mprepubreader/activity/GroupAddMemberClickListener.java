/*
 * Click handler for the add-group-member screen: action 0 closes the screen and any other action
 * submits the selected members. The submission builds a JSON body of user id, protocol version,
 * group id and the selected account ids. It posts this to the configured add-member URL, and the
 * reply goes to an ActivityCallback of type 9 wrapping this listener. With nothing selected a
 * toast is shown; with no adapter nothing happens.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.settings.SystemUtils;
import http.HttpClient2;

final class GroupAddMemberClickListener implements View.OnClickListener {
	public final int action;
	final GroupAddMemberActivity activity;

	public GroupAddMemberClickListener(GroupAddMemberActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (action) {
		case 0:
			activity.finish();
			break;
		default:
			if (activity.contactAdapter != null) {
				ArrayList<String> users = activity.contactAdapter.getAccountIds();
				if (users.size() > 0) {
					try {
						JSONObject jsonObject = new JSONObject();
						// 用户id
						jsonObject.put("user_id",
                                AppPrefs.getInstance().getUserId());
						// 协议版本
						jsonObject.put("p_version", "1");
						// 群的id
						jsonObject.put("group_id", activity.groupId);
						// 群用户列表
						jsonObject.put("users", new JSONArray(users));

						String complateUrl = AppEnvironment.serverUrl
								+ SystemUtils.getConfigProperty("url.killer.group.add.member");

						HttpClient2.post(true, true, complateUrl, jsonObject.toString(),
								new ActivityCallback(this, 9));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(activity, R.string.group_add_not,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
}
