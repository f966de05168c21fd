/*
 * Posts a note, or a text, image, audio or video addition, to the server in the background and
 * hands the server's reply to a ResultCallback. The first execute argument picks the kind of
 * content, and the constructor's type picks between the note endpoints and the other set. Each
 * request carries the ifm_sid cookie from AppPrefs. getClient supplies one shared HttpClient per
 * scheme, doInBackground builds and sends the POST and reads the body into result, and status
 * records whether that went wrong. With a context, onPreExecute shows an uploading dialog and
 * onPostExecute reports and closes it; without one, the callback runs straight from
 * doInBackground.
 */
package http;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lorvolin.mprepubreader.R;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.settings.SystemUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public final class BookDetailPresenter extends AsyncTask<String, Integer, String> {
    /**
     * Receives onSuccess, onFail or onCancel; every use checks it for null first.
     */
    private ResultCallback listener;
    private Dialog dialog;
    /**
     * Response body stream, set only after a request has been executed; it is closed in the
     * finally block of doInBackground.
     */
    InputStream is = null;
    String url;

    /**
     * Stays empty unless the whole response body was read, so callbacks get "" when a step fails.
     */
    String result = "";
    /**
     * Static, so it is cached across all instances and later tasks reuse the connection pool built
     * on first use.
     */
    private static HttpClient httpClient;
    private static HttpClient httpsClient;
    /**
     * 0 means sending and reading both went through, -1 that sending threw an IOException, -2 that
     * reading the body failed; onPostExecute chooses onSuccess or onFail from it.
     */
    private int status = 0;
    private String type;

    /**
     * The context may be null: then no dialog is shown and the result is delivered from the
     * background thread instead of onPostExecute.
     */
    public BookDetailPresenter(Context context, String type, ResultCallback listener) {
        this.listener = listener;
        this.context = context;
        this.type = type;
    }
    public Context context;

    private static HttpClient getClient(String onlineUrl) {
        HttpClient client = onlineUrl.contains("https://") ?
                httpsClient : httpClient;
        if (client == null) {
            if(onlineUrl.contains("https://")){
                BasicHttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, 10000);
                HttpConnectionParams.setSoTimeout(params, 60000);
                SchemeRegistry registry = new SchemeRegistry();
                // TLS connections on port 443 go through TlsSocketFactory.
                registry.register(new Scheme("https", new TlsSocketFactory(), 443));
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
                client = new DefaultHttpClient(manager, params);
                httpsClient=client;
            }else {
                BasicHttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, 10000);
                HttpConnectionParams.setSoTimeout(params, 60000);
                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
                client = new DefaultHttpClient(manager, params);
                httpClient=client;
            }

        }
        return client;
    }

    /**
     * type 1添加文本 2添加图片  3添加音频 4上传视频
     */
    @Override
    final protected String doInBackground(String... paramss) {
        // Arguments are positional: [0] the content kind, [1] the JSON parameter string, [2] a
        // local file path used by kinds 2 to 4. Failures are not thrown to the caller; they only
        // set status, so the result string is still returned and the callbacks decide from status.
        try {
            HttpClient client = null;
            HttpPost httpPost=null;
            if(paramss[0].equals("1")){
                if(this.type.equals("note")){
                    // Each endpoint is the server base URL plus a path read from configuration;
                    // the two keys differ only by whether type is "note".
                    url = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.reader.addnote");
                }else{
                    url = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url_killer_add_isli_text");
                }


                client = getClient(url);
                httpPost=new HttpPost(url);
                // Kind 1 sends the JSON text itself as the UTF-8 body, not as a form field.
                StringEntity se=new StringEntity(paramss[1], "UTF-8");
                httpPost.setEntity(se);
                httpPost.setHeader("Content-Type", "application/json");

                httpPost.setHeader("Cookie", "ifm_sid=".concat(AppPrefs.getInstance().getCookie()));
            }else if(paramss[0].equals("2")){
                if(this.type.equals("note")){
                    url = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.upload.note.image");
                }else{
                    url = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url_killer_add_isli_image");
                }

                // Image and audio uploads build the same three-part form: user_id, param_json and
                // the file from paramss[2]; the MultipartBuilder itself is set as the request
                // entity.
                MultipartBuilder multipartBuilder=new MultipartBuilder();
                multipartBuilder.addTextPart("user_id",AppPrefs.getInstance().getUserId());
                multipartBuilder.addTextPart("param_json", paramss[1]);
                multipartBuilder.addFilePart(new File(paramss[2]));
                client = getClient(url);
                httpPost=new HttpPost(url);
                httpPost.setHeader("Cookie", "ifm_sid=".concat(AppPrefs.getInstance().getCookie()));
                httpPost.setEntity(multipartBuilder);
            }else if(paramss[0].equals("3")){
                if(this.type.equals("note")){
                    url = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.upload.note.record");
                }else{
                    url = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url_killer_add_isli_voice");
                }

                MultipartBuilder multipartBuilder=new MultipartBuilder();
                multipartBuilder.addTextPart("user_id",AppPrefs.getInstance().getUserId());
                multipartBuilder.addTextPart("param_json", paramss[1]);
                multipartBuilder.addFilePart(new File(paramss[2]));
                client = getClient(url);
                httpPost=new HttpPost(url);
                httpPost.setHeader("Cookie", "ifm_sid=".concat(AppPrefs.getInstance().getCookie()));
                httpPost.setEntity(multipartBuilder);
            } else  if(paramss[0].equals("4") && !this.type.equals("note")){
                // For type 4, a url is set only when type is not "note". A "note" video upload
                // does not enter this branch.
                if(!this.type.equals("note")) {
                    url = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url_killer_add_isli_video");
                }

                // Video upload builds its entity through MultipartEntityBuilder rather than MultipartBuilder.
                MultipartEntityBuilder multipartBuilder= MultipartEntityBuilder.create();
                // Text parts are sent as ContentType.DEFAULT_TEXT and the file part is named
                // "file".
                multipartBuilder.addPart("user_id",new StringBody(AppPrefs.getInstance().getUserId(), ContentType.DEFAULT_TEXT));
                multipartBuilder.addPart("param_json",new StringBody(paramss[1], ContentType.DEFAULT_TEXT));
                File file=new File(paramss[2]);
                multipartBuilder.addPart("file",new FileBody(file));
                client = getClient(url);
                httpPost=new HttpPost(url);
                httpPost.setHeader("Cookie", "ifm_sid=".concat(AppPrefs.getInstance().getCookie()));
                httpPost.setEntity(multipartBuilder.build());
            }

                String params = paramss[1];
                String session = AppPrefs.getInstance().getCookie();
                HttpResponse response;
                // If the first argument is not 1 to 4, or is 4 with type "note", client stays null.
                // No request is sent, and the read below then fails with status -2.
                if (client != null) {
                    // Runs synchronously on the AsyncTask worker thread; the HTTP status code is
                    // not checked, so an error page body is read and reported like any other
                    // reply.
                    response = client.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
                }
        } catch (IOException e) {
            // When sending throws, is stays null, so the reader below fails too and status ends as
            // -2 rather than -1.
            status=-1;
            e.printStackTrace();
        }
        try {
            // Lines are joined with no separator, so newlines in the body are dropped; the body is
            // decoded as UTF-8 whatever the response declares.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // The stream is closed here and again in finally; the second close covers the case
            // where reading threw.
            is.close();
            result = sb.toString();

        } catch (Exception e) {
            status=-2;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Without a context onPostExecute does nothing, so the callback fires here on the worker
        // thread, and always as onSuccess, even when status is -1 or -2.
        if (context == null) {
            if (listener != null) {
                listener.onSuccess(result);
            }
        }

        return result;
    }


    /**
     * AsyncTask calls this overload instead of onPostExecute after a cancelled run; it dismisses
     * the dialog and reports onCancel whether or not a context was given. It does not call super,
     * so the no-argument onCancelled below is not reached through it.
     */
    @Override
    protected void onCancelled(String result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Acts only when a context was given: status 0 goes to onSuccess, any other status goes to
     * onFail, both with the possibly empty result, and then the dialog is closed.
     */
    @Override
    protected void onPostExecute(String result) {
        if(context != null){
            if (listener != null) {

                if(status==0){
                    listener.onSuccess(result);
                }else{
                    listener.onFail(result);
                }

            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Builds a full-screen uploading dialog from R.layout.uploading and starts its image if that
     * image is an AnimationDrawable. Touching outside does not close it; a cancel goes to a
     * DialogCancelListener built with this task and 2. Any failure while building the dialog is
     * printed, and the upload still proceeds without it.
     */
    @Override
    protected void onPreExecute() {
        if(context != null){
            try {
                dialog = new Dialog(context, R.style.Dialog_Fullscreen);
                LayoutInflater inflate = LayoutInflater.from(context);
                View view = inflate.inflate(R.layout.uploading, null);
                ImageView uploadimg = (ImageView) view.findViewById(R.id.upload_img);
                if (uploadimg.getDrawable() instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) uploadimg.getDrawable();
                    animationDrawable.start();
                }

                dialog.setContentView(view);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogCancelListener(this, 2));
                dialog.show();
            }catch(Exception e){
                e.printStackTrace();
            }

        }
        super.onPreExecute();
    }

    /**
     * Mirrors the overload above: it dismisses the dialog and reports onCancel.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (dialog != null) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onCancel();
        }
    }
}
