package app.audio;

import android.content.Context;
import android.text.InputFilter;
import android.text.format.DateUtils;
import android.util.Log;

import com.lorvolin.mprepubreader.entity.LicenseEntity;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.database.DatabaseManager;
import app.pay.context.PayContext;
import app.settings.AppPrefs;

/** String checks and formatting shared by the screens. */
public abstract class StringUtils2 {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    // Mainland mobile numbers: 11 digits starting with 1.
    public static boolean isPhoneNumber(String text) {
        return text != null && text.matches("1[3-9]\\d{9}");
    }

    // SMS check codes are 4 to 6 digits.
    public static boolean isCheckCode(String text) {
        return text != null && text.matches("\\d{4,6}");
    }

    // Nicknames and group names: letters, digits, CJK and underscore only.
    public static boolean isLegalName(String text) {
        return text != null && text.matches("[a-zA-Z0-9_\\u4E00-\\u9FA5]+");
    }

    public static InputFilter[] getLengthFilters(int maxLength) {
        return new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
    }

    public static boolean isChineseLocale() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    // Seconds as "m:ss", as the recorder shows them.
    public static String formatDuration(long seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    // Server times (epoch millis or "yyyy-MM-dd HH:mm:ss") shown relative to now, e.g. "5 minutes ago".
    public static String formatTime(Context context, Object time) {
        String text = String.valueOf(time);
        try {
            long millis = text.matches("\\d+") ? Long.parseLong(text)
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(text).getTime();
            return DateUtils.getRelativeTimeSpanString(context, millis).toString();
        } catch (Exception e) {
            return time == null ? "" : text;
        }
    }

    // UTF-8 when the bytes decode cleanly as UTF-8, else GBK (older Chinese text files).
    public static String detectCharset(ByteArrayOutputStream out) {
        try {
            StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(out.toByteArray()));
            return "UTF-8";
        } catch (Exception e) {
            return "GBK";
        }
    }

    // Files ExoPlayer's extractors read directly; the rest is played as HLS.
    public static boolean isExtractorMedia(String url) {
        String path = url == null ? "" : url.toLowerCase(Locale.US).split("\\?")[0];
        return path.matches(".*\\.(mp4|3gp|mkv|webm|flv|mp3|m4a|aac|wav|ogg)$");
    }

    // Books read on a sample or partial licence: saving and caching their content stays off.
    public static boolean isRestrictedBook(String bookId) {
        LicenseEntity license = DatabaseManager.getInstance().getLicenseDao().getLicense(AppPrefs.getUserId(), bookId);
        return license != null && ("samples".equals(license.type) || "arbitrary_percent".equals(license.type));
    }

    // CFIs are stored as "<section>!<path>", e.g. "3!/4/2".
    public static int getChapterIndex(String cfi) {
        try {
            return Integer.parseInt(cfi.substring(0, cfi.indexOf('!')));
        } catch (Exception e) {
            return 0;
        }
    }

    // A previewed chapter is downloaded as its own file, keyed by book and section.
    public static String buildChapterId(String bookId, String cfi) {
        return bookId + "_" + getChapterIndex(cfi);
    }

    // The preview opens that single chapter as section 0, so the CFI is moved there.
    public static String parseCfi(String cfi) {
        if (cfi == null || cfi.indexOf('!') < 0) {
            return cfi;
        }
        return "0" + cfi.substring(cfi.indexOf('!'));
    }

    // The cashier code files its errors by type and code; the app only logs them.
    public static void reportError(PayContext context, String type, String code, Throwable error) {
        Log.w("pay", type + "/" + code, error);
    }
}
