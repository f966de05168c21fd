/*
 * Two Robolectric tests of the shelf tab, each built the same way. A visitor is marked as signed
 * in through prefs and two history rows are saved through the book DAO. The upload service is kept
 * unbound and jumpToShelf is set before the main screen is built, and the fragment tagged
 * android:switcher:1 is taken as the shelf. Each test then removes one book, directly or through
 * edit mode and its popup, and checks both the grid's adapter and the database. The controller is
 * kept in a field so the @After method can end the screen.
 */
package app.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.MainActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.service.BackUploadService;

import app.audio.FileUtils;
import app.database.DatabaseManager;
import app.settings.AppPrefs;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The bookshelf tab: the books stored on the phone are shown, and one can be removed. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {
    /**
     * JUnit makes a new instance per test, so this stays null until the test builds its screen; a
     * test failing earlier leaves nothing to end.
     */
    private ActivityController<MainActivity> mainScreen;

    /** Left open, the main screen could lay out its window on a late load before the next test's application existed. */
    @After
    public void leaveMainScreen() {
        if (mainScreen != null) {
            // setup() leaves the activity resumed, so it is paused and stopped before it is
            // destroyed, in lifecycle order.
            mainScreen.pause().stop().destroy();
        }
    }

    /**
     * Rows are stamped with the current time; the first test saves one with isLocal "0" and one
     * with "1", and the grid then counts both.
     */
    private static ReadHistoryEntity book(String id, String name, String isLocal) {
        ReadHistoryEntity entity = new ReadHistoryEntity();
        entity.bookId = id;
        entity.bookName = name;
        entity.isLocal = isLocal;
        entity.updateTime = System.currentTimeMillis();
        return entity;
    }

    @Test
    public void theShelfShowsTheStoredBooksAndDeletesOne() throws Exception {
        // The two tests store different encoded ids ("shelf1" and "shelf2").
        AppPrefs.getPrefs().edit().putString("vistor_useid", FileUtils.encode("shelf1")).putBoolean("vistor_isLogin", true).commit();
        DatabaseManager.getInstance().getBookDao().saveAll(Arrays.asList(book("local1", "Moby Dick", "0"), book("g2", "Atlas", "1")));
        MPREpubReader app = MPREpubReader.getInstance();
        // the chat service (XMPP) is not part of this job; it stays unbound
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BackUploadService.class));
        // Set before the controller builds the activity, so it is in place while the main screen
        // is created.
        app.jumpToShelf = true;
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        BookShelfFragment shelf = (BookShelfFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:1");
        // Up to 100 rounds of idling the main looper and sleeping 50 ms, about 5 s in all, give
        // work off the main thread time to post the list; on timeout the assertions below report
        // the failure.
        for (int i = 0; i < 100 && (shelf.bookList == null || shelf.bookList.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        GridView grid = (GridView) ((PullToRefreshBase<?>) shelf.getView().findViewById(R.id.footprint_grid)).getRefreshableView();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, shelf.getView().findViewById(R.id.footprint_grid).getVisibility());

        // Only the adapter and the stored rows are checked afterwards, so the row for "local1"
        // must leave both.
        shelf.deleteBookById("local1", false);
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Atlas", ((TextView) cell.findViewById(R.id.book_name_foot)).getText().toString());
        // A count of 1 shows the row was removed from storage as well as from the grid.
        assertEquals(1, DatabaseManager.getInstance().getBookDao().getAllHistory(false).size());
    }

    @Test
    public void aBookIsDeletedFromTheShelfInEditMode() throws Exception {
        AppPrefs.getPrefs().edit().putString("vistor_useid", FileUtils.encode("shelf2")).putBoolean("vistor_isLogin", true).commit();
        DatabaseManager.getInstance().getBookDao().saveAll(Arrays.asList(book("local1", "Moby Dick", "0"), book("local2", "Atlas", "0")));
        MPREpubReader app = MPREpubReader.getInstance();
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BackUploadService.class));
        app.jumpToShelf = true;
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        BookShelfFragment shelf = (BookShelfFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:1");
        GridView grid = (GridView) ((PullToRefreshBase<?>) shelf.getView().findViewById(R.id.footprint_grid)).getRefreshableView();
        // Here the wait is on the grid's count, not bookList, because this test needs both cells
        // adapted before the long press.
        for (int i = 0; i < 100 && grid.getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // a long press on a book turns on edit mode: each book shows its select icon
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(1, null, grid), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh view from the adapter reflects its current edit state, whichever child is laid
        // out.
        View cell = grid.getAdapter().getView(0, null, grid);
        View select = cell.findViewById(R.id.foot_select);
        assertEquals(View.VISIBLE, select.getVisibility());
        // The name is read from the cell rather than fixed, since either book may sort first.
        String name = ((TextView) cell.findViewById(R.id.book_name_foot)).getText().toString();

        // its select icon opens the book's menu, which deletes it
        select.performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertEquals("Delete \u300a" + name + "\u300b?", ((TextView) menu.getContentView().findViewById(R.id.text)).getText().toString());
        menu.getContentView().findViewById(R.id.delete_collection).performClick();
        // Idling runs the work the delete posted before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(1, DatabaseManager.getInstance().getBookDao().getAllHistory(false).size());
    }
}
