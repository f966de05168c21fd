package com.lorvolin.mprepubreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import static app.bookshelf.ShelfServerTest.openShelf;
import static app.bookshelf.ShelfServerTest.signInAsReader;
import static com.lorvolin.mprepubreader.ShopSession.waitForRequests;
import static com.lorvolin.mprepubreader.login.LoginTest.waitUntil;

import android.app.AppOpsManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.core.view.GravityCompat;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorvolin.epubreader.htmlrender.RenderController;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.service.BackUploadService;
import com.lorvolin.mprepubreader.widgets.nomal.DashedLineView;

import com.lorvolin.mprepubreader.entity.LicenseEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.audio.FileUtils;
import app.bookshelf.BookShelfFragment;
import app.bookshelf.ShelfServerTest;
import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import app.settings.AppPrefs;
import download.ui.BookDownloadManager;
import viewutil.DisplayUtils;

/**
 * Reading an EPUB from the shelf through the renderer's stand-in (pages, contents, bookmark,
 * search, font size, night mode), and the Java side of opening a bought EPUB (licence md5 check,
 * unpacking for the renderer).
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderEpubTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReaderActivity reader;
    private ActivityController<ReaderActivity> readerScreen;
    private ActivityController<MainActivity> mainScreen;

    private File epub(String name) throws Exception {
        File file = new File(tmp.getRoot(), name);
        String[] entries = {"mimetype", "application/epub+zip",
                "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>",
                "OEBPS/content.opf", "<package><spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>",
                "OEBPS/EBook-1.html", "<html><body><h1>One</h1></body></html>",
                "OEBPS/EBook-2.html", "<html><body><h1>Two</h1></body></html>"};
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** The reader with the licence the API granted for this book, saved as the reader saves it. */
    private void licensed(String bookId, String md5) {
        reader.license = new LicenseEntity();
        reader.license.bookId = bookId;
        reader.license.book_md5 = md5;
        reader.license.type = "buy";
        reader.saveLicenseToDb();
    }

    @Before
    public void signIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppPrefs.getPrefs().edit().putString("vistor_useid", FileUtils.encode("u1")).commit();
        reader = Robolectric.buildActivity(ReaderActivity.class).get();
    }

    /**
     * The reader is left, which ends its night-mode clock thread with it, and then the main screen:
     * left open, a reload of its shelf answered after this test (the reader's leaving starts one)
     * laid out its window, and so ran the book club's keyboard listener, before the next test's
     * application existed.
     */
    @After
    public void leaveReader() throws Exception {
        if (readerScreen != null) {
            readerScreen.pause().stop().destroy();
            // what it sends on leaving is answered within this test, while its session holds
            waitForRequests();
        }
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
    }

    @Test
    public void aLicensedEpubIsCheckedAndUnpackedForTheRenderer() throws Exception {
        File book = epub("b1.epub");
        licensed("b1", DisplayUtils.getFileMd5(book.getPath()));

        // the steps OpenBookTask takes before the native renderer opens bookPath with bookDir
        ReaderActivity.bookPath = book.getPath();
        assertTrue(ReaderActivity.prepareBookDir(reader, book.getPath()));
        FileUtils.unzipFile(ReaderActivity.bookDir, book);

        assertEquals(new File(tmp.getRoot(), "b1").getPath() + File.separator, ReaderActivity.bookDir);
        assertTrue(new File(ReaderActivity.bookDir, "META-INF/container.xml").isFile());
        assertEquals("<html><body><h1>Two</h1></body></html>",
                new String(Files.readAllBytes(new File(ReaderActivity.bookDir, "OEBPS/EBook-2.html").toPath()), StandardCharsets.UTF_8));
        // a second opening finds the book unpacked and does not unpack it again
        assertFalse(ReaderActivity.prepareBookDir(reader, book.getPath()));
    }

    @Test
    public void aBookmarkIsSavedOncePerPlaceListedNewestFirstAndRemoved() {
        ReaderTableDao marks = DatabaseManager.getInstance().getBookMarkDao();
        // the map PageInfoEntity saves when the bookmark button is pressed
        marks.upsertRecord(bookmark("epubcfi(/6/2!/4/2)", "1", "One", "2026-01-01 10:00"));
        marks.upsertRecord(bookmark("epubcfi(/6/4!/4/2)", "2", "Two", "2026-01-02 10:00"));
        marks.upsertRecord(bookmark("epubcfi(/6/2!/4/2)", "1", "One again", "2026-01-03 10:00"));

        ArrayList rows = marks.getBookMarksWithCfi("b3");
        assertEquals(2, rows.size());
        assertEquals("One again", ((HashMap) rows.get(0)).get("book_mark_title"));
        assertEquals("2", ((HashMap) rows.get(1)).get("book_mark_section"));

        marks.deleteBookMark("epubcfi(/6/2!/4/2)", "b3");
        assertEquals(1, marks.getBookMarksWithCfi("b3").size());
    }

    /** A free EPUB of three chapters, each a heading and 30 numbered paragraphs. */
    private File threeChapters(String... extra) throws Exception {
        File file = new File(tmp.getRoot(), "rivers.epub");
        String[] titles = {"Spring", "Summer", "Autumn"};
        String[] lines = {"The river wakes under thin ice.", "Boats drift past the willows.", "A heron stands in the reeds."};
        StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int c = 0; c < 3; c++) {
                StringBuilder html = new StringBuilder("<html><head><title>" + titles[c] + "</title></head><body><h1>" + titles[c] + "</h1>");
                for (int i = 0; i < 30; i++) {
                    html.append("<p>").append(i).append(". ").append(lines[c]).append("</p>");
                }
                put(out, "OEBPS/c" + c + ".xhtml", html.append("</body></html>").toString());
                manifest.append("<item id=\"c").append(c).append("\" href=\"c").append(c).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"c").append(c).append("\"/>");
                nav.append("<navPoint id=\"n").append(c).append("\"><navLabel><text>").append(titles[c])
                        .append("</text></navLabel><content src=\"c").append(c).append(".xhtml\"/></navPoint>");
            }
            put(out, "mimetype", "application/epub+zip");
            put(out, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>");
            put(out, "OEBPS/content.opf", "<package><metadata><dc:title>Three Rivers</dc:title></metadata><manifest>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest
                    + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
            put(out, "OEBPS/toc.ncx", "<ncx><navMap>" + nav + "</navMap></ncx>");
            for (int i = 0; i < extra.length; i += 2) {
                put(out, extra[i], extra[i + 1]);
            }
        }
        return file;
    }

    private static void put(ZipOutputStream out, String name, String text) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The text drawn on the page the reader shows, read by drawing that page again. */
    static String page(ReaderActivity reader) throws Exception {
        reader.renderController.refresh();
        Field canvas = RenderController.class.getDeclaredField("mCanvas");
        canvas.setAccessible(true);
        ShadowCanvas drawn = shadowOf((Canvas) canvas.get(reader.renderController));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            text.append(drawn.getDrawnTextEvent(i).text).append('\n');
        }
        return text.toString();
    }

    /** A tap on the page; taps closer than 550 ms count as one, so a user's pace is kept. */
    static void tap(ReaderActivity reader, float x, float y) throws Exception {
        Thread.sleep(600);
        long t = SystemClock.uptimeMillis();
        reader.pagerSlide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.pagerSlide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    /** A control shown in one of the app's windows (the activity or a popup), newest window first. */
    @SuppressWarnings("unchecked")
    static <T extends View> T shown(int id) throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global);
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return (T) view;
            }
        }
        throw new AssertionError("not shown: " + id);
    }

    private static void click(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shownText(row).contains(text)) {
                list.performItemClick(row, i, i);
                idle(1000);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String shownText(View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                text.append(shownText(((android.view.ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return text.toString();
    }

    /** The "all files access" grant that the shelf and the downloads ask for before they open a book. */
    private static void allFilesAccess(MPREpubReader app) {
        ShadowEnvironment.addExternalDir("sdcard");
        int uid = app.getApplicationInfo().uid;
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** The shelf with the free EPUB on it; a tap on its cover opens the reader, which lays out the first page. */
    private ReaderActivity openFromShelf(File epub) throws Exception {
        MPREpubReader app = MPREpubReader.getInstance();
        allFilesAccess(app);
        ReadHistoryEntity book = new ReadHistoryEntity();
        book.bookId = "rivers";
        book.bookName = "Three Rivers";
        book.isLocal = "0";
        book.bookType = "epub";
        book.book_local_path = epub.getPath();
        book.updateTime = System.currentTimeMillis();
        DatabaseManager.getInstance().getBookDao().saveAll(Arrays.asList(book));
        // the chat service (XMPP) is not part of this job; it stays unbound
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BackUploadService.class));
        // the download manager keeps the application it was first made with; this test's is a new one
        Field manager = BookDownloadManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        app.jumpToShelf = true;
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        BookShelfFragment shelf = (BookShelfFragment) mainScreen.get().getSupportFragmentManager().findFragmentByTag("android:switcher:1");
        GridView grid = (GridView) ((PullToRefreshBase<?>) shelf.getView().findViewById(R.id.footprint_grid)).getRefreshableView();
        for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
            idle(50);
            Thread.sleep(50);
        }
        // screens the main screen opened on its own are not the ones this tap opens
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        idle(100);
        Intent open = shadowOf(app).getNextStartedActivity();
        readerScreen = Robolectric.buildActivity(ReaderActivity.class, open).setup();
        ReaderActivity reader = readerScreen.get();
        for (int i = 0; i < 100 && reader.renderController == null; i++) {
            idle(50);
            Thread.sleep(50);
        }
        idle(500);
        return reader;
    }

    /** The shelf the reader is opened from. */
    private BookShelfFragment shelf;

    /** The reader that a tap on the seed's free EPUB opens, once the book is downloaded from the API replacement. */
    private ReaderActivity openServerBook() throws Exception {
        logMark = Files.readAllLines(SERVER_LOG, StandardCharsets.UTF_8).size();
        signInAsReader();
        MPREpubReader app = MPREpubReader.getInstance();
        allFilesAccess(app);
        // free space where the books are stored
        ShadowStatFs.registerStats(app.getExternalFilesDir("Caches"), 10000, 10000, 10000);
        BookDownloadManager.instance = null;
        shelf = openShelf();
        mainScreen = ShelfServerTest.mainScreen;
        return tapTheBook();
    }

    /** The reader a tap on the book's cell on the shelf opens. */
    private ReaderActivity tapTheBook() throws Exception {
        MPREpubReader app = MPREpubReader.getInstance();
        GridView grid = ShelfServerTest.grid(shelf);
        int position = ShelfServerTest.shown(shelf).indexOf("The Quiet Harbour");
        // screens the main screen opened on its own are not the ones this tap opens
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // a moment after the last tap (the app ignores taps within 600 ms of each other)
        Thread.sleep(700);
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, grid.getItemIdAtPosition(position));
        // the reader opens at once and fetches the licence and the file itself
        Intent[] open = new Intent[1];
        waitUntil(() -> (open[0] = shadowOf(app).peekNextStartedActivity()) != null
                && ReaderActivity.class.getName().equals(open[0].getComponent().getClassName()));
        readerScreen = Robolectric.buildActivity(ReaderActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ReaderActivity reader = readerScreen.get();
        waitUntil(() -> reader.renderController != null);
        idle(500);
        return reader;
    }

    /** The page's text as read: its lines joined (each drawn line keeps the space it broke at). */
    private static String text(ReaderActivity reader) throws Exception {
        return page(reader).replace("\n", "");
    }

    /**
     * DrawerLayout moves its drawer only in computeScroll while it is drawn, and reports it open or
     * closed once settled: the screen is drawn frame by frame, the clock moving on, until it has.
     */
    private static void settleDrawer(ReaderActivity reader, boolean open) {
        View decor = reader.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 300 && reader.drawerLayout.isDrawerOpen(GravityCompat.START) != open; i++) {
            idle(16);
            decor.draw(canvas);
        }
        idle(100);
        assertEquals(open, reader.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    private static final java.nio.file.Path SERVER_LOG = Paths.get("target", "api-server", "server.log");
    /** The server log's length when this test began: what earlier test classes asked is not this test's. */
    private int logMark;

    /** The API replacement's log lines of one endpoint (the path its key names) since this test began. */
    private List<String> served(String path) throws Exception {
        List<String> lines = new ArrayList<>();
        List<String> log = Files.readAllLines(SERVER_LOG, StandardCharsets.UTF_8);
        for (String line : log.subList(Math.min(logMark, log.size()), log.size())) {
            if (line.startsWith("POST /killer/" + path + " ")) {
                lines.add(line);
            }
        }
        return lines;
    }

    @Test
    public void theServersFreeEpubFromTheShelfIsReadPagedSearchedAndRestyled() throws Exception {
        MPREpubReader app = MPREpubReader.getInstance();
        ReaderActivity reader = openServerBook();
        int width = reader.displayMetrics.widthPixels, height = reader.displayMetrics.heightPixels;
        assertTrue(text(reader), text(reader).contains("The reader turns pages"));
        // opening the book subscribes to its note pushes and asks for its ISLI sources
        waitUntil(() -> {
            try {
                return served("notepush/subscribe").stream().anyMatch(l -> l.contains("\"goods_id\":\"2001\",\"sub_type\":\"1\""))
                        && served("get/islisrc").stream().anyMatch(l -> l.contains("\"goods_id\":\"2001\""));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // back to the book's first page, wherever the reading place the server kept opened it
        for (int i = 0; i < 3 && !text(reader).contains("This is chapter one"); i++) {
            tap(reader, 5, height / 2);
        }
        assertTrue(text(reader), text(reader).contains("This is chapter one"));
        // chapter 1 marks the passage the server names as an ISLI source: a dashed line under it
        waitUntil(() -> isliMarks(reader).size() == 1);
        List<View> isli = isliMarks(reader);
        // below the line before the passage ("This is chapter one ..."), above the one after it
        int under = ((FrameLayout.LayoutParams) isli.get(0).getLayoutParams()).topMargin;
        assertTrue(under + " " + lineY(reader, "This is chapter one"), under > lineY(reader, "This is chapter one"));
        assertTrue(under + " " + lineY(reader, "and finds words"), under < lineY(reader, "and finds words"));

        // the menu shows what the server says of the book: bought (no cart icon), and its
        // introduction behind the logo
        tap(reader, width / 2, height / 2);
        assertEquals(View.GONE, shown(R.id.mpr_log).getRootView().findViewById(R.id.reader_topbar_shopingcar).getVisibility());
        shown(R.id.mpr_log).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.webview_layout).isShown());
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.viden_msg).isShown());
        ShadowDialog.getLatestDialog().cancel();
        idle(200);

        // chapter 2 chosen in the contents drawer opens once the drawer has closed
        shown(R.id.catalog_layout).performClick();
        settleDrawer(reader, true);
        ListView contents = (ListView) reader.findViewById(R.id.mak_list);
        assertEquals(3, contents.getAdapter().getCount());
        click(contents, "Chapter Two");
        settleDrawer(reader, false);
        assertTrue(text(reader), text(reader).contains("This is chapter two of The Quiet Harbour by Ann Reed."));

        // a bookmark on this page
        tap(reader, width / 2, height / 2);
        shown(R.id.reader_topbar_booklabel).performClick();
        idle(500);
        List marks = DatabaseManager.getInstance().getBookMarkDao().getBookMarksWithCfi("2001");
        assertEquals(1, marks.size());
        assertTrue(String.valueOf(marks.get(0)), String.valueOf(((HashMap) marks.get(0)).get("book_mark_text")).contains("Chapter Two"));

        // pages turn on into chapter 3 and back
        tap(reader, width - 5, height / 2);
        assertTrue(text(reader), text(reader).contains("This is chapter three"));
        tap(reader, 5, height / 2);
        assertTrue(text(reader), text(reader).contains("This is chapter two"));

        // search: a word of chapter 3 is found and its hit opens that page
        tap(reader, width / 2, height / 2);
        shown(R.id.search_layout).performClick();
        idle(200);
        ReadrSearchActivity search = Robolectric.buildActivity(ReadrSearchActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        search.searchInput.setText("three");
        ListView hits = (ListView) search.findViewById(R.id.footprint_data);
        for (int i = 0; i < 100 && hits.getAdapter().getCount() == 0; i++) {
            idle(50);
            Thread.sleep(50);
        }
        assertEquals(2, hits.getAdapter().getCount());
        click(hits, "chapter three");
        assertTrue(text(reader), text(reader).contains("This is chapter three"));

        // a larger font fits fewer letters on a line; night mode draws the page on the night background
        tap(reader, width / 2, height / 2);
        shown(R.id.setting_layout).performClick();
        idle(200);
        int before = longestLine(page(reader));
        SeekBar font = shown(R.id.seek_font_bar);
        font.setProgress(60);
        shadowOf(font).getOnSeekBarChangeListener().onStopTrackingTouch(font);
        idle(200);
        String larger = page(reader);
        assertTrue(larger, longestLine(larger) < before);
        shown(R.id.img_night_4).performClick();
        idle(200);
        page(reader);
        assertTrue(shadowOf(reader.renderController.getLoopPageInfoBuffer().getCurrent().bitmap).getDescription().contains("epubreader_bg4"));

        // leaving the reader uploads the place read, which the server gives back to the shelf, and
        // the reading time, and ends the note pushes
        String progress = reader.renderController.getReadProgroess();
        readerScreen.pause().stop().destroy();
        readerScreen = null;
        waitUntil(() -> {
            try {
                return served("read/behavior").stream().anyMatch(l -> l.contains("\"book_id\":\"2001\""))
                        && served("notepush/subscribe").stream().anyMatch(l -> l.contains("\"goods_id\":\"2001\",\"sub_type\":\"2\""));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // the shelf shows it from the server even where the phone kept no record of it; the record
        // goes once the reloads the upload's answer starts (its broadcasts) are done, as a database
        // read of theirs after it, shown after the server's answer, left the book off the shelf
        ShelfServerTest.waitForReloads(shelf);
        DatabaseManager.getInstance().getBookDao().deleteByBookId("2001");
        ((PullToRefreshBase<?>) shelf.getView().findViewById(R.id.footprint_grid)).setRefreshing();
        ShelfServerTest.waitForReloads(shelf);
        waitUntil(() -> ShelfServerTest.progressLabel(shelf, "The Quiet Harbour").endsWith(progress + "%"));
    }

    /**
     * A server book opened again at the place read turns its pages on from there, and
     * back. On a screen 300 dp high each of its three chapters takes two pages.
     */
    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void aServerBookOpenedAgainAtThePlaceReadTurnsOnAndBack() throws Exception {
        ReaderActivity reader = openServerBook();
        // the notes the reader fetches on opening lay the book out again where it opened
        waitForRequests();
        int width = reader.displayMetrics.widthPixels, height = reader.displayMetrics.heightPixels;
        // the place read: chapter one's second page, wherever the server's kept place opened the book
        for (int i = 0; i < 6 && !text(reader).startsWith("Chapter One1/2"); i++) {
            tap(reader, 5, height / 2);
        }
        tap(reader, width - 5, height / 2);
        String place = text(reader);
        assertTrue(place, place.startsWith("Chapter One2/2"));
        readerScreen.pause().stop().destroy();
        waitForRequests();

        ReaderActivity again = tapTheBook();
        waitForRequests();
        assertEquals(place, text(again));
        for (String next : new String[]{"Chapter Two1/2", "Chapter Two2/2", "Chapter Three1/2"}) {
            tap(again, width - 5, height / 2);
            assertTrue(text(again), text(again).startsWith(next));
        }
        tap(again, 5, height / 2);
        assertTrue(text(again), text(again).startsWith("Chapter Two2/2"));
    }

    /** The dashed lines under the ISLI sources of the page the reader shows. */
    private static List<View> isliMarks(ReaderActivity reader) {
        List<View> marks = new ArrayList<>();
        ViewGroup page = reader.renderController.getLoopPageInfoBuffer().getCurrent().getFrameLayout();
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof DashedLineView) {
                marks.add(page.getChildAt(i));
            }
        }
        return marks;
    }

    /** Where the page's line that begins with these words is drawn. */
    private static float lineY(ReaderActivity reader, String words) throws Exception {
        page(reader);
        Field canvas = RenderController.class.getDeclaredField("mCanvas");
        canvas.setAccessible(true);
        ShadowCanvas drawn = shadowOf((Canvas) canvas.get(reader.renderController));
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            if (drawn.getDrawnTextEvent(i).text.toString().startsWith(words)) {
                return drawn.getDrawnTextEvent(i).y;
            }
        }
        throw new AssertionError("no line " + words);
    }

    private static int longestLine(String page) {
        int longest = 0;
        for (String line : page.split("\n")) {
            longest = Math.max(longest, line.trim().length());
        }
        return longest;
    }

    /**
     * A long press selects the word under the finger; a local book's select bar offers copying
     * (notes are for books from the shop), which puts the word on the clipboard.
     */
    @Test
    public void aLongPressedWordOfALocalBookIsCopied() throws Exception {
        ReaderActivity reader = openFromShelf(threeChapters());
        float x = reader.displayMetrics.widthPixels / 4f, y = reader.displayMetrics.heightPixels / 3f;
        long t = SystemClock.uptimeMillis();
        reader.pagerSlide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(1000);
        reader.pagerSlide.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
        assertEquals(View.GONE, shown(R.id.read_select_view_copy).getRootView().findViewById(R.id.read_select_view_note).getVisibility());

        shown(R.id.read_select_view_copy).performClick();
        idle(200);
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.matches("[A-Za-z0-9]+"));
        assertTrue(copied, page(reader).contains(copied));
    }

    /** A book whose chapters are encrypted needs the content key, which is not given: the reader says so and closes. */
    @Test
    public void anEncryptedEpubIsNotOpened() throws Exception {
        ReaderActivity reader = openFromShelf(threeChapters("META-INF/encryption.xml",
                "<encryption><EncryptedData><CipherData><CipherReference URI=\"OEBPS/c0.xhtml\"/></CipherData></EncryptedData></encryption>"));
        // the opening task makes the renderer before the book is refused, so the refusal may come later
        waitUntil(reader::isFinishing);
        assertEquals(reader.getString(R.string.reader_open_book_failed),
                shownText(org.robolectric.shadows.ShadowToast.getLatestToast().getView()).trim());
    }

    private static HashMap<String, String> bookmark(String cfi, String section, String title, String time) {
        HashMap<String, String> map = new HashMap<>();
        map.put("book_mark_cfi", cfi);
        map.put("book_id", "b3");
        map.put("user_id", AppPrefs.getInstance().getUserId());
        map.put("book_mark_section", section);
        map.put("book_mark_text", title + " text");
        map.put("book_mark_time", time);
        map.put("book_mark_progress", "10");
        map.put("book_mark_title", title);
        return map;
    }
}
