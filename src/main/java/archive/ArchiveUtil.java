package archive;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.settings.AppPrefs;
import viewutil.DisplayUtils;

/**
 * Files of downloaded models: zips unpacked next to themselves, and files SecureFileCache stored
 * encoded (flagged under their path in the prefs) read back plain.
 */
public final class ArchiveUtil {
    private ArchiveUtil() {
    }

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static boolean isEncoded(String path) {
        return AppPrefs.getPrefs().getBoolean(path, false);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    /** Writes the plain content of the obj file at path to out; the file is no longer flagged encoded. */
    public static void convertObj(FileInputStream in, FileOutputStream out, String path) throws IOException {
        try {
            byte[] data = readAll(in);
            out.write(isEncoded(path) ? DisplayUtils.decode(data) : data);
            AppPrefs.getEditor().putBoolean(path, false).commit();
        } finally {
            in.close();
            out.close();
        }
    }

    /** The file's content, decoded if it is stored encoded. */
    public static InputStream openInputStream(String path) throws IOException {
        if (!isEncoded(path)) {
            return new FileInputStream(path);
        }
        FileInputStream in = new FileInputStream(path);
        try {
            return new ByteArrayInputStream(DisplayUtils.decode(readAll(in)));
        } finally {
            in.close();
        }
    }

    /**
     * Unpacks the zip into a folder of its name without ".zip" and returns that folder, or null if
     * it can't be read; entries that would land outside the folder are skipped.
     */
    public static String unzip(String zipPath, boolean deleteZip) {
        File folder = new File(zipPath.endsWith(".zip") ? zipPath.substring(0, zipPath.length() - 4) : zipPath + "_files");
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            String root = folder.getCanonicalPath() + File.separator;
            byte[] chunk = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File target = new File(folder, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(target)) {
                    for (int n; (n = zip.read(chunk)) != -1; ) {
                        out.write(chunk, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (deleteZip) {
            new File(zipPath).delete();
        }
        return folder.getAbsolutePath();
    }

    /** Unpacks a model zip and returns the path of the .obj file in it, or null if there is none. */
    public static String resolvePath(String zipPath, boolean deleteZip) {
        String folder = unzip(zipPath, deleteZip);
        return folder == null ? null : findObj(new File(folder));
    }

    private static String findObj(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            String found = f.isDirectory() ? findObj(f) : f.getName().toLowerCase().endsWith(".obj") ? f.getAbsolutePath() : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
