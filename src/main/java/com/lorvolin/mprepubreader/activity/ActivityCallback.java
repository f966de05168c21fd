/*
 * Routes the result of many HTTP requests back to the screen that sent them. Each instance pairs a
 * host object with an integer id, and onSuccess, onFail and onCancel each switch on that id, cast
 * the host to the expected activity or click listener, and update its fields, lists, adapters and
 * views. Responses are JSON strings, and most success branches parse a "status" member into
 * entities that go into the host's list before its adapter is notified. Some hosts are listeners
 * that hold an activity, or another ActivityCallback, so id and host type must be paired at
 * construction. The id-23 handling chains a second request with id 22 whose host is this instance.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Message;
import android.support.mdroid.cache.CachedList;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.MultiModeListAdapter;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookClassificationEntity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.ContactEntity;
import com.lorvolin.mprepubreader.entity.DeviceEntity;
import com.lorvolin.mprepubreader.entity.GroupEntity;
import com.lorvolin.mprepubreader.entity.LoginInfoEntity;
import com.lorvolin.mprepubreader.entity.MessageEntity;

import app.account.AccountApi;
import app.adapter.MultiTypeListAdapter;
import app.audio.FileUtils;
import app.audio.StringUtils2;
import app.bookclub.BookClubApi;
import http.HttpClient2;
import http.ResultCallback;
import app.note.parser.NoteJsonParser;
import app.settings.AppPrefs;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared request callback for several screens: {@link #callbackId} selects which screen's
 * handling runs, {@link #host} is the activity or listener that handling works on.
 */
