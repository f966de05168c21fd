/*
 * Keeps files on disk in an encoded form and records, as a boolean in shared preferences keyed by
 * the file path, whether each file is currently encoded. encryptFile and decryptFile convert whole
 * files through DisplayUtils.encode and decode, and they check and update that flag.
 * setEncryptionState uses a lighter reversible XOR of a short header region and reads and writes
 * the same flag. readDecodedBytes and loadBitmap decode a file in memory without changing it,
 * extractFile converts or unzips archives, and per-path timestamps are kept through AppPrefs.
 */
package app.download2;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import archive.ArchiveUtil;

import app.settings.AppPrefs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.http.util.ByteArrayBuffer;

import viewutil.DisplayUtils;

public final class SecureFileCache
{
    /**
     * Created on the first getInstance call; the constructor is public, so other instances can
     * exist beside it.
     */
    private static SecureFileCache instance;
    private AppPrefs prefs;

    /**
     * Every instance method that touches preferences repeats this lazy fetch of the AppPrefs
     * singleton before using it.
     */
    public SecureFileCache()
    {
        if (this.prefs == null)
        {
            this.prefs = AppPrefs.getSingleton();
        }
    }

    // XORs up to 93 bytes starting at offset 10 with their index; applying it twice restores the file.
    public static boolean xorFileHeader(String filePath)
    {
        File file;
        int byteToWrite;
        try
        {
            file = new File(filePath);
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            // The region starts at offset 10, or at the file end for shorter files, and covers up
            // to 93 bytes after that. A 50-byte file gives max(0, 40) = 40 bytes at offsets 10 to
            // 49. A 5-byte file maps 0 bytes at offset 5, so nothing changes and the method still
            // returns true.
            long fileSize = Math.max(0, raf.length() - 10);
            if (fileSize < 93)
            {
                byteToWrite = (int)fileSize;
            }
            else
            {
                byteToWrite = 93;
            }
            FileChannel fileChannel = raf.getChannel();
            // The region is mapped read-write, so the XOR below writes straight into the file, and
            // force then pushes the changes to storage.
            MappedByteBuffer buf = fileChannel.map(FileChannel.MapMode.READ_WRITE, Math.min(10, raf.length()), byteToWrite);
            for (int i = 0; i < byteToWrite; i++)
            {
                byte b = buf.get(i);
                // Byte i of the region is XORed with the low bits of i, so the first byte stays as
                // is. For example, the byte at file offset 15 (i = 5, binary 101) has bits 0 and 2
                // flipped.
                buf.put(i, (byte)(b ^ i));
            }
            buf.force();
            buf.clear();
            fileChannel.close();
            raf.close();
            return true;
        }
        catch (Exception e)
        {
            // Any failure, such as a missing file, prints the trace and reports false, and
            // setEncryptionState then leaves the flag alone.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads a per-user long stored through AppPrefs under the file path itself as the key.
     */
    public final long getTimestamp(String filePath)
    {
        if (this.prefs == null)
        {
            this.prefs = AppPrefs.getSingleton();
        }
        return AppPrefs.getLongForUser(filePath);
    }

    /**
     * Counterpart of getTimestamp: stores the long per user under the file path.
     */
    public final void setTimestamp(String filePath, long timestamp)
    {
        if (this.prefs == null)
        {
            this.prefs = AppPrefs.getSingleton();
        }
        AppPrefs.setLongForUser(filePath, timestamp);
    }

    /**
     * Turns a fully encoded file back into plain bytes at the same path. It does nothing unless
     * the flag marks the file as encoded, reads the whole file into memory, decodes it with
     * DisplayUtils.decode and overwrites the file. The flag is cleared only when no step threw.
     */
    public final void decryptFile(String filePath)
    {
        if (!getFlag(filePath))
        {
            return;
        }
        File file = new File(filePath);
        InputStream is = null;
        try
        {
            is = new FileInputStream(file);
            byte[] tempOut = new byte[8192];
            ByteArrayBuffer baf = new ByteArrayBuffer(8192);
            while (true)
            {
                int current = is.read(tempOut);
                if (current == -1)
                {
                    break;
                }
                baf.append(tempOut, 0, current);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Decoding runs before the file is reopened for writing, so a decode failure leaves
            // the stored bytes untouched.
            byte[] decodedByteArray = DisplayUtils.decode(baf.toByteArray());
            OutputStream os = new FileOutputStream(file);
            os.write(decodedByteArray);
            os.close();
        }
        catch (Throwable th)
        {
            // failures leave the flag set
            th.printStackTrace();
            return;
        }
        finally
        {
            // The finally closes the input on every path, including the early return from the
            // catch.
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        setFlag(filePath, false);
    }

    /**
     * Encodes a plain file in place and sets the flag. It is skipped when the flag is already set,
     * so a second call does not encode twice. The original is first renamed to a temporary name
     * built from the path, a dot and the current time in milliseconds. Its whole content is then
     * read, encoded and written to a new file at the original path.
     */
    public final void encryptFile(String filePath)
    {
        if (!getFlag(filePath))
        {
            String tempFile = android.support.mdroid.cache.CacheDirectoryUtils.concat(filePath, ".").append(System.currentTimeMillis()).toString();
            File file = new File(filePath);
            File file2 = new File(tempFile);
            file.renameTo(file2);
            file.delete();
            InputStream fi = null;
            BufferedOutputStream fo = null;
            try
            {
                try
                {
                    fo = new BufferedOutputStream(new FileOutputStream(filePath), 8192);
                    fi = new FileInputStream(file2);
                    byte[] tempOut = new byte[8192];
                    ByteArrayBuffer baf = new ByteArrayBuffer(8192);
                    while (true)
                    {
                        int current = fi.read(tempOut);
                        if (current != -1)
                        {
                            baf.append(tempOut, 0, current);
                        }
                        else
                        {
                            byte[] encodedByteArray = DisplayUtils.encode(baf.toByteArray());
                            fo.write(encodedByteArray, 0, encodedByteArray.length);
                            // The temporary copy is deleted once the encoded bytes have gone into
                            // the buffered stream; closing fo just below flushes them to the file.
                            file2.delete();
                            try
                            {
                                fo.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            try
                            {
                                fi.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    if (fo != null)
                    {
                        try
                        {
                            fo.close();
                        }
                        catch (IOException e2)
                        {
                            e2.printStackTrace();
                        }
                    }
                    if (fi != null)
                    {
                        try
                        {
                            fi.close();
                        }
                        catch (IOException e3)
                        {
                            e3.printStackTrace();
                        }
                    }
                    // After an ordinary exception, both streams are closed and the temporary copy
                    // is renamed back to the original path; the method returns without setting the
                    // flag.
                    file2.renameTo(file);
                    return;
                }
            }
            catch (Throwable th)
            {
                // A Throwable that is not an Exception closes both streams and goes up to the
                // caller, leaving the temporary copy under its temporary name.
                if (fo != null)
                {
                    try
                    {
                        fo.close();
                    }
                    catch (IOException e4)
                    {
                        e4.printStackTrace();
                    }
                }
                if (fi != null)
                {
                    try
                    {
                        fi.close();
                    }
                    catch (IOException e5)
                    {
                        e5.printStackTrace();
                    }
                }
                throw th;
            }
            // Reached only after a successful write, because both failure branches leave the
            // method first.
            setFlag(filePath, true);
        }
    }

    // Whether the file at the given path is currently stored encoded.
    private boolean getFlag(String filePath)
    {
        if (this.prefs == null)
        {
            this.prefs = AppPrefs.getSingleton();
        }
        SharedPreferences settings = AppPrefs.getPrefs();
        // A path that was never flagged reads as false, so it counts as plain.
        return settings.getBoolean(filePath, false);
    }

    private void setFlag(String filePath, boolean encrypted)
    {
        if (this.prefs == null)
        {
            this.prefs = AppPrefs.getSingleton();
        }
        SharedPreferences.Editor editor = AppPrefs.getEditor();
        // commit writes the preference to storage before returning, unlike apply.
        editor.putBoolean(filePath, encrypted).commit();
    }

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static SecureFileCache getInstance()
    {
        if (instance == null)
        {
            instance = new SecureFileCache();
        }
        return instance;
    }

    /**
     * Toggles the header XOR to match visible: true XORs a plain file and sets the flag, and false
     * XORs a flagged file and clears it. Nothing happens when the flag already matches, so two
     * calls with true XOR only once. The flag changes only when xorFileHeader returns true.
     */
    public final void setEncryptionState(String fname, boolean visible)
    {
        boolean flag = getFlag(fname);
        if (visible)
        {
            if (!flag && xorFileHeader(fname))
            {
                setFlag(fname, true);
            }
        }
        else if (flag && xorFileHeader(fname))
        {
            setFlag(fname, false);
        }
    }

    /**
     * Chooses by suffix. A name ending in obj, with no dot required, is converted by
     * ArchiveUtil.convertObj into input.temp, which then replaces the original, and the input path
     * is returned. A .zip is unzipped and the unzip result is returned, or an empty string if that
     * was null. Any other name, and any exception while converting, gives an empty string.
     */
    public static String extractFile(String input)
    {
        File fi;
        File ft;
        String folder;
        try
        {
            fi = new File(input);
            FileInputStream fcis = new FileInputStream(fi);
            ft = new File(input + ".temp");
            // The .temp file is created for every input, even when nothing is written to it, and
            // the second block deletes it again for names that do not end in obj.
            FileOutputStream fcos = new FileOutputStream(ft);
            if (input.endsWith("obj"))
            {
                ArchiveUtil.convertObj(fcis, fcos, fi.getAbsolutePath());
                folder = input;
            }
            else if (input.endsWith(".zip"))
            {
                folder = ArchiveUtil.unzip(input, false);
                if (folder == null)
                {
                    folder = "";
                }
            }
            else
            {
                folder = "";
            }
            fcis.close();
            fcos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
        try
        {
            if (input.endsWith("obj"))
            {
                // Deletes the original and moves the converted temp file into its place.
                fi.delete();
                ft.renameTo(fi);
            }
            else
            {
                ft.delete();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return folder;
    }

    /**
     * Returns the decoded content of the whole file, or null if reading or decoding throws. The
     * file and its flag are left as they are. The flag is not checked, so a plain file is still
     * passed to decode.
     */
    public static byte[] readDecodedBytes(String fpath)
    {
        File file = new File(fpath);
        InputStream is = null;
        byte[] byteArray;
        try
        {
            is = new FileInputStream(file);
            byte[] tempOut = new byte[8192];
            ByteArrayBuffer baf = new ByteArrayBuffer(8192);
            while (true)
            {

                int current = is.read(tempOut);
                if (current == -1)
                {
                    break;
                }
                baf.append(tempOut, 0, current);
            }
            byteArray = DisplayUtils.decode(baf.toByteArray());
        }
        catch (Throwable e)
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e2)
                {
                    e2.printStackTrace();
                }
            }
            return null;
        }
        try
        {
            // On success the stream is closed here; the catch above closes it on failure.
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return byteArray;
    }

    /**
     * Runs the same read and decode as readDecodedBytes, then builds a bitmap in RGB_565, which
     * uses two bytes per pixel and has no alpha. Returns null if any step throws, and
     * BitmapFactory also returns null for bytes it cannot turn into an image.
     */
    public static Bitmap loadBitmap(String fpath)
    {
        File file = new File(fpath);
        InputStream is = null;
        Bitmap decodeByteArray;
        try
        {
            is = new FileInputStream(file);
            byte[] tempOut = new byte[8192];
            ByteArrayBuffer baf = new ByteArrayBuffer(8192);
            while (true)
            {

                int current = is.read(tempOut);
                if (current == -1)
                {
                    break;
                }
                baf.append(tempOut, 0, current);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            byte[] decodedByteArray = DisplayUtils.decode(baf.toByteArray());
            decodeByteArray = BitmapFactory.decodeByteArray(decodedByteArray, 0, decodedByteArray.length, options);
        }
        catch (Throwable e)
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e2)
                {
                    e2.printStackTrace();
                }
            }
            return null;
        }
        try
        {
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return decodeByteArray;
    }

    /**
     * Static form of the encoding step in encryptFile, with the same rename, encode and write. It
     * neither checks nor updates the flag, so a file that is already encoded is encoded again.
     */
    public static void encryptFileInPlace(String input)
    {
        String tempFile = android.support.mdroid.cache.CacheDirectoryUtils.concat(input, ".").append(System.currentTimeMillis()).toString();
        File file = new File(input);
        File file2 = new File(tempFile);
        file.renameTo(file2);
        file.delete();
        InputStream fi = null;
        BufferedOutputStream fo = null;
        try
        {
            fo = new BufferedOutputStream(new FileOutputStream(input), 8192);
            fi = new FileInputStream(file2);
            byte[] tempOut = new byte[8192];
            ByteArrayBuffer baf = new ByteArrayBuffer(8192);
            while (true)
            {
                int current = fi.read(tempOut);
                if (current != -1)
                {
                    baf.append(tempOut, 0, current);
                }
                else
                {
                    byte[] encodedByteArray = DisplayUtils.encode(baf.toByteArray());
                    fo.write(encodedByteArray, 0, encodedByteArray.length);
                    file2.delete();
                    try
                    {
                        fo.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    try
                    {
                        fi.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }
        catch (Exception e2)
        {
            e2.printStackTrace();
            if (fo != null)
            {
                try
                {
                    fo.close();
                }
                catch (IOException e3)
                {
                    e3.printStackTrace();
                }
            }
            if (fi != null)
            {
                try
                {
                    fi.close();
                }
                catch (IOException e4)
                {
                    e4.printStackTrace();
                }
            }
            // After an ordinary exception, the temporary copy is renamed back to the original path
            // once both streams are closed.
            file2.renameTo(file);
        }
        catch (Throwable e)
        {
	        if (fo != null)
	        {
	        try
	        {
	            fo.close();
	        }
	        catch (IOException ioe)
	        {
	                ioe.printStackTrace();
	            }
	        }
	        if (fi != null)
	        {
	            try
	            {
	                fi.close();
	            }
	            catch (IOException ioe)
	            {
	                ioe.printStackTrace();
	            }
	        }
	        // Any other Throwable is rethrown after both streams are closed, leaving the temporary
	        // copy under its temporary name.
	        throw e;
        }
    }
}
