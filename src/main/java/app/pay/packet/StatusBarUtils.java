/*
 * Collects static helpers for the payment package: dark status-bar icons on vendor ROMs and stock
 * Android, a package-signature digest check, Base64 image decoding, triple-DES with a derived IV,
 * and a small persisted map of statistic records. The record methods share one stored setting:
 * getStatRecord loads it, appendRecord and removeRecordsByValue change the map in memory and write
 * it back through saveRecord. All of them are synchronized on this class, so one read-modify-write
 * cycle cannot interleave with another. getInstance lazily builds the fingerprint client together
 * with its shared reporter.
 */
package app.pay.packet;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.util.StorageSpaceUtil;

import app.codec.Base64;
import app.settings.AppHelper;
import report.DataReporter;
import digest.HashUtil;
import record.StatRecord;
import shape.corner.DeviceFingerprintClient;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class StatusBarUtils {

    /**
     * Asks for dark status-bar icons by trying one vendor hook chosen from the build identifiers,
     * then on API 23+ also sets the standard light-status-bar flag, so both paths can apply on the
     * same device.
     */
    public static void setStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // The first vendor is recognised from the fingerprint, the incremental version or the
        // display string; a match takes this branch and skips the property check below.
        boolean isFlyMe = Build.FINGERPRINT.contains("Flyme_OS_4")
                || Build.VERSION.INCREMENTAL.contains("Flyme_OS_4")
                || Pattern.compile("Flyme OS [4|5]", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY).find();
        if (isFlyMe) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Both fields are hidden vendor additions to LayoutParams, reached by reflection;
                // on other builds getDeclaredField throws and the catch only logs.
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag constant is static, hence the null receiver; OR-ing it in keeps any
                // other bits already set in the vendor flags.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // 设置状态栏深色
                value |= bit;//设置状态
                meizuFlags.setInt(lp, value);
                // Changes to the attributes object take effect only once it is written back to the
                // window.
                window.setAttributes(lp);
            } catch (Exception e) {
                Log.e("StatusBar", "darkIcon: failed");
            }

        } else {
            // 检测是否是 MIUI 6 及以后版本
            boolean isMiui6Later;
            try {
                // SystemProperties is not public API, so it is loaded by name; a missing class, a
                // null property or a non-numeric value all land in the catch and count as no
                // match.
                Class<?> cls = Class.forName("android.os.SystemProperties");
                Method method = cls.getMethod("get", String.class);
                String uiVersion = (String) method.invoke(null, "ro.miui.ui.version.name");
                // The leading letter is stripped before parsing, e.g. "V12" becomes "12", parses
                // to 12 and passes the >= 6 test.
                isMiui6Later = Integer.parseInt(uiVersion.replaceAll("[vV]", "")) >= 6;
            } catch (Exception e) {
                isMiui6Later = false;
            }
            if (isMiui6Later) {

                Class<? extends Window> clazz = window.getClass();
                try {
                    int darkModeFlag = 0;
                    Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                    Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                    darkModeFlag = field.getInt(layoutParams);
                    // setExtraFlags(value, mask) is looked up on the runtime window class; passing
                    // the flag as both value and mask sets only that bit.
                    Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
                } catch (Exception e) {
                    Log.e("StatusBar", "darkIcon: failed");
                }
            }

        }
        // Runs whether or not a vendor branch matched; OR-ing keeps the decor view's existing
        // visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int ui = window.getDecorView().getSystemUiVisibility();
            ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(ui);
        }
    }

    // 通知栏透明设置
    public static void setTransparentStatusBar(Activity activity) {
        // Lets content draw behind a transparent status bar; unlike setStatusBar, the visibility
        // call replaces the existing flags instead of merging them.
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        activity.getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

//是否是android8
    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Returns true only when the named package is installed and one of its signing certificates
     * has the expected digest; an empty name, an unknown package or no signatures all give false.
     */
    public static boolean isSignatureValid(Context context, String str) {
        PackageInfo packageInfo;
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        try {
            packageInfo = context.getPackageManager().getPackageInfo(str, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        Signature[] signatures = packageInfo.signatures;
        if (signatures != null) {
            for (Signature s : signatures) {
                // equals is case-sensitive, so the digest must come back in exactly the same hex
                // form as this constant.
                if ("18da2bf10352443a00a5e046d9fca6bd".equals(HashUtil.digestHex(s.toByteArray()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decodes a Base64 image as if drawn for 480 dpi and scales it to the screen density; any
     * failure yields null instead of an exception.
     */
    public static BitmapDrawable decodeDrawable(String str, Activity ctx) {
        BitmapDrawable bitmapDrawable = null;
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            byte[] b = Base64.decodeBase64(str);
            byteArrayInputStream = new ByteArrayInputStream(b);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With a 320 dpi screen, a 96-pixel-wide image decodes to 96 × 320 / 480 = 64 pixels
            // wide.
            options.inDensity = 480;
            options.inTargetDensity = ctx.getResources().getDisplayMetrics().densityDpi;
            Bitmap bp = BitmapFactory.decodeStream(byteArrayInputStream, null, options);
            bitmapDrawable = new BitmapDrawable(ctx.getResources(), bp);
        } catch (Throwable ignore) {
        } finally {
            try {
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
            } catch (Throwable ignore) {
            }
        }
        return bitmapDrawable;
    }

    /**
     * True for primitives (void included), String, Void and the eight primitive wrappers; every
     * other class, arrays included, gives false, and a null argument throws NullPointerException.
     */
    public static boolean isSimpleType(Class<?> clazz) {
        if (clazz.isPrimitive()) {
            return true;
        }
        if (clazz.equals(String.class)) {
            return true;
        }
        if (clazz.equals(Integer.class)) {
            return true;
        }
        if (clazz.equals(Long.class)) {
            return true;
        }
        if (clazz.equals(Double.class)) {
            return true;
        }
        if (clazz.equals(Float.class)) {
            return true;
        }
        if (clazz.equals(Boolean.class)) {
            return true;
        }

        if (clazz.equals(Short.class)) {
            return true;
        }

        if (clazz.equals(Character.class)) {
            return true;
        }

        if (clazz.equals(Byte.class)) {
            return true;
        }

        if (clazz.equals(Void.class)) {
            return true;
        }
        return false;
    }

    /**
     * Triple-DES in CBC mode with PKCS5 padding, keyed by the string's bytes in the platform
     * charset; a key length DESede rejects, a bad IV or any other failure returns null instead of
     * throwing.
     */
    public static byte[] encrypt3DES(String key, String iv, byte[] in) {
        byte[] result = null;
        try {
            SecretKey key2 = new SecretKeySpec(key.getBytes(), "DESede");
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            // DESede in CBC needs an 8-byte IV, so a derived IV of any other length makes init
            // throw and the method return null.
            IvParameterSpec ivspec = new IvParameterSpec(ActionGuard.deriveIv(cipher, iv));
            cipher.init(Cipher.ENCRYPT_MODE,
                    key2, ivspec);
            result = cipher.doFinal(in);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Reverses encrypt3DES given the same key and IV strings; a wrong key or damaged input usually
     * fails the padding check and returns null.
     */
    public static byte[] decrypt3DES(String key, String iv, byte[] in) {
        byte[] result = null;
        try {
            SecretKey key2 = new SecretKeySpec(key.getBytes(), "DESede");
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            IvParameterSpec ivspec = new IvParameterSpec(ActionGuard.deriveIv(cipher, iv));
            cipher.init(Cipher.DECRYPT_MODE,
                    key2, ivspec);
            result = cipher.doFinal(in);
        } catch (Exception ignored) {
        }
        return result;
    }



    /**
     * Loads the persisted map; a missing or empty setting, or any parse error, gives a new
     * StatRecord(2) instead of null, so callers can use records at once.
     */
    public static synchronized StatRecord getStatRecord(Context ctx) {
        try {
            String content = StorageSpaceUtil.getSettingValue(ctx, "alipay_cashier_statistic_record");
            if (TextUtils.isEmpty(content)) {
                return new StatRecord(2);
            }
            return new StatRecord(content);
        } catch (Throwable e) {
            AppHelper.logThrowable(e);
            return new StatRecord(2);
        }
    }

    /**
     * Stores value under key; a null context or an empty value does nothing.
     */
    public static synchronized void appendRecord(Context ctx, String value, String key) {
        AppHelper.logPair("RecordPref", "stat append " + key + " , " + value);
        if (ctx == null) {
            return;
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }

        if (TextUtils.isEmpty(key)) {
            // A random key turns each keyless call into a new entry, even when the value repeats.
            key = UUID.randomUUID().toString();
        }

        StatRecord curR = getStatRecord(ctx);
        // Once more than 20 entries exist, all are dropped before the new one goes in: at 21
        // entries, the next append leaves just that one.
        if (curR.records.size() > 20) {
            curR.records.clear();
        }
        curR.records.put(key, value);

        saveRecord(ctx, curR);
    }



    /**
     * Creates the fingerprint client only once; the first call also builds the shared DataReporter
     * from this context and log, and later calls ignore both arguments. A null context returns
     * null even when an instance already exists.
     */
    public static synchronized DeviceFingerprintClient getInstance(Context ctx, String log) {
        if (ctx == null) {
            return null;
        }
        if (DeviceFingerprintClient.instance == null) {

            DataReporter serviceHolder;
            // A separate lock on DataReporter.class guards its instance field, so an existing
            // reporter is reused instead of being replaced.
            synchronized (DataReporter.class) {
                if (DataReporter.instance == null) {
                    DataReporter.instance = new DataReporter(ctx, log);
                }
                serviceHolder = DataReporter.instance;
            }
            DeviceFingerprintClient.dataReporter = serviceHolder;
            DeviceFingerprintClient.instance = new DeviceFingerprintClient();
        }
        return DeviceFingerprintClient.instance;
    }

    /**
     * Deletes every entry whose value equals the given one and writes the map back; a null
     * context, an empty value or an empty stored map skip the write.
     */
    public static synchronized void removeRecordsByValue(Context ctx, String value) {
        AppHelper.logPair("RecordPref", "stat remove " + value);
        if (ctx == null) {
            return;
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }

        StatRecord curR = getStatRecord(ctx);
        if (curR.records.isEmpty()) {
            return;
        }

        try {
            // Keys are gathered first and removed afterwards, because removing entries while
            // iterating a standard map's entry set throws ConcurrentModificationException.
            List<String> keySet = new ArrayList<String>();
            for (Map.Entry<String, String> entry : curR.records.entrySet()) {
                if (value.equals(entry.getValue())) {
                    keySet.add(entry.getKey());
                }
            }

            for (String k2 : keySet) {
                curR.records.remove(k2);
            }

            saveRecord(ctx, curR);

            keySet.size();
        } catch (Throwable e) {
            AppHelper.logThrowable(e);
            curR.records.size();
            // On any failure the stored records are overwritten with a new StatRecord(2), the same
            // value used when nothing is stored, which discards them.
            saveRecord(ctx, new StatRecord(2));
        }
    }

    /**
     * Writes under the same setting key that getStatRecord reads; errors are only logged.
     */
    public static synchronized void saveRecord(Context ctx, StatRecord curR) {
        try {
            String content = curR.serialize();
            StorageSpaceUtil.saveSetting(ctx, "alipay_cashier_statistic_record", content);
        } catch (Throwable e) {
            AppHelper.logThrowable(e);
        }
    }

}