final class ActivityCallback
        implements ResultCallback {

    /**
     * Object the branch for callbackId works on. Its runtime type must match what that id's cases
     * cast to: for example a SplashActivity for 26, a DispatchClickListener for 2, 13, 15 and 24,
     * and an ActivityCallback for 22.
     */
    final Object host;
    /**
     * Selects the switch case in all three callback methods. An id with no case goes to the
     * default branch of onSuccess and onFail, and does nothing in onCancel.
     */
    public final int callbackId;

    /**
     * Stores the pair as given, with no check. A host that does not match the id shows up as a
     * ClassCastException in whichever branch casts it.
     */
    public ActivityCallback(Object owner, int id) {
        this.callbackId = id;
        this.host = owner;
    }

    /**
     * Success path for id 22. Here host is the id-23 ActivityCallback built in handleContactList,
     * so the RequestAttentionActivity is one level deeper, in that callback's host. Marks the
     * entry at selectedIndex with relation "1" and unread 0, then sends message 102 carrying that
     * entity to the activity's handler.
     */
    private void updateRelationToAttended() {
        ActivityCallback callback = (ActivityCallback) host;
        Toast.makeText((RequestAttentionActivity) callback.host, R.string.attention_success, Toast.LENGTH_SHORT).show();
        RequestAttentionActivity activity = (RequestAttentionActivity) callback.host;
        // selectedIndex is read when the response arrives, not when the request was sent, so it
        // must still point at the entry the request was made for.
        MessageEntity entity = activity.attentions.get(activity.selectedIndex);
        entity.setRelation("1");
        entity.setUnread(0);
        activity = (RequestAttentionActivity) callback.host;
        // obtainMessage ties the message to this handler, so sendMessage delivers it through the
        // same handler; what 102 lets the handler tell it apart.
        Message message = activity.handler.obtainMessage();
        message.what = 102;
        message.obj = entity;
        activity.handler.sendMessage(message);
    }

    /**
     * Id 23 success, with no isSuccess check. Stores the parsed group list on the activity. With
     * at least one group, the choice goes to a dialog. Otherwise requestGroupBeFriend is called at
     * once with an empty groups array.
     */
    private void handleContactList(String response) {
        RequestAttentionActivity activity = (RequestAttentionActivity) host;
        activity.groupList = BookClubApi.parseGroupList(response);
        // A null result and an empty list both skip the dialog and fall through to the direct
        // request.
        if (activity.groupList != null && activity.groupList.size() > 0) {
            activity.showGroupDialog(activity.groupList);
            return;
        }
        // An empty JSONArray, so the request carries no group entries.
        JSONArray groups = new JSONArray(new ArrayList<>());
        JSONObject params = new JSONObject();
        // All four puts share one try. If one throws, the keys after it are missing, but the
        // request below is still sent with whatever was put.
        try {
            params.put("user_id", AppPrefs.getInstance().getUserId());
            params.put("p_version", "1");
            params.put("target_user_id", activity.selectedId);
            params.put("groups", groups);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The chained callback gets this instance as host and id 22. That is why the id-22
        // branches cast host to ActivityCallback and then read its host.
        NoteJsonParser.requestGroupBeFriend(params, new ActivityCallback(this, 22));
    }

    /**
     * Id 26 success. A response passing isSuccess with return_code 0 saves the visitor session
     * read from status, then saves a LoginInfoEntity with isLogin false and loginType "3", then
     * calls openNext(true). A response failing isSuccess, or a JSON error while reading it, calls
     * openNext(false).
     */
    private void handleLoginResponse(String response) {
        Object callbackObject = this.host;
        if (HttpClient2.isSuccess(response)) {
            try {
                JSONObject result = new JSONObject(response);
                // isNull guards the absent or JSON-null case. There optInt would return 0 and pass
                // the == 0 test.
                if (!result.isNull("return_code") && result.optInt("return_code") == 0) {
                    // getString followed by a fresh parse accepts status either as a nested object
                    // or as a string holding JSON, since Android's getString turns an object value
                    // into its text.
                    JSONObject status = new JSONObject(result.getString("status"));
                    // getString throws when session or user_id is missing, which goes to the catch
                    // and openNext(false). unification_id is optional, and optString gives an
                    // empty string when it is absent.
                    AccountApi.saveVisitorSession(status.getString("session"), status.getString("user_id"), status.optString("unification_id"));
                    // Blank credentials and isLogin false are saved next to the visitor session
                    // just stored, and no user name or password is kept.
                    LoginInfoEntity entity = new LoginInfoEntity();
                    entity.isLogin = false;
                    entity.password = "";
                    entity.userName = "";
                    entity.loginType = "3";
                    AccountApi.saveLoginInfo(entity);
                    ((SplashActivity) callbackObject).openNext(true);
                }
            } catch (JSONException e) {
                ((SplashActivity) callbackObject).openNext(false);
            }
        } else {
            ((SplashActivity) callbackObject).openNext(false);
        }
    }

    /**
     * Id 24 success. Does the same update as updateRelationToAttended: relation "1", unread 0,
     * then message 102 with the entity. The activity is reached as the owner of a
     * DispatchClickListener host instead of through a nested callback.
     */
    private void updateRelationFromRequest() {
        DispatchClickListener listener = (DispatchClickListener) host;
        Toast.makeText((RequestAttentionActivity) listener.owner, R.string.attention_success, Toast.LENGTH_SHORT).show();
        RequestAttentionActivity activity = (RequestAttentionActivity) listener.owner;
        // The entry is looked up by the activity's current selectedIndex, so that index must not
        // have moved since the click that started the request.
        MessageEntity entity = activity.attentions.get(activity.selectedIndex);
        entity.setRelation("1");
        entity.setUnread(0);
        activity = (RequestAttentionActivity) listener.owner;
        Message message = activity.handler.obtainMessage();
        message.what = 102;
        message.obj = entity;
        activity.handler.sendMessage(message);
    }

    /**
     * Id 25 success, with no isSuccess check. Clears the loading flag and view, empties results on
     * the first page, parses each status entry into a ContactEntity and appends the batch. A batch
     * under 20 calls clearHasMore. For example, 7 results on pageIndex 0 replace the list and call
     * clearHasMore, while 20 results leave paging on.
     */
    private void appendSearchResults(String response) {
        SearchAttentionActivity activity = (SearchAttentionActivity) host;
        // Reset before parsing, so the flag is cleared even when the response cannot be parsed.
        activity.loading = false;
        if (activity.loadingStateLayout != null) {
            activity.loadingStateLayout.setVisibility(View.GONE);
        }
        // pageIndex 0 means a new search, so earlier results are dropped; later pages append to
        // them.
        if (activity.pageIndex == 0) {
            activity.results.clear();
        }
        ArrayList<ContactEntity> entities = new ArrayList<>();
        // Any exception stops the loop at the first bad entry. Entries parsed before it are kept,
        // and the error is swallowed so the view updates below still run. A non-object element
        // makes optJSONObject return null, which lands here too.
        try {
            JSONArray array = new JSONObject(response).getJSONArray("status");
            for (int index = 0; index < array.length(); ++index) {
                ContactEntity entity = new ContactEntity();
                JSONObject detailObject = array.optJSONObject(index);
                entity.setAccountId(detailObject.getString("target_user_id"));
                entity.setImgUrl(detailObject.getString("target_user_logo_path"));
                entity.setName(detailObject.getString("target_user_nickname"));
                entity.setInfo(detailObject.getString("target_user_states"));
                entities.add(entity);
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        // searchShow becomes visible in every case. searchResult is shown only when this batch and
        // the accumulated results are both empty.
        activity.searchShow.setVisibility(View.VISIBLE);
        // Worked case: a later page returning 0 entries while 40 results are held takes the else
        // branch. It hides searchResult, calls clearHasMore because 0 < 20, and appends nothing.
        if (entities.size() == 0 && activity.results.size() == 0) {
            activity.searchResult.setVisibility(View.VISIBLE);
        } else {
            activity.searchResult.setVisibility(View.GONE);
            if (entities.size() < 20) {
                SearchAttentionActivity.clearHasMore(activity);
            }
            activity.results.addAll(entities);
            activity.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Default branch of onSuccess, reached for any id without its own case, with host cast to
     * WebViewBrowseActivity. Builds BookEntity objects from status and flags type "paperbook" with
     * isPagerBook. It then replaces the activity's bookList and runs the page's showBuyBotton
     * script when pickPreferredBook returns a book. A response failing isSuccess changes nothing.
     */
    private void handleBookListResponse(String responseString) {
        if (HttpClient2.isSuccess(responseString)) {
            WebViewBrowseActivity activity = (WebViewBrowseActivity) host;
            ArrayList<BookEntity> bookList = new ArrayList<>();
            try {
                JSONArray array = new JSONObject(responseString).optJSONArray("status");
                // optJSONArray returns null when status is absent or not an array. The loop is
                // then skipped, and an empty list is assigned below.
                if (array != null) {
                    for (int index = 0; index < array.length(); ++index) {
                        // getJSONObject throws on a non-object element, which ends the loop and
                        // keeps the books parsed before it.
                        JSONObject detailObject = array.getJSONObject(index);
                        BookEntity entity = new BookEntity();
                        entity.bookId = detailObject.optString("goods_id");
                        entity.bookType = detailObject.optString("type");
                        entity.bookName = detailObject.optString("book_name");
                        entity.bookAuthor = detailObject.optString("book_author");
                        entity.bookImage = detailObject.optString("book_cover");
                        entity.bookDes = detailObject.optString("book_desc");
                        if ("paperbook".equals(entity.bookType)) {
                            entity.isPagerBook = true;
                        }
                        bookList.add(entity);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Assigned even after a parse error, so the activity holds whatever was parsed,
            // possibly an empty list.
            activity.bookList = bookList;
            if (WebViewBrowseActivity.pickPreferredBook(activity.bookList) != null) {
                // The javascript: URL calls showBuyBotton in the loaded page, so the name must
                // match the page's function exactly as spelled.
                activity.webView.loadUrl("javascript:showBuyBotton()");
            }
        }
    }

    /**
     * Cancellation acts on only a few ids. Id 0 hides the loading view and shows the default
     * layout. Id 1 posts HideIsliRunnable with 1. Ids 3, 4 and 20 re-enable their send-code
     * control with the check_code_fail toast. Id 26 calls openNext(false), and id 5 shows the
     * empty state. Every other id returns without effect.
     */
    @Override
    public final void onCancel() {
        int currentCallbackId = this.callbackId;
        Object currentHost = this.host;
        switch (currentCallbackId) {
            case 0: {
                AllBookActivity activity = (AllBookActivity) currentHost;
                activity.loadView.setVisibility(View.GONE);
                activity.defaultLayout.setVisibility(View.VISIBLE);
                return;
            }

            case 1: {
                MPREpubReader application = MPREpubReader.getInstance();
                // Posted to the application's handler rather than run here. onFail posts the same
                // runnable with 0 instead of 1.
                application.getHandler().post(new HideIsliRunnable(this, 1));
                return;
            }

            case 23:
                return;

            case 4: {
                BindingPhoneOtherActivity activity = (BindingPhoneOtherActivity) currentHost;
                // The get-code view becomes clickable again so another code request can be made
                // after the cancelled one.
                activity.getCodeView.setClickable(true);
                ToastUtils.show(R.string.check_code_fail, Toast.LENGTH_SHORT);
                return;
            }

            case 20: {
                RegisterActivity activity = (RegisterActivity) currentHost;
                activity.sendCodeButton.setClickable(true);
                ToastUtils.show(R.string.check_code_fail, Toast.LENGTH_SHORT);
                return;
            }

            case 26: {
                // The splash flow still moves on when the session request is cancelled, passing
                // false to openNext.
                SplashActivity activity = (SplashActivity) currentHost;
                activity.openNext(false);
                return;
            }

            case 2:
                return;

            case 6:
                return;

            case 7:
            case 15:
            case 12:
            case 24:
            case 18:
            case 10:
            case 22:
            case 11:
            case 21:
                return;

            case 17:
            case 25:
            case 16:
            case 14:
                return;

            case 13:
                return;

            case 3: {
                BindingPhoneNanfangActivity activity = (BindingPhoneNanfangActivity) currentHost;
                activity.getCodeText.setClickable(true);
                ToastUtils.show(R.string.check_code_fail, Toast.LENGTH_SHORT);
                return;
            }

            case 5: {
                // Shows the default image and layout and hides the classification layout, the same
                // state onSuccess uses for a total of 0.
                BookClassificationActivity activity = (BookClassificationActivity) currentHost;
                activity.defaultImage.setVisibility(View.VISIBLE);
                activity.defaultLayout.setVisibility(View.VISIBLE);
                activity.classificationLayout.setVisibility(View.GONE);
                return;
            }

            case 8:
            case 9:
            case 19:
                return;
        }
        return;
    }

    /**
     * Failure dispatch. Most ids show one toast: the passed errorMessage for 6, 7, 25 and unknown
     * ids, and a fixed string resource for the rest. Ids 0, 1, 3, 4, 5, 20 and 26 match their
     * onCancel handling. The differences are that 26 adds a net_exception toast, 1 posts with 0
     * instead of 1, and 19 does nothing.
     */
    @Override
    public final void onFail(String errorMessage) {
        int currentCallbackId = this.callbackId;
        Object currentHost = this.host;
        switch (currentCallbackId) {
            case 0: {
                AllBookActivity activity = (AllBookActivity) currentHost;
                activity.loadView.setVisibility(View.GONE);
                activity.defaultLayout.setVisibility(View.VISIBLE);
                return;
            }

            case 1: {
                MPREpubReader application = MPREpubReader.getInstance();
                application.getHandler().post(new HideIsliRunnable(this, 0));
                return;
            }

            case 23:
                // For id 23 the host is the RequestAttentionActivity itself, unlike ids 22 and 24,
                // which reach it through another object.
                Toast.makeText((RequestAttentionActivity) host, R.string.request_fail, Toast.LENGTH_SHORT).show();
                return;

            case 4: {
                BindingPhoneOtherActivity activity = (BindingPhoneOtherActivity) currentHost;
                activity.getCodeView.setClickable(true);
                ToastUtils.show(R.string.check_code_fail, Toast.LENGTH_SHORT);
                return;
            }

            case 20: {
                RegisterActivity activity = (RegisterActivity) currentHost;
                activity.sendCodeButton.setClickable(true);
                ToastUtils.show(R.string.check_code_fail, Toast.LENGTH_SHORT);
                return;
            }

            case 26: {
                SplashActivity activity = (SplashActivity) currentHost;
                Toast.makeText(activity, R.string.net_exception, Toast.LENGTH_SHORT).show();
                activity.openNext(false);
                return;
            }

            case 2:
                ToastUtils.show(R.string.delete_fail, Toast.LENGTH_SHORT);
                return;

            case 6:
                ToastUtils.show(errorMessage);
                return;

            case 7:
                ToastUtils.show(errorMessage);
                return;

            case 15:
                ToastUtils.show(R.string.delete_fail, Toast.LENGTH_SHORT);
                return;

            case 12:
                ToastUtils.show(R.string.group_del_fail, Toast.LENGTH_SHORT);
                return;

            case 24: {
                // For id 24 the activity is the owner of the DispatchClickListener host.
                RequestAttentionActivity activity = (RequestAttentionActivity) ((DispatchClickListener) currentHost).owner;
                Toast.makeText(activity, R.string.attention_fail, Toast.LENGTH_SHORT).show();
                return;
            }

            case 18: {
                ReaderNotesActivity activity = (ReaderNotesActivity) currentHost;
                activity.showToast(activity.getString(R.string.repaly_note_fail));
                return;
            }

            case 10: {
                // The network-error empty state appears only when errorMessage equals the
                // no_aviliable_network string or the literal "connection error". Any other message
                // returns silently and leaves the list as it was. For example, "timeout" returns
                // at once.
                if (!errorMessage.equals(MPREpubReader.getInstance().getString(R.string.no_aviliable_network)) &&
                        !errorMessage.equals("connection error")) {
                    return;
                }
                GroupAddMemberActivity memberActivity = (GroupAddMemberActivity) currentHost;
                memberActivity.emptyView.setMessage(memberActivity.getString(R.string.net_exception), memberActivity.getString(R.string.refresh));
                memberActivity.emptyView.setImage(R.drawable.icon_network_error);
                memberActivity.emptyView.setVisibility(View.VISIBLE);
                memberActivity.letterSideBar.setVisibility(View.GONE);
                // Clearing contacts removes stale rows. The adapter is notified only when it
                // already exists, because onSuccess builds it on the first non-failing load.
                memberActivity.contacts.clear();
                if (memberActivity.contactAdapter != null) {
                    memberActivity.contactAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            }

            case 22:
                // For id 22 the host is the id-23 ActivityCallback made in handleContactList, so
                // the activity is that callback's host.
                Toast.makeText((RequestAttentionActivity)
                        ((ActivityCallback) currentHost).host, R.string.attention_fail, Toast.LENGTH_SHORT).show();
                return;

            case 11:
                ToastUtils.show(R.string.group_rename_fail, Toast.LENGTH_SHORT);
                return;

            case 21: {
                ReplayNoteListActivity activity = (ReplayNoteListActivity) currentHost;
                activity.showToast(activity.getString(R.string.repaly_note_fail));
                return;
            }

            case 17: {
                OtherReaderNotesActivity activity = (OtherReaderNotesActivity) currentHost;
                activity.showToast(activity.getString(R.string.repaly_note_fail));
                return;
            }

            case 25: {
                SearchAttentionActivity activity = (SearchAttentionActivity) currentHost;
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                activity.loading = false;
                return;
            }

            case 16: {
                NotesListActivity activity = (NotesListActivity) currentHost;
                activity.showToast(R.string.delete_fail);
                return;
            }

            case 14:
                ToastUtils.show(R.string.request_fail, Toast.LENGTH_SHORT);
                return;

            case 13:
                ToastUtils.show(R.string.delete_fail, Toast.LENGTH_SHORT);
                return;

            case 3: {
                BindingPhoneNanfangActivity activity = (BindingPhoneNanfangActivity) currentHost;
                activity.getCodeText.setClickable(true);
                ToastUtils.show(R.string.check_code_fail, Toast.LENGTH_SHORT);
                return;
            }

            case 5: {
                BookClassificationActivity activity = (BookClassificationActivity) currentHost;
                activity.defaultImage.setVisibility(View.VISIBLE);
                activity.defaultLayout.setVisibility(View.VISIBLE);
                activity.classificationLayout.setVisibility(View.GONE);
                return;
            }

            case 8: {
                DeviceRemarkActivity activity = (DeviceRemarkActivity) currentHost;
                Toast.makeText(activity, activity.getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                return;
            }

            case 9: {
                // For id 9 the host is a GroupAddMemberClickListener, and the toast uses its
                // activity field as context.
                GroupAddMemberActivity activity = ((GroupAddMemberClickListener) currentHost).activity;
                Toast.makeText(activity, R.string.group_add_fail, Toast.LENGTH_SHORT).show();
                return;
            }

            case 19:
                return;

            // Unknown ids show the raw errorMessage through ToastUtils.
            default:
                ToastUtils.show(errorMessage);
                return;
        }
    }

    /**
     * Success dispatch. Most ids check HttpClient2.isSuccess first, then either ignore the
     * response or show a failure toast. Ids 3, 4 and 20 read return_code themselves. Ids 10, 14,
     * 19, 23 and 25 use the response with no isSuccess check. Unknown ids go to
     * handleBookListResponse with a WebViewBrowseActivity host.
     */
    @Override
    public final void onSuccess(String response) {
        int currentCallbackId = this.callbackId;
        Object currentHost = this.host;
        // Shared scratch variable: the loop index for ids 0 and 7, and the parsed return_code for
        // ids 4 and 20.
        int bookIndex;
        switch (currentCallbackId) {
            case 0: {
                AllBookActivity activity = (AllBookActivity) currentHost;
                // Hidden before the isSuccess check, so a failed response still removes the
                // loading view.
                activity.loadView.setVisibility(View.GONE);
                if (HttpClient2.isSuccess(response)) {
                    ArrayList<BookEntity> list = new ArrayList<BookEntity>();
                    try {
                        JSONArray array = new JSONObject(response).optJSONArray("status");
                        if (array != null) {
                            // Each element is read with getJSONObject. A non-object element
                            // throws, is caught below, and keeps the books parsed before it.
                            for (bookIndex = 0; bookIndex < array.length(); bookIndex++) {
                                BookEntity entity = new BookEntity();
                                JSONObject detailObject = array.getJSONObject(bookIndex);
                                entity.bookId = detailObject.optString("id");
                                entity.bookImage = detailObject.optString("book_cover");
                                entity.bookName = detailObject.optString("book_name");
                                entity.bookDes = detailObject.optString("book_desc");
                                entity.bookAuthor = detailObject.optString("book_author");
                                entity.bookType = detailObject.optString("book_type");
                                list.add(entity);
                            }
                        }
                    } catch (Exception ext) {
                        ext.printStackTrace();
                    }
                    activity.loadView.setVisibility(View.GONE);
                    if (activity.loadingStateLayout != null) {
                        activity.loadingStateLayout.setVisibility(View.GONE);
                    }
                    if (activity.listView != null) {
                        activity.listView.onRefreshComplete();
                    }
                    if (list.size() > 0 && activity.defaultLayout != null) {
                        activity.defaultLayout.setVisibility(View.GONE);
                    }
                    // Pages hold 10 books, so a shorter page ends paging. For example, page 0 with
                    // 4 books clears bookList, adds the 4 and sets hasMore false. Page 2 with 10
                    // books appends them and leaves hasMore unchanged.
                    if (list.size() < 10) {
                        activity.hasMore = false;
                    }
                    // Later pages append, while page 0 replaces the list, and an empty first page
                    // shows the default layout.
                    if (activity.pageIndex > 0) {
                        activity.bookList.addAll(list);
                    } else {
                        activity.bookList.clear();
                        if (list.size() == 0 && activity.defaultLayout != null) {
                            activity.defaultLayout.setVisibility(View.VISIBLE);
                        }
                        activity.bookList.addAll(list);
                    }
                    activity.adapter.notifyDataSetChanged();
                }
                break;
            }

            case 1:
                // The raw response string goes unparsed as Message.obj to the AllIsliTarget's
                // handler. The message is created with new Message(), so what stays 0.
                if (HttpClient2.isSuccess(response)) {
                    Message message = new Message();
                    message.obj = response;
                    ((AllIsliTarget) currentHost).handler.sendMessage(message);
                }
                break;

            case 23:
                // No isSuccess check here; handleContactList hands the raw response straight to
                // parseGroupList.
                handleContactList(response);
                break;

            case 4:
                try {
                    BindingPhoneOtherActivity bindingActivity = (BindingPhoneOtherActivity) currentHost;
                    JSONObject result = new JSONObject(response);
                    // return_code is compared in turn. 1, 201 and 4002 re-enable the get-code
                    // view, each with its own toast. 3 sets countdownSeconds from
                    // status.rest_second and starts the timer. 0 sets codeSent and counts down
                    // from 120. The values are distinct, so at most one branch runs for any code.
                    if (!result.isNull("return_code")) {
                        bookIndex = result.optInt("return_code");
                        Log.e("ttt", "Bind" + bookIndex);
                        if (bookIndex == 1) {
                            ToastUtils.show(R.string.get_checkcode_fail, Toast.LENGTH_SHORT);
                            bindingActivity.getCodeView.setClickable(true);
                        }
                        if (bookIndex == 201) {
                            ToastUtils.show(R.string.registered, Toast.LENGTH_SHORT);
                            bindingActivity.getCodeView.setClickable(true);
                        }
                        if (bookIndex == 3) {
                            ToastUtils.show(R.string.code_hasnot_expired, Toast.LENGTH_SHORT);
                            String restSecond = result.getJSONObject("status").getString("rest_second");
                            // Example: rest_second "45" sets countdownSeconds to 45. The task is
                            // scheduled with delay 0 and period 1000, so it runs at once and then
                            // every second on the Timer's own thread.
                            bindingActivity.countdownSeconds = Integer.parseInt(restSecond);
                            bindingActivity.countdownTask = new DelayedMessageTask(bindingActivity, 1);
                            bindingActivity.countdownTimer = new Timer();
                            bindingActivity.countdownTimer.schedule(bindingActivity.countdownTask, 0, 1000);
                        } else if (bookIndex == 0) {
                            ToastUtils.show(R.string.send_message_to_mobel, Toast.LENGTH_SHORT);
                            bindingActivity.codeSent = true;
                            bindingActivity.countdownSeconds = 120;
                            // Each branch makes a fresh Timer and task and assigns them to the
                            // activity, replacing its previous references without cancelling them
                            // here.
                            bindingActivity.countdownTask = new DelayedMessageTask(bindingActivity, 1);
                            bindingActivity.countdownTimer = new Timer();
                            bindingActivity.countdownTimer.schedule(bindingActivity.countdownTask, 0, 1000);
                        } else if (bookIndex == 4002) {
                            ToastUtils.show(R.string.registered_nanfang, Toast.LENGTH_SHORT);
                            bindingActivity.getCodeView.setClickable(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((BindingPhoneOtherActivity) currentHost).getCodeView.setClickable(true);
                    ToastUtils.show(R.string.check_code_fail, Toast.LENGTH_SHORT);
                }
                break;

            case 5:
                // Reads status.total_count as a string, used both for the > 0 test and for the
                // formatted label. books is then replaced with
                // BookClassificationEntity.parseContent of the whole response. For example, "12"
                // shows the classification layout with 12 formatted into all_book_amount, while
                // "0" shows the default image and layout, and the list is refilled either way.
                if (HttpClient2.isSuccess(response)) {
                    JSONObject responseJson = null;
                    try {
                        responseJson = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String bookTotalCount = responseJson.optJSONObject("status").optString("total_count");
                    int totalCount = Integer.parseInt(bookTotalCount);
                    List<BookClassificationEntity> classificationEntities = BookClassificationEntity.parseContent(response);
                    Object classificationActivity = currentHost;
                    if (totalCount > 0) {
                        BookClassificationActivity bookActivity = (BookClassificationActivity) classificationActivity;
                        bookActivity.bookNumber.setText(String.format(bookActivity.getString(R.string.all_book_amount), bookTotalCount));
                        bookActivity.defaultImage.setVisibility(View.GONE);
                        bookActivity.defaultLayout.setVisibility(View.GONE);
                        bookActivity.classificationLayout.setVisibility(View.VISIBLE);
                    } else {
                        BookClassificationActivity bookActivity = (BookClassificationActivity) classificationActivity;
                        bookActivity.defaultImage.setVisibility(View.VISIBLE);
                        bookActivity.defaultLayout.setVisibility(View.VISIBLE);
                        bookActivity.classificationLayout.setVisibility(View.GONE);
                    }
                    BookClassificationActivity bookActivity = (BookClassificationActivity) classificationActivity;
                    // Cleared and refilled rather than reassigned, so the activity keeps the same
                    // books list object before the adapter is notified.
                    bookActivity.books.clear();
                    bookActivity.books.addAll(classificationEntities);
                    bookActivity.adapter.notifyDataSetChanged();
                }
                break;

            case 7:
                // Parsed devices are appended to the existing devices list, not swapped in.
                // Element 0 of devices is then moved into selectedDevice and the header texts and
                // removed from the list. When devices was empty beforehand and this device's
                // serial came back, that element is the current device.
                if (HttpClient2.isSuccess(response)) {
                    DeviceListActivity deviceActivity = (DeviceListActivity) currentHost;
                    ArrayList<DeviceEntity> deviceEntityList = deviceActivity.devices;
                    ArrayList<DeviceEntity> entityArrayList = new ArrayList<>();
                    try {
                        JSONArray array = new JSONObject(response).optJSONArray("status");
                        if (array != null) {
                            for (bookIndex = 0; bookIndex < array.length(); bookIndex++) {
                                DeviceEntity entity = new DeviceEntity();
                                JSONObject detailObject = array.optJSONObject(bookIndex);
                                entity.setDeviceName(detailObject.getString("terminal_type"));
                                entity.setDeviceSerial(detailObject.getString("terminal_serial"));
                                entity.setTerminalId(detailObject.getString("terminal_id"));
                                entity.setRemark(detailObject.getString("terminal_desc"));
                                // the current device is listed first
                                if (entity.getDeviceSerial().equals(FileUtils.getDeviceSerial())) {
                                    // Inserting at 0 puts the matching entry ahead of those
                                    // already parsed. A second match would go in front of it.
                                    entityArrayList.add(0, entity);
                                } else {
                                    entityArrayList.add(entity);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    deviceEntityList.addAll(entityArrayList);
                    if (deviceActivity.devices.size() > 0) {
                        deviceActivity.selectedDevice = (DeviceEntity) deviceActivity.devices.get(0);
                        deviceActivity.deviceIdText.setText(deviceActivity.selectedDevice.getDeviceSerial());
                        deviceActivity.deviceNameText.setText(deviceActivity.selectedDevice.getDeviceName());
                        deviceActivity.deviceRemarkText.setText(deviceActivity.selectedDevice.getRemark());
                        deviceActivity.devices.remove(0);
                    }

                    deviceActivity.adapter.notifyDataSetChanged();
                }
                break;

            case 15:
                if (HttpClient2.isSuccess(response)) {
                    // For id 15 the DispatchClickListener's payload is the deleted GroupEntity,
                    // taken out of the owner's groups with equals-based remove.
                    DispatchClickListener dispatchClickListener = (DispatchClickListener) currentHost;
                    ((GroupManagerActivity) dispatchClickListener.owner).groups.remove((GroupEntity) dispatchClickListener.payload);
                    ((GroupManagerActivity) dispatchClickListener.owner).groupAdapter.notifyDataSetChanged();
                    // When the last group is removed, the default view switches to the no_group
                    // message with the no-data icon.
                    if (((GroupManagerActivity) dispatchClickListener.owner).groups.size() > 0) {
                        ((GroupManagerActivity) dispatchClickListener.owner).defaultView.setVisibility(View.GONE);
                    } else {
                        ((GroupManagerActivity) dispatchClickListener.owner).defaultView.setMessage(((GroupManagerActivity) dispatchClickListener.owner).getString(R.string.no_group), "");
                        ((GroupManagerActivity) dispatchClickListener.owner).defaultView.setImage(R.drawable.icon_no_data);
                        ((GroupManagerActivity) dispatchClickListener.owner).defaultView.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case 12:
                if (HttpClient2.isSuccess(response)) {
                    ToastUtils.show(R.string.group_del_success, Toast.LENGTH_SHORT);
                    GroupMemberClickListener groupMemberClickListener = (GroupMemberClickListener) currentHost;
                    // Result code 102 reaches the activity that started this one through
                    // onActivityResult, and finish then closes the screen.
                    groupMemberClickListener.activity.setResult(102);
                    groupMemberClickListener.activity.finish();
                } else {
                    ToastUtils.show(R.string.group_del_fail, Toast.LENGTH_SHORT);
                }
                break;

            case 24:
                if (HttpClient2.isSuccess(response)) {
                    updateRelationFromRequest();
                } else {
                    Toast.makeText((RequestAttentionActivity) ((DispatchClickListener) currentHost).owner, R.string.attention_fail, Toast.LENGTH_SHORT).show();
                }
                break;

            case 6:
                // The host is a DeviceDeleteClickListener. Its target is a ListLongClickListener
                // holding the DeviceListActivity. Java picks remove(int) or remove(Object) for
                // resourceId from its declared type.
                if (HttpClient2.isSuccess(response)) {
                    DeviceDeleteClickListener deviceDeleteClickListener = (DeviceDeleteClickListener) currentHost;
                    ((DeviceListActivity) ((ListLongClickListener) deviceDeleteClickListener.target).activity).devices.remove(deviceDeleteClickListener.resourceId);
                    ((DeviceListActivity) ((ListLongClickListener) deviceDeleteClickListener.target).activity).adapter.notifyDataSetChanged();
                }
                break;

            case 18:
                // Cast before the isSuccess check because both outcomes toast through the
                // activity. Success reloads notes, hides the input layout, and returns so the
                // failure toast below is skipped.
                ReaderNotesActivity notesActivity = (ReaderNotesActivity) currentHost;
                if (HttpClient2.isSuccess(response)) {
                    notesActivity.loadNotes(true);
                    notesActivity.inputLayout.setVisibility(View.GONE);
                    notesActivity.showToast(notesActivity.getString(R.string.repaly_note_suc));
                    return;
                }

                notesActivity.showToast(notesActivity.getString(R.string.repaly_note_fail));
                break;

            case 2:
                if (HttpClient2.isSuccess(response)) {
                    // Deletion success is not applied to the list here. The owning
                    // AttentionRequestActivity's requestData is called instead.
                    DispatchClickListener dispatchClickListener = (DispatchClickListener) currentHost;
                    ((AttentionRequestActivity) dispatchClickListener.owner).requestData();
                }
                break;

            case 10:
                Object memberActivity = currentHost;
                // The result of parseContactList alone decides between showing the list with the
                // letter side bar and showing the no_contact empty view.
                ArrayList<ContactEntity> contactEntities = BookClubApi.parseContactList(response);
                if (contactEntities.size() > 0) {
                    ((GroupAddMemberActivity) memberActivity).emptyView.setVisibility(View.GONE);
                    ((GroupAddMemberActivity) memberActivity).letterSideBar.setVisibility(View.VISIBLE);
                } else {
                    ((GroupAddMemberActivity) memberActivity).emptyView.setMessage(((GroupAddMemberActivity) memberActivity).getString(R.string.no_contact), "");
                    ((GroupAddMemberActivity) memberActivity).emptyView.setImage(R.drawable.icon_no_data);
                    ((GroupAddMemberActivity) memberActivity).emptyView.setVisibility(View.VISIBLE);
                    ((GroupAddMemberActivity) memberActivity).letterSideBar.setVisibility(View.GONE);
                }

                ((GroupAddMemberActivity) memberActivity).contacts.clear();

                // Each contact gets a pinyin key from sortHelper and a section letter. The letter
                // is the upper-cased first character when it is A to Z, otherwise "#". For
                // example, pinyin "zhang" gives "Z". An empty pinyin leaves sectionName empty,
                // which fails the match and gives "#".
                if (contactEntities.size() > 0) {
                    for (ContactEntity contactEntity : contactEntities) {
                        String pinyin = ((GroupAddMemberActivity) memberActivity).sortHelper.toPinyin(contactEntity.getName());
                        contactEntity.setPinyin(pinyin);
                        String sectionName = "";
                        if (StringUtils2.isNotEmpty(pinyin)) {
                            sectionName = pinyin.substring(0, 1).toUpperCase();
                        }
                        // matches requires the whole string to be one letter from A to Z. A digit
                        // or symbol as the first character therefore lands in "#".
                        if (sectionName.matches("[A-Z]")) {
                            contactEntity.setTvLetter(sectionName.toUpperCase());
                        } else {
                            contactEntity.setTvLetter("#");
                        }
                        ((GroupAddMemberActivity) memberActivity).contacts.add(contactEntity);
                    }
                }

                // Sorting runs after every pinyin and letter is set, and the sorted list is then
                // saved to the model cache under "contactList" before the adapter is touched.
                Collections.sort(((GroupAddMemberActivity) memberActivity).contacts, ((GroupAddMemberActivity) memberActivity).contactComparator);
                CachedList<ContactEntity> cachedList = new CachedList<ContactEntity>("contactList");
                cachedList.setList(((GroupAddMemberActivity) memberActivity).contacts);
                cachedList.save(MPREpubReader.getInstance().getModelCache());
                // The adapter is built once, in mode 2, and attached to memberListView. Later
                // loads only notify it, since contacts is cleared and refilled rather than
                // reassigned.
                if (((GroupAddMemberActivity) memberActivity).contactAdapter != null) {
                    ((GroupAddMemberActivity) memberActivity).contactAdapter.notifyDataSetChanged();
                } else {
                    ((GroupAddMemberActivity) memberActivity).contactAdapter = new MultiModeListAdapter(2, ((GroupAddMemberActivity) memberActivity),
                            ((GroupAddMemberActivity) memberActivity).contacts);
                    ((GroupAddMemberActivity) memberActivity).memberListView.setAdapter(((GroupAddMemberActivity) memberActivity).contactAdapter);
                }
                break;

            case 3:
                try {
                    // Same return_code handling as id 4, with three differences: this activity
                    // uses getCodeText and countdown, the task gets 0, and code 0 writes
                    // status.code into phoneEdit without a toast.
                    BindingPhoneNanfangActivity bindingActivity = (BindingPhoneNanfangActivity) currentHost;
                    JSONObject result = new JSONObject(response);
                    if (!result.isNull("return_code")) {
                        int returnCode = result.optInt("return_code");
                        if (returnCode == 1) {
                            ToastUtils.show(R.string.get_checkcode_fail, Toast.LENGTH_SHORT);
                            bindingActivity.getCodeText.setClickable(true);
                        }
                        if (returnCode == 201) {
                            ToastUtils.show(R.string.registered, Toast.LENGTH_SHORT);
                            bindingActivity.getCodeText.setClickable(true);
                        }
                        if (returnCode == 3) {
                            ToastUtils.show(R.string.code_hasnot_expired, Toast.LENGTH_SHORT);
                            String restSecond = result.getJSONObject("status").getString("rest_second");
                            // Example: rest_second "30" sets countdown to 30 before the one-second
                            // timer starts.
                            bindingActivity.countdown = Integer.parseInt(restSecond);
                            bindingActivity.countdownTask = new DelayedMessageTask(bindingActivity, 0);
                            bindingActivity.countdownTimer = new Timer();
                            bindingActivity.countdownTimer.schedule(bindingActivity.countdownTask, 0, 1000);
                        } else if (returnCode == 0) {
                            // A code-0 response without status.code throws here and reaches the
                            // catch, which re-enables getCodeText.
                            String code = result.getJSONObject("status").getString("code");
                            bindingActivity.phoneEdit.setText(code);
                            bindingActivity.codeSent = true;
                            bindingActivity.countdown = 120;
                            bindingActivity.countdownTask = new DelayedMessageTask(bindingActivity, 0);
                            bindingActivity.countdownTimer = new Timer();
                            bindingActivity.countdownTimer.schedule(bindingActivity.countdownTask, 0, 1000);
                        } else if (returnCode == 4002) {
                            ToastUtils.show(R.string.registered_nanfang, Toast.LENGTH_SHORT);
                            bindingActivity.getCodeText.setClickable(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((BindingPhoneNanfangActivity) currentHost).getCodeText.setClickable(true);
                    ToastUtils.show(R.string.check_code_fail, Toast.LENGTH_SHORT);
                }
                break;

            case 19:
                // The response is not read. A success for id 19 calls submitFilledUserInfo on the
                // RegesiterSettingActivity host.
                RegesiterSettingActivity.submitFilledUserInfo((RegesiterSettingActivity) currentHost);
                break;

            case 11:
                // Rename success closes the screen with result 102, the same code group deletion
                // uses.
                if (HttpClient2.isSuccess(response)) {
                    ToastUtils.show(R.string.group_rename_success, Toast.LENGTH_SHORT);
                    GroupDetailClickListener listener = (GroupDetailClickListener) currentHost;
                    listener.activity.setResult(102);
                    listener.activity.finish();
                } else {
                    ToastUtils.show(R.string.group_rename_fail, Toast.LENGTH_SHORT);
                }
                break;

            case 26:
                handleLoginResponse(response);
                break;

            case 20:
                try {
                    // Same pattern as id 4 with four differences. Codes 2 and 101 show
                    // no_register_account through the activity's own showToast. Code 0 writes
                    // status.code into checkCodeEdit and counts down from 120 without a toast.
                    // 4002 shows the registered string, and the task gets 3.
                    RegisterActivity registerActivity = (RegisterActivity) currentHost;
                    JSONObject result = new JSONObject(response);
                    if (!result.isNull("return_code")) {
                        bookIndex = result.optInt("return_code");
                        if (bookIndex == 1) {
                            ToastUtils.show(R.string.get_checkcode_fail, Toast.LENGTH_SHORT);
                            registerActivity.sendCodeButton.setClickable(true);
                        }
                        if (bookIndex == 201) {
                            ToastUtils.show(R.string.registered, Toast.LENGTH_SHORT);
                            registerActivity.sendCodeButton.setClickable(true);
                        }
                        // Codes 2 and 101 re-enable sendCodeButton like 1 and 201; none of them
                        // touch the countdown.
                        if ((bookIndex == 2) || (bookIndex == 101)) {
                            registerActivity.showToast(registerActivity.getString(R.string.no_register_account));
                            registerActivity.sendCodeButton.setClickable(true);
                        }
                        if (bookIndex == 3) {
                            ToastUtils.show(R.string.code_hasnot_expired, Toast.LENGTH_SHORT);
                            String restSecond = result.getJSONObject("status").getString("rest_second");
                            registerActivity.countdown = Integer.parseInt(restSecond);
                            registerActivity.countdownTask = new DelayedMessageTask(registerActivity, 3);
                            registerActivity.countdownTimer = new Timer();
                            registerActivity.countdownTimer.schedule(registerActivity.countdownTask, 0, 1000);
                        } else if (bookIndex == 0) {
                            String code = result.getJSONObject("status").getString("code");
                            registerActivity.checkCodeEdit.setText(code);
                            registerActivity.countdown = 120;
                            registerActivity.countdownTask = new DelayedMessageTask(registerActivity, 3);
                            registerActivity.countdownTimer = new Timer();
                            registerActivity.countdownTimer.schedule(registerActivity.countdownTask, 0, 1000);
                        } else if (bookIndex == 4002) {
                            ToastUtils.show(R.string.registered, Toast.LENGTH_SHORT);
                            registerActivity.sendCodeButton.setClickable(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((RegisterActivity) currentHost).sendCodeButton.setClickable(true);
                    ToastUtils.show(R.string.check_code_fail, Toast.LENGTH_SHORT);
                }
                break;

            case 21:
                if (HttpClient2.isSuccess(response)) {
                    ((ReplayNoteListActivity) currentHost).onReplySent();
                } else {
                    ReplayNoteListActivity activity = (ReplayNoteListActivity) currentHost;
                    activity.showToast(activity.getString(R.string.repaly_note_fail));
                }
                break;

            case 25:
                // appendSearchResults does its own parsing, with no isSuccess check.
                appendSearchResults(response);
                break;

            case 13:
                if (HttpClient2.isSuccess(response)) {
                    // The owning GroupManagerActivity reloads its groups through loadGroups
                    // instead of editing its list here.
                    DispatchClickListener listener = (DispatchClickListener) currentHost;
                    ((GroupManagerActivity) listener.owner).loadGroups();
                }
                break;

            case 22:
                // The id-22 request was chained from handleContactList, so its host is that
                // ActivityCallback.
                if (HttpClient2.isSuccess(response)) {
                    updateRelationToAttended();
                } else {
                    Toast.makeText((RequestAttentionActivity) ((ActivityCallback) currentHost).host, R.string.attention_fail, Toast.LENGTH_SHORT).show();
                }
                break;

            // No isSuccess check. groups is replaced with the parseGroupList result. A non-empty
            // result gets a new MultiTypeListAdapter set on groupList. A null or empty result
            // shows the no_group view and leaves the previous adapter attached. Id 15 later
            // removes from this same groups list and notifies groupAdapter.
            case 14:
                Object groupActivity = currentHost;
                ((GroupManagerActivity) currentHost).groups = BookClubApi.parseGroupList(response);
                if ((((GroupManagerActivity) groupActivity).groups != null) && (((GroupManagerActivity) groupActivity).groups.size() > 0)) {
                    ((GroupManagerActivity) groupActivity).defaultView.setVisibility(View.GONE);

                    ((GroupManagerActivity) groupActivity).groupAdapter = new MultiTypeListAdapter(((GroupManagerActivity) groupActivity).groups, ((GroupManagerActivity) groupActivity));

                    ((GroupManagerActivity) groupActivity).groupList.setAdapter(((GroupManagerActivity) groupActivity).groupAdapter);
                } else {
                    ((GroupManagerActivity) groupActivity).defaultView.setMessage(((GroupManagerActivity) groupActivity).getString(R.string.no_group), "");
                    ((GroupManagerActivity) groupActivity).defaultView.setImage(R.drawable.icon_no_data);
                    ((GroupManagerActivity) groupActivity).defaultView.setVisibility(View.VISIBLE);
                }
                break;

            case 9:
                if (HttpClient2.isSuccess(response)) {
                    GroupAddMemberClickListener clickListener = (GroupAddMemberClickListener) currentHost;
                    Toast.makeText(clickListener.activity,
                            R.string.group_add_success,
                            Toast.LENGTH_SHORT).show();
                    // The broadcast with this action is sent before finish, from the add-member
                    // screen's own context.
                    Intent intent = new Intent("com.lorvolin.mprepubreader.GROUP_MEMBER_CHANGE");
                    clickListener.activity.sendBroadcast(intent);
                    clickListener.activity.finish();
                } else {
                    Toast.makeText(((GroupAddMemberClickListener) currentHost).activity, R.string.group_add_fail, Toast.LENGTH_SHORT).show();
                }
                break;

            case 8: {
                DeviceRemarkActivity activity = (DeviceRemarkActivity) currentHost;
                // A failed update toasts and stays on the screen, so the remark can be retried.
                if (!HttpClient2.isSuccess(response)) {
                    Toast.makeText(activity, activity.getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent();
                // The remark goes back under "desc" with result code 1001 before finish.
                intent.putExtra("desc", activity.remark);
                activity.setResult(1001, intent);
                Toast.makeText(activity, activity.getString(R.string.update_success), Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            }

            case 16:
                if (HttpClient2.isSuccess(response)) {
                    NotesListActivity activity = (NotesListActivity) currentHost;
                    // The popup is dismissed only when one was created, then removeCurrentNote
                    // updates the activity.
                    if (activity.cancelCollectionPopup != null) {
                        activity.cancelCollectionPopup.dismiss();
                    }
                    NotesListActivity.removeCurrentNote(activity);
                }
                break;

            case 17:
                // Same flow as id 18 on OtherReaderNotesActivity: reload notes, hide noteInputView
                // and toast, or toast the failure.
                if (HttpClient2.isSuccess(response)) {
                    OtherReaderNotesActivity activity = (OtherReaderNotesActivity) currentHost;
                    activity.loadNotes(true);
                    activity.noteInputView.setVisibility(View.GONE);
                    activity.showToast(activity.getString(R.string.repaly_note_suc));
                } else {
                    OtherReaderNotesActivity activity = (OtherReaderNotesActivity) currentHost;
                    activity.showToast(activity.getString(
                            R.string.repaly_note_fail));
                }
                break;

            default:
                // Unknown ids are handled as a book list for a WebViewBrowseActivity host.
                handleBookListResponse(response);
                break;
        }
    }
}
