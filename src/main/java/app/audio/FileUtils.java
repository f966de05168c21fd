/*
 * Static helpers for an Android app, held in an abstract class with no fields: device identity,
 * network checks, receiver registration, file and directory handling, zip extraction, bitmap
 * transforms and saving, and DESede and AES encryption. Most methods stand alone. Where they
 * connect, unzipFile names each output file through makeFileWithDirs, and reencryptFile parks a
 * file under a temporary name and streams it back through encryptStreamAes. The four string-keyed
 * AES helpers derive their key through toAesKey, and getDeviceSerial falls back to
 * readWlanMacAddress. The only state kept across calls is the device UUID that getDeviceSerial
 * stores in shared preferences. isNetworkConnected and getDeviceSerial take their Context from the
 * application singleton, so it must exist before they run.
 */
package app.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import android.support.mdroid.cache.CacheDirectoryUtils;
import app.audio.StringUtils2;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class FileUtils {
    /**
     * Looks the Wi-Fi service up by its string name and reads the MAC from the current connection
     * info in one chain; nothing in between is checked, so a null service throws
     * NullPointerException instead of returning null.
     */
    public static String getWifiMacAddress(Context context) {
        return ((WifiManager) context.getSystemService("wifi")).getConnectionInfo().getMacAddress();
    }

    /**
     * Runs a shell command that prints the wlan0 address file and returns the first line of its
     * output, trimmed. The result is null when the command prints nothing, or when starting the
     * process or reading from it throws IOException; getDeviceSerial uses that null to pick a
     * time-based seed.
     */
    public static String readWlanMacAddress() {
        String macAddress = null;
        try {
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            try {
                String line = "";
                while (true) {
                    // line starts as an empty string only so the first pass gets past this test.
                    // Exactly one readLine then runs: a line is stored and breaks out below, while
                    // null ends the loop here on the next pass.
                    if (line == null) {
                        break;
                    }
                    line = input.readLine();
                    if (line != null) {
                        macAddress = line.trim();
                        break;
                    }
                }
            } finally {
                // Runs even when readLine throws, so the reader is closed and the child process
                // destroyed before the exception reaches the catch below.
                input.close();
                process.destroy();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * Shared by the four AES helpers that take a String key, whose bytes come from getBytes in the
     * default charset. A 5-byte key gains eleven zero bytes and a 20-byte key loses its last four;
     * the SecretKeySpec round trip hands back those same 16 bytes.
     */
    private static byte[] toAesKey(byte[] bKeySrc) {
        // AES-128 takes 16 key bytes: the key text is cut or padded with zeros to that length
        return new SecretKeySpec(Arrays.copyOf(bKeySrc, 16), "AES").getEncoded();
    }

    /**
     * Splits relativePath on "/", makes every folder but the last segment under parentPath, and
     * returns a File for the last segment without creating it. For example (root, "a/b/c.html")
     * ensures root/a and root/a/b exist and returns root/a/b/c.html. A name with no slash skips
     * all directory work.
     */
    public static File makeFileWithDirs(String parentPath, String relativePath) {
        String[] paths = relativePath.split("/");
        if (paths.length <= 1) {
            return new File(parentPath, relativePath);
        }
        // Each pass replaces parentPath with the path CacheDirectoryUtils joins from it and the
        // current segment, so each segment nests inside the one before; mkdirs also creates
        // missing ancestors, and its result is not checked.
        for (int i = 0; i < paths.length - 1; i++) {
            parentPath = CacheDirectoryUtils.appendAndBuild(CacheDirectoryUtils.newBuilderWith(parentPath), paths[i], "/");
            File temp = new File(parentPath);
            if (!temp.exists()) {
                temp.mkdirs();
                Log.d("getRealFileName", "create dir = " + parentPath + "/" + paths[i]);
            }
        }
        // Only named here; unzipFile creates the file when it opens it for writing.
        File ret = new File(parentPath, paths[paths.length - 1]);
        Log.d("upZipFile", "2ret = " + ret);
        return ret;
    }

    /**
     * Joins brand, device and SDK level with dashes after an "Android:" prefix, e.g.
     * "Android:brand-device-33".
     */
    public static String getTerminalType() {
        return "Android:" + Build.BRAND + "-" + Build.DEVICE + "-" + Build.VERSION.SDK_INT;
    }

    /**
     * Uses the application context from the app singleton, not a caller's Context. A null active
     * network, or one not yet connected, gives false; the network type is not considered.
     */
    public static boolean isNetworkConnected() {
        NetworkInfo activeNetInfo = ((ConnectivityManager) MPREpubReader.getInstance().getApplicationContext().getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * A path StringUtils2 reports as empty gives false before the file system is touched. Both
     * exists and isFile must hold, so a directory at this path also gives false.
     */
    public static boolean isFile(String path) {
        if (StringUtils2.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            return true;
        }
        return false;
    }

    /**
     * Mirror of isFile: an empty path or a regular file at this path gives false.
     */
    public static boolean isDirectory(String path) {
        if (StringUtils2.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            return true;
        }
        return false;
    }

    /**
     * Type 0 is ConnectivityManager.TYPE_MOBILE. Only the active network is examined, so while
     * Wi-Fi is active this returns false even if mobile data is also up.
     */
    public static boolean isMobileConnected(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (network == null || network.getType() != 0 || !network.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Type 1 is ConnectivityManager.TYPE_WIFI; the same active-network-only rule as
     * isMobileConnected applies.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo activeNetInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetInfo == null || activeNetInfo.getType() != 1 || !activeNetInfo.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Cuts path at its last separator and creates that parent folder if it is absent. "/a/b/c.txt"
     * makes "/a/b", a trailing separator in "/a/b/" makes "/a/b" itself, and a bare "c.txt"
     * becomes an empty path, so nothing is created.
     */
    public static void ensureParentDir(String path) {
        if (!StringUtils2.isEmpty(path)) {
            int pos = path.lastIndexOf(File.separator);
            if (pos == -1) {
                path = "";
            } else {
                path = path.substring(0, pos);
            }
        }
        if (!StringUtils2.isEmpty(path)) {
            File dir = new File(path);
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
        }
    }

    public static void registerExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The three-argument call with RECEIVER_EXPORTED is used only from API 33; older releases
        // take the flagless two-argument form, the same call registerReceiver below makes there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * From API 33 this passes RECEIVER_NOT_EXPORTED, so broadcasts from other apps are not
     * delivered to the receiver; below 33 it behaves exactly like registerExportedReceiver.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Returns the bitmap redrawn for an EXIF orientation code, or the same instance when the code
     * needs no change. The matrix is built first. The source bounds are then mapped through it to
     * size the output, and only after that is the matrix shifted so the image lands at the origin.
     */
    public static Bitmap applyExifOrientation(Bitmap toTransform, BitmapPool pool, int orientation) {
        Matrix matrix = new Matrix();
        // NORMAL, UNDEFINED and any unlisted value leave the matrix as identity.
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1.0f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180.0f);
                break;
            // Rotating 180 degrees and then mirroring horizontally maps (x, y) to (x, -y), a
            // vertical flip; TRANSPOSE and TRANSVERSE build their diagonal mirrors the same way
            // from a 90 or -90 degree turn.
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90.0f);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90.0f);
                break;
        }
        // The input itself comes back here, with no pool bitmap taken, so callers must not treat
        // the result as a separate copy.
        if (matrix.isIdentity()) {
            return toTransform;
        }
        // For 400x300 with ROTATE_90, the corners map to a rect from (-300, 0) to (0, 400), giving
        // a 300x400 output; the negative left edge is why the translate below is needed.
        RectF newRect = new RectF(0.0f, 0.0f, (float) toTransform.getWidth(), (float) toTransform.getHeight());
        matrix.mapRect(newRect);
        int outWidth = Math.round(newRect.width());
        int outHeight = Math.round(newRect.height());
        // getConfig can return null, and ARGB_8888 is used for the output then.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        // A pooled bitmap of exactly this size and config is reused; a null from the pool falls
        // back to createBitmap.
        Bitmap result = pool.get(outWidth, outHeight, config);
        if (result == null) {
            result = Bitmap.createBitmap(outWidth, outHeight, config);
        }
        // Added after mapRect so the measured bounds are those of the untranslated transform; in
        // the example above this shifts by (300, 0), and the rotated image fills the output from
        // its top-left corner.
        matrix.postTranslate(-newRect.left, -newRect.top);
        new Canvas(result).drawBitmap(toTransform, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        return result;
    }

    /**
     * Writes a JPEG at quality 100 and reports nothing back. A null bitmap or a name StringUtils2
     * treats as empty does nothing. A recycled bitmap leaves the created file empty. If creating
     * or opening the file fails, stream stays null, and the exception from compress lands in the
     * empty catch.
     */
    public static void saveBitmap(Bitmap bitmap, String name) {
        if (bitmap != null && !StringUtils2.isEmpty(name)) {
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            FileOutputStream stream = null;
            try {
                // Parent folders and an empty file are made only when name is not already a
                // regular file; an existing file is truncated when the stream opens.
                if (!isFile(name)) {
                    File dir = new File(name);
                    File p = dir.getParentFile();
                    if (p != null && !p.exists()) {
                        p.mkdirs();
                    }
                    if (!dir.exists()) {
                        dir.createNewFile();
                    }
                }
                stream = new FileOutputStream(name);
            } catch (IOException e) {
            }
            try {
                if (!bitmap.isRecycled()) {
                    bitmap.compress(format, 100, stream);
                }
            } catch (Exception e) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Like saveBitmap, but at quality 90, and it returns compress's result, or false when the file
     * cannot be created or opened. bitmap is not screened, so a null one throws out of compress
     * while the finally block still closes the stream.
     */
    public static boolean saveBitmapCompressed(Bitmap bitmap, String name) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        FileOutputStream stream = null;
        try {
            if (!isFile(name)) {
                File file = new File(name);
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
            }
            stream = new FileOutputStream(name);
        } catch (IOException e) {
            return false;
        }
        try {
            return bitmap.compress(format, 90, stream);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Extracts every entry of zip below targetDir, creating folders as needed and copying file
     * data through a 1024-byte buffer. It returns the File of the last entry whose name contains
     * "EBook-1.html", or null when none matches. IOExceptions from opening or copying propagate
     * and leave whatever was already written; the zip file is closed on every path.
     */
    public static File unzipFile(String targetDir, File zip) throws IOException {
        File bookFile = null;
        ZipFile zipFile = new ZipFile(zip);
        try {
            String rootPath = new File(targetDir).getCanonicalPath();
            Enumeration<?> entries = zipFile.entries();
            byte[] buffer = new byte[1024];

            while(entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry)entries.nextElement();
                // getCanonicalPath resolves ".." segments, so an entry "../x" under "/data/t"
                // becomes "/data/x" and fails both tests. Appending the separator keeps a sibling
                // such as "/data/t2/y" from passing the prefix test against "/data/t".
                String entryPath = new File(targetDir, entry.getName()).getCanonicalPath();
                // An entry that would land outside the target directory is skipped.
                if (!entryPath.equals(rootPath) && !entryPath.startsWith(rootPath + File.separator)) {
                    continue;
                }
                // mkdir makes a single level and its result is ignored; file entries do not depend
                // on it, since makeFileWithDirs creates their parent folders itself.
                if (entry.isDirectory()) {
                    String dirPath = entry.getName();
                    dirPath = CacheDirectoryUtils.appendAndBuild(CacheDirectoryUtils.newBuilderWith(targetDir), File.separator, dirPath);
                    File dir = new File(dirPath);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                } else {
                    int read = 0;
                    InputStream in = new BufferedInputStream(zipFile.getInputStream(entry));
                    try {
                        // Matched by substring, so the marker may sit in any folder; each match
                        // overwrites bookFile, and the second makeFileWithDirs call on the next
                        // line finds its folders already made.
                        if (entry.getName().contains("EBook-1.html")) {
                            bookFile = makeFileWithDirs(targetDir, entry.getName());
                        }

                        // FileOutputStream truncates, so an entry whose path repeats an earlier
                        // one replaces that file's contents.
                        OutputStream out = new BufferedOutputStream(new FileOutputStream(makeFileWithDirs(targetDir, entry.getName())));
                        try {
                            while((read = in.read(buffer, 0, 1024)) != -1) {
                                out.write(buffer, 0, read);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                }
            }
        } finally {
            zipFile.close();
        }
        return bookFile;
    }

    /**
     * Uses 1024-based steps and the "#.00" pattern in the default locale: 5 gives "5.00B", 1536
     * gives "1.50K", 1073741824 gives "1.00G", and anything larger stays in G. Zero is handled
     * first because "#.00" would print it as ".00"; negative sizes fall into the B branch.
     */
    public static String formatSize(long size) {
        if (size == 0L) {
            return "0.0B";
        } else {
            DecimalFormat format = new DecimalFormat("#.00");
            return size < 1024L ? format.format((double)size) + "B" : (size < 1048576L ? format.format((double)size / 1024.0D) + "K" : (size < 1073741824L ? format.format((double)size / 1048576.0D) + "M" : format.format((double)size / 1.073741824E9D) + "G"));
        }
    }

    /**
     * Turns a hex string into bytes, two characters per byte with the high nibble first: "1F"
     * gives 31, and "a0" gives the byte -96. The output length is length / 2, so an odd trailing
     * character is ignored; i walks the output, and d moves two characters per byte.
     */
    public static byte[] decodeKey(String hexStr) {
        byte[] res = new byte[hexStr.length() / 2];
        int i = 0;
        int d = 0;
        while (true) {
            int byteIndex = i;
            if (byteIndex >= res.length) {
                return res;
            }
            int lowIndex = d + 1;
            // Characters below 'A' count as digits, those from 'A' up to below 'a' as uppercase
            // letters, and the rest as lowercase; & 15 keeps the result to four bits, so 'G'
            // yields 0 instead of an error.
            byte b1 = (byte) (((hexStr.charAt(d) < 'a' ? hexStr.charAt(d) < 'A' ? hexStr.charAt(d) - '0' : (hexStr.charAt(d) - 'A') + 10 : (hexStr.charAt(d) - 'a') + 10) & 15) << 4);
            int nextIndex = lowIndex + 1;
            // The low nibble is decoded the same way and ORed into the shifted high nibble.
            byte b2 = (byte) (b1 | ((hexStr.charAt(lowIndex) < 'a' ? hexStr.charAt(lowIndex) < 'A' ? hexStr.charAt(lowIndex) - '0' : (hexStr.charAt(lowIndex) - 'A') + 10 : (hexStr.charAt(lowIndex) - 'a') + 10) & 15));
            res[byteIndex] = b2;
            i = byteIndex + 1;
            d = nextIndex;
        }
    }

    /**
     * Scales toCrop to cover width x height with its aspect ratio kept and centres it, so the
     * excess is cut equally from both ends of one axis; a bitmap already at the target size is
     * returned as is.
     */
    public static Bitmap centerCropBitmap(Bitmap recycled, Bitmap toCrop, int width, int height) {
        float scale;
        float dy;
        float dx;
        if (toCrop.getWidth() == width && toCrop.getHeight() == height) {
            return toCrop;
        }
        Matrix m = new Matrix();
        // Cross-multiplying compares the aspect ratios without division. For 400x200 into 100x100,
        // 40000 > 20000, so the scale comes from the height (0.5); the scaled width is 200, and dx
        // is (100 - 200) * 0.5 = -50, which brings the middle 100 columns into view.
        if (toCrop.getWidth() * height > width * toCrop.getHeight()) {
            scale = ((float) height) / ((float) toCrop.getHeight());
            dx = (width - ((float) toCrop.getWidth()) * scale) * 0.5f;
            dy = 0.0f;
        } else {
            scale = ((float) width) / ((float) toCrop.getWidth());
            dx = 0.0f;
            dy = (height - ((float) toCrop.getHeight()) * scale) * 0.5f;
        }
        m.setScale(scale, scale);
        // Offsets are rounded to whole pixels and applied after the scale.
        m.postTranslate((float) ((int) (dx + 0.5f)), (float) ((int) (dy + 0.5f)));
        // A non-null recycled bitmap is drawn on as given, with no size check, so the caller must
        // supply one of exactly width x height.
        Bitmap result = recycled;
        if (result == null) {
            result = Bitmap.createBitmap(width, height, toCrop.getConfig() != null ? toCrop.getConfig() : Bitmap.Config.ARGB_8888);
        }
        if (result != null) {
            result.setHasAlpha(toCrop.hasAlpha());
        }
        new Canvas(result).drawBitmap(toCrop, m, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        return result;
    }

    /**
     * Reverses encode: Base64 text through Base642, then DESede/CBC/PKCS5Padding with fixed key
     * and IV literals, and finally the bytes read as UTF-8. Mode 2 is Cipher.DECRYPT_MODE. Any
     * failure, such as malformed input or bad padding, returns "", so an empty plaintext and a
     * failure look the same.
     */
    public static String decode(String encrypted) {
        try {
            DESedeKeySpec keySpec = new DESedeKeySpec("DESEDE_KEY_PLACEHOLDER_0000".getBytes());
            SecretKey secretKey = SecretKeyFactory.getInstance("DESede").generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec("init Vec".getBytes());
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(2, secretKey, iv);
            byte[] decrypted = cipher.doFinal(Base642.decode(encrypted));
            String result = new String(decrypted, "UTF-8");
            return result;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Parses passWord as hex, two characters per byte, through Integer.valueOf with radix 16, so
     * "FF" gives 255 and then the byte -1. An odd trailing character is dropped, and a non-hex
     * pair throws the unchecked NumberFormatException. Bare "AES" leaves mode and padding to
     * provider defaults, matching encryptAesHex, and the plaintext becomes a String in the default
     * charset.
     */
    public static String decryptAesHex(String key, String passWord) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String result = "";
        byte[] keyBytes = toAesKey(key.getBytes());
        int length = passWord.length() / 2;
        byte[] encrypted = new byte[length];

        for(int i = 0; i < length; ++i) {
            encrypted[i] = Integer.valueOf(passWord.substring(i * 2, i * 2 + 2), 16).byteValue();
        }

        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(2, keySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        result = new String(decrypted);
        return result;
    }

    /**
     * static synchronized locks FileUtils.class, so this and encryptAesEcb never run at once.
     * Padding is stripped, so the 32 bytes produced from a 16-byte plaintext come back as 16.
     */
    public static synchronized byte[] decryptAesEcb(String key, byte[] decryptSrc) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        int srcLength = decryptSrc.length;
        byte[] source = decryptSrc;
        byte[] keyBytes = toAesKey(key.getBytes());
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(2, keySpec);
        byte[] result = cipher.doFinal(source);
        int resultLength = result.length;
        return result;
    }

    /**
     * Reads the file at path, decrypts it with AES/CFB without padding using key material from
     * savePath, and decodes the text in the charset StringUtils2 detects. Any failure gives null.
     * A savePath under 16 UTF-8 bytes makes arraycopy throw, and an empty file returns -1 from the
     * first read, which doFinal rejects.
     */
    public static String decryptFileToString(String path, String savePath) {
        String decryptResult = null;
        ByteArrayOutputStream BAOS = null;
        byte[] buffer1 = new byte[1048576];
        BufferedOutputStream bufOut = null;
        try {
            BAOS = new ByteArrayOutputStream();
            bufOut = new BufferedOutputStream(BAOS);
            // Key and IV are both the first 16 bytes of the given string
            byte[] byteTemp = savePath.getBytes("UTF-8");
            byte[] keyArray = new byte[16];
            System.arraycopy(byteTemp, 0, keyArray, 0, 16);
            InputStream in = new FileInputStream(path);
            try {
                Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
                cipher.init(2, new SecretKeySpec(keyArray, "AES"), new IvParameterSpec(keyArray));
                // Decrypts at most three 1 MB blocks
                int k = 0;
                // Each read goes through its own doFinal, which returns the cipher to its initial
                // IV, so the output is right only when read boundaries fall where
                // encryptStreamAes's did; the 1048576-byte buffer must stay equal in both methods.
                while (true) {
                    if (k >= 3) {
                        break;
                    }
                    int len = in.read(buffer1);
                    bufOut.write(cipher.doFinal(buffer1, 0, len));
                    if (len < 1048576) {
                        break;
                    }
                    k++;
                }
            } finally {
                in.close();
            }
            // Pushes bytes still held in the BufferedOutputStream into BAOS; without it, the tail
            // of the plaintext would be missing from both the charset detection and the string.
            bufOut.flush();
            decryptResult = BAOS.toString(StringUtils2.detectCharset(BAOS));
            try {
                bufOut.close();
                BAOS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                bufOut.close();
                BAOS.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
        } catch (Throwable th) {
            try {
                bufOut.close();
                BAOS.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            throw th;
        }
        return decryptResult;
    }

    /**
     * Deletes a file, or a directory with its whole tree, children first, since File.delete
     * removes only empty directories. delete results are ignored, so whatever fails to go stays
     * without notice, and a null listing makes the final delete of a non-empty directory fail
     * quietly.
     */
    public static void deleteFile(String path) {
        File file;
        if (!StringUtils2.isEmpty(path) && (file = new File(path)) != null && file.exists()) {
            if (file.isFile()) {
                file.delete();
                return;
            }
            if (file.isDirectory()) {
                try {
                    File[] childFolderArray = file.listFiles();
                    if (childFolderArray != null) {
                        File[] children = childFolderArray;
                        int count = children.length;
                        int index = 0;
                        while (index < count) {
                            File child = children[index];
                            if (child.isFile()) {
                                child.delete();
                            } else if (child.isDirectory()) {
                                deleteFile(child.getAbsolutePath());
                            }
                            index++;
                        }
                    }
                } catch (NullPointerException e) {
                }
                file.delete();
            }
        }
    }

    /**
     * Unlike deleteFile, this empties dir but keeps dir itself; each subdirectory is emptied
     * recursively and then deleted. A null, missing or non-directory argument does nothing.
     */
    public static void deleteDir(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            try {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            deleteDir(file.getAbsoluteFile());
                        }
                        file.delete();
                    }
                }
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Forward direction of decode: UTF-8 bytes through DESede/CBC/PKCS5Padding (mode 1 is
     * Cipher.ENCRYPT_MODE), then Base64 via Base642. The key and IV literals must stay identical
     * to decode's for values to round-trip. Failures reach the caller as checked exceptions.
     */
    public static String encode(String plain) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        DESedeKeySpec keySpec = new DESedeKeySpec("DESEDE_KEY_PLACEHOLDER_0000".getBytes());
        SecretKey secretKey = SecretKeyFactory.getInstance("DESede").generateSecret(keySpec);
        IvParameterSpec iv = new IvParameterSpec("init Vec".getBytes());
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(1, secretKey, iv);
        byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
        return Base642.encode(encrypted);
    }

    /**
     * Encrypts sSrc's default-charset bytes and writes them as uppercase hex, two characters per
     * byte, the form decryptAesHex reads back. For the byte -1, the shift sign-extends to -1 and &
     * 0xF keeps 15, giving "FF"; 0x3C gives "3C".
     */
    public static String encryptAesHex(String key, String sSrc) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String result = "";
        byte[] keyBytes = toAesKey(key.getBytes());
        byte[] sSrcBuf = sSrc.getBytes();
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(1, keySpec);
        byte[] encrypted = cipher.doFinal(sSrcBuf);
        if (encrypted == null) {
            result = "";
        } else {
            StringBuffer hex = new StringBuffer(encrypted.length * 2);
            for (int i = 0; i < encrypted.length; ++i) {
                hex.append("0123456789ABCDEF".charAt((encrypted[i] >> 4) & 0xF));
                hex.append("0123456789ABCDEF".charAt(encrypted[i] & 0xF));
            }
            result = hex.toString();
        }
        return result;
    }

    /**
     * Shares the class lock with decryptAesEcb. PKCS5 always pads, so 20 input bytes become 32,
     * and exactly 16 also become 32.
     */
    public static synchronized byte[] encryptAesEcb(String key, byte[] encryptSrc) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyBytes = toAesKey(key.getBytes());
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(1, keySpec);
        return cipher.doFinal(encryptSrc);
    }

    /**
     * Encrypts inputStream into outputStream chunk by chunk, with the key scheme and chunk size
     * decryptFileToString reads with. It closes both streams on every path, so callers must not
     * use them afterwards. CFB without padding keeps the output as long as the input, which
     * reencryptFile relies on. A savePath under 16 UTF-8 bytes throws before anything is written.
     */
    public static void encryptStreamAes(FileOutputStream outputStream, FileInputStream inputStream, String savePath) {
        byte[] buffer = new byte[1048576];
        try {
            // Key and IV are both the first 16 bytes of the given string
            byte[] byteTemp = savePath.getBytes("UTF-8");
            byte[] keyArray = new byte[16];
            System.arraycopy(byteTemp, 0, keyArray, 0, 16);
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(1, new SecretKeySpec(keyArray, "AES"), new IvParameterSpec(keyArray));
            while (true) {
                int len = inputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                // doFinal per chunk resets the cipher to its initial IV, so each 1 MB read is
                // encrypted as if it began the stream.
                outputStream.write(cipher.doFinal(buffer, 0, len));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            try {
                inputStream.close();
                outputStream.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            throw th;
        }
        try {
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypts the file at path in place: it is moved to a temporary name built from the path, a
     * dot and the current time, then encrypted back to path. The key comes from path itself, so
     * decryptFileToString must receive this same path as savePath.
     */
    public static void reencryptFile(String path) {
        String originalPath = path;
        String tempPath = CacheDirectoryUtils.concat(originalPath, ".").append(System.currentTimeMillis()).toString();
        File originalFile = new File(originalPath);
        File tempFile = new File(tempPath);
        originalFile.renameTo(tempFile);
        originalFile.delete();

        try {
            FileOutputStream out = new FileOutputStream(path);
            FileInputStream in = new FileInputStream(tempFile);
            encryptStreamAes(out, in, path);
            // Equal lengths mean every byte was written, since CFB without padding keeps the size.
            // Otherwise the short output is deleted, and the temporary file is renamed back.
            if (new File(path).length() == tempFile.length()) {
                tempFile.delete();
            } else {
                new File(path).delete();
                tempFile.renameTo(originalFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scales toScale down or up to fit inside destWidth x destHeight with its aspect ratio kept,
     * so one side may end up smaller than requested. The input is returned when it already matches
     * the requested or the computed size. Level 2 is Log.VERBOSE.
     */
    public static Bitmap resizeBitmapToFit(int destWidth, int destHeight, Bitmap toScale, BitmapPool bitmapPool) {
        String tag = "TransformationUtils";
        if (toScale.getWidth() == destWidth && toScale.getHeight() == destHeight) {
            Bitmap unchanged = toScale;
            if (Log.isLoggable(tag, 2)) {
                Log.v(tag, "requested target size matches input, returning input");
            }

            return unchanged;
        } else {
            // The smaller ratio decides: 400x200 into 100x100 gives min(0.25, 0.5) = 0.25 and
            // 100x50, while 50x50 into 100x200 gives 2 and 100x100. The int casts truncate
            // fractional pixels.
            float minPercentage = Math.min((float)destWidth / (float)toScale.getWidth(), (float)destHeight / (float)toScale.getHeight());
            int targetWidth = (int)((float)toScale.getWidth() * minPercentage);
            int targetHeight = (int)((float)toScale.getHeight() * minPercentage);
            if (toScale.getWidth() == targetWidth && toScale.getHeight() == targetHeight) {
                Bitmap unchanged = toScale;
                if (Log.isLoggable(tag, 2)) {
                    Log.v(tag, "adjusted target size matches input, returning input");
                }

                return unchanged;
            } else {
                Bitmap.Config config = toScale.getConfig() != null ? toScale.getConfig() : Bitmap.Config.ARGB_8888;
                // A pooled bitmap of the target size and config is drawn on when available,
                // otherwise a new one is created; alpha is copied from the source.
                Bitmap toReuse = bitmapPool.get(targetWidth, targetHeight, config);
                if (toReuse == null) {
                    toReuse = Bitmap.createBitmap(targetWidth, targetHeight, config);
                }

                if (toReuse != null) {
                    toReuse.setHasAlpha(toScale.hasAlpha());
                }

                if (Log.isLoggable(tag, 2)) {
                    Log.v(tag, "request: " + destWidth + "x" + destHeight);
                    Log.v(tag, "toFit:   " + toScale.getWidth() + "x" + toScale.getHeight());
                    Log.v(tag, "toReuse: " + toReuse.getWidth() + "x" + toReuse.getHeight());
                    Log.v(tag, "minPct:   " + minPercentage);
                }

                Canvas canvas = new Canvas(toReuse);
                Matrix matrix = new Matrix();
                matrix.setScale(minPercentage, minPercentage);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
                canvas.drawBitmap(toScale, matrix, paint);
                return toReuse;
            }
        }
    }

    /**
     * Needs at least eight characters and inserts dashes after the fourth and sixth: "12345678"
     * gives "1234-56-78"; a shorter value throws StringIndexOutOfBoundsException.
     */
    public static String formatDate(String value) {
        return value.substring(0, 4) + "-" + value.substring(4, 6) + "-" + value.substring(6, 8);
    }

    /**
     * Needs at least four characters: "0930" gives "09 : 30".
     */
    public static String formatTime(String value) {
        return value.substring(0, 2) + " : " + value.substring(2, 4);
    }

    /**
     * Reads characters 9-10 and 11-12, so value needs at least 13 characters: "12345678X0930"
     * gives "09 : 30".
     */
    public static String formatWeekday(String value) {
        return value.substring(9, 11) + " : " + value.substring(11, 13);
    }

    /**
     * Null when no file exists at path, and also when BitmapFactory cannot decode it.
     */
    public static Bitmap getCoverIcon(String path) {
        if (!new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The first decode reads only the dimensions. inSampleSize is then longer side / width in
     * integer division: 4000x3000 with width 1000 gives 4, which the decoder rounds down to a
     * power of two. Images no larger than width decode at full size, and a width of 0 throws
     * ArithmeticException for any image with a positive side.
     */
    public static Bitmap decodeBitmap(int width, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        if (outWidth >= outHeight && outWidth > width) {
            options.inSampleSize = outWidth / width;
            options.outHeight = outHeight * width / outWidth;
            options.outWidth = width;
        } else if (outHeight > outWidth && outHeight > width) {
            options.inSampleSize = outHeight / width;
            options.outWidth = outWidth * width / outHeight;
            options.outHeight = width;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int bitmapDegree = 0;
        try {
            // EXIF values 3, 6 and 8 are the 180, 90 and 270 degree rotations; a missing tag reads
            // as 1, and an unreadable file leaves the degree at 0.
            switch (new ExifInterface(path).getAttributeInt("Orientation", 1)) {
                case 3:
                    bitmapDegree = 180;
                    break;
                case 6:
                    bitmapDegree = 90;
                    break;
                case 8:
                    bitmapDegree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only a 90 degree orientation is corrected
        if (bitmapDegree == 90) {
            Matrix m = new Matrix();
            m.postRotate(90);
            // filter true smooths the rotated copy, which the caller receives in place of the
            // decoded bitmap.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }


    /**
     * Returns the _data value of the first row, or null when the query gives no cursor or no rows.
     * The cursor is closed on every path, including when getColumnIndexOrThrow throws for an
     * absent column, and that exception still reaches the caller.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = {"_data"};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
            String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            if (cursor != null) {
                cursor.close();
            }
            return path;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Returns a device ID kept in shared preferences, creating it on first use as a name-based
     * UUID of ANDROID_ID, read via Settings.System. When that is empty or equals the one excluded
     * value, the seed is brand, device and SDK level plus the wlan0 MAC, or the current time if no
     * MAC is readable.
     */
    public static String getDeviceSerial() {
        Context context = MPREpubReader.getInstance().getBaseContext();
        SharedPreferences preferences = context.getSharedPreferences("fanmei_device_uuid", 0);
        String uuid = preferences.getString("fanmei_device_uuid", (String)null);
        if (TextUtils.isEmpty(uuid)) {
            String androidId = Settings.System.getString(context.getContentResolver(), "android_id");
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
                builder.append(UUID.nameUUIDFromBytes(androidId.getBytes()).toString());
            } else {
                String seed;
                // readWlanMacAddress runs a fresh shell command on each call, so the value tested
                // here and the one appended are read separately.
                if (readWlanMacAddress() != null) {
                    seed = Build.BRAND + Build.DEVICE + Build.VERSION.SDK_INT + readWlanMacAddress();
                } else {
                    // This seed differs on every run, so the ID stays stable only through the
                    // stored copy.
                    seed = Build.BRAND + Build.DEVICE + Build.VERSION.SDK_INT + System.currentTimeMillis();
                }

                builder.append(UUID.nameUUIDFromBytes(seed.getBytes()).toString());
            }

            uuid = builder.toString();
            // apply saves asynchronously; the local uuid is returned at once either way.
            context.getSharedPreferences("fanmei_device_uuid", 0).edit().putString("fanmei_device_uuid", uuid).apply();
        }

        return uuid;
    }

    /**
     * Expects "document" as the first path segment and returns the second, so a path of
     * /document/42 gives "42"; fewer than two segments or another first segment throws
     * IllegalArgumentException.
     */
    public static String getDocumentId(Uri documentUri) {
        List paths = documentUri.getPathSegments();
        if (paths.size() < 2) {
            throw new IllegalArgumentException("Not a document: " + documentUri);
        } else if (!"document".equals(paths.get(0))) {
            throw new IllegalArgumentException("Not a document: " + documentUri);
        } else {
            return (String)paths.get(1);
        }
    }

    /**
     * Returns the text after the last dot only when that dot comes after the last separator:
     * "a/b.tar.gz" gives "gz", "a/b." gives "", and "dir.v2/file" gives "". A path StringUtils2
     * reports as empty is returned as it was.
     */
    public static String getExtension(String filePath) {
        if (StringUtils2.isEmpty(filePath)) {
            return filePath;
        } else {
            int extPosi = filePath.lastIndexOf(".");
            int filePosi = filePath.lastIndexOf(File.separator);
            if (extPosi == -1) {
                return "";
            } else {
                return filePosi >= extPosi ? "" : filePath.substring(extPosi + 1);
            }
        }
    }

    /**
     * Uses available() on a freshly opened stream as the size; a missing or unreadable file prints
     * the trace and returns 0.
     */
    public static int getFileSize(File input) {
        int available = 0;
        try {
            FileInputStream stream = new FileInputStream(input);
            available = stream.available();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return available;
    }

    /**
     * Sums file lengths below input, recursing into subfolders; a regular file or a missing path
     * gives 0. A null listFiles result throws NullPointerException at .length, which is caught, so
     * that folder counts as 0 and its parent's sum goes on.
     */
    public static long getDirSize(File input) {
        long size = 0L;
        if (input.exists() && input.isDirectory()) {
            try {
                File[] listed = input.listFiles();
                File[] files = listed;
                int count = listed.length;

                for(int i = 0; i < count; ++i) {
                    File file = files[i];
                    if (file.isDirectory()) {
                        size += getDirSize(file);
                    } else {
                        size += file.length();
                    }
                }
            } catch (NullPointerException e) {
            }
        }

        return size;
    }

}
