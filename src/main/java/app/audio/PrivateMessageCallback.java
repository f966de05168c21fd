/*
 * Completes a private message from a sender that has no stored session, once the server has
 * returned that sender's profile. onSuccess builds a new message and session from the reply's
 * "status" object and the original message body, then saves and announces them in the same way as
 * the known-session path, using the host's context, settings and DAOs. Cancel and failure do
 * nothing, so the message is dropped in those cases.
 */
package app.audio;

import android.content.Intent;
import android.util.Log;

import com.lorvolin.mprepubreader.activity.MessageActivity;
import com.lorvolin.mprepubreader.aidl.Message;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.PrivateMessageEntity;
import com.lorvolin.mprepubreader.entity.PrivateSessionEntity;

import org.json.JSONException;
import org.json.JSONObject;

import http.ResultCallback;
import app.settings.AppPrefs;

final class PrivateMessageCallback implements ResultCallback {
	final MessageProcessor host;
	final Message message;
	final boolean isForeground;

	PrivateMessageCallback(MessageProcessor host, Message message, boolean
			isForeground) {
		this.host = host;
		this.message = message;
		this.isForeground = isForeground;
	}

	@Override
	public final void onCancel() {
	}

	@Override
	public final void onFail(String errorMessage) {
	}

	@Override
	public final void onSuccess(final String result) {
		final Message message;
		final MessageProcessor host;
		PrivateMessageEntity privateMessage;
		PrivateSessionEntity session;

		final boolean isForeground;

		message = this.message;
		host = this.host;
		isForeground = this.isForeground;

		try {
			JSONObject jsonObject;
			JSONObject body;

			Log.e("ttt", "content" + result);
			// The reply must contain "status" with user_id, logo and nickname, and any missing key
			// or a malformed body returns without saving.
			jsonObject = new JSONObject(result).getJSONObject("status");
			privateMessage = new PrivateMessageEntity();
			privateMessage.setToUserId(jsonObject.getString("user_id"));
			AppPrefs.getInstance();
			// Same id scheme as handlePrivateMessage, own user id followed by sender id, so later
			// messages from this sender find the session.
			privateMessage.setSessionId(AppPrefs.getUserId() + jsonObject.getString("user_id"));
			privateMessage.setMsgFrom(0);
			privateMessage.setTime(System.currentTimeMillis() + "");
			body = new JSONObject(message.getBody());
			privateMessage.setMsgType(body.getString("inbox_type"));
			privateMessage.setMsgContent(body.getString("content"));

			session = new PrivateSessionEntity();
			AppPrefs.getInstance();
			session.setSessionId(AppPrefs.getUserId() + jsonObject.getString("user_id"));
			AppPrefs.getInstance();
			session.setUserId(AppPrefs.getUserId());
			session.setToUserId(jsonObject.getString("user_id"));
			session.setToUserJid(message.getFrom());
			session.setIconUrl(jsonObject.getString("logo"));
			session.setName(jsonObject.getString("nickname"));
			session.setReaded("1");
			session.setTime(System.currentTimeMillis() + "");
			// Preview text is set only for text messages (type "0"); other types are still stored,
			// but the session has no content.
			if (body.getString("inbox_type").equals("0")) {
				session.setContent(new JSONObject(body.getString("content")).getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// When the chat with this sender is open, both the session and the message are marked "0"
		// and the message is shown there; otherwise both stay "1" and the unread count is
		// announced.
		if (!isForeground && MPREpubReader.getInstance().privateMessageActivity != null && session
				.getToUserId().equals(MPREpubReader.getInstance().privateMessageActivity.toUserId)) {
			session.setReaded("0");
			MPREpubReader.getInstance().privateMessageActivity.addMessage(privateMessage);
			privateMessage.readed = "0";
		} else {
			host.settings.setNewPrivateMsg(true);
			Intent intent = new Intent("com.lorvolin.mprepubreader.update.message.count");
			host.context.sendBroadcast(intent);
		}

		// The host's DAOs were set by handlePrivateMessage before this callback was created.
		host.messageDao.savePrivateMessage(privateMessage);
		host.sessionDao.savePrivateSession(session);
		if (!isForeground && MPREpubReader.getInstance().messageActivity != null) {
			MPREpubReader.getInstance().messageActivity.refreshTab(2);
		}
		// Unlike the known-session path, a notification is also posted when isForeground is true;
		// it is skipped only when isForeground is false and either message screen exists.
		if (!isForeground && (MPREpubReader.getInstance().privateMessageActivity != null ||
				MPREpubReader.getInstance().messageActivity != null)) {
			return;
		}
		Intent intent = new Intent(host.context, MessageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("sessionId", session.getSessionId());
		intent.putExtra("position", 2);

		host.showNotification(intent);
	}
}
