/*
 * Static helpers that store and read encrypted strings in the "vkeyid_settings" shared
 * preferences, read a UTF-8 text file into one string, format result strings, fit a bitmap to an
 * ImageView, and report free bytes on the app's external "Caches" directory. getSettingValue and
 * saveSetting both lock on this class and both use PositionClickListener with the key from
 * getKey(), so a value written by one is decrypted by the other. getCancelledResult formats its
 * text through buildResultString.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.StatFs;
import android.widget.ImageView;

import com.alipay.sdk.app.ResultStatus;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import app.audio.StringUtils2;
import app.pay.packet.PositionClickListener;
import app.settings.AppEnvironment;
import app.settings.AppHelper;

public abstract class StorageSpaceUtil {

    public static String value;

    public static boolean flag;

    /**
     * Builds a 24-character string from the application's package name, right-padded with zeros
     * and cut to 24. For example, a 10-character name gives those 10 characters followed by 14
     * zeros, and a longer name is truncated.
     */
    public static String getPackageKey() {
        String packageName;
        try {
            packageName = MPREpubReader.getInstance().getApplicationContext().getPackageName();
        } catch (Throwable e) {
            AppHelper.logThrowable(e);
            // If the name can't be read, the error is logged and the padding alone fills the
            // result.
            packageName = "";
        }
        // The zero padding alone is longer than 24 characters, so substring cannot run past the
        // end even for an empty name.
        return (packageName + "0000000000000000000000000000").substring(0, 24);
    }

    /**
     * Labels each part and wraps it in braces, with semicolons between parts and none at the end;
     * status 1, memo "ok" and result "r" give resultStatus={1};memo={ok};result={r}.
     */
    public static String buildResultString(int status, String memo, String result) {
        StringBuilder sb = new StringBuilder();
        sb.append("resultStatus={").append(status).append("};");
        sb.append("memo={").append(memo).append("};");
        sb.append("result={").append(result).append("}");
        return sb.toString();
    }

    /**
     * Returns the decrypted value stored under key. It returns null when context is null, key is
     * empty, nothing is stored, or reading or decrypting throws.
     */
    public static String getSettingValue(Context context, String key) {
        synchronized (StorageSpaceUtil.class) {
            if (context != null && !StringUtils2.isEmpty("vkeyid_settings") && !StringUtils2.isEmpty(key)) {
                try {
                    // Mode 0 is Context.MODE_PRIVATE; a missing key reads as "", which the next
                    // check turns into null.
                    String string = context.getSharedPreferences("vkeyid_settings", 0).getString(key, "");
                    if (StringUtils2.isEmpty(string)) {
                        return null;
                    }
                    // Decryption only matches what saveSetting wrote while getKey() returns the
                    // same key for both.
                    return PositionClickListener.decrypt(PositionClickListener.getKey(), string);
                } catch (Throwable e) {
                }
            }
            return null;
        }
    }

    /**
     * Returns null if the file does not exist; otherwise it joins all lines with the line breaks
     * dropped, so a file holding "a", newline, "b" gives "ab".
     */
    public static String readFileText(String dir, String filename) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        try {
            File file2 = new File(dir, filename);
            if (!file2.exists()) {
                return null;
            }
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file2), "UTF-8"));
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            try {
                br.close();
            } catch (Throwable th) {
            }
        } catch (IOException e) {
            // An IOException while reading is swallowed here, and the method returns whatever text
            // was read before it.
            if (br != null) {
                try {
                    br.close();
                } catch (Throwable e3) {
                }
            }
        } catch (Throwable th2) {
            if (br != null) {
                try {
                    br.close();
                } catch (Throwable th3) {
                }
            }
            // Any other throwable closes the reader first and then propagates to the caller.
            throw th2;
        }
        return sb.toString();
    }

    /**
     * Encrypts value and merges it under key into "vkeyid_settings" through
     * AppHelper.saveStringMap. Nothing is written when context is null or key is empty, and
     * failures are swallowed, so callers cannot tell whether the write happened.
     */
    public static void saveSetting(Context context, String key, String value) {
        synchronized (StorageSpaceUtil.class) {
            if (!StringUtils2.isEmpty("vkeyid_settings") && !StringUtils2.isEmpty(key) && context != null) {
                try {
                    // The parameter value shadows the static field of the same name; only the
                    // local parameter is reassigned here.
                    value = PositionClickListener.encrypt(PositionClickListener.getKey(), value);
                    HashMap<String, String> map = new HashMap<>();
                    map.put(key, value);
                    AppHelper.saveStringMap(context, "vkeyid_settings", map);
                } catch (Throwable th) {
                }
            }
        }
    }

    /**
     * Looks up the CANCELED state by its own status code and formats its status and memo with an
     * empty result, giving result={} at the end.
     */
    public static String getCancelledResult() {
        ResultStatus callback = ResultStatus.getResultState(ResultStatus.CANCELED.getStatus());
        return buildResultString(callback.getStatus(), callback.getMemo(), "");
    }

    /**
     * Returns a bitmap exactly the view's size by cropping the centre, scaling up first when a
     * side is too small; if anything throws, it returns null. It reads the view's current size, so
     * before layout the size is 0, createBitmap throws, and the result is null.
     */
    public static Bitmap fitBitmap(ImageView mImageView, Bitmap bitmap) {
        int viewWidth = mImageView.getWidth();
        int viewHeight = mImageView.getHeight();
        Bitmap newbit = null;
        try {
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();
            if (bmpWidth >= viewWidth && bmpHeight >= viewHeight) {//位图缩进对齐
                // Both sides are large enough, so it crops the centred area; a 400×300 bitmap into
                // a 200×100 view is cropped from (100,100).
                newbit = Bitmap.createBitmap(bitmap, (bmpWidth - viewWidth) / 2, (bmpHeight - viewHeight) / 2, viewWidth, viewHeight);
            } else if (bmpWidth >= viewWidth && bmpHeight < viewHeight) {
                // Only the height is short, so it scales to the view height keeping the aspect
                // ratio, then crops the width from the centre; 300×50 into 200×100 scales by 2.0
                // to 600×100 and crops from x=200.
                int cutHeight = viewHeight; //剪裁高度
                double scaleH = (double) cutHeight * 1.0d / (double) bmpHeight;//高度的缩放比例
                int newWidth = (int) ((double) bmpWidth * scaleH);
                Bitmap newbitH = Bitmap.createScaledBitmap(bitmap, newWidth, cutHeight, false);
                int width = (newbitH.getWidth() - viewWidth) / 2;
                int height = (newbitH.getHeight() - viewHeight) / 2;
                newbit = Bitmap.createBitmap(newbitH, width, height, viewWidth, cutHeight);
            } else if (bmpWidth < viewWidth && bmpHeight >= viewHeight) {
                // Only the width is short, which mirrors the case above: it scales to the view
                // width, then crops the height from the centre.
                int cutWidth = viewWidth; //剪裁宽度
                double scaleW = (double) cutWidth * 1.0d / (double) bmpWidth;//宽度缩放比例
                int newHeight = (int) ((double) bmpHeight * scaleW);
                Bitmap newbitW = Bitmap.createScaledBitmap(bitmap, cutWidth, newHeight, false);
                int width = (newbitW.getWidth() - viewWidth) / 2;
                int height = (newbitW.getHeight() - viewHeight) / 2;
                newbit = Bitmap.createBitmap(newbitW, width, height, cutWidth, viewHeight);
            } else {
                // Both sides are short, so it scales by the smaller ratio so that one side
                // matches, then sends the result back through fitBitmap. For 50×40 into 200×100,
                // the ratios are 4.0 and 2.5, scaling by 2.5 gives 125×100, and the recursive call
                // handles it as the too-narrow case.
                double scaleW = (double) viewWidth * 1.0d / (double) bmpWidth;
                double scaleH = (double) viewHeight * 1.0d / (double) bmpHeight;
                double scale = Math.min(scaleW, scaleH);
                newbit = fitBitmap(mImageView, Bitmap.createScaledBitmap(bitmap, (int) (((double) bmpWidth) * scale), (int) (((double) bmpHeight) * scale), false));
            }
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
        return newbit;
    }

    /**
     * 获取可用存储的值
     */
    public static long getAvailableSpace() {
        // 文件缓存路径
        String cacheDirectory = AppEnvironment.epubDir;
        // 创建路径
        File cacheFile = MPREpubReader.getInstance().getBaseContext().getExternalFilesDir("Caches");
        // 获取路径可用空间
        StatFs statFs;
        long blocks = 0;
        long blockSize = 0;
        try {
            // getExternalFilesDir can return null when external storage is unavailable; the
            // resulting exception makes the method report Long.MAX_VALUE, which reads as unlimited
            // space.
            statFs = new StatFs(cacheFile.getPath());
            blockSize = statFs.getBlockSize();
            blocks = statFs.getAvailableBlocks();
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
        // Free bytes are available blocks times block size, so 1000 blocks of 4096 bytes gives
        // 4,096,000.
        long canUseSpace = blocks * blockSize;
        return canUseSpace;
    }
}
