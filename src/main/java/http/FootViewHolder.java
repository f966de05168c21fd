/*
 * Uploads text, an image or audio to the server over HttpURLConnection and passes the reply to a
 * ResultCallback. doInBackground resolves the endpoint into the url field from the first argument
 * and the constructor's type, and openConnection prepares a POST with the ifm_sid cookie. Then
 * either the JSON is written as the whole body, or writeFormFields plus a hand-written file part
 * build a multipart body. The response is read back from the same connection field. onPreExecute
 * shows an uploading dialog when a context exists, and onPostExecute closes it and reports null as
 * failure and anything else as success.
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
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public final class FootViewHolder extends AsyncTask<String, Integer, String> {
    private ResultCallback listener;
    private Dialog dialog;

    /**
     * These three strings build the multipart delimiters; boundary must equal the boundary written
     * literally into the multipart Content-Type header.
     */
    String lineEnd = "\r\n";
    String twoHyphens = "--";
    String boundary = "----------------------------9eb5dcb2296b";
    /**
     * Shared state: openConnection fills it, and doInBackground writes the body to it and reads
     * the response from it.
     */
    HttpURLConnection connection = null;
    DataOutputStream outputStream = null;
    DataInputStream inputStream = null;
    private String url;
    private String type;

    /**
     * The context may be null; then no dialog is shown, but the callback still runs from
     * onPostExecute.
     */
    public FootViewHolder(Context context, String type, ResultCallback listener) {
        this.listener = listener;
        this.type = type;
        this.context = context;
    }
    public Context context;


    /**
     * 写入表单数据
     */
    private void writeFormFields(DataOutputStream request, HashMap<String, String> params) {
        // Writes each entry as one form-data part: delimiter line, a Content-Disposition line
        // naming the key, a blank line, then the value and CRLF. HashMap gives no fixed part
        // order. No closing delimiter is written, so the caller must add the final "--" line.
        // Write failures become a RuntimeException, which the catch in doInBackground turns into a
        // null result.
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            stringBuilder.append(twoHyphens + boundary + lineEnd);
            stringBuilder.append("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
            stringBuilder.append(lineEnd);
            stringBuilder.append(value + lineEnd);
        }
        try {
            // The whole block is encoded as UTF-8 in one write, so non-ASCII values keep all their
            // bytes, whereas writeBytes keeps only the low byte of each char.
            request.write(stringBuilder.toString().getBytes(Charset.forName("utf-8")));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Requires url to be set first. A bad or null URL is only printed and leaves connection null,
     * so the next setRequestProperty in doInBackground throws and the task returns null.
     */
    public final void openConnection() {
        try {
            URL urlc = new URL(url);
            // The https check ignores case; the cast in each branch only checks the type, and both
            // are used as HttpURLConnection.
            if (url.toLowerCase().contains("https://")) {
                connection = (HttpsURLConnection) urlc.openConnection();
            } else {
                connection = (HttpURLConnection) urlc.openConnection();
            }
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty(
                    "Cookie", "ifm_sid=".concat(AppPrefs.getInstance().getCookie()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    final protected String doInBackground(String... paramss) {
        // All three arguments are read up front, so even a text upload must pass a third one: [0]
        // is the kind, [1] the JSON parameter string, [2] the file path.
        String filePath = paramss[2];
        String result = paramss[1];
        String type = paramss[0];

        try {
            // Kind 1 sends the JSON as the raw request body; getResponseCode forces the request
            // out and waits for the status.
            if (type.equals("1")) {
                if (this.type.equals("note")) {
                    url = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.reader.addnote");
                } else {
                    url = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url_killer_add_isli_text");
                }
                openConnection();
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                outputStream = new DataOutputStream(connection.getOutputStream());
                PrintWriter writer = new PrintWriter(outputStream);
                writer.write(paramss[1].toString());
                writer.flush();
                int code = connection.getResponseCode();

            } else if (type.equals("3")) {
                if (this.type.equals("note")) {
                    url = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.upload.note.record");
                } else {
                    url = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url_killer_add_isli_voice");
                }

            } else if (type.equals("2")) {
                if (this.type.equals("note")) {
                    url = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.upload.note.image");
                } else {
                    url = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url_killer_add_isli_image");
                }

            }

            // Any kind other than "1" takes the multipart path, but only "2" and "3" set a url;
            // for another kind url stays null, openConnection fails and the task returns null.
            if (!type.equals("1")) {
                openConnection();
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "multipart/form-data;charset=utf-8;boundary=----------------------------9eb5dcb2296b");
                outputStream = new DataOutputStream(connection.getOutputStream());
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", AppPrefs.getInstance().getUserId());
                params.put("param_json", paramss[1]);
                writeFormFields(outputStream, params);

                // The file part follows the form fields and is named "file" with the file's base
                // name; no Content-Type is given for it.
                outputStream.writeBytes("--" + boundary + "\r\n");
                outputStream.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + new File(filePath).getName() + "\"" + "\r\n");
                outputStream.writeBytes("\r\n");

                FileInputStream fileInputStream = new FileInputStream(new File(filePath));
                try {
                // Copies the file in chunks of at most 1 MiB, sized by available(). For a 2.5 MiB
                // file the buffer gets 1,048,576 bytes and the reads return 1,048,576, 1,048,576,
                // then 524,288. After that available() is 0, so read asks for 0 bytes, returns 0,
                // and the loop ends. An empty file gives a zero-length buffer and no writes.
                int bufferSize = Math.min(fileInputStream.available(), 1048576);
                byte[] bufferOut = new byte[bufferSize];
                int bytesRead = fileInputStream.read(bufferOut, 0, bufferSize);
                while (bytesRead > 0){
                    outputStream.write(bufferOut, 0, bytesRead);
                    bufferSize = Math.min(fileInputStream.available(), 1048576);
                    bytesRead = fileInputStream.read(bufferOut, 0, bufferSize);
                }

                // The CRLF ends the file data, and the trailing "--" marks the last part.
                outputStream.writeBytes("\r\n");
                outputStream.writeBytes("--" + boundary + "--" + "\r\n");
                } finally {
                    fileInputStream.close();
                }
                outputStream.flush();
            }

            result = paramss[1];
            outputStream.close();
        } catch (Exception e) {
            String s = e.getMessage();
            // A request not sent whole has no answer of its own: the upload failed.
            if (connection != null) {
                connection.disconnect();
            }
            return null;
        }

        // every line of the response is kept, joined by newlines
        String response = "";
        if (connection != null) {
            try {
                // HttpURLConnection throws from getInputStream for error statuses of 400 and
                // above, so such replies become null and are reported as failure.
                inputStream = new DataInputStream(connection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("utf-8")));

                String line;
                while ((line = reader.readLine()) != null) {
                    response = response.length() == 0 ? line : response + "\n" + line;
                }
                inputStream.close();
                return response;
            } catch (IOException e) {
                String s = e.getMessage();
                return null;
            } finally {
                // Releases the connection whether reading succeeded or not.
                connection.disconnect();
            }
        }
        return response;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(String s) {
        // Dismisses only a dialog that was created and is still showing.
        if (dialog!=null){
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // null is an upload that failed to send or to read its answer.
        if (s == null) {
            // listener is used without a null check here, so it must be set; a failure is reported
            // with an empty string, not the exception message.
            listener.onFail("");
        } else {
            listener.onSuccess(s);
        }
    }

    /**
     * Builds the full-screen uploading dialog and starts its animation if the image is an
     * AnimationDrawable. Touching outside does not close it, and a cancel goes to a
     * DialogCancelListener built with this task and 1. Errors are printed, and the upload
     * continues without a dialog.
     */
    @Override
    protected void onPreExecute() {
        if (context != null) {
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
                dialog.setOnCancelListener(new DialogCancelListener(this, 1));
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
