/*
 * Drives a contact's profile page: it first shows the target user's profile from the model cache,
 * then posts requests for fresh profile info and for the current page of books. The replies arrive
 * through the three request callbacks built in the constructor. Paging state (pageIndex,
 * hasMorePages, isLoading) and the profile fields are non-private, so those callbacks can share
 * them. Follow changes are pushed out by a broadcast and by the activity result. detach nulls
 * context and view, and every other method reaches the activity through view, so they need to be
 * called before detach.
 */
package com.lorvolin.mprepubreader.common.usershome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.mdroid.cache.CachedList;
import android.support.mdroid.cache.CachedModel;

import app.blur.BlurProcessor;
import app.database.DatabaseManager;
import app.database.SessionDao;

import app.settings.AppEnvironment;
import app.settings.SystemUtils;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.activity.PrivateMessageActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.common.largeimage.ViewSingleLargeImageActivity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.MessageEntity;
import com.lorvolin.mprepubreader.entity.UserInfoEntity;

import http.HttpClient2;
import http.ResultCallback;

import viewutil.DisplayUtils;

import contract.ContactInfoView;
import contract.PresenterContract;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

final class ContactInfoPresenter implements PresenterContract {
    /**
     * Profile shown on the page; loadUserInfo sets it from the first cached item, or null on a
     * cache miss. openLargeLogo checks it for null, but showReadBooksCount needs it already set.
     */
    UserInfoEntity userInfo;
    /**
     * Zero-based page number sent as page_index. loadMore increments it before each request and
     * refresh resets it, so after two loadMore calls the request carries "2".
     */
    int pageIndex = 0;
    /**
     * loadMore only requests while this is true, and refresh sets it back to true; nothing in this
     * class sets it false.
     */
    boolean hasMorePages = true;
    /**
     * Set by loadMore and refresh before each page request; nothing in this class clears it, so
     * loadMore stays blocked until other code resets it.
     */
    boolean isLoading = false;
    /**
     * onActionClick opens private messaging only while this is true; it is not assigned in this
     * class.
     */
    boolean canMessage = false;
    /**
     * Once onAttentionResult receives 102 this becomes true, and refreshAttentionView then shows
     * the menu instead of starting another attention request.
     */
    boolean attentionChanged;
    Bitmap logoBitmap;
    BlurProcessor userInfoCard;
    Handler handler;
    ContactInfoView view;
    private Context context;
    private ResultCallback infoCallback, pageCallback, unsubscribeCallback;
    private String userId, targetUserId;
    private SessionDao messageDao;


    /**
     * The three callbacks differ only in their second argument: infoCallback receives the
     * target-info reply, pageCallback the book pages and unsubscribeCallback the disable-sub
     * reply. The session DAO comes from the DatabaseManager singleton.
     */
    ContactInfoPresenter(Context context, ContactInfoView view, String userId, String targetUserId) {
        this.context = new WeakReference<Context>(context).get();
        this.view = new WeakReference<ContactInfoView>(view).get();
        this.infoCallback = new WeakReference<ResultCallback>(new ContactInfoRequestCallback(this, 2, 0)).get();
        this.pageCallback = new WeakReference<ResultCallback>(new ContactInfoRequestCallback(this, 1, 0)).get();
        this.unsubscribeCallback = new WeakReference<ResultCallback>(new ContactInfoRequestCallback(this, 0, 0)).get();
        this.userId = userId;
        this.targetUserId = targetUserId;
        this.handler = new WeakReference<Handler>(new AvatarHandler(this)).get();
        this.messageDao = DatabaseManager.getInstance().getSessionDao();
    }

    /**
     * Stores the profile under "UserHomeList" plus targetUserId, the same key loadUserInfo reads.
     * loadUserInfo reads back only the first item under that key.
     */
    static void saveUserInfoCache(ContactInfoPresenter presenter, UserInfoEntity userInfo) {
        CachedList<UserInfoEntity> model = new CachedList<>("UserHomeList" + presenter.targetUserId);
        model.addItem(userInfo);
        model.save(MPREpubReader.getInstance().getModelCache());
    }

