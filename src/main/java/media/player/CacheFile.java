/*
 * Works out a cache file name and directory and stores them in static fields shared by every
 * instance. It then creates the empty file when FileUtils does not report the directory path as a
 * directory.
 */
package media.player;

import android.app.Activity;
import android.os.Environment;

import app.audio.FileUtils;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;

import java.io.File;
import java.io.IOException;

/**
 * 描述：缓存文件
 *
 */
public final class CacheFile {
    public Activity activity;
    /**
     * These fields are static, so each prepareFile call overwrites the paths seen by all
     * instances.
     */
    public static String filePath = "";
    public static String dirPath = "";
    public static String fileName = "";

    public CacheFile(Activity activity, String name, String dir) {
        this.activity = activity;
        // Without mounted external storage nothing is prepared, and the static paths keep their
        // earlier values.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            prepareFile(name, dir);
    }

    public final void prepareFile(String name, String dir) {
        // A null or empty name becomes the current millisecond time plus ".jpgx", so 123 gives
        // "123.jpgx".
        if ((name == null) || (name.equals("")))
            fileName = String.valueOf(System.currentTimeMillis()) + ".jpgx";
        else
            fileName = name;
        if ((dir == null) || (dir.equals("")))
            dirPath = AppEnvironment.notePicsDir + AppPrefs.getInstance().getUserId() + File.separator;
        else
            dirPath = dir;
        filePath = dirPath + fileName;
        if (!FileUtils.isDirectory(dirPath)) {
            File file = new File(dirPath + fileName);
            File parentFile = file.getParentFile();
            if ((parentFile != null) && (!parentFile.exists()))
                parentFile.mkdirs();
            try {
                file.createNewFile();
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
