package app.bookshelf;

import static com.lorvolin.mprepubreader.login.LoginTest.afterConsent;
import static com.lorvolin.mprepubreader.login.LoginTest.logIn;
import static com.lorvolin.mprepubreader.login.LoginTest.openLogin;
import static com.lorvolin.mprepubreader.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorvolin.mprepubreader.LandingScreen;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.MainActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;

import app.database.DatabaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bookshelf tab (J5) through the API server stand-in: the signed-in user's books and reading progress. */
@RunWith(RobolectricTestRunner.class)
public class ShelfServerTest {

    /** Signs in with the seed account (13800000001 / reader123) on the login screen. */
    public static void signInAsReader() throws InterruptedException {
        afterConsent();
        LoginActivity login = openLogin(true);
        logIn(login, "13800000001", "reader123");
        waitUntil(login::isFinishing);
    }

    /** The main screen on its shelf tab, once the shelf shows the server's books. */
    public static BookShelfFragment openShelf() throws InterruptedException {
        LandingScreen.hostBackUploadService();
        MPREpubReader.getInstance().jumpToShelf = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BookShelfFragment shelf = (BookShelfFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:1");
        waitUntil(() -> shown(shelf).contains("The Quiet Harbour"));
        return shelf;
    }

    public static GridView grid(BookShelfFragment shelf) {
        return (GridView) ((PullToRefreshBase<?>) shelf.getView().findViewById(R.id.footprint_grid)).getRefreshableView();
    }

    /** The names the shelf's cells show. */
    public static List<String> shown(BookShelfFragment shelf) {
        if (shelf.getView() == null || grid(shelf).getAdapter() == null) {
            return Collections.emptyList();
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid(shelf).getAdapter().getCount(); i++) {
            names.add(((TextView) cell(shelf, i).findViewById(R.id.book_name_foot)).getText().toString());
        }
        return names;
    }

    public static View cell(BookShelfFragment shelf, int position) {
        return grid(shelf).getAdapter().getView(position, null, grid(shelf));
    }

    /** The "read n%" label of the book's cell, or "" when the cell shows none. */
    public static String progressLabel(BookShelfFragment shelf, String name) {
        int position = shown(shelf).indexOf(name);
        TextView label = cell(shelf, position).findViewById(R.id.read_history_text);
        return label.getVisibility() == View.VISIBLE ? label.getText().toString() : "";
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theShelfShowsTheUsersBooksAndKeepsTheProgressReadOnThePhone() throws Exception {
        signInAsReader();
        // progress read while offline: stored on the phone, flagged for the next upload
        ReadHistoryEntity read = new ReadHistoryEntity();
        read.bookId = "2001";
        read.bookName = "The Quiet Harbour";
        read.bookType = "epub";
        read.isLocal = "1";
        read.readHistory = "35";
        read.last_read_cfi = "epubcfi(/6/4!/4/2/1:0)";
        read.isUpdate = 1;
        read.updateTime = System.currentTimeMillis();
        DatabaseManager.getInstance().getBookDao().saveEntity(read);

        BookShelfFragment shelf = openShelf();
        assertTrue(shown(shelf).contains("Geography Atlas"));
        // the other book shows what the server holds of it (other tests of the run may have read it)
        String atlas = progressLabel(shelf, "Geography Atlas");
        // the shelf uploads the flagged progress; once the server has it, a phone without
        // the local record shows it from the server
        waitUntil(() -> ((List<ReadHistoryEntity>) DatabaseManager.getInstance().getBookDao().getAllHistory(false)).stream()
                .filter(book -> book.bookId.equals("2001")).allMatch(book -> book.isUpdate == 0));
        DatabaseManager.getInstance().getBookDao().deleteByBookId("2001");
        shelf.loadFootprints(true);
        waitUntil(() -> progressLabel(shelf, "The Quiet Harbour").endsWith("35.0%"));
        assertEquals(atlas, progressLabel(shelf, "Geography Atlas"));
    }
}
