package fileutil;

import java.io.File;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;

/**
 * Where downloaded HLS videos are kept: one folder per file id inside the user's video folder.
 */
public final class FilePathUtils {
    private FilePathUtils() {
    }

    public static String getSavePath(String fileId) {
        return AppEnvironment.noteVideoDir + AppPrefs.getInstance().getUserId() + File.separator + fileId;
    }
}
