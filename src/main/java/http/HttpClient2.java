/*
 * A static front end for the app's HTTP calls, all run on one shared pool of three threads. Before
 * any work, each entry point checks the network; when there is none, it posts a
 * NetworkFailRunnable with its own code through the application handler and returns. The three
 * post overloads wrap the request in an HttpRequestThread2 and record it in pendingRequests so
 * cancelAll can stop it. upload and uploadFile start AsyncTasks directly, and these are not
 * tracked. isSuccess interprets a JSON reply's return_code.
 */
package http;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import app.account.AccountApi;
import viewutil.DisplayUtils;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpClient2 {

	public static final int DEFAULT_TYPE = 0;
	// connect timeout in ms, read by HttpRequestThread
	public static int timeout = 20000;

	/**
	 * Requests beyond three wait in the pool's queue, so one slow request delays the fourth one
	 * started.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(3, new
			HttpThreadFactory());
	/**
	 * Only the post overloads add entries here. An entry stays until cancelAll or clearPending
	 * empties the list, even after its request has finished.
	 */
	private static LinkedList pendingRequests = new LinkedList();

	public static void cancelAll() {
		// Each tracked request is cancelled first and the list is cleared afterwards, so no entry
		// is skipped while iterating.
		for (int i = 0; i < pendingRequests.size(); i++) {
			((HttpRequestThread2) pendingRequests.get(i)).cancel();
		}

		pendingRequests.clear();
	}

	public static void post(String content, String uri,ResultCallback listener) {
		if (!DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance()))
		{
			// Each entry point passes a different number to NetworkFailRunnable (4, 2, 3,
			// DEFAULT_TYPE, 1), which keeps the failure paths apart.
			MPREpubReader.getInstance().getHandler().post(new NetworkFailRunnable(listener, 4));
			return;
		}
		HttpRequestThread2 task = new HttpRequestThread2();
		task.launch(content, uri, listener, executor);
		pendingRequests.add(task);
	}

	public static void post(ResultCallback listener, String sUrl, String cookie, boolean append) {
		if (!DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance()))
		{
			MPREpubReader.getInstance().getHandler().post(new NetworkFailRunnable(listener, 2));
			return;
		}
		HttpRequestThread2 task = new HttpRequestThread2();
		// The false argument fills the isBackground slot, so this overload always takes the
		// foreground worker constructor in launchWithOptions.
		task.launchWithOptions(sUrl, cookie, append, false, listener, executor);
		pendingRequests.add(task);
	}

	public static void post(boolean isLogin, boolean isBackground, String content,
			String sUrl, ResultCallback listener) {
		if (!DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance()))
		{
			MPREpubReader.getInstance().getHandler().post(new NetworkFailRunnable(listener, 3));
			return;
		}
		HttpRequestThread2 task = new HttpRequestThread2();
		task.launchWithOptions(content, sUrl, isLogin, isBackground, listener, executor);
		pendingRequests.add(task);
	}

	public static void upload(Context context, String url,String type,String filePath,JSONObject data,ResultCallback callback) {

		if (!DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance()))
		{
			MPREpubReader.getInstance().getHandler().post(new NetworkFailRunnable(callback, DEFAULT_TYPE));
			return;
		}
		// type must be non-null, and data must be non-null because of data.toString(). Type "4"
		// runs a BookDetailPresenter; anything else runs a FootViewHolder. Both receive {type,
		// JSON text, filePath}.
		if(type.equals("4")){

			new BookDetailPresenter(context,url,callback).executeOnExecutor(executor,new String[]{type,data.toString(),filePath});

		}else {

		new FootViewHolder(context, url,callback).executeOnExecutor(executor, new String[]{type, data.toString(), filePath});
		}
	}
	public static void uploadFile(Context context, String url, String imgPath, JSONObject param, ResultCallback callback){

		if (!DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance()))
		{
			MPREpubReader.getInstance().getHandler().post(new NetworkFailRunnable(callback, 1));
			return;
		}
		// ImageUploadTask reads params[0] as the JSON field text and params[1] as the file path,
		// so this order must stay.
		new ImageUploadTask(context, url,callback).executeOnExecutor(executor,new String[]{param.toString(),imgPath});
	}

	/**
	 * Returns true only for a reply whose return_code parses to 0. For example,
	 * {"return_code":"0"} gives true. {"return_code":"4000"} shows the re-login toast, clears the
	 * login and gives false. Any other code, or a missing return_code (errCode stays -1), shows
	 * the reply's "status" text and gives false. Null, blank or unparsable text also gives false.
	 */
	public static boolean isSuccess(String result) {
		if (result != null) {
			int errCode = -1;
			try {

				if (result.trim().isEmpty()) {
					return false;
				} else {
					JSONObject jsonObject = new JSONObject(result);
					if (!jsonObject.isNull("return_code")) {
						errCode = Integer.parseInt(jsonObject.optString("return_code"));
					}
					if (errCode == 4000) {
						Toast.makeText(MPREpubReader.getInstance(), MPREpubReader.getInstance().getString(R.string.argin_login), 0).show();
						AccountApi.clearLogin();
						Log.e("ttt","4000");
						return false;
					} else if (errCode == 0) {
					} else {
						Toast.makeText(MPREpubReader.getInstance(), "" + jsonObject.optString
								("status"), 0).show();
					}


				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (errCode == 0) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}
	/**
	 * Unlike cancelAll, this stops tracking requests without cancelling them.
	 */
	public static void clearPending(){
		pendingRequests.clear();
	}
}
