/*
 * Static helpers that post JSON bodies to endpoints built from AppEnvironment.serverUrl plus a
 * key, and choose how the answer reaches the caller. Folder and footprint lookups use
 * WeakHandlerCallback. Collection and note calls use MessageResultCallback with a type number the
 * handler can tell apart. Follow toggling uses FollowCallback. Every request method is static, so
 * none of them needs getInstance.
 */
package app.bookclub;

import android.content.Context;
import android.os.Handler;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.entity.CPEntity;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import http.HttpClient2;
import http.ResultCallback;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

// Singleton with the request helpers for collections, footprints, folders,
// notes and CP follow state. Results are delivered through WeakHandlerCallback,
// MessageResultCallback or FollowCallback.
public final class ReaderRequests {
    /**
     * Created lazily on the first getInstance call and kept afterwards.
     */
    private static ReaderRequests instance;

    public static void getFolders(JSONObject request, WeakReference handlerRef) {
        // Type 1 here and type 0 in requestFootprint only pick a switch branch in
        // WeakHandlerCallback, and both branches behave alike.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.get_folder"), request.toString(), new WeakHandlerCallback(request, handlerRef, 1));
    }

    public static ReaderRequests getInstance() {
        if (instance == null) {
            instance = new ReaderRequests();
        }
        return instance;
    }

    public static void requestFootprint(JSONObject request, WeakReference handlerRef) {
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.get_foot"), request.toString(), new WeakHandlerCallback(request, handlerRef, 0));
    }

    /**
     * refresh is forwarded as the second HttpClient2.post argument. Type 3 lands in
     * MessageResultCallback's default branches.
     */
    public static void getMyNotes(boolean refresh, JSONObject request, Handler handler) {
        HttpClient2.post(true, refresh, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url_killer_get_my_note"), request.toString(), new MessageResultCallback(request, handler, 3));
    }

    public static void getCollection(boolean refresh, JSONObject request, Handler handler) {
        HttpClient2.post(true, refresh, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.get_collection"), request.toString(), new MessageResultCallback(request, handler, 0));
    }

    public static void deleteFootprints(JSONObject request, ResultCallback resultCallback) {
        // The caller's callback receives the reply directly, with no Handler in between.
        HttpClient2.post(resultCallback, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.all.delete_foot"), request.toString(), true);
    }

    public static void cancelCollection(JSONObject request, Handler handler) {
        // Type 2 makes the success message carry arg1 5.
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.cancle.book.collection"), request.toString(), new MessageResultCallback(request, handler, 2));
    }

    public static void toggleFollow(CPEntity entity, Context context) {
        JSONObject request = new JSONObject();
        try {
            AppPrefs.getInstance().getClass();
            request.put("user_id", AppPrefs.getUserId());
            request.put("shop_id", entity.ownerId);
            request.put("p_version", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // followFlag "1" sends an unfollow with type 0, and any other value sends a follow with
        // type 1. FollowCallback flips the flag on success, so repeated successful calls
        // alternate.
        if (entity.followFlag.equals("1")) {
            BookClubApi.requestUnfollowCp(request, new FollowCallback(context, entity, 0));
            return;
        }
        FollowCallback callback = new FollowCallback(context, entity, 1);
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.followcp"), request.toString(), callback);
    }

    public static void getFriendCollection(boolean refresh, JSONObject request, Handler handler) {
        HttpClient2.post(true, refresh, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.get_collection.friend"), request.toString(), new MessageResultCallback(request, handler, 1));
    }
}