    /**
     * Posts a request for one page of 20 books at the current pageIndex; the reply goes to
     * pageCallback. If a JSON put fails, the stack trace is printed and the partly filled body is
     * still sent. Concatenating with "" turns a null targetUserId into the text "null".
     */
    private void requestBookPage() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("p_version", "1");
            jsonObject.put("user_id", userId);
            jsonObject.put("target_user_id", "" + targetUserId);
            jsonObject.put("page_index", "" + pageIndex);
            jsonObject.put("page_size", "20");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.account.state"), jsonObject.toString(), pageCallback);
    }

    /**
     * Copies the new relation into the stored headline session, if one exists, and records in the
     * "session" extra whether it did. It then broadcasts ATTENTION_CHANGE and sets the activity
     * result: responseCode 1001 gives result 102, and any other code gives 101.
     */
    final void broadcastAttentionChange(int responseCode, String relation) {
        Intent intent = new Intent();
        intent.putExtra("userId", targetUserId);
        MessageEntity existingSession = messageDao.findHeadlineSession(userId, targetUserId);
        if (existingSession != null) {
            existingSession.setRelation(relation);
            messageDao.saveSession(existingSession);
            intent.putExtra("session", true);
        } else {
            intent.putExtra("session", false);
        }
        intent.putExtra("responseCode", responseCode);
        intent.setAction("com.lorvolin.mprepubreader.ATTENTION_CHANGE");
        context.sendBroadcast(intent);
        ContactInfoActivity activity = ((ContactInfoActivity) view);
        int resultCode = (responseCode == 1001) ? 102 : 101;
        activity.setResult(resultCode, intent);
        activity.sendBroadcast(new Intent("action_refresh_mine"));
    }

    @Override
    public final void loadUserInfo() {
        // The cache is read first so a stored profile appears before any network reply. The
        // request for the current page is then sent right after the info request, without
        // resetting pageIndex.
        CachedList<UserInfoEntity> model = ((CachedList<UserInfoEntity>) CachedModel.find(MPREpubReader.getInstance().getModelCache(), "UserHomeList" + targetUserId, CachedList.class));
        UserInfoEntity userInfo = (model != null && model.size() > 0) ? model.get(0) : null;
        this.userInfo = userInfo;
        if (userInfo != null) {
            ((ContactInfoActivity) view).showUserInfo(userInfo);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("p_version", "1");
            jsonObject.put("user_id", userId);
            jsonObject.put("target_user_id", "" + targetUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.account.target.info"), jsonObject.toString(), infoCallback);
        requestBookPage();
    }

    @Override
    public final void onActionClick(int type) {
        // Type 1004 closes the page. Any other type opens PrivateMessageActivity with the current
        // profile, but only when canMessage is set; otherwise the click does nothing.
        if (type == 1004) {
            ((ContactInfoActivity) view).finish();
        } else if (canMessage) {
            Context activity = (ContactInfoActivity) view;
            Intent intent = new Intent(activity, PrivateMessageActivity.class);
            intent.putExtra("userInfo", userInfo);
            activity.startActivity(intent);
        }
    }

    @Override
    public final void unsubscribeAccount() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("p_version", "1");
            jsonObject.put("user_id", userId);
            jsonObject.put("target_user_id", targetUserId);
            HttpClient2.post(unsubscribeCallback, AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.disable.sub"), jsonObject.toString(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void refreshAttentionView() {
        // Before a follow has succeeded, this starts the attention request; after it has, it shows
        // the menu instead.
        if (!attentionChanged) {
            ((ContactInfoActivity) view).startAttentionRequest();
        } else {
            ((ContactInfoActivity) view).showMenu();
        }
    }

    @Override
    public final void closePage() {
        ((ContactInfoActivity) view).finish();
    }

    @Override
    public final void detach() {
        context = null;
        view = null;
    }

    @Override
    public final void loadMore() {
        // All three guards must pass, and the network check reads context, so this needs to run
        // before detach. Example: with pageIndex 0 and no load running, pageIndex becomes 1 and
        // page 1 is requested.
        if (hasMorePages && !isLoading && DisplayUtils.isNetworkAvailable(context)) {
            isLoading = true;
            pageIndex++;
            requestBookPage();
            ((ContactInfoActivity) view).showLoadingMore();
        }
    }

    @Override
    public final void onAttentionResult(int responseCode) {
        // Only code 102 has an effect. It passes 1001 to broadcastAttentionChange, which in turn
        // sets activity result 102 with relation "1".
        if (responseCode == 102) {
            attentionChanged = true;
            broadcastAttentionChange(1001, "1");
            ((ContactInfoActivity) view).showFollowedButton();
        }
    }

    @Override
    public final void refresh() {
        // Resets paging and requests page 0 whatever isLoading holds, so a refresh can overlap a
        // page request that is still running.
        isLoading = true;
        hasMorePages = true;
        pageIndex = 0;
        requestBookPage();
        ((ContactInfoActivity) view).reloadList();
    }

    @Override
    public final void showReadBooksCount() {
        ((ContactInfoActivity) view).openAllBooks(userInfo.userReadBooksCount);
    }

    @Override
    public final void showBook(BookEntity book) {
        ((ContactInfoActivity) view).openBookDetail(book);
    }

    @Override
    public final void openLargeLogo() {
        // Does nothing when there is no profile or its logo URL is null, empty or only whitespace.
        if (userInfo != null && userInfo.userInfoLogo != null && !userInfo.userInfoLogo.trim().isEmpty()) {
            Context activity = (ContactInfoActivity) view;
            Intent intent = new Intent(activity, ViewSingleLargeImageActivity.class);
            intent.putExtra("url", userInfo.userInfoLogo);
            activity.startActivity(intent);
        }
    }
}
