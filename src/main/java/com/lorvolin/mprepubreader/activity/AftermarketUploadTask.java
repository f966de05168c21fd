/*
 * Sends an after-sales report as a multipart/form-data POST on a background thread and tells the
 * user whether it went through. onPreExecute shows a spinner dialog. doInBackground writes five
 * text fields taken from a JSON string, then one file part for each image in the shared
 * ImageSelection.doneList that exists on disk, and returns the response body as text, or an empty
 * string when sending fails. onPostExecute closes the dialog, shows a success or failure toast,
 * finishes the host with RESULT_OK on success, and in both cases sets the host's created flag.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.imagechooser.ImageItem;

import data.model.ImageSelection;
import http.HttpClient2;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

final class AftermarketUploadTask extends AsyncTask<String, Integer, String> {
    /**
     * Multipart delimiter; the same value goes into the Content-Type header and into every
     * delimiter line of the body, so by the multipart rules it must not occur inside any field
     * value or image bytes.
     */
    String boundary;
    String boundaryPrefix;
    public Context context;
    String lineEnd;
    public ProgressDialog progressDialog;
    
    /**
     * onPostExecute casts context back to AftermarketIssuesActivity, so the stored context must be
     * of that type.
     */
    public AftermarketUploadTask(final AftermarketIssuesActivity context) {
        this.lineEnd = "\r\n";
        this.boundaryPrefix = "--";
        this.boundary = "------------------uploadzipafjdiafpads9fysdfhs98uploadzip----------";
        this.context = context;
    }
    
    /**
     * Each map entry becomes one part: a delimiter line, a Content-Disposition line naming the
     * field, a blank line, then the value and CRLF. For key "desc" and value "x" that is
     * "--<boundary>\r\nContent-Disposition: form-data; name=\"desc\"\r\n\r\nx\r\n". HashMap
     * iteration sets the order of the parts, so it is unspecified. All parts are written in one go
     * as UTF-8 bytes. An IOException is rethrown unchecked, and doInBackground's catch then
     * returns the empty result.
     */
    private void writeFormFields(final DataOutputStream dataOutputStream, final HashMap<String, String> hashMap) {
        final StringBuilder sb = new StringBuilder();
        for (final String key : hashMap.keySet()) {
            final String value = hashMap.get(key);
            sb.append(this.boundaryPrefix + this.boundary + this.lineEnd);
            sb.append("Content-Disposition: form-data; name=\"" + key + "\"" + this.lineEnd);
            sb.append(this.lineEnd);
            sb.append(value + this.lineEnd);
        }
        try {
            dataOutputStream.write(sb.toString().getBytes(Charset.forName("utf-8")));
        }
        catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
    
    @Override
    protected final String doInBackground(final String... params) {
        String line = "";
        final String uploadUrl = CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.paperbook.aftermarket");
        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {
            final URL url = new URL(uploadUrl);
            httpURLConnection = (HttpURLConnection)url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            AppPrefs.getInstance();
            // If getCookie returns null, concat throws a NullPointerException inside the try,
            // which ends the task with the empty result.
            httpURLConnection.setRequestProperty("Cookie", "ifm_sid=".concat(AppPrefs.getCookie()));
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            // The boundary declared here must match the delimiter lines written to the body below.
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;charset=utf-8;boundary=" + this.boundary);
            final DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            // params[0] must be a JSON object holding all five keys; getString throws a
            // JSONException for any missing one, and the catch below turns that into the empty
            // result.
            final JSONObject jsonObject = new JSONObject(params[0]);
            hashMap.put("user_id", jsonObject.getString("user_id"));
            hashMap.put("p_version", jsonObject.getString("p_version"));
            hashMap.put("order_id", jsonObject.getString("order_id"));
            hashMap.put("order_status", jsonObject.getString("order_status"));
            hashMap.put("desc", jsonObject.getString("desc"));
            this.writeFormFields(dataOutputStream, hashMap);
            final ArrayList<ImageItem> mPicList = ImageSelection.doneList;
            int n = 0;
            // One multipart file part per selected image that still exists on disk
            while (n < mPicList.size()) {
                final long currentTimeMillis = System.currentTimeMillis();
                final String storageRoot = AppEnvironment.getCacheBasePath();
                // Part numbers are 1-based: the image at index 0 is sent as "1.jpg" in field
                // "image_file1". A missing file is skipped but the counter still advances, so if
                // the second of three images is gone, only image_file1 and image_file3 are sent.
                final int n2 = n + 1;
                final StringBuilder fileName = new StringBuilder().append(n2).append(".jpg");
                final String separator = File.separator;
                InputStream inputStream2 = null;
                if (new File(mPicList.get(n).imagePath).exists()) {
                    inputStream2 = new FileInputStream(new File(mPicList.get(n).imagePath));
                }
                if (inputStream2 != null) {
                    try {
                    dataOutputStream.writeBytes(this.boundaryPrefix + this.boundary + this.lineEnd);
                    dataOutputStream.writeBytes("Content-Disposition: form-data;filename=\"" + fileName.toString() + "\";name=\"image_file" + n2 + "\"" + this.lineEnd);
                    dataOutputStream.writeBytes(this.lineEnd);
                    int min;
                    // The chunk size comes from available(), capped at 1048576 bytes (1 MiB), and
                    // is worked out again after every chunk; the loop writes each chunk it reads
                    // and stops once read returns 0 or -1.
                    final int bufferSize = min = Math.min(inputStream2.available(), 1048576);
                    final byte[] buffer = new byte[bufferSize];
                    for (int i = inputStream2.read(buffer, 0, min); i > 0; i = inputStream2.read(buffer, 0, min)) {
                        dataOutputStream.write(buffer, 0, i);
                        min = Math.min(inputStream2.available(), 1048576);
                    }
                    // CRLF ends the file's bytes before the next delimiter line.
                    dataOutputStream.writeBytes(this.lineEnd);
                    } finally {
                        // The image stream is closed even when writing to the connection throws.
                        inputStream2.close();
                    }
                }
                n = n2;
            }
            // A delimiter followed by "--" closes the multipart body; without it the server cannot
            // tell where the last part ends.
            dataOutputStream.writeBytes(this.boundaryPrefix + this.boundary + this.boundaryPrefix + this.lineEnd);
            dataOutputStream.flush();
            // The request body is flushed and closed before the response is read below.
            dataOutputStream.close();
        }
        catch (Exception ex) {
            // Errors while sending end the task with an empty result, which is reported as a failure.
            ex.getMessage();
            // line is still "" here, so every failure before the response is read returns an empty
            // string.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            return line;
        }
        // The response body's lines, joined by newlines, are the result
        try {
            // For an HTTP error status, HttpURLConnection.getInputStream throws an IOException,
            // which is caught below, so the result stays empty.
            if (httpURLConnection.getInputStream() != null) {
                final DataInputStream dataInputStream = new DataInputStream(httpURLConnection.getInputStream());
                inputStream = dataInputStream;
                final BufferedReader reader = new BufferedReader(new InputStreamReader(dataInputStream, Charset.forName("utf-8")));
                String s;
                while ((s = reader.readLine()) != null) {
                    // Lines are joined with "\n", so "a" then "b" gives "a\nb". Because an empty
                    // result is replaced rather than appended to, a blank first line is dropped:
                    // "" then "x" gives "x".
                    line = line.length() == 0 ? s : line + "\n" + s;
                }
            }
        }
        catch (IOException ex) {
            ex.getMessage();
        }
        finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return line;
    }
    
    @Override
    protected final void onCancelled(final String result) {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }
    
    @Override
    protected final void onPostExecute(final String result) {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        boolean success = false;
        if (HttpClient2.isSuccess("" + result)) {
            success = true;
        }
        if (success) {
            Toast.makeText(this.context, "提交成功", Toast.LENGTH_SHORT).show();
            // RESULT_OK is set and the screen is finished only when the context is an Activity;
            // otherwise only the toast appears.
            if (this.context != null && this.context instanceof Activity) {
                ((AftermarketIssuesActivity)this.context).setResult(Activity.RESULT_OK);
                ((Activity)this.context).finish();
            }
        }
        else {
            Toast.makeText(this.context, "提交失败，请重试", Toast.LENGTH_SHORT).show();
        }
        ((AftermarketIssuesActivity)this.context).created = true;
    }
    
    @Override
    protected final void onPreExecute() {
        (this.progressDialog = new ProgressDialog(this.context)).setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage("提交中，请耐心等待..");
        this.progressDialog.setCancelable(true);
        this.progressDialog.show();
    }
    
    @Override
    protected final void onProgressUpdate(final Integer... progress) {
        this.progressDialog.setProgress(progress[0]);
    }
    
    @Override
    protected final void onCancelled() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }
}
