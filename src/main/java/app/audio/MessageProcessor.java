/*
 * Receives pushed messages and routes them by code: 400 carries a JSON notification whose
 * notify_type selects a handler, and 200 carries a private chat message. Notification handlers
 * copy the "extra" object into a system-message or action-update entity, save it through a DAO,
 * set an unread flag in AppPrefs and broadcast a message-count update. They then either refresh a
 * tab of the open message screen or post a notification that opens MessageActivity on that tab;
 * tab 0 holds system messages, tab 1 action updates and tab 2 private chats. Private messages from
 * a sender with a stored session are saved directly, while an unknown sender triggers a profile
 * request to the server whose PrivateMessageCallback finishes the job using this object's context,
 * settings and DAOs.
 */
package app.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.MessageActivity;
import com.lorvolin.mprepubreader.aidl.Message;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.ActionUpdateEntity;
import com.lorvolin.mprepubreader.entity.NotePushEntity;
import com.lorvolin.mprepubreader.entity.PrivateMessageEntity;
import com.lorvolin.mprepubreader.entity.PrivateSessionEntity;
import com.lorvolin.mprepubreader.entity.SystemMessageEntity;

import org.jivesoftware.smack.packet.Message.Type;
import org.json.JSONException;
import org.json.JSONObject;

import app.database.ActionUpdateDao;
import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import http.HttpClient2;

public final class MessageProcessor {
	public Context context;
	/**
	 * Package-private because PrivateMessageCallback uses it after the server reply arrives.
	 */
	AppPrefs settings;

	private NotificationManager notificationManager;

	/**
	 * Filled lazily by handlePrivateMessage; PrivateMessageCallback uses both DAOs, which
	 * handlePrivateMessage sets before it creates that callback.
	 */
	ReaderTableDao sessionDao;
	ReaderTableDao messageDao;

	private ReaderTableDao systemMessageDao;
	private ActionUpdateDao actionDao;

