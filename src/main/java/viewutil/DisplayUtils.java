package viewutil;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.lorvolin.mprepubreader.application.MPREpubReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.audio.Base642;
import app.audio.FileUtils;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;

/** Screen, keyboard, network and URL helpers shared by the views. */
public abstract class DisplayUtils {
    private static long lastClickTime;

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // Books are fetched when opened: allowed on Wi-Fi, or on any network once the user lifted "Wi-Fi only".
    public static boolean canOpenReader() {
        return !AppPrefs.getPrefs().getBoolean("isWiFiDownBook", true) || FileUtils.isWifiConnected(MPREpubReader.getInstance());
    }

    // The API hands out paths relative to the server; local files and full URLs pass unchanged.
    public static String getImageUrl(String path) {
        if (TextUtils.isEmpty(path) || path.contains("://") || new File(path).exists()) {
            return path;
        }
        return AppEnvironment.serverUrl + (path.startsWith("/") ? "" : "/") + path;
    }

    // True when called again within interval ms of the last accepted click.
    public static boolean isFastClick(long interval) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) MPREpubReader.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    // Dims the activity behind a popup (alpha < 1) and restores it (alpha 1).
    public static void setBackgroundAlpha(Context context, float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }

    public static String getLocalTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    // "HH:mm:ss" or "yyyy-MM-dd HH:mm:ss" from the server, shown without the seconds.
    public static String formatTime(String time) {
        if (time != null && time.matches(".*\\d{1,2}:\\d{2}:\\d{2}$")) {
            return time.substring(0, time.length() - 3);
        }
        return time == null ? "" : time;
    }

    // Server times (epoch millis or "yyyy-MM-dd HH:mm:ss") as epoch millis; 0 when unreadable.
    public static long parseTime(String time) {
        try {
            return time.matches("\\d+") ? Long.parseLong(time)
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time).getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    // "yyyy-MM-dd HH:mm:ss" -> {date, time}; a missing part is "".
    public static String[] splitDateTime(String dateTime) {
        String[] parts = (dateTime == null ? "" : dateTime.trim()).split(" +", 2);
        return new String[]{parts[0], parts.length > 1 ? parts[1] : ""};
    }

    public static void setImageResource(int resId, ImageView view) {
        view.setImageResource(resId);
    }

    public static void applyBackground(int resId, View view) {
        view.setBackgroundResource(resId);
    }

    // File name without folder and extension, used as a book title.
    public static String getFileName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    // Keeps letters, digits, CJK and spaces; callers compare the result with the input to reject the rest.
    public static String filterText(String text) {
        return text.replaceAll("[^a-zA-Z0-9\\u4E00-\\u9FA5 ]", "");
    }

    public static String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
        }
        return uri.getPath();
    }

    public static boolean isServiceRunning(Context context, String className) {
        List<ActivityManager.RunningServiceInfo> services = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(100);
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isActivityValid(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed();
    }

    // Cached books, images and audio are stored scrambled. The transform keeps the length
    // (BitmapFileCache decodes with the file length) and is its own inverse.
    public static byte[] encode(byte[] data) {
        return xor(data);
    }

    public static byte[] decode(byte[] data) {
        return xor(data);
    }

    // Licence fields and keys in the database are kept as Base64 text.
    public static String encode(String text) {
        return text == null ? null : Base642.encode(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String text) {
        byte[] bytes = Base642.decode(text);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ (i & 0x7f));
        }
        return out;
    }
}
