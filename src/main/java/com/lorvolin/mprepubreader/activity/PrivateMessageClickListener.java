/*
 * Handles four button actions on PrivateMessageActivity, chosen by actionType. Action 0 leaves the
 * chat after saving its last message to the session list, 1 opens a delete confirmation, 2 sends
 * the typed message, and any other value dismisses the dialog held in progressDialog. It reads and
 * writes the activity's fields directly: the pendingMessage set when sending later supplies the
 * session time on leaving. The dialog built in action 1 is the one that action 3, from its cancel
 * button, dismisses.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.aidl.Message;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.PrivateMessageEntity;
import com.lorvolin.mprepubreader.entity.PrivateSessionEntity;

import app.settings.AppPrefs;
import app.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class PrivateMessageClickListener implements View.OnClickListener {
    public final int actionType;
    final PrivateMessageActivity activity;

    public PrivateMessageClickListener(PrivateMessageActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (actionType){
            case 0:
                MPREpubReader.getInstance().privateMessageActivity = null;
                // The session is touched only if the screen holds messages and their count differs
                // from loadedMessages: 7 messages against 5 loaded ones triggers the update, 5
                // against 5 does not.
                if (activity.messages.size() > 0 && activity.messages.size() != activity.loadedMessages.size()) {
                    String content = null;
                    try {
                        // The last message's content is JSON whose msg field holds the text, the
                        // same shape that action 2 stores in pendingMessage. A parse failure skips
                        // the session update, but the screen still finishes.
                        content = new JSONObject(activity.messages.get(activity.messages.size() - 1).getMsgContent()).getString("msg");
                        if (!activity.messageStore.hasPrivateSession(AppPrefs.getInstance().getUserId(), activity.sessionId)) {
                            PrivateSessionEntity session = new PrivateSessionEntity();
                            session.setSessionId(activity.sessionId);
                            session.setUserId(AppPrefs.getInstance().getUserId());
                            session.setToUserId(activity.toUserId);
                            session.setToUserJid(activity.toUserJid);
                            session.setIconUrl(activity.userInfo.userInfoLogo);
                            session.setName(activity.userInfo.userInfoNickname);
                            session.setReaded("0");
                            // The session time comes from the message sent during this visit when
                            // there is one, otherwise from the current clock in milliseconds, as a
                            // string.
                            session.setTime(activity.pendingMessage != null ? activity.pendingMessage.getTime() : System.currentTimeMillis() + "");
                            session.setContent(content);
                            activity.messageStore.savePrivateSession(session);
                        } else {
                            activity.messageStore.updatePrivateSessionContent(activity.sessionId, content);
                            Intent rt = new Intent();
                            rt.putExtra("sessionId", activity.sessionId);
                            rt.putExtra("content", content);
                            // Result code 2, with sessionId and content, is set only when an
                            // existing session is updated, not when a new one is saved.
                            activity.setResult(2, rt);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                activity.finish();
                return;
            case 1: {
                final String currentId = activity.sessionId;
                activity.progressDialog = new Dialog(activity,R.style.CustomDialog);
                activity.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.comfirm_dialog, null);
                ((TextView) dialogView.findViewById(R.id.comfirm_text)).setText(R.string.delete_private);
                // The cancel button gets a listener of type 3, which falls to the default branch
                // and dismisses this dialog. Confirming hands DispatchClickListener code 9 the
                // session id captured before the dialog opened.
                dialogView.findViewById(R.id.cancel_text).setOnClickListener(new PrivateMessageClickListener(activity,3));
                dialogView.findViewById(R.id.sure_text).setOnClickListener(new DispatchClickListener(9,activity,currentId));

                activity.progressDialog.setContentView(dialogView);
                activity.progressDialog.show();
                return;
            }
            case 2: {
                final String content = activity.contentInput.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show(R.string.content_notnull, Toast.LENGTH_SHORT);
                    return;
                }
                // The sent body wraps the text as content.msg with inbox_type "0", while
                // pendingMessage keeps only the inner msg object, which is what action 0 later
                // parses.
                final JSONObject jo = new JSONObject();
                try {
                    final JSONObject jo2 = new JSONObject();
                    jo2.put("msg",content);
                    jo.put("content", jo2);
                    jo.put("inbox_type", "0");
                    final Message message = new Message(activity.toUserJid);
                    message.setExtraText(activity.toUserId); // the recipient's user id rides in the extra text
                    message.setFrom(AppPrefs.getInstance().getJid());
                    message.setBody(jo.toString());
                    // The same packet id goes on both the outgoing message and the pending entity,
                    // which links the two.
                    final String messageId = activity.generateMessageId();
                    message.setPacketId(messageId);
                    MPREpubReader.getInstance().sendMessage(message);
                    activity.pendingMessage = new PrivateMessageEntity();
                    activity.pendingMessage.setMsgContent(jo2.toString());
                    activity.pendingMessage.setMsgFrom(1);
                    activity.pendingMessage.setMsgType("0");
                    activity.pendingMessage.setSessionId(activity.sessionId);
                    activity.pendingMessage.setTime(System.currentTimeMillis() + "");
                    activity.pendingMessage.setToUserId(activity.toUserId);
                    activity.pendingMessage.setPacketId(messageId);
                    activity.sendPendingMessage();
                    // The input is cleared only after the message is sent and queued; a
                    // JSONException leaves the typed text in place.
                    activity.contentInput.setText("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            default:
                activity.progressDialog.dismiss();
                return;
        }
    }
}