	public MessageProcessor(Context context) {
		super();

		this.context = context;
		systemMessageDao = DatabaseManager.getInstance().getSystemMessageDao();
		actionDao = DatabaseManager.getInstance().getActionUpdateDao();
		settings = AppPrefs.getInstance();

		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Codes other than 400 and 200 are ignored, as are unknown notify_type values. A required key
	 * missing from the JSON throws JSONException before anything is saved, so the whole
	 * notification is dropped.
	 */
	public final void handleMessage(Message message, boolean isForeground) {
		if (message.getCode() == 400) {
			try {
				JSONObject jsonObject = new JSONObject(message.getBody());
				jsonObject.getString("notify_type");

				// Subscription request: stored as a system message for the current user and shown
				// on tab 0.
				if (jsonObject.getString("notify_type").equals("app:user_subscription")) {
					SystemMessageEntity systemMessage = new SystemMessageEntity();
					AppPrefs.getInstance();
					systemMessage.setMyId(AppPrefs.getUserId());
					systemMessage.setNotifyType(jsonObject.getString("notify_type"));
					systemMessage.setTime(jsonObject.getString("notify_time"));

					JSONObject object = (JSONObject) jsonObject.opt("extra");
					systemMessage.setFromUserId(object.getString("request_user_id"));
					systemMessage.setFromImg(object.getString("requert_user_logo_url"));
					systemMessage.setFromName(object.getString("request_user_nickname"));
					systemMessage.setContent(object.getString("request_desc"));
					systemMessage.setRelation(object.getString("request_user_relation"));
					systemMessage.setType(Type.headline.toString());
					// Marked "1", the same value the private-message path uses for messages the
					// user has not yet seen in an open chat.
					systemMessage.setReaded("1");

					systemMessageDao.saveSystemMessage(systemMessage);
					settings.setNewSystemMsg(true);
					context.sendBroadcast(new Intent("com.lorvolin.mprepubreader.update.message.count"));
					// Only when isForeground is false and the message screen exists is its tab
					// refreshed; in every other case, including isForeground true, a notification
					// is posted instead.
					if (!isForeground && MPREpubReader.getInstance().messageActivity != null) {
						MPREpubReader.getInstance().messageActivity.refreshTab(0);
					} else {
						Intent intent = new Intent(context, MessageActivity.class);
						// position selects the tab MessageActivity opens on; SINGLE_TOP reuses an
						// instance already at the top of the stack.
						intent.putExtra("position", 0);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						showNotification(intent);
					}
				} else if (jsonObject.getString("notify_type").equals("app:sync_book_note")) {
					// Note sync: nothing is stored; the parsed note positions travel in the
					// broadcast under the "entity" extra for a receiver to apply.
					JSONObject object = (JSONObject) jsonObject.opt("extra");
					NotePushEntity note = new NotePushEntity();
					note.setEndCfi(object.getString("note_end_pos"));
					note.setGoodsId(object.getString("goods_id"));
					note.setNoteId(object.getString("note_id"));
					note.setStartCfi(object.getString("note_start_pos"));
					note.setNoteSyncType(object.getString("note_sync_type"));

					Intent intent = new Intent();
					intent.setAction("com.lorvolin.mprepubreader.ACTION_NOTE_PUSH");
					intent.putExtra("entity", note);
					context.sendBroadcast(intent);
				} else if (jsonObject.getString("notify_type").equals("app:book_group_add")) {
					Intent intent = new Intent();
					intent.setAction("com.lorvolin.mprepubreader.ACTION_BOOK_GROUP_ADD");
					context.sendBroadcast(intent);
				} else if (jsonObject.getString("notify_type").equals("app:book_group_update")) {
					JSONObject object = (JSONObject) jsonObject.opt("extra");
					// Group update: every listed key is required, and a missing one aborts the
					// whole notification through the JSONException catch.
					ActionUpdateEntity action = new ActionUpdateEntity();
					action.setAction(object.getString("action"));
					action.setActionContent(object.getString("action_content"));
					action.setActorLogoPath(object.getString("actor_logo_path"));
					action.setActorName(object.getString("actor_name"));
					action.setActorUserId(object.getString("actor_user_id"));
					action.setBookCoverPath(object.getString("book_cover_path"));
					action.setBookDesc(object.getString("book_desc"));
					action.setBookAuthor(object.getString("book_author"));
					action.setBookName(object.getString("book_name"));
					action.setForwardText(object.getString("forward_text"));
					action.setForwardType(object.getString("forward_type"));
					// Saved as unread, and setNewStateMsg raises the badge for the actions tab.
					action.setUnread(1);
					action.setMediaContent(object.getString("media_content"));
					action.setMpId(object.getString("mp_id"));
					AppPrefs.getInstance();
					action.setMyId(AppPrefs.getUserId());
					action.setNoteCoverPath(object.getString("note_cover_path"));
					action.setNotifyTime(jsonObject.getString("notify_time"));
					action.setNoteType(object.getString("note_type"));
					action.setNotifyType(jsonObject.getString("notify_type"));
					action.setSourceContent(object.getString("source_content"));
					action.setSourceType(object.getString("source_type"));
					action.setMediaDuration(object.getString("media_duration"));

					actionDao.save(action);
					settings.setNewStateMsg(true);
					context.sendBroadcast(new Intent("com.lorvolin.mprepubreader.update.message.count"));
					if (!isForeground && MPREpubReader.getInstance().messageActivity != null) {
						MPREpubReader.getInstance().messageActivity.refreshTab(1);
					} else {
						Intent i = new Intent(context, MessageActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// mpId and forward type go with the notification so MessageActivity can
						// find the item on tab 1.
						i.putExtra("mpId", action.getMpId());
						i.putExtra("type", action.getForwardType());
						i.putExtra("position", 1);
						showNotification(i);
					}
				} else if (jsonObject.getString("notify_type").equals("app:goods_comment_notify")) {
					JSONObject object = (JSONObject) jsonObject.opt("extra");
					ActionUpdateEntity action = new ActionUpdateEntity();
					// Comment notifications have no action key, so the action is fixed to "reply"
					// and the forward type to "goods".
					action.setAction("reply");
					action.setGoodsId(object.getString("goods_id"));
					action.setActionContent(object.getString("comment_content"));
					action.setActorLogoPath(object.getString("actor_logo_path"));
					action.setActorName(object.getString("actor_name"));
					action.setActorUserId(object.getString("actor_user_id"));
					action.setBookCoverPath(object.getString("book_cover_path"));
					action.setBookDesc(object.getString("book_desc"));
					action.setForwardType("goods");
					action.setBookAuthor(object.getString("book_author"));
					action.setBookName(object.getString("book_name"));
					action.setBookType(object.getString("book_type"));
					action.setUnread(1);
					AppPrefs.getInstance();
					action.setMyId(AppPrefs.getUserId());
					action.setNotifyTime(jsonObject.getString("notify_time"));
					actionDao.save(action);
					settings.setNewStateMsg(true);
					context.sendBroadcast(new Intent("com.lorvolin.mprepubreader.update.message.count"));
					if (!isForeground && MPREpubReader.getInstance().messageActivity != null) {
						MPREpubReader.getInstance().messageActivity.refreshTab(1);
					} else {
						Intent i = new Intent(context, MessageActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// The goods id identifies which item's comment is shown when the
						// notification is opened.
						i.putExtra("goods_id", action.getGoodsId());
						i.putExtra("type", action.getForwardType());
						i.putExtra("position", 1);
						showNotification(i);
					}
				} else if (jsonObject.getString("notify_type").equals("app:note_update_notify")) {
					JSONObject object = (JSONObject) jsonObject.opt("extra");
					ActionUpdateEntity action = new ActionUpdateEntity();
					action.setAction(object.getString("action"));
					action.setActionContent(object.getString("action_content"));
					action.setActorLogoPath(object.getString("actor_logo_path"));
					action.setActorName(object.getString("actor_name"));
					action.setActorUserId(object.getString("actor_user_id"));
					action.setUnread(1);
					action.setMediaContent(object.getString("media_content"));
					action.setNoteId(object.getString("note_id"));
					AppPrefs.getInstance();
					action.setMyId(AppPrefs.getUserId());
					action.setNoteCoverPath(object.getString("note_cover_path"));
					action.setNotifyTime(jsonObject.getString("notify_time"));
					action.setNoteType(object.getString("note_type"));
					action.setNotifyType(jsonObject.getString("notify_type"));
					action.setSourceContent(object.getString("source_content"));
					action.setMediaDuration(object.getString("media_duration"));
					// optString tolerates a missing fav flag; every other key here is still
					// required.
					action.setNotefavFlag(object.optString("note_fav_flag"));

					actionDao.save(action);
					settings.setNewStateMsg(true);
					context.sendBroadcast(new Intent("com.lorvolin.mprepubreader.update.message.count"));
					if (!isForeground && MPREpubReader.getInstance().messageActivity != null) {
						MPREpubReader.getInstance().messageActivity.refreshTab(1);
					} else {
						Intent intent = new Intent(context, MessageActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("note_id", action.getNoteId());
						intent.putExtra("type", action.getForwardType());
						intent.putExtra("position", 1);

						showNotification(intent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (message.getCode() == 200) {
			handlePrivateMessage(message, isForeground);
		}

	}

	/**
	 * Sender id is the part of the sender address before '@', and the session id joins the current
	 * user id with it; for example user "55" and sender "1234@host" give session "551234".
	 */
	public final void handlePrivateMessage(final Message message, final boolean isForegound) {
		if (sessionDao == null || messageDao == null) {
			sessionDao = DatabaseManager.getInstance().getPrivateSessionDao();
			messageDao = DatabaseManager.getInstance().getPrivateMessageDao();
		}
		String toUserId = message.getFrom().substring(0, message.getFrom().indexOf("@"));
		AppPrefs.getInstance();
		String sessionId = AppPrefs.getUserId() + toUserId;

		AppPrefs.getInstance();
		// A known session is updated in place; otherwise the sender's profile must first be
		// fetched to build a new session.
		if (sessionDao.hasPrivateSession(AppPrefs.getUserId(), sessionId)) {
			try {
				JSONObject jsonObject = new JSONObject(message.getBody());// IM消息实体
				// Only inbox_type "0" is handled here; its content field is itself a JSON string
				// with the text under "msg", and other types are ignored for known sessions.
				if (jsonObject.getString("inbox_type").equals("0")) {
					JSONObject object = new JSONObject(jsonObject.getString("content"));// IM文字消息，文字内容
					PrivateSessionEntity session = sessionDao.getPrivateSession(sessionId);
					PrivateMessageEntity privateMessage = new PrivateMessageEntity();
					// The session's preview text and time are taken from this message so the chat
					// list shows the newest entry.
					session.setTime(System.currentTimeMillis() + "");
					session.setContent(object.getString("msg"));
					privateMessage.setSessionId(session.getSessionId());
					privateMessage.setToUserId(session.getToUserId());
					Log.e("ttt", "setToUserId" + session.getToUserId());
					privateMessage.setMsgType(jsonObject.getString("inbox_type"));
					privateMessage.setMsgContent(jsonObject.getString("content"));
					privateMessage.setTime(System.currentTimeMillis() + "");

					// If the chat with this same sender is open, the message is added there and
					// stored as read "0"; otherwise it is stored as "1", the unread flag is set
					// and the count broadcast is sent.
					if (!isForegound && MPREpubReader.getInstance().privateMessageActivity != null && privateMessage
							.getToUserId().equals(MPREpubReader.getInstance().privateMessageActivity.toUserId)) {
						MPREpubReader.getInstance().privateMessageActivity.addMessage(privateMessage);
						privateMessage.readed = "0";
					} else {
						session.setReaded("1");
						privateMessage.readed = "1";
						settings.setNewPrivateMsg(true);
						Intent intent = new Intent("com.lorvolin.mprepubreader.update.message.count");
						context.sendBroadcast(intent);
					}

					// Saving comes after that choice so the stored read marks match what the user
					// saw.
					messageDao.savePrivateMessage(privateMessage);
					sessionDao.savePrivateSession(session);
					if (!isForegound && MPREpubReader.getInstance().messageActivity != null) {
						MPREpubReader.getInstance().messageActivity.refreshTab(2);
					}
					// For known sessions, a notification is posted only when isForeground is false
					// and neither message screen exists.
					if (!isForegound && MPREpubReader.getInstance().privateMessageActivity == null &&
							MPREpubReader.getInstance().messageActivity == null) {
						Intent intent = new Intent(context, MessageActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("sessionId", session.getSessionId());
						intent.putExtra("position", 2);
						showNotification(intent);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Profile request body: own session value, the full sender address and a protocol
			// version; the reply is handled by PrivateMessageCallback, which also carries the
			// original message.
			JSONObject object = new JSONObject();
			String user_id = CommonUtils.getSessionValue();

			try {
				object.put("user_id", user_id);
				object.put("target_jid", message.getFrom());
				object.put("p_version", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(),
							AppEnvironment.serverUrl, "url.killer.personal.message.info"),
					object.toString(), new PrivateMessageCallback(this, message, isForegound));

		}
	}

	/**
	 * Respects the "isNotificationShow" preference, which defaults to on.
	 */
	public final void showNotification(Intent intent) {
		AppPrefs.getInstance();
		if (AppPrefs.getPrefs().getBoolean("isNotificationShow", true)) {
			// The request code comes from the current time cut to an int, so each notification
			// gets its own PendingIntent and keeps its own extras.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					(int) System.currentTimeMillis(),
					intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = new Notification.Builder(context).
					setSmallIcon(R.drawable.app_icon_small).
					setTicker(context.getString(R.string.notify_alert))
					.setContentIntent(contentIntent).
							setContentTitle(context.getString(com.mcs.library.R.string.app_name))
					.setContentText(context.getString(R.string.notify_alert)).
							build();
			// Auto-cancel removes the notification when it is tapped; the fixed id 1002 means each
			// new notification replaces the one before.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			notificationManager.notify(1002, notification);

		}
	}
}
