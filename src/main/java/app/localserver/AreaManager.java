/*
 * Holds a process-wide list of address regions parsed from JSON and answers lookups by id. It also
 * serves as the request callback of a local HTTP server that hands out files from the app's cache
 * directory. Requests for a key file are answered with the file's bytes decrypted in memory with
 * AES, using a segment of the request path as the key, and other paths are sent as stored files.
 * Each request to the local host rewrites currentPath, which getCurrentPath exposes. getInstance
 * must run before the static lookups, since only construction fills the region list.
 */
package app.localserver;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.exoplayer2.upstream.crypto.AesFlushingCipher;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.lorvolin.mprepubreader.entity.address.JsonBean;
import com.sina.weibo.sdk.exception.WeiboException;

import app.settings.AppEnvironment;
import app.address.AddressUtils;
import app.entity.Region;
import app.util.ToastUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.crypto.Cipher;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AreaManager implements HttpServerRequestCallback {


    private String currentPath;
    private static AreaManager instance;
    /**
     * Static, so each construction replaces the list that getAreaPrefix and queryRegion read.
     */
    private static ArrayList addressBeans;

    private AreaManager() {
    }

    /**
     * The first call builds the instance from the given context; later calls ignore the context
     * and return the same object.
     */
    public static AreaManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new AreaManager(ctx);
        }
        return instance;

    }


    public AreaManager(Context ctx) {
        String result = AddressUtils.getJson(ctx);
        // Until the first request, currentPath holds the raw JSON text rather than a path.
        this.currentPath = result;

        ArrayList<JsonBean> jsonBean = new ArrayList<>();

        // A parse failure stops the loop, leaving the list with only the entries read so far,
        // possibly none.
        try {
            JSONArray array = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                JSONObject next = array.optJSONObject(i);
                JsonBean entity = gson.fromJson(next.toString(), JsonBean.class); //参数1--这个是我们自己的JavaBean类，参数2--string类型的json格式
                jsonBean.add(entity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        this.addressBeans = jsonBean;
    }


    @Override
    public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        String path = request.getPath();
        String host = request.getHeaders().get("host");

        // only requests addressed to the local host are served
        if (host.contains("127.0.0.1")) {
            // A request is accepted when its Host header contains the loopback address as a
            // substring; any other host gets 404.
            File baseDir = new File(AppEnvironment.getCacheBasePath() + "/MPREpubReader");
            if (path.contains("video.key")) {
                // The first five characters of the request path are dropped and the rest is
                // appended to the cache directory, then video.key is mapped to temp.key. Example:
                // /abcd/b/K/video.key becomes <cache>/b/K/temp.key, so key is "K" and fpath is
                // <cache>/b/K/.
                this.currentPath = AppEnvironment.getCacheBasePath() + "/MPREpubReader" + path.substring(5, path.length());
                this.currentPath = currentPath.replace("video.key", "temp.key");

                String[] split = this.currentPath.split("/");
                String key = split[split.length - 2];
                String fpath = this.currentPath.replace("temp.key", "");
                File file = new File(this.currentPath);
                if (isInsideDir(baseDir, file) && file.exists()) {
                    response.code(200);
                    long length = file.length();
                    InputStream inputStream = null;

                    // The key segment must be at least 16 bytes in UTF-8 or the copy below throws;
                    // only its first 16 bytes are used.
                    byte[] keyBytes = Util.getUtf8Bytes(key);
                    byte[] iv = new byte[16];
                    System.arraycopy(keyBytes, 0, iv, 0, 16);

                    // This names the same file as file above, so the length taken earlier matches
                    // the byte count that is decrypted.
                    File tempKeyFile = new File(fpath + "temp.key");
                    FileInputStream fis = null;
                    try {
                        if (isInsideDir(baseDir, tempKeyFile) && tempKeyFile.exists()) {
                            fis = new FileInputStream(tempKeyFile);
                            int available = fis.available();
                            byte[] fileBytes = new byte[available];
                            fis.read(fileBytes, 0, fis.available());
                            // The 16 bytes act as the cipher's AES key with nonce 0 and offset 0.
                            // Decryption happens only in the byte array, so the file on disk stays
                            // encrypted.
                            new AesFlushingCipher(Cipher.DECRYPT_MODE, iv, 0, 0)
                                    .updateInPlace(fileBytes, 0, fileBytes.length);
                            inputStream = new ByteArrayInputStream(fileBytes);
                        } else {
                            ToastUtils.show("无对应可播放视频文件");

                        }
                    } catch (IOException e) {
                        ToastUtils.show("无对应可播放视频文件");
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Sent with the on-disk length; the stream is non-null only when the key file
                    // was read and decrypted.
                    response.sendStream(inputStream, length);


                } else {
                    response.code(404);
                }
            } else {
                this.currentPath = AppEnvironment.getCacheBasePath() + "/MPREpubReader" + path.substring(5, path.length());
                File file = new File(this.currentPath);
                if (isInsideDir(baseDir, file) && file.exists()) {
                    response.code(200);
                    response.sendFile(file);
                } else {
                    response.code(404);
                }
            }

        } else {
            response.code(404);
        }

    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links, so a request such
     * as /abcd/../x that lands outside the cache directory is refused. The separator suffix stops
     * a sibling such as <cache>2/f from matching on prefix alone, and an IOException also counts
     * as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * 返回mergerName
     */
    public static String getAreaPrefix(String id) {
        // Returns the trimmed merger name of the first entry with this id whose name is non-empty.
        // Failing that, the result is "" or the untrimmed empty or null value of the last matching
        // entry.
        String mergerName = "";
        if (addressBeans != null) {
            for (int n = 0; n < addressBeans.size(); n++) {
                JsonBean jsonBean = (JsonBean) addressBeans.get(n);
                if (jsonBean.getId().equals(id)) {
                    mergerName = jsonBean.getMerger_name();
                    if (!TextUtils.isEmpty(mergerName)) {
                        return mergerName.trim();
                    }
                }
            }
        }
        return mergerName;
    }

    public static Region queryRegion(String id) {
        // The whole list is scanned, so the last entry with the id wins and null means no match.
        // The list is not null-checked here, so getInstance must have run first.
        Region r = null;
        for (int n = 0; n < addressBeans.size(); n++) {
            JsonBean jsonBean = (JsonBean) addressBeans.get(n);
            if (jsonBean.getId().equals(id)) {
                r = new Region();
                r.setName(jsonBean.getName());
                r.setMergerName(jsonBean.getMerger_name());
                r.setZipCode(jsonBean.getZip_code());
                jsonBean.getParent_id();
            }
        }
        return r;
    }


    /**
     * 解析结果
     *
     */
    public static AreaManager parseAidResponse(String response) {
        // Built with the private constructor, so this object is separate from the singleton and
        // leaves the region list untouched.
        AreaManager m = new AreaManager();
        try {
            JSONObject json = new JSONObject(response);
            // Either error key, or text that is not a JSON object, ends in a WeiboException;
            // otherwise currentPath takes the "aid" value, defaulting to empty.
            if (json.has("error") || json.has("error_code")) {
                throw new WeiboException("loadAidFromNet has error !!!");
            }
            m.currentPath = json.optString("aid", "");
            json.optString("sub", "");
        } catch (JSONException e) {
            e.getMessage();
            throw new WeiboException("loadAidFromNet has error !!!");
        }
        return m;
    }

}
