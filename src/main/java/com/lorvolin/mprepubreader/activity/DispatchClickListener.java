/*
 * Each click runs one action chosen by the mode fixed at construction, casting owner to the screen
 * that mode belongs to and payload to the widget or data it needs. Several modes build a JSON body
 * from the signed-in user id and "p_version" "1" and send it with an ActivityCallback that carries
 * this listener and a numeric tag, so replies to different requests return through one callback
 * type. Other modes only dismiss a dialog or popup, open a profile or web page, start the Wi-Fi
 * transfer service, or remove a private-message session and finish its screen. If mode, owner and
 * payload do not match, a cast throws ClassCastException.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lorvolin.codescanner.isli.ISLITagResult;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.SelectableListAdapter;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.GroupEntity;
import com.lorvolin.mprepubreader.entity.UserInfoEntity;
import com.lorvolin.mprepubreader.mime.userinfo.UserInfoActivity;
import com.lorvolin.mprepubreader.transfer.WebService;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account.AccountApi;
import app.audio.FileUtils;
import app.bookclub.BookClubApi;
import download.DownloadTask;
import http.HttpClient2;
import app.audio.StringUtils2;
import app.note.parser.NoteJsonParser;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.util.ToastUtils;
import viewutil.DisplayUtils;

// Click handler shared by several screens; mode selects the action, owner is the screen.
final class DispatchClickListener implements View.OnClickListener
{
    /**
     * Any value outside 0 to 11 falls to the default branch, which reads owner as an
     * IsliCodeHolder.
     */
    public final int mode;
    /**
     * The screen the action works on: AttentionRequestActivity for mode 0, ContentDetailActivity
     * for 2 and 3, GroupManagerActivity for 4 and 5, MainActivity for 6, MessageDetailActivity for
     * 8, PrivateMessageActivity for 9, RequestAttentionActivity for 10 and SettingPasswordActivity
     * for 11.
     */
    final Object owner;
    /**
     * What the mode needs: an EditText for 0 and 4, an AlertDialog for 1, a TitleBarView for 2, a
     * UserInfoEntity for 3 and 8, a GroupEntity for 5, a DownloadTask for 6, a PopupWindow for 7,
     * a session id String for 9, a SelectableListAdapter for 10, and a phone number String for 11.
     */
    final Object payload;

    public DispatchClickListener(int mode, Object owner, Object payload)
    {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view)
    {
        switch(mode){
            // Opens the ISLI code's page in the in-app browser; appending "" turns the prefix code
            // into a String for both the code extra and the URL.
            default:
            	Intent i = new Intent(view.getContext(), WebViewBrowseActivity.class);
        		i.putExtra("isIsliCode", true);
        		i.putExtra("code", ((IsliCodeHolder)owner).tagResult.prefixcode+"");
        		i.putExtra("url", ISLITagResult.baseUrl+((IsliCodeHolder)owner).tagResult.prefixcode+ "&clientType=phone");
        		view.getContext().startActivity(i);
            	break;
            case 0: // '\0'
                // A name that is blank after trimming is refused with a toast, but the untrimmed
                // text is what gets sent.
                if(StringUtils2.isEmpty(((EditText)payload).getText().toString().trim()))
                    ToastUtils.show(R.string.input_group_name, Toast.LENGTH_SHORT);
                else
                {
                    // The dialog is closed before the request goes out, so a failed request leaves
                    // no dialog to retry from.
                    if(((AttentionRequestActivity)owner).addGroupDialog.isShowing())
                        ((AttentionRequestActivity)owner).addGroupDialog.dismiss();
                    // A JSONException is only printed, and the request is still sent with whatever
                    // keys were already added.
                    org.json.JSONObject jsonobject = new org.json.JSONObject();
                    try
                    {
                        jsonobject.put("user_id", AppPrefs.getInstance().getUserId());
                        jsonobject.put("group_name", ((EditText)payload).getText().toString());
                        jsonobject.put("p_version", "1");
                    }
                    catch(JSONException jsonexception)
                    {
                        jsonexception.printStackTrace();
                    }
                    // Reply tag 2 lets the shared ActivityCallback tell this add-group reply from
                    // the GroupManagerActivity one, which uses 13.
                    BookClubApi.requestAddGroup(jsonobject, new ActivityCallback(DispatchClickListener.this, 2));
                }
                break;

            case 1: // '\001'
                ((AlertDialog)payload).dismiss();
                break;

            case 2: // '\002'
                // The poster of the content sees the delete entry and everyone else sees the
                // report entry, and this is set on every tap.
                if(((ContentDetailActivity)owner).userId.equals(((ContentDetailActivity)owner).club.fwdUserId))
                {
                    ((ContentDetailActivity)owner).deleteText.setVisibility(View.VISIBLE);
                    ((ContentDetailActivity)owner).selectReport.setVisibility(View.GONE);
                } else
                {
                    ((ContentDetailActivity)owner).deleteText.setVisibility(View.GONE);
                    ((ContentDetailActivity)owner).selectReport.setVisibility(View.VISIBLE);
                }
                // When no report popup has been built, the tap only changes which menu entry is
                // visible.
                if(((ContentDetailActivity)owner).reportPopup != null)
                {
                    // A second tap on the title bar closes an open popup instead of placing it
                    // again.
                    if(((ContentDetailActivity)owner).reportPopup.isShowing())
                    {
                        ((ContentDetailActivity)owner).reportPopup.dismiss();
                        return;
                    }
                    ((TitleBarView)payload).getLocationOnScreen(((ContentDetailActivity)owner).positionBuf);
                    PopupWindow popupwindow = ((ContentDetailActivity)owner).reportPopup;
                    // This right-aligns the popup on screen: with a 1080 px screen and a 400 px
                    // popup, x is 680.
                    int x = DisplayUtils.getScreenWidth(((android.content.Context) (owner))) - popupwindow.getWidth();
                    int j = ((ContentDetailActivity)owner).positionBuf[1];
                    // With no gravity the popup is placed from the top-left, 52dp below the title bar's
                    // top; with y = 100 px at density 2, the popup goes at 100 + 104 = 204 px.
                    popupwindow.showAtLocation((View)payload, Gravity.NO_GRAVITY, x, DisplayUtils.dip2px(((android.content.Context) (owner)), 52F) + j);
                    return;
                }
                break;

            case 3: // '\003'
                ContentDetailActivity.openUserProfile((ContentDetailActivity)owner, (UserInfoEntity)payload);
                break;

            case 4: // '\004'
                if(StringUtils2.isEmpty(((EditText)payload).getText().toString().trim()))
                    ToastUtils.show(R.string.input_group_name, Toast.LENGTH_SHORT);
                else
                {
                    if(((GroupManagerActivity)owner).addGroupDialog.isShowing())
                        ((GroupManagerActivity)owner).addGroupDialog.dismiss();
                    org.json.JSONObject jsonobject = new org.json.JSONObject();
                    try
                    {
                        jsonobject.put("user_id", AppPrefs.getInstance().getUserId());
                        jsonobject.put("group_name", ((EditText)payload).getText().toString());
                        jsonobject.put("p_version", "1");
                    }
                    catch(JSONException jsonexception)
                    {
                        jsonexception.printStackTrace();
                    }
                    // Tag 13 marks this reply as the GroupManagerActivity add-group reply.
                    BookClubApi.requestAddGroup(jsonobject, new ActivityCallback(DispatchClickListener.this, 13));
                }
                break;

            // Delete posts straight through HttpClient2 to the group-delete address built on
            // serverUrl, with reply tag 15.
            case 5: // '\005'
            	org.json.JSONObject deleteBody = new org.json.JSONObject();
                try
                {
                    deleteBody.put("user_id", AppPrefs.getInstance().getUserId());
                    deleteBody.put("group_id", ((GroupEntity)payload).groupId);
                    deleteBody.put("p_version", "1");
                }
                catch(JSONException jsonexception)
                {
                    jsonexception.printStackTrace();
                }
            	ActivityCallback deleteCallback = new ActivityCallback(DispatchClickListener.this, 15);
            	// The confirm dialog is dismissed as soon as the post is issued, without waiting
            	// for the reply.
            	HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.group.delete"), deleteBody.toString(), deleteCallback);
                ((GroupManagerActivity)owner).deleteDialog.dismiss();
                break;

            case 6: // '\006'
            	// Starts the Wi-Fi transfer service, binds the download task to the main title
            	// bar, and registers the transfer receiver.
            	MainActivity mainActivity= (MainActivity)owner;
            	mainActivity.transferPopup.dismiss();
            	Intent intent = new Intent(mainActivity,  WebService.class);
            	intent.setAction("com.lorvolin.action.START_WEB_SERVICE");
            	mainActivity.startService(intent);
            	DownloadTask downloadTask = (DownloadTask)payload;
            	downloadTask.bindTitleBar(mainActivity.titleBar);
            	// The receiver gets only the seven transfer actions listed here; any other action
            	// never reaches it.
            	IntentFilter transferFilter = new IntentFilter();
            	transferFilter.addAction("WIFI_TRANSFER_CONNECTED");
            	transferFilter.addAction("WIFI_TRANSFER_COMPLETE");
            	transferFilter.addAction("WIFI_TRANSFER_UPLOADING");
            	transferFilter.addAction("WIFI_TRANSFER_PAUSE");
            	transferFilter.addAction("WIFI_TRANSFER_STOP");
            	transferFilter.addAction("WIFI_TRANSFER_INSERT");
            	transferFilter.addAction("WIFI_TRANSFER_DELETE");
            	FileUtils.registerReceiver(mainActivity, mainActivity.transferReceiver, transferFilter);
            	// The task is given the same receiver instance that was just registered with the
            	// activity.
            	downloadTask.setTransferReceiver(mainActivity.transferReceiver);
                break;

            case 7: // '\007'
            	((PopupWindow)payload).dismiss();
                break;

            case 8: // '\b'
                // Without a network only a toast is shown and no profile screen opens.
                if(!((MessageDetailActivity)owner).hasNetwork())
                    CommonUtils.showToastFromResource(((MessageDetailActivity)owner).context, R.string.net_exception, ((MessageDetailActivity)owner).context, Toast.LENGTH_SHORT);
                else
                {
                    Intent profileIntent;
                    // Tapping your own avatar opens your editable profile with no extra; any other
                    // user opens the contact page, passing their id as "userId".
                    if(((UserInfoEntity)payload).userInfoId.equals(((MessageDetailActivity)owner).userId))
                    {
                        profileIntent = new Intent(((MessageDetailActivity)owner).context, UserInfoActivity.class);
                    } else
                    {
                        profileIntent = new Intent(((MessageDetailActivity)owner).context, ContactInfoActivity.class);
                        profileIntent.putExtra("userId", ((UserInfoEntity)payload).userInfoId);
                    }
                    ((MessageDetailActivity)owner).context.startActivity(profileIntent);
                }
                break;

            // Messages are deleted before their session, and then the result is returned to the
            // caller.
            case 9: // '\t'
                ((PrivateMessageActivity)owner).messageStore.deletePrivateMessages((String)payload);
                ((PrivateMessageActivity)owner).sessionStore.deletePrivateSession((String)payload);
                ((PrivateMessageActivity)owner).progressDialog.dismiss();
                Intent resultIntent = new Intent();
                resultIntent.putExtra("sessionId", (String)payload);
                ((PrivateMessageActivity)owner).setResult(3, resultIntent);
                // The app-wide reference is cleared before finish so it does not point at a
                // finished screen.
                MPREpubReader.getInstance().privateMessageActivity = null;
                ((PrivateMessageActivity)owner).finish();
                break;

            case 10: // '\n'
                if(((RequestAttentionActivity)owner).groupDialog.isShowing())
                    ((RequestAttentionActivity)owner).groupDialog.dismiss();
                // The ids checked in the dialog become the "groups" array; an empty selection
                // sends an empty array.
                ArrayList arraylist = ((SelectableListAdapter)payload).getSelectedIds();
                JSONArray jsonarray = new JSONArray(arraylist);
                JSONObject followBody = new JSONObject();
            	try
            	{
            		AppPrefs.getInstance().getClass();
            		followBody.put("user_id", AppPrefs.getUserId());
            		followBody.put("p_version", "1");
            		followBody.put("target_user_id", ((RequestAttentionActivity)owner).selectedId);
            		followBody.put("groups", jsonarray);
            	}
            	catch(JSONException jsonexception)
            	{
            		jsonexception.printStackTrace();
            	}
            	// Tag 24 marks this as the follow-with-groups reply.
            	NoteJsonParser.requestGroupBeFriend(followBody, new ActivityCallback(this , 24));
                break;

            // Requests a password-change verification code for a mainland number, with country
            // code fixed at "86"; the screen's passwordWatcher receives the reply.
            case 11: // '\013'
            	JSONObject captchaBody = new JSONObject();
            	try
            	{
            		captchaBody.put("p_version", "1");
            		captchaBody.put("phone_number", (String)payload);
            		captchaBody.put("country_code", "86");
            		captchaBody.put("captcha_type", "MODIFY_PASSWORD");
            		// The send is inside the try, so a JSONException while building the body means
            		// no request is sent at all.
            		AccountApi.sendCheckCode(captchaBody, ((SettingPasswordActivity)owner).passwordWatcher);
            	}
            	catch(JSONException jsonexception)
            	{
            		jsonexception.printStackTrace();
            	}
                break;
        }
    }
}
