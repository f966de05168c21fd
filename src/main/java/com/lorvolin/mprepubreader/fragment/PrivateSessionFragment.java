/*
 * Lists the user's private message sessions from the local database and keeps their read state and
 * the host activity's red dot in step. loadSessions reads the sessions on a worker thread and
 * hands off to handler, which builds the adapter on the handler's thread. A tap opens the
 * conversation for a result and marks the session read, and the result code from that screen
 * updates, renames or drops the tapped row. A long press asks for confirmation, then deletes the
 * session and its messages.
 */
package com.lorvolin.mprepubreader.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.activity.MessageActivity;
import com.lorvolin.mprepubreader.activity.PrivateMessageActivity;
import com.lorvolin.mprepubreader.adapter.MessageListAdapter;
import com.lorvolin.mprepubreader.application.BaseFragment;
import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import com.lorvolin.mprepubreader.entity.PrivateSessionEntity;
import com.lorvolin.mprepubreader.entity.UserInfoEntity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import java.io.Serializable;
import java.util.List;

public class PrivateSessionFragment extends BaseFragment {
	private View rootView;
	ListView sessionListView;
	List<PrivateSessionEntity> sessions;
	MessageListAdapter adapter;
	ReaderTableDao sessionDao;
	/**
	 * DAO for private messages, next to sessionDao for sessions; both are assigned by the worker
	 * thread in loadSessions.
	 */
	ReaderTableDao dbHelper;
	Dialog confirmDialog;
	/**
	 * Row last tapped; onActivityResult applies the result to this index, so it must still point
	 * at the same session when the result comes back.
	 */
	int selectedPosition;
	private DefaultView emptyView;
	AppPrefs userManager;
	public static PrivateSessionFragment newInstance() {
		return new PrivateSessionFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle bundle) {

		rootView = inflater.inflate(R.layout.private_session_layout, null);
		userManager = AppPrefs.getInstance();
		emptyView  = (DefaultView) rootView.findViewById(R.id.recent_defualt_view);
		emptyView.iconView.setBackgroundResource(R.drawable.no_session_msg);
		emptyView.setMessage(getActivity().getString(R.string.no_private_message), "");
		sessionListView = (ListView) rootView
				.findViewById(R.id.private_session_list);
		// The empty view shows while the list has no rows, including before the worker thread's
		// adapter is set.
		sessionListView.setEmptyView(emptyView);
		sessionListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						selectedPosition = position;
						Intent intent = new Intent(getActivity(),
								PrivateMessageActivity.class);
						intent.putExtra("PrivateSessionEntity",
								(Serializable) sessions.get(position));
						// The session travels as a Serializable extra, and the answer returns to
						// onActivityResult with request code 0.
						startActivityForResult(intent, 0);
						PrivateSessionEntity session = sessions.get(position);
						// A readed value of "1" is flipped to "0" and saved, and the session's
						// messages are marked read in the message table, so both tables agree.
						if (session.getReaded().equals("1")){
							session.setReaded("0");
							Log.e("ttt","dianji");
						sessionDao.savePrivateSession(session);
						dbHelper.markPrivateMessagesRead(session.sessionId);
							adapter.notifyDataSetChanged();
						}
						// Once no unread session remains for the user, the host's red dot at index
						// 2 is hidden and the new-private-message preference is cleared; the cast
						// requires the host to be MessageActivity.
						if (sessionDao.getUnreadCount(AppPrefs.getInstance().getUserId()) == 0){
							((MessageActivity)getActivity()).hideRedDot(2);
							userManager.setNewPrivateMsg(false);
						}
					}
				});

		sessionListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						showDeleteDialog(position, sessions.get(position)
								.getSessionId());
						// Returning true consumes the long press, so the item click does not also
						// fire.
						return true;
					}
				});

		loadSessions();
		return rootView;
	}

	/**
	 * Built with the no-argument constructor, so messages run on the thread that created the
	 * fragment; what 0 is the only code handled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				adapter = new MessageListAdapter(getActivity(), sessions, 0);
				sessionListView.setAdapter(adapter);
			}
		}
	};

	public final void loadSessions() {
		new Thread() {
			@Override
			public void run() {
				// Database reads run off the UI thread; the DAOs and sessions are all assigned
				// before message 0 is sent, so rows, and with them click handlers, appear only
				// after these fields are set.
				sessionDao = DatabaseManager.getInstance().getPrivateSessionDao();
				dbHelper = DatabaseManager.getInstance().getPrivateMessageDao();
				sessions = sessionDao.getPrivateSessions(AppPrefs.getInstance()
						.getUserId());
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PrivateSessionEntity session;
		// Result codes from the conversation screen: 1 carries new user info for the name and
		// icon, 2 carries new last-message text for sessionId, and 3 removes the row from the list
		// only, with no database call here.
		switch (resultCode) {
		case 1:
			session = sessions.get(selectedPosition);
			UserInfoEntity userInfo = (UserInfoEntity) data
					.getSerializableExtra("userInfo");
			session.setName(userInfo.userInfoNickname);
			session.setIconUrl(userInfo.userInfoLogo);
			sessionDao.savePrivateSession(session);
			adapter.notifyDataSetChanged();
			break;
		case 2:
			String sessionId = data.getStringExtra("sessionId");
			String newContent = data.getStringExtra("content");
			sessionDao.updatePrivateSessionContent(sessionId, newContent);
			sessions.get(selectedPosition).setContent(newContent);
			adapter.notifyDataSetChanged();
			break;
		case 3:
			sessions.remove(selectedPosition);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public final void showDeleteDialog(final int position, final String sessionId) {

		confirmDialog = new Dialog(getActivity(),
				R.style.CustomDialog);
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View comfirmContentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.comfirm_dialog, null);

		TextView tips = (TextView) comfirmContentView
				.findViewById(R.id.comfirm_text);
		tips.setText(R.string.delete_private);
		TextView cancelText = (TextView) comfirmContentView
				.findViewById(R.id.cancel_text);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmDialog.dismiss();
			}
		});

		TextView sureText = (TextView) comfirmContentView
				.findViewById(R.id.sure_text);
		sureText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The row leaves the list only if the database reported at least one deleted
				// session, but the messages of sessionId are deleted either way.
				if (sessionDao.deletePrivateSession(sessionId) > 0) {
					sessions.remove(position);
					adapter.notifyDataSetChanged();
				}

				dbHelper.deletePrivateMessages(sessionId);
				confirmDialog.dismiss();
				// After a deletion the red dot at index 2 is hidden once the user has no unread
				// session left.
				if (sessionDao.getUnreadCount(AppPrefs.getInstance().getUserId()) == 0){
					((MessageActivity)getActivity()).hideRedDot(2);
				}
			}
		});

		confirmDialog.setContentView(comfirmContentView);
		confirmDialog.show();
	}
}
