/*
 * An AsyncTask that sends one file plus user_id, image_name and image_type as multipart/form-data
 * POST to the given URL, with a full-screen uploading dialog shown while it runs. params[0] is
 * JSON text holding those three fields, and params[1] is the file path. doInBackground returns the
 * response body text, or null when writing the request or reading the answer fails. onPostExecute
 * then routes it to the callback's onSuccess or onFail. Cancelling the dialog cancels the task
 * through DialogCancelListener type 0.
 */
package http;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.settings.AppPrefs;

import com.lorvolin.mprepubreader.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

public final class ImageUploadTask extends AsyncTask{
	String lineEnd = "\r\n";
	String twoHyphens = "--";
	/**
	 * The literal written before the file part must stay equal to twoHyphens + boundary; otherwise
	 * the server cannot split the parts.
	 */
	String boundary =  "----------------------------9eb5dcb2296b";
	public  Context context;
	private Dialog progressDialog;
	private ResultCallback callback;
	private String url;
	public  ImageUploadTask(Context context, String url, ResultCallback callback) {

		this.callback = callback;
		this.url = url;
		this.context = context;

	}




	/**
	 * Each field is written as delimiter line, Content-Disposition line, blank line, then the
	 * value. HashMap iteration gives no fixed field order. An IOException is rethrown unchecked,
	 * and doInBackground's catch turns it into a null result.
	 */
	private  void writeFormFields(DataOutputStream ds, HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();

		for (String key : params.keySet()) {
			String value = params.get(key);
			// 分割符
			sb.append(twoHyphens + boundary + lineEnd);
			sb.append("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
			sb.append(lineEnd);
			sb.append(value + lineEnd);
		}
		try {
			ds.write(sb.toString().getBytes(Charset.forName("utf-8")));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	@Override
	protected Object doInBackground(Object[] params)
	{


			String file = (String) params[1];
			HttpURLConnection con = null;
			DataOutputStream ds = null;
			HttpsURLConnection connection = null;
			FileInputStream input = null;
		try {

			// The file is opened before any connection exists. A missing file therefore ends in
			// the catch with con still null and returns null, without any network traffic.
			input = new FileInputStream(new File(file));
			// URL
			URL url = new URL(this.url);

			// SSL
		if(this.url.toLowerCase().contains("https://"))
		{

			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, null, new SecureRandom());
			connection = ((HttpsURLConnection) url.openConnection());
			connection.setSSLSocketFactory(ctx.getSocketFactory());
			con = connection;
			// Host verification
			connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

		}
		else
		{
				con = (HttpURLConnection) url.openConnection();
		}
				con.setDoInput(true); // 允许输入流
				con.setDoOutput(true); // 允许输出流
				con.setUseCaches(false); // 不允许使用缓存
				con.setRequestMethod("POST"); // 请求方式
				// String.concat throws NullPointerException on a null argument, so a missing
				// stored cookie makes the upload return null.
				con.setRequestProperty("Cookie",
						"ifm_sid=".concat(AppPrefs.getCookie()));
				con.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
				con.setRequestProperty("Content-Type",
						"multipart/form-data;charset=utf-8;boundary=" + boundary);

				// getOutputStream connects, so every request property must be set above this line.
				ds = new DataOutputStream(con.getOutputStream());

			JSONObject fields = new JSONObject(params[0].toString());

			// JSONObject.get throws when a key is absent, and any of the three missing fields
			// fails the upload with null.
			String imageName = fields.get("image_name").toString();
			String userId = fields.get("user_id").toString();
			String imageType = fields.get("image_type").toString();

			HashMap<String, String> param = new HashMap<String, String>();
			param.put("user_id", userId);
			param.put("image_name", imageName);
			param.put("image_type", imageType);
			writeFormFields(ds, param);
			ds.writeBytes("------------------------------9eb5dcb2296b\r\n");

			// imageName serves as both the part name and the filename, and the part carries no
			// Content-Type line.
			ds.writeBytes("Content-Disposition: form-data; " + "name=\"" + imageName + "\";filename=\""
					+ imageName + "\"\r\n");
				ds.writeBytes("\r\n");

				// 创建一个缓冲区
			int maxBufferSize = 1024 * 1024;

			// The copy loop reads at most 1 MiB at a time, sized by available(). For a 2.5 MiB
			// local file, it writes 1 MiB, 1 MiB and 0.5 MiB. available() then gives 0, a
			// zero-length read returns 0 and the loop ends. An empty file writes an empty part.
			int availableSize = Math.min(input.available(), maxBufferSize);
			byte[] bufSize = new byte[availableSize];

			// 写入数据
			int size = input.read(bufSize, 0, availableSize);
			while (size > 0) {
				ds.write(bufSize, 0, size);
				availableSize = Math.min(input.available(), maxBufferSize);
				size = input.read(bufSize, 0, availableSize);
			}
				ds.writeBytes("\r\n");
				// 表示结束
				ds.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens + this.lineEnd);
				input.close();
				ds.flush();
				ds.close();

		} catch (Exception e)
		{
			e.getMessage();
			// A request not sent whole has no answer of its own: the upload failed.
			if (con != null) {
				con.disconnect();
			}
			return null;
		} finally {
			// These closes also run after the explicit closes above. closeQuietly ignores a second
			// close or a null stream.
			closeQuietly(input);
			closeQuietly(ds);
		}

			String s = "";
			DataInputStream dis = null;
			try {
				if(con != null) {
					// getInputStream throws IOException when the server answers with an error
					// status. That is caught below and gives null.
					dis = new DataInputStream(con.getInputStream());
					BufferedReader reader = new BufferedReader(new InputStreamReader(dis, Charset.forName("utf-8")));

					String ss;
					while ((ss = reader.readLine()) != null) {
						// Lines are joined with "\n" and the final newline is dropped: a body
						// "a\nb\n" becomes "a\nb".
						s = s.length() == 0 ? ss : s + "\n" + ss;
					}
					dis.close();
				}
			} catch (IOException e) {
				e.getMessage();
				return null;
			} finally {
				closeQuietly(dis);
				if (con != null) {
					con.disconnect();
				}
			}


			return s;
	}

	@Override
	protected void onPreExecute()
	{
		// Without a context, no dialog is shown. If building the dialog throws, the task still
		// runs, just without a dialog.
		if (context != null)
		{
			try {
				progressDialog = new Dialog(context, R.style.Dialog_Fullscreen);

				LayoutInflater inflater = LayoutInflater.from(context);
				View v = inflater.inflate(R.layout.uploading, null);
				ImageView imageView = (ImageView) v.findViewById(R.id.upload_img);
				if(imageView.getDrawable() instanceof AnimationDrawable){
					((AnimationDrawable)imageView.getDrawable()).start();

				}
				progressDialog.setContentView(v);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnCancelListener(new DialogCancelListener(this, 0));
				progressDialog.show();
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
	}




	@Override
	protected void onProgressUpdate(Object[] values) {


	}


	/**
	 * An empty response body is a non-null "" and goes to onSuccess. onFail always receives "".
	 */
	@Override
	protected void onPostExecute(Object result) {

		String  resultData = (String) result;

		if (progressDialog!=null&&progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// null is an upload that failed to send or to read its answer.
		if (resultData == null) {
			callback.onFail("");
		} else {
			callback.onSuccess(resultData);
		}

	}


}
