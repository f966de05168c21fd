package app.bookshelf;

import static com.lorvolin.mprepubreader.login.LoginTest.afterConsent;
import static com.lorvolin.mprepubreader.login.LoginTest.logIn;
import static com.lorvolin.mprepubreader.login.LoginTest.openLogin;
import static com.lorvolin.mprepubreader.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorvolin.mprepubreader.LandingScreen;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.ShopSession;
import com.lorvolin.mprepubreader.activity.BookShelfForderActivity;
import com.lorvolin.mprepubreader.activity.BuyedBookActivity;
import com.lorvolin.mprepubreader.activity.MainActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.widgets.nomal.BookShelfBaseGridView;

import app.database.DatabaseManager;
import app.settings.AppPrefs;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The bookshelf tab through the API server stand-in: the signed-in user's books and reading progress. */
@RunWith(RobolectricTestRunner.class)
public class ShelfServerTest {

    /** Signs in with the seed account (13800000001 / reader123) on the login screen. */
    public static void signInAsReader() throws InterruptedException {
        afterConsent();
        LoginActivity login = openLogin(true);
        logIn(login, "13800000001", "reader123");
        waitUntil(login::isFinishing);
    }

    /** The main screen openShelf opened last, for the test that opened it to end. */
    public static ActivityController<MainActivity> mainScreen;
    /** The main screens a test of this class opened. */
    private static final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    @After
    public void endScreens() {
        end(screens);
    }

