/*
 * Tests the local side of book downloads: when a cached file counts as downloaded, and how private
 * keys and licences are stored. Setup stores an encoded visitor id and grants all-files access.
 * cachedBook writes a 100-byte file at the URL's cache path and saves a download record for g1 and
 * u7, which isDownloaded then judges. The storage test drives two ReaderTableDao instances over
 * one database and checks the raw rows with SQL.
 */
package download.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable.FileEntity;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;

import app.audio.FileUtils;
import app.database.DatabaseHelper;
import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import app.download.DownloadFileUtils;
import app.settings.AppPrefs;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Downloading a book, the local parts: licence and key storage, download state (the job itself: DownloadServerTest). */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {
    private static final String URL = "http://cdn.example/books/g1.epub?sig=1";

    @Before
    public void signedInVisitorWithStorage() throws Exception {
        // commit() writes synchronously, so the id is stored before any test runs.
        AppPrefs.getPrefs().edit().putString("vistor_useid", FileUtils.encode("u7")).commit();
        MPREpubReader app = MPREpubReader.getInstance();
        // the "all files access" grant that DownloadManager.startTask checks
        ShadowEnvironment.addExternalDir("sdcard");
        int uid = app.getApplicationInfo().uid;
        // Maps the uid to the package so that the app-op mode set below is found for that uid and
        // package.
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** A book whose file is already cached whole: the record is kept and nothing is fetched. */
    private static File cachedBook(String state, String recordedSize) throws Exception {
        File file = new File(DownloadFileUtils.getCachePath(URL));
        file.getParentFile().mkdirs();
        // Always 100 bytes, so a recordedSize of "100" matches the file and "200" does not.
        Files.write(file.toPath(), new byte[100]);
        FileEntity record = new FileEntity();
        record.fileId = "g1";
        record.userId = "u7";
        record.fileDownUrl = URL;
        record.fileDownLoadState = state;
        record.fileSize = recordedSize;
        record.fileSavePath = file.getPath();
        DatabaseManager.getInstance().getDownloadFileDao().saveDownloadFile(record);
        return file;
    }

    @Test
    public void onlyAWholeFinishedFileCountsAsDownloaded() throws Exception {
        BookDownloadManager manager = BookDownloadManager.getInstance();
        // The size matches but the state is "0", so the book is not downloaded.
        cachedBook("0", "100");
        assertFalse(manager.isDownloaded("g1"));
        // State "1" with size 200 against 100 bytes on disk: a size mismatch does not count.
        cachedBook("1", "200");
        assertFalse(manager.isDownloaded("g1"));
        // State and size both match, but the file is deleted: a record without its file does not
        // count.
        cachedBook("1", "100").delete();
        assertFalse(manager.isDownloaded("g1"));
    }

    @Test
    public void keyAndLicenceAreStoredEncodedOneRowPerUserAndBook() {
        DatabaseHelper helper = new DatabaseHelper(MPREpubReader.getInstance());
        SQLiteDatabase db = helper.getWritableDatabase();
        // The two DAOs differ only in the second argument; the rows read below show the -1 one
        // writing t_user_privateinfo and the 0 one writing book_license_info.
        ReaderTableDao keys = new ReaderTableDao(db, -1);
        ReaderTableDao licences = new ReaderTableDao(db, 0);
        HashMap<String, String> key = new HashMap<>();
        key.put("user_id", "u7");
        key.put("private_key", "first");
        keys.upsertRecord(key);
        key.put("private_key", "second");
        // A second upsert for the same user_id replaces the key: the table keeps one row and
        // getPrivateKey returns "second".
        keys.upsertRecord(key);
        assertEquals("second", keys.getPrivateKey("u7"));
        // An unknown user gives an empty string, not null.
        assertEquals("", keys.getPrivateKey("u8"));
        HashMap<String, String> licence = new HashMap<>();
        licence.put("user_id", "u7");
        licence.put("book_id", "g1");
        licence.put("book_key", "K3Y");
        licence.put("type", "free");
        licences.upsertRecord(licence);
        licence.put("type", "day_limited");
        // Same user_id and book_id, so "day_limited" replaces "free" in the one row.
        licences.upsertRecord(licence);
        try (Cursor rows = db.rawQuery("SELECT book_key, type FROM book_license_info", null);
                Cursor keyRows = db.rawQuery("SELECT private_key FROM t_user_privateinfo", null)) {
            assertEquals(1, rows.getCount());
            assertEquals(1, keyRows.getCount());
            rows.moveToFirst();
            keyRows.moveToFirst();
            // The raw columns differ from the inputs while the getters return them plain, so
            // values are encoded on write and decoded on read.
            assertNotEquals("K3Y", rows.getString(0));
            assertNotEquals("second", keyRows.getString(0));
        }
        assertEquals("day_limited", licences.getLicense("u7", "g1").type);
        // A missing licence comes back as null, unlike the empty string for a missing key.
        assertEquals(null, licences.getLicense("u8", "g1"));
        helper.close();
    }
}
