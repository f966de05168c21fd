/*
 * Maps download URLs to local files under per-user directories, and deletes, sizes and appends to
 * those files. Each directory is an AppEnvironment root followed by the AppPrefs user id and a
 * separator. getCacheDir uses the epub root, and getCategoryDir picks a note root from a category
 * code. extractFileName turns a URL into a "parent/name" suffix, and the path, size and delete
 * methods join that suffix to the chosen directory, so they all resolve a given URL to the same
 * file.
 */
package app.download;

import com.lorvolin.mprepubreader.application.MPREpubReader;

import app.audio.FileUtils;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载文件工具类
 */
public final class DownloadFileUtils {

    /**
     * Builds the same epub directory as getCacheDir and creates it, with parents, when
     * FileUtils.isDirectory reports it is not a directory.
     */
    public DownloadFileUtils() {
        String epub_disk_cacheroot = AppEnvironment.epubDir;
        int appUserId = MPREpubReader.appState;
        String sb = epub_disk_cacheroot +
                AppPrefs.getInstance().getUserId() + File.separator;
        if (!FileUtils.isDirectory(sb)) {
            new File(sb).mkdirs();
        }
    }

    /**
     * Deletes the file that getCachePath gives for the same URL, if it exists. The result of
     * delete is ignored and any exception is printed, not thrown, so callers get no failure
     * signal.
     */
    public static void deleteCacheFile(String data) {
        FileSizeUtils.getInstance().getClass();
        try {
            File file = new File(getCacheDir() + extractFileName(data));
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An unknown category gives an empty directory, so the bare "parent/name" suffix is used as a
     * relative path.
     */
    public static void deleteCategoryFile(String data, String category) {
        FileSizeUtils.getInstance().getClass();
        try {
            File file = new File(getCategoryDir(category) + extractFileName(data));
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e)  {
            e.printStackTrace();
        }
    }

    private static String getCacheDir() {
        String epub_disk_cacheroot = AppEnvironment.epubDir;
        int appUserId = MPREpubReader.appState;
        String sb = epub_disk_cacheroot +
                AppPrefs.getInstance().getUserId() + File.separator;
        return sb;
    }

    /**
     * Each known code selects a root: "8" noteTextDir, "2" notePicsDir, "3" noteSoundDir, "4"
     * noteVideoDir, "7" noteObjDir. Any other code, including null, returns the empty string.
     */
    private static String getCategoryDir(String category) {
        int i;
        String sb;
        String dir = "";
        if ("8".equals(category)) {
            String epub_disk_text_cacheroot = AppEnvironment.noteTextDir;
            i = MPREpubReader.appState;
            sb = epub_disk_text_cacheroot +
                    AppPrefs.getInstance().getUserId() + File.separator;
            dir = sb;
        } else if ("2".equals(category)) {
            String epub_disk_image_cacheroot = AppEnvironment.notePicsDir;
            i = MPREpubReader.appState;
            sb = epub_disk_image_cacheroot +
                    AppPrefs.getInstance().getUserId() + File.separator;
            dir = sb;
        } else if ("3".equals(category)) {
            String epub_disk_sound_cacheroot = AppEnvironment.noteSoundDir;
            i = MPREpubReader.appState;
            sb = epub_disk_sound_cacheroot +
                    AppPrefs.getInstance().getUserId() + File.separator;
            dir = sb;
        } else if ("4".equals(category)) {
            String epub_disk_video_cacheroot = AppEnvironment.noteVideoDir;
            i = MPREpubReader.appState;
            sb = epub_disk_video_cacheroot +
                    AppPrefs.getInstance().getUserId() + File.separator;
            dir = sb;
        } else if ("7".equals(category)) {
            String epub_disk_obj_cacheroot = AppEnvironment.noteObjDir;
            i = MPREpubReader.appState;
            sb = epub_disk_obj_cacheroot +
                    AppPrefs.getInstance().getUserId() + File.separator;
            dir = sb;
        }
        return dir;
    }

    private static String extractFileName(String fileDownUrl) {
        String returnName = null;
        if (fileDownUrl != null && (fileDownUrl.toLowerCase().contains("http://") || fileDownUrl.toLowerCase().contains("https://"))) {
            String[] path = fileDownUrl.split("/");
            String[] data = path[path.length - 1].split("\\?");
            returnName = data[0];
            if (path.length > 1) {
                returnName = path[path.length - 2] + "/" + data[0];
            }
        }
        return returnName;
    }

    /**
     * Uses the same path getCachePath builds, so a size check and a later write refer to one file.
     */
    public static long getCacheFileSize(String data) {
        return FileSizeUtils.getInstance().getFileLength(getCacheDir() + extractFileName(data));
    }

    public static long getCategoryFileSize(String data, String category) {
        return FileSizeUtils.getInstance().getFileLength(getCategoryDir(category) + extractFileName(data));
    }

    public static String getCachePath(String fileDownUrl) {
        StringBuilder sb = new StringBuilder();
        sb.append(getCacheDir());
        sb.append(extractFileName(fileDownUrl));
        return sb.toString();
    }

    public static String getCategoryPath(String fileDownUrl, String category) {
        StringBuilder sb = new StringBuilder();
        sb.append(getCategoryDir(category));
        sb.append(extractFileName(fileDownUrl));
        return sb.toString();
    }

    public static void writeToFile(String path, byte[] bytes, int length) throws IOException {
        FileSizeUtils.getInstance().getClass();
        // The parent directory is created first; a path without '/' throws
        // StringIndexOutOfBoundsException.
        String dirPath = path.substring(0, path.lastIndexOf('/'));
        File parentFile = new File(dirPath);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        File file = new File(path);
        // If the file is missing and createNewFile returns false, the method returns without
        // writing and without throwing.
        if (file.exists() || file.createNewFile()) {
            // Opens in append mode, so each call adds length bytes to the end of the file. The
            // stream is closed even if write throws.
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(path, true));
            try {
                bufferedOutputStream.write(bytes, 0, length);
                bufferedOutputStream.flush();
            } finally {
                bufferedOutputStream.close();
            }
        }
    }
}