    /**
     * Ends the main screens a test opened: left open, an answer to their loads after the test
     * could lay out a window before the next test's application existed.
     */
    public static void end(List<ActivityController<MainActivity>> screens) {
        for (ActivityController<MainActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    /** The main screen on its shelf tab, once the shelf shows the server's books. */
    public static BookShelfFragment openShelf() throws Exception {
        LandingScreen.hostBackUploadService();
        MPREpubReader.getInstance().jumpToShelf = true;
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        BookShelfFragment shelf = (BookShelfFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:1");
        waitUntil(() -> shown(shelf).contains("The Quiet Harbour"));
        // a record the phone holds shows its book before the server's answer is handled
        waitForReloads(shelf);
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

    /**
     * Waits until the shelf's reloads are done: the app's requests answered and handled, and its
     * database read (an AsyncTask, which the request pool doesn't count) shown.
     */
    public static void waitForReloads(BookShelfFragment shelf) throws Exception {
        ShopSession.waitForRequests();
        waitUntil(() -> shelf.syncTask == null || shelf.syncTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** The "read n%" label of the book's cell, or "" when the cell shows none or the shelf not the book. */
    public static String progressLabel(BookShelfFragment shelf, String name) {
        int position = shown(shelf).indexOf(name);
        if (position < 0) {
            return "";
        }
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
        screens.add(mainScreen);
        assertTrue(shown(shelf).contains("Geography Atlas"));
        // the other book shows what the server holds of it (other tests of the run may have read it)
        String atlas = progressLabel(shelf, "Geography Atlas");
        // the shelf uploads the flagged progress; once the server has it, a phone without
        // the local record shows it from the server
        waitUntil(() -> ((List<ReadHistoryEntity>) DatabaseManager.getInstance().getBookDao().getAllHistory(false)).stream()
                .filter(book -> book.bookId.equals("2001")).allMatch(book -> book.isUpdate == 0));
        DatabaseManager.getInstance().getBookDao().deleteByBookId("2001");
        shelf.loadFootprints(true);
        // the label read once the server's answer is shown, not the local record's shown before
        waitForReloads(shelf);
        waitUntil(() -> progressLabel(shelf, "The Quiet Harbour").endsWith("35.0%"));
        assertEquals(atlas, progressLabel(shelf, "Geography Atlas"));
    }

    /** A request of the signed-in reader to the server, outside the app (the shop's part of taking a free book). */
    private static JSONObject asReader(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ShopSession.SERVER + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Cookie", "ifm_sid=" + AppPrefs.getInstance().getCookie());
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static void touch(BookShelfBaseGridView grid, int action, View over) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                (over.getLeft() + over.getRight()) / 2f, (over.getTop() + over.getBottom()) / 2f, 0);
        grid.onTouchEvent(event);
        event.recycle();
    }

    /** A long press lifts the first book; held over the second one's centre, then dropped, it makes a folder of the two. */
    private static void dragFirstOntoSecond(BookShelfBaseGridView grid) throws InterruptedException {
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(1));
        waitUntil(() -> grid.dragging);
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(1));
    }

    /** A new reader who took the two free books, which puts them on the shelf. */
    private static void newReaderWithTheFreeBooks() throws Exception {
        ShopSession.signInNewAccount();
        for (String id : new String[] {"2001", "2006"}) {
            assertEquals(0, asReader("/killer/get/license", "{\"goods_id\":\"" + id + "\"}").getInt("return_code"));
        }
    }

    /** A fresh start on a phone without the shelf's records: the shelf shows what the server holds. */
    private static BookShelfFragment freshStart() throws Exception {
        DatabaseManager.getInstance().getBookDao().deleteByBookId("2001");
        DatabaseManager.getInstance().getBookDao().deleteByBookId("2006");
        LandingScreen.hostBackUploadService();
        MPREpubReader.getInstance().jumpToShelf = true;
        // a new process: the shelf's first footprint load is once per process
        MPREpubReader.getInstance().footprintsLoaded = false;
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(screen);
        return (BookShelfFragment) screen.get().getSupportFragmentManager().findFragmentByTag("android:switcher:1");
    }

    /** A touch on the grid at (x, y), as the screen hands it on. */
    private static void touch(View grid, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Opens the folder and drags its first book above the folder's books, which takes it out of the folder. */
    private static void dragOutOfFolder(BookShelfFragment shelf, String folder) throws Exception {
        int position = shown(shelf).indexOf(folder);
        grid(shelf).performItemClick(grid(shelf).getChildAt(position), position, position);
        Intent opened = shadowOf(shelf.getActivity()).getNextStartedActivity();
        BookShelfForderActivity screen = Robolectric.buildActivity(BookShelfForderActivity.class, opened).setup().get();
        GridView books = screen.findViewById(R.id.popgridview);
        waitUntil(() -> books.getChildCount() > 0);
        View book = books.getChildAt(0);
        float x = (book.getLeft() + book.getRight()) / 2f;
        // held still, the book is lifted (and the folder is in edit mode); let go above the books, it leaves
        touch(books, MotionEvent.ACTION_DOWN, x, (book.getTop() + book.getBottom()) / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        touch(books, MotionEvent.ACTION_MOVE, x, -100);
        touch(books, MotionEvent.ACTION_UP, x, -100);
        waitUntil(screen::isFinishing);
    }

    /** Makes a folder of the first two books and tells the server (done editing); a fresh start shows it from the server. */
    private static BookShelfFragment aFolderOfTheFirstTwoAfterAFreshStart(int books) throws Exception {
        BookShelfFragment shelf = openShelf();
        screens.add(mainScreen);
        BookShelfBaseGridView grid = (BookShelfBaseGridView) grid(shelf);
        waitUntil(() -> grid.getChildCount() == books);
        dragFirstOntoSecond(grid);
        waitUntil(() -> shown(shelf).size() == books - 1);
        String folder = shown(shelf).get(0);
        assertTrue(folder, !Arrays.asList("The Quiet Harbour", "Geography Atlas").contains(folder));
        // done editing: the shelf sends its folders to the server and waits for its answer
        shelf.getActivity().findViewById(R.id.cancle).performClick();
        waitUntil(() -> !shelf.isRequesting);

        // the folder comes from the server, before the books outside it
        BookShelfFragment again = freshStart();
        waitUntil(() -> shown(again).size() == books - 1 && shown(again).get(0).equals(folder));
        waitForReloads(again);
        return again;
    }

    @Test
    public void aFolderMadeOnTheShelfComesBackAfterAFreshStartAndStaysGoneOnceEmptied() throws Exception {
        newReaderWithTheFreeBooks();
        BookShelfFragment shelf = aFolderOfTheFirstTwoAfterAFreshStart(2);
        String folder = shown(shelf).get(0);

        // both books taken out of the folder, one at a time, which empties it; then done editing
        dragOutOfFolder(shelf, folder);
        waitUntil(() -> shown(shelf).size() == 2);
        dragOutOfFolder(shelf, folder);
        waitUntil(() -> shown(shelf).size() == 2 && !shown(shelf).contains(folder));
        shelf.getActivity().findViewById(R.id.cancle).performClick();
        waitUntil(() -> !shelf.isRequesting);

        BookShelfFragment again = freshStart();
        waitUntil(() -> shown(again).size() == 2);
        waitForReloads(again);
        assertEquals(new HashSet<>(Arrays.asList("The Quiet Harbour", "Geography Atlas")), new HashSet<>(shown(again)));
    }

    @Test
    public void theShelfDeletesABookThatComesAfterAFolder() throws Exception {
        newReaderWithTheFreeBooks();
        // and read the sample of a paid one: three books
        assertEquals(0, asReader("/killer/upload", "{\"goods_id\":\"2002\",\"read_progress\":\"10\"}").getInt("return_code"));
        BookShelfFragment shelf = aFolderOfTheFirstTwoAfterAFreshStart(3);
        String folder = shown(shelf).get(0);

        // a long press turns on edit mode; the select mark of the book after the folder opens its delete popup
        GridView grid = grid(shelf);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        cell(shelf, 1).findViewById(R.id.foot_select).performClick();
        PopupWindow menu = shadowOf(MPREpubReader.getInstance()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.delete_collection).performClick();
        waitUntil(() -> shown(shelf).equals(Collections.singletonList(folder)));
    }

    /** The bought-books screen, opened from the shelf and closed again, stops listening for the shelf's updates. */
    @Test
    public void theBoughtBooksScreenClosedHearsNoMoreUpdates() throws Exception {
        newReaderWithTheFreeBooks();
        BookShelfFragment shelf = openShelf();
        screens.add(mainScreen);
        List<BroadcastReceiver> listening = shadowOf(MPREpubReader.getInstance()).getReceiversForIntent(new Intent("updateDb"));
        shelf.getActivity().findViewById(R.id.buyed).performClick();
        Intent opened = shadowOf(shelf.getActivity()).getNextStartedActivity();
        ActivityController<BuyedBookActivity> bought = Robolectric.buildActivity(BuyedBookActivity.class, opened).setup();
        GridView books = (GridView) ((PullToRefreshBase<?>) bought.get().findViewById(R.id.footprint_grid)).getRefreshableView();
        waitUntil(() -> books.getAdapter() != null && books.getAdapter().getCount() > 0);

        bought.get().findViewById(R.id.titlebar_back).performClick();
        assertTrue(bought.get().isFinishing());
        bought.pause().stop().destroy();
        // a book saved later ("updateDb") reaches the shelf as before, and no longer the closed screen
        assertEquals(listening, shadowOf(MPREpubReader.getInstance()).getReceiversForIntent(new Intent("updateDb")));
    }

    /** A new reader's empty shelf, pulled down after a book was taken since, shows the book. */
    @Test
    public void anEmptyShelfPulledDownShowsABookTakenSince() throws Exception {
        ShopSession.signInNewAccount();
        BookShelfFragment shelf = freshStart();
        waitForReloads(shelf);
        assertTrue(shown(shelf).isEmpty());
        assertEquals(0, asReader("/killer/get/license", "{\"goods_id\":\"2001\"}").getInt("return_code"));
        ((PullToRefreshBase<?>) shelf.getView().findViewById(R.id.footprint_grid)).setRefreshing();
        waitForReloads(shelf);
        waitUntil(() -> shown(shelf).contains("The Quiet Harbour"));
    }
}
