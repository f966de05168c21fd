/*
 * Performs one blocking HTTP request on its own thread and hands the outcome to a ResultCallback
 * through the application's Handler. run opens an HTTP or HTTPS connection, sends the stored
 * cookie and, for POST, the body, then reads the whole response when the status is 200. status 0
 * leads to onSuccess with the body; any other status leads to onFail with a message string, both
 * through ResultDispatchRunnable. cancelRequest clears listener so a later dispatch delivers
 * nothing.
 */
package http;

import android.app.Activity;
import android.content.Context;

import app.account.AccountApi;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.widgets.nomal.LoadingDialog;

import app.settings.AppPrefs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

final class HttpRequestThread extends Thread
{
    /**
     * Read by ResultDispatchRunnable on the Handler's thread and cleared by cancelRequest, which
     * links a finished request to its caller.
     */
    ResultCallback listener;
    private String url;
    private String body;
    String result;
    /**
     * 0 means the body was read, -1 a non-200 reply or a connection error, and -2 a failure while
     * reading the body.
     */
    private int status;
    boolean post;
    private WeakReference contextRef;

    public HttpRequestThread(ResultCallback call, String url2, String body2, boolean httpMethod)
    {
        status = 0;
        result = "";
        listener = call;
        url = url2;
        body = body2;
        post = httpMethod;
    }

    /**
     * Interrupts the thread and clears listener under its lock; the thread may still finish its
     * request, but the dispatch then finds listener null and calls nothing. A second call finds
     * listener null, and the synchronized statement throws NullPointerException.
     */
    public final void cancelRequest()
    {
        interrupt();
        synchronized (listener)
        {
            listener = null;
            return;
        }
    }

    public final void run()
    {
        super.run();
        HttpURLConnection urlcon = null;
        InputStream inputstream = null;
        HttpsURLConnection httpcon2 = null;

        int j;
        int gcb_on = MPREpubReader.appState;
        AppPrefs.getInstance().getClass();
        AppPrefs.getCookie();
        try
        {
            URL httpcon = new URL(url);
            if (httpcon.getProtocol().equals("https"))
            {
                httpcon2 = (HttpsURLConnection)httpcon.openConnection();
                urlcon = httpcon2;
            }
            else
            {
                urlcon = (HttpURLConnection)httpcon.openConnection();
            }
            j = HttpClient2.timeout;
            // Fixed timeouts of 20 s to connect and 40 s to read; hitting either throws and falls
            // into the catch below as a network failure.
            urlcon.setConnectTimeout(20000);
            urlcon.setReadTimeout(40000);
            urlcon.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            AppPrefs.getInstance().getClass();
            urlcon.setRequestProperty("Cookie", "ifm_sid=".concat(AppPrefs.getCookie()));
            if (post)
            {
                urlcon.setDoOutput(true);
                urlcon.setDoInput(true);
                urlcon.setInstanceFollowRedirects(true);
                urlcon.setRequestMethod("POST");
                urlcon.setUseCaches(false);
                urlcon.connect();
                OutputStream buf = urlcon.getOutputStream();
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(buf));
                out.write(body);
                out.flush();
                buf.close();
                out.close();
            }
            else
            {
                urlcon.connect();
            }
            if (urlcon.getResponseCode() == 200)
            {
                inputstream = urlcon.getInputStream();
            }
            else
            {
                status = -1;
                // A 401 also clears the stored login through AccountApi before the argin_login
                // message is chosen; every other non-200 code gets the no_datas_confimor message.
                if (urlcon.getResponseCode() == 401)
                {
                    AccountApi.clearLogin();
                    result = MPREpubReader.getInstance().getString(R.string.argin_login);
                }
                else
                {
                    result = MPREpubReader.getInstance().getString(R.string.no_datas_confimor);
                }
                urlcon.disconnect();
            }
        }
        catch (Exception e)
        {
            // Any exception up to here, including a bad URL or a timeout, is reported as
            // not_notework with status -1, and the read is skipped.
            status = -1;
            result = MPREpubReader.getInstance().getString(R.string.not_notework);
        }
        if (status == 0)
        {
            try
            {
                try
                {
                    BufferedReader in = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"));
                    String s = null;
                    StringBuilder sb = new StringBuilder();
                    // readLine drops line breaks, so a body of "a\nb" becomes "ab"; callers
                    // receive the joined text.
                    while ((s = in.readLine()) != null)
                        sb.append(s);

                    inputstream.close();
                    result = sb.toString();
                }
                catch (Exception e)
                {
                    status = -2;
                    result = "" + e.toString();
                }
            }
            finally
            {
                if (urlcon != null)
                {
                    urlcon.disconnect();
                }
            }
        }
        // The callback is posted to the application Handler rather than called on this thread.
        if (status == 0)
            MPREpubReader.getInstance().getHandler().post(new ResultDispatchRunnable(this, 0));
        else
        {
            MPREpubReader.getInstance().getHandler().post(new ResultDispatchRunnable(this, 1));
        }
        // A LoadingDialog in contextRef is dismissed through the same Handler unless its context
        // is an Activity that is already destroyed.
        if ((contextRef != null) && (contextRef.get() != null))
        {
            LoadingDialog loadDialog = (LoadingDialog)contextRef.get();
            if ((loadDialog != null) && (loadDialog.getContext() != null))
            {
                Context mContext = loadDialog.getContext();
                if ((mContext instanceof Activity))
                {
                    if (!((Activity)mContext).isDestroyed())
                        MPREpubReader.getInstance().getHandler().post(new DialogDismissRunnable(loadDialog,0));
                }
                else
                {
                    MPREpubReader.getInstance().getHandler().post(new DialogDismissRunnable(loadDialog,1));
                }
            }
        }
    }

    public HttpRequestThread(String url2, String body2, boolean httpMethod, ResultCallback call)
    {
        status = 0;
        result = "";
        url = url2;
        listener = call;
        contextRef = null;
        body = body2;
        post = httpMethod;
    }
}
