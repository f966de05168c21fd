/*
 * Holds the app's storage folder paths and its server endpoints as static fields. The folder paths
 * are fixed when the class is first loaded, and each is built from the app context's external
 * "Caches" directory, so that context must exist before any field here is touched. The endpoint
 * strings start empty. initServerEnvironment fills them by reading an integer stored in
 * preferences and copying one of several fixed endpoint sets into these fields and into the static
 * baseUrl of ISLITagResult.
 */
package app.settings;

import com.lorvolin.codescanner.isli.ISLITagResult;
import com.lorvolin.mprepubreader.application.MPREpubReader;


public abstract class AppEnvironment {
    /**
     * Every path ends in a slash, so callers can append a file name directly, and getCacheBasePath
     * is called once for each constant.
     */
    public static final String epubDir = getCacheBasePath() + "/MPREpubReader/epubs/";
    public static final String videoDir = getCacheBasePath() + "/MPREpubReader/video/";
    /**
     * Static fields are set in declaration order, so this line must stay below epubDir.
     */
    public static final String coverDir = epubDir + "cover/";
    public static final String errorLogDir = getCacheBasePath() + "/MPREpubReader/errorlog/";
    public static final String apkDir = getCacheBasePath() + "/MPREpubReader/apk/";
    public static final String noteTextDir = getCacheBasePath() + "/MPREpubReader/notes/txt/";
    public static final String notePicsDir = getCacheBasePath() + "/MPREpubReader/notes/pics/";
    public static final String noteObjDir = getCacheBasePath() + "/MPREpubReader/notes/obj/";
    public static final String noteSoundDir =  getCacheBasePath() + "/MPREpubReader/notes/sound/";
    public static final String noteVideoDir = getCacheBasePath() + "/MPREpubReader/notes/video/";
    public static final String tempDir = getCacheBasePath() + "/MPREpubReader/temp/";
    public static int maxRetries = 5;
    public static int retryDelay = 3;
    /**
     * These stay empty until initServerEnvironment runs, so code that reads them earlier gets
     * empty strings.
     */
    public static String serverUrl = "";
    public static String apiGatewayUrl = "";
    public static String customerUrl = "";
    public static String serverHost = "";

    public static String getCacheBasePath() {
        // Resolves to the app-specific external files directory named "Caches". The app needs no
        // storage permission for it, and the platform deletes it when the app is uninstalled.
        return MPREpubReader.getInstance().getBaseContext().getExternalFilesDir("Caches").getAbsolutePath();
    }

    public static void initServerEnvironment() {
        AppPrefs.getInstance();
        // -1 is the default when AppPrefs.setSysEnv has never stored a value. A fresh install
        // therefore gets environment 8, the same as an explicit 8.
        int sysEnv = AppPrefs.getPrefs().getInt("sysenv", -1);
        if (sysEnv != -1) {
            applyEnvironment(sysEnv);
            return;
        }
        applyEnvironment(8);
    }

    private static void applyEnvironment(int sysEnv) {
        // Case 0 does not assign apiGatewayUrl or ISLITagResult.baseUrl, so those keep whatever
        // they held before. Any value other than 0, 2 or 8, such as 5, falls to the default set.
        switch (sysEnv) {
            case 2:
                serverUrl = "https://portal-b.example";
                apiGatewayUrl = "http://172.16.5.88:11999";
                customerUrl = "https://172.16.3.11:10010";
                serverHost = "portal-b.example";
                ISLITagResult.baseUrl = "http://172.16.3.45:11999/islicode?mprCode=";
                break;
            case 0:
                serverUrl = "https://192.168.30.12";
                customerUrl = "https://203.0.113.28:10010";
                serverHost = "192.168.30.12";
                break;
            case 8:
                serverUrl = "https://portal-a.example";
                apiGatewayUrl = "http://relay-a.example:11999";
                customerUrl = "https://members-a.example:10010";
                serverHost = "portal-a.example";
                ISLITagResult.baseUrl = "http://relay-a.example:11999/islicode?mprCode=";
                break;
            default:
                serverUrl = "https://172.16.2.106:443";
                apiGatewayUrl = "http://172.16.2.27:11000";
                customerUrl = "https://172.16.7.104:10010";
                serverHost = "172.16.2.106:443";
                ISLITagResult.baseUrl = "http://172.16.2.25:11999/islicode?mprCode=";
                break;
        }
    }
}
