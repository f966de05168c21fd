/*
 * Runs one HTTP GET on a new background thread, picking the URL template by the shape of the
 * trimmed word. It reads the whole body as UTF-8 and posts either the body or an error text to the
 * callback through the main looper. Each send starts its own thread, so overlapping look-ups may
 * answer in any order.
 */
package lookup;

import android.os.Handler;
import android.os.Looper;

import http.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One dictionary look-up against the public service the word belongs to: iciba for English words,
 * the xinhua character dictionary for one Chinese character, the word dictionary for longer Chinese
 * text (the same split DictionaryLookup makes when it picks the key). The JSON answer is handed to
 * the callback on the main thread.
 */
public final class DictionaryRequest {
    /**
     * Each template takes the URL-encoded key first and the encoded word second, in the order the
     * String.format call in send passes them.
     */
    private static final String ICIBA_URL = "http://dict-co.iciba.com/api/dictionary.php?type=json&key=%s&w=%s";
    private static final String XINHUA_URL = "http://v.juhe.cn/xhzd/query?key=%s&word=%s";
    private static final String DICTION_URL = "http://v.juhe.cn/cidian/query?key=%s&wd=%s";

    private final ResultCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DictionaryRequest(ResultCallback callback) {
        this.callback = callback;
    }

    public void send(final String key, final String word) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                String error = null;
                HttpURLConnection connection = null;
                try {
                    String text = word.trim();
                    // Only text made purely of ASCII letters takes the first template. Anything
                    // else shorter than two chars, such as one Chinese character or an empty
                    // string, takes the second. Two or more chars, such as "ab1" or a
                    // two-character word, take the third.
                    String template = text.matches("^[A-Za-z]+$") ? ICIBA_URL
                            : text.length() < 2 ? XINHUA_URL : DICTION_URL;
                    connection = (HttpURLConnection) new URL(String.format(template,
                            URLEncoder.encode(key, "UTF-8"), URLEncoder.encode(text, "UTF-8"))).openConnection();
                    // Both limits are 15 seconds; a timeout surfaces as an exception and becomes
                    // the error text.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    // A status other than 200 reports "HTTP " plus the code, and the body is never
                    // read.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        error = "HTTP " + connection.getResponseCode();
                    } else {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                        in.close();
                        result = out.toString("UTF-8");
                    }
                } catch (Exception e) {
                    // getMessage may be null; String.valueOf turns that into the text "null", so
                    // onFail still receives a string.
                    error = String.valueOf(e.getMessage());
                } finally {
                    // Disconnecting in finally releases the connection after a failure as well.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // These are copied into finals so the main-thread runnable can capture them. A
                // null result is what routes the answer to onFail.
                final String answer = result;
                final String failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer != null) {
                            callback.onSuccess(answer);
                        } else {
                            callback.onFail(failure);
                        }
                    }
                });
            }
        }, "DictionaryRequest").start();
    }
}
