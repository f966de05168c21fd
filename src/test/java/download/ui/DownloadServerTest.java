package download.ui;

import static app.bookshelf.ShelfServerTest.openShelf;
import static app.bookshelf.ShelfServerTest.shown;
import static app.bookshelf.ShelfServerTest.signInAsReader;
import static com.lorvolin.mprepubreader.login.LoginTest.afterConsent;
import static com.lorvolin.mprepubreader.login.LoginTest.logIn;
import static com.lorvolin.mprepubreader.login.LoginTest.newPhone;
import static com.lorvolin.mprepubreader.login.LoginTest.openLogin;
import static com.lorvolin.mprepubreader.login.LoginTest.requestLoginCode;
import static com.lorvolin.mprepubreader.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.MainActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable.FileEntity;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;

import app.bookshelf.BookShelfFragment;
import app.bookshelf.ShelfServerTest;
import app.database.DatabaseManager;
import app.download.DownloadFileUtils;
import app.settings.AppPrefs;
import viewutil.DisplayUtils;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Downloading a book from the shelf through the API server stand-in: key, licence, then the file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServerTest {
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void storageGranted() {
        grantStorage();
    }

    /** The storage that the shelf, the downloads and the reader's md5 check ask for. */
    public static void grantStorage() {
        // a fresh process: the manager of an earlier test holds that test's application
        BookDownloadManager.instance = null;
        MPREpubReader app = MPREpubReader.getInstance();
        // the "all files access" grant that the shelf and DownloadManager.startTask check
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        int uid = app.getApplicationInfo().uid;
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // free space where the books are stored
        ShadowStatFs.registerStats(app.getExternalFilesDir("Caches"), 10000, 10000, 10000);
    }

    /** Left open, the main screen could lay out its window on a late answer before the next test's application existed. */
    @After
    public void leaveMainScreen() {
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
    }

    @Test
    public void aFreePdfTappedOnTheShelfIsDownloadedWithTheMd5ItsLicenceGives() throws Exception {
        signInAsReader();
        BookShelfFragment shelf = openShelf();
        mainScreen = ShelfServerTest.mainScreen;
        GridView grid = (GridView) ((PullToRefreshBase<?>) shelf.getView().findViewById(R.id.footprint_grid)).getRefreshableView();
        int position = shown(shelf).indexOf("Geography Atlas");
        shadowOf(Looper.getMainLooper()).idle();
        // the PDF not yet downloaded shows its ring, with the start icon drawn over it
        ViewGroup area = grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.download_book_view);
        View ring = area.findViewById(R.id.progress_precent);
        assertTrue(ring.isShown());
        assertTrue(area.indexOfChild(ring) < area.indexOfChild(area.findViewById(R.id.download_icon)));
        // a moment after the last tap (the app ignores taps within 600 ms of each other)
        Thread.sleep(700);
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, grid.getItemIdAtPosition(position));
        // not on Wi-Fi: the app asks before downloading
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();

        BookDownloadManager manager = BookDownloadManager.getInstance();
        waitUntil(() -> manager.isDownloaded("2006"));
        String userId = AppPrefs.getInstance().getUserId();
        LicenseEntity licence = DatabaseManager.getInstance().getLicenseDao().getLicense(userId, "2006");
        FileEntity file = DatabaseManager.getInstance().getDownloadFileDao().getDownloadFile("2006", userId);
        assertEquals("free", licence.type);
        assertEquals(licence.bookDownLoadPath, file.fileDownUrl);
        // the file under the user's book folder, whole and as the licence describes it
        File saved = new File(DownloadFileUtils.getCachePath(file.fileDownUrl));
        assertTrue(saved.getPath().endsWith("/epubs/" + userId + "/book/2006.pdf"));
        assertEquals(licence.book_md5, DisplayUtils.getFileMd5(saved.getPath()));
        assertTrue(DatabaseManager.getInstance().getPrivateKeyDao().getPrivateKey(userId).length() > 0);
    }

    @Test
    public void aPaidBookNotBoughtGetsItsSampleLicenceAndABookWithoutSampleNone() throws Exception {
        afterConsent();
        LoginActivity login = openLogin(false);
        String phone = newPhone();
        logIn(login, phone, requestLoginCode(login, phone));
        waitUntil(login::isFinishing);
        String userId = AppPrefs.getInstance().getUserId();
        BookDownloadManager manager = BookDownloadManager.getInstance();
        // "read" on a book the user has not bought: the sample as far as the book allows
        for (String[] book : new String[][] {{"2002", "Lantern Nights", "epub", "1"}, {"2004", "Circuits for Beginners", "pdf", "0"}}) {
            ReadHistoryEntity entity = new ReadHistoryEntity();
            entity.bookId = book[0];
            entity.bookName = book[1];
            entity.bookType = book[2];
            // a moment after the last tap (the app ignores taps within 600 ms of each other)
            Thread.sleep(700);
            manager.requestBook(entity);
            waitUntil(() -> manager.isDownloaded(book[0]));
            LicenseEntity licence = DatabaseManager.getInstance().getLicenseDao().getLicense(userId, book[0]);
            assertEquals("samples", licence.type);
            assertEquals(book[3], licence.end_point);
        }
    }
}
