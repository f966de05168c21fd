/*
 * Runs a one-to-one chat screen with another user, opened either with that user's profile or with
 * a stored session. onCreate resolves the session id and target user, wires the title bar, send
 * button and list to helper listeners, and starts a background thread, while the application holds
 * a reference to the screen until back or destroy. Messages enter through addMessage or
 * sendPendingMessage. On back, the text of the latest message is written into the stored session
 * record, which is created if it does not exist yet.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.PrivateMessageAdapter;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.PrivateMessageEntity;
import com.lorvolin.mprepubreader.entity.PrivateSessionEntity;
import com.lorvolin.mprepubreader.entity.UserInfoEntity;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import java.util.ArrayList;

import app.bookclub.BookClubApi;
import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import app.settings.AppPrefs;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateMessageActivity extends BaseActivity {
	public TitleBarView titleBar;
	public Dialog progressDialog;
	ReaderTableDao sessionStore;
	ReaderTableDao messageStore;
	public ListView messageList;
	public UserInfoEntity userInfo;
	public String sessionId;
	public PrivateMessageAdapter messageAdapter;
	public boolean autoScroll = true;
	public ArrayList<PrivateMessageEntity> messages;
	/**
	 * Holds the messages present at load; the back handler compares its size with messages to tell
	 * whether anything new arrived.
	 */
	public ArrayList loadedMessages;
	public String iconUrl;
	public String toUserJid;
	public String toUserId;
	public PrivateSessionEntity session;
	public PrivateMessageEntity pendingMessage;
	/**
	 * Made once per class load as five random characters plus a dash and shared by every instance,
	 * so ids from one process share this prefix and differ only by sessionCounter.
	 */
	private static String sessionPrefix = StringUtils.randomString(5) + "-";
	static int sessionCounter = 0;
	public TextView sendButton;
	public EditText contentInput;
	public int messageCount;
	public boolean isSending = false;
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_message_layout);
		userInfo = (UserInfoEntity) this.getIntent().getSerializableExtra(
				"userInfo");
		// Without a profile extra the screen comes from a stored session, so the target details
		// are taken from it and the profile is requested from the server, with the reply delivered
		// to handler.
		if (userInfo == null) {
			session = (PrivateSessionEntity) this.getIntent()
					.getSerializableExtra("PrivateSessionEntity");
			sessionId = session.getSessionId();
			iconUrl = session.getIconUrl();
			toUserJid = session.getToUserJid();
			toUserId = session.getToUserId();
			JSONObject json = new JSONObject();
			try {
				json.put("p_version", "1");
				json.put("user_id", AppPrefs.getInstance().getUserId());
				json.put("target_user_id", toUserId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			BookClubApi.requestTargetUserInfo(json, handler);
		} else {
			// The session id is the current user id followed directly by the target id; for
			// example 12 and 34 give 1234.
			sessionId = AppPrefs.getInstance().getUserId()
					+ userInfo.userInfoId;
			toUserJid = userInfo.userJid;
			iconUrl = userInfo.userInfoLogo;
			toUserId = userInfo.userInfoId;
		}
		sessionStore = DatabaseManager.getInstance().getPrivateMessageDao();
		messageStore = DatabaseManager.getInstance().getPrivateSessionDao();
		sendButton = (TextView) findViewById(R.id.send_text);
		contentInput = (EditText) findViewById(R.id.edit_content);
		titleBar =  (TitleBarView) findViewById(R.id.title_bar_view);
        messageList = (ListView) findViewById(R.id.private_message_list);
        messageList.setOnTouchListener(new TouchDispatchListener(this, 4));
        titleBar.getBackButton().setOnClickListener(
				new PrivateMessageClickListener(this, 0));
		if(userInfo != null){
			titleBar.setTitle(userInfo.userInfoNickname);
		} else{
			titleBar.setTitle(session.getName());
		}
		titleBar.getRightText().setText(getString(R.string.delete));
		titleBar.getRightText().setOnClickListener(
				new PrivateMessageClickListener(this, 1));
		sendButton.setOnClickListener(new PrivateMessageClickListener(this, 2));
        loadedMessages = new ArrayList();
        new BackgroundTaskThread(this, 2).start();
        // The application keeps a reference to this screen. It is cleared when back is pressed or
        // the screen is destroyed.
        MPREpubReader.getInstance().privateMessageActivity = this;
        
        final android.view.ViewTreeObserver.OnGlobalLayoutListener listener = new PrivateMessageLayoutListener(this);
        getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(listener);
	}
    
    @Override
    public final void onDestroy() {
        // Clears the shared reference only if it still points here, so a newer instance of this
        // screen is not unset.
        if (MPREpubReader.getInstance().privateMessageActivity == this) {
            MPREpubReader.getInstance().privateMessageActivity = null;
        }
        super.onDestroy();
    }

	/**
	 * Created as a field initializer, so it already exists when onCreate passes it to the profile
	 * request.
	 */
	Handler handler = new ActivityMessageHandler(this, 21);
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			MPREpubReader.getInstance().privateMessageActivity = null;
			// Runs only when messages is non-empty and its count differs from the count loaded at
			// start, for example 5 loaded and 6 now.
			if ((messages.size() > 0) && (messages.size() != loadedMessages.size())) {
				try {
					// Message content is JSON, and the "msg" field of the last message becomes the
					// session preview; a parse failure skips the save.
					String content = new JSONObject(messages.get(messages.size() - 1).getMsgContent()).getString("msg");
					if (!messageStore.hasPrivateSession(AppPrefs.getInstance().getUserId(), sessionId)) {
						PrivateSessionEntity entity = new PrivateSessionEntity();
						entity.setSessionId(sessionId);
						entity.setUserId(AppPrefs.getInstance().getUserId());
						entity.setToUserId(toUserId);
						entity.setToUserJid(toUserJid);
						entity.setIconUrl(userInfo.userInfoLogo);
						entity.setName(userInfo.userInfoNickname);
						entity.setReaded("0");
						entity.setTime(messages.get(messages.size() - 1).getTime());
						entity.setContent(content);
						messageStore.savePrivateSession(entity);
					} else {
						// For an existing session only the preview is updated, and result code 2
						// carries sessionId and content back to the caller.
						messageStore.updatePrivateSessionContent(sessionId, content);
						Intent intent = new Intent();
						intent.putExtra("sessionId", sessionId);
						intent.putExtra("content", content);
						setResult(2, intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public final void addMessage(PrivateMessageEntity message) {
		messages.add(message);
		// Without an adapter the message is only stored in the list; otherwise follow-up work is
		// posted to the list's message queue.
		if (messageAdapter != null) {
			messageList.post(new MultiTaskRunnable(this, 5));
		}
	}
	
	/**
	 * Builds toUserId, then the prefix, then the counter; for example 34, xxxxx- and a counter of
	 * 0 give 34xxxxx-1, since the counter is incremented before use.
	 */
	public final synchronized String generateMessageId() {
		StringBuilder builder = new StringBuilder();
		builder.append(toUserId);
		builder.append(sessionPrefix);
		builder.append(Integer.toString(++sessionCounter));
		return builder.toString();
	}

	/**
	 * Saves pendingMessage, appends it, redraws and scrolls to the last row; pendingMessage,
	 * messages and messageAdapter must already be set.
	 */
	public final void sendPendingMessage() {
		sessionStore.savePrivateMessage(pendingMessage);
		messages.add(pendingMessage);
		messageAdapter.notifyDataSetChanged();
		messageList.setSelection(messageAdapter.getCount() - 1);
	}

}
