package storage;

import java.io.File;

import app.settings.AppEnvironment;

/**
 * Folder that receives the books uploaded over the Wi-Fi transfer, inside the app's own
 * MPREpubReader folder.
 */
public final class DownloadDirectory {
    public static final File directory = new File(AppEnvironment.getCacheBasePath() + "/MPREpubReader/transfer");

    private DownloadDirectory() {
    }
}
