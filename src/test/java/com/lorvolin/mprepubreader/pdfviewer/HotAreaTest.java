package com.lorvolin.mprepubreader.pdfviewer;

import static com.lorvolin.mprepubreader.ShopSession.waitForRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.MainActivity;
import com.lorvolin.mprepubreader.activity.PDFReadActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.service.BackUploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.audio.FileUtils;
import app.bookshelf.BookShelfFragment;
import app.database.DatabaseManager;
import app.pdf.IsliManager;
import app.settings.AppPrefs;
import download.ui.BookDownloadManager;
import app.pdf.PageMarksListener;
import com.lorvolin.pdf.entity.PdfMarkEntity;
import http.ResultCallback;

/**
 * A PDF from the shelf, opened through the PDF renderer's stand-in and paged by taps; the
 * branches of taps and answers on ISLI hot areas (the hot areas through the server: HotAreaServerTest).
 */
@RunWith(RobolectricTestRunner.class)
public class HotAreaTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<PDFReadActivity> pdfScreen;
    private ActivityController<MainActivity> mainScreen;
    private PDFView view;
    private HotAreaRenderer renderer;
    private int dpi;

    // a square of 72 x 72 PDF points (one inch) at the page's top-left corner; fill type 0 = WINDING
    private static String mark(String code, int page) {
        return "{\"book_id\":\"g1\",\"isli_code\":\"" + code + "\",\"source_id\":\"s" + page + "\",\"page_number\":\"" + page + "\","
                + "\"source_upload_xml\":\"<Area><Id>1</Id><Name>a</Name><Kind>0</Kind><FillType>0</FillType>"
                + "<Points>0,0,0,0,0,0,72,0,72,0,72,0,72,72,72,72,72,72,0,72,0,72,0,72</Points></Area>\"}";
    }

    /** Hands the API's answer for one page (pages count from 1) to the app's response handler. */
    private void answer(int page, String json) throws Exception {
        Constructor<?> c = Class.forName("app.pdf.PageMarksResponse")
                .getDeclaredConstructor(IsliManager.class, int.class, PageMarksListener.class);
        c.setAccessible(true);
        ((ResultCallback) c.newInstance(IsliManager.getInstance(), page, new PageRequestListener(renderer))).onSuccess(json);
    }

    private String tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Before
    public void openView() {
        IsliManager.getInstance().clear();
        view = new PDFView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 720, 1280);
        view.pageBaseWidth = 720;
        renderer = new HotAreaRenderer(view, "g1");
        dpi = view.getResources().getDisplayMetrics().densityDpi;
    }

    /** A plain PDF of three A4 pages: catalog, page tree and page objects. */
    private File threePages() throws Exception {
        File file = new File(tmp.getRoot(), "atlas.pdf");
        String pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 /MediaBox [0 0 595 842] >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
                + "5 0 obj << /Type /Page /Parent 2 0 R >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n";
        Files.write(file.toPath(), pdf.getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void tapPage(PDFView pdf, float x, float y) {
        long t = SystemClock.uptimeMillis();
        pdf.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pdf.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    /**
     * The PDF reader is left, which ends its page rendering with it, and then the main screen, once
     * what the reader sent on leaving is answered: left open, it could lay out its window on a late
     * load before the next test's application existed.
     */
    @After
    public void leavePdf() throws Exception {
        if (pdfScreen != null) {
            pdfScreen.pause().stop().destroy();
            // what it sends on leaving is answered within this test, while its session holds
            waitForRequests();
        }
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
    }

    @Test
    public void aPdfFromTheShelfOpensAndTurnsPageByPageToItsEnd() throws Exception {
        MPREpubReader app = MPREpubReader.getInstance();
        AppPrefs.getPrefs().edit().putString("vistor_useid", FileUtils.encode("pdf1")).putBoolean("vistor_isLogin", true).commit();
        // the "all files access" the shelf asks for and the settings access the PDF reader asks for
        ShadowEnvironment.addExternalDir("sdcard");
        int uid = app.getApplicationInfo().uid;
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ReadHistoryEntity book = new ReadHistoryEntity();
        book.bookId = "atlas";
        book.bookName = "Atlas";
        book.isLocal = "0";
        book.bookType = "pdf";
        book.book_local_path = threePages().getPath();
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
        MainActivity main = mainScreen.get();
        BookShelfFragment shelf = (BookShelfFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:1");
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
        assertEquals(PDFReadActivity.class.getName(), open.getComponent().getClassName());
        pdfScreen = Robolectric.buildActivity(PDFReadActivity.class, open).setup();
        PDFReadActivity reader = pdfScreen.get();
        PDFView pdf = (PDFView) reader.findViewById(R.id.pdf_view);
        for (int i = 0; i < 100 && pdf.getPageCount() == 0 && !reader.isFinishing(); i++) {
            idle(50);
            Thread.sleep(50);
        }
        assertEquals(3, pdf.getPageCount());
        assertEquals(0, pdf.getCurrentPage());

        // a tap on the page's right part turns to the next page, up to the last one
        tapPage(pdf, pdf.getWidth() - 10, pdf.getHeight() / 2f);
        assertEquals(1, pdf.getCurrentPage());
        tapPage(pdf, pdf.getWidth() - 10, pdf.getHeight() / 2f);
        tapPage(pdf, pdf.getWidth() - 10, pdf.getHeight() / 2f);
        assertEquals(2, pdf.getCurrentPage());
        tapPage(pdf, pdf.getWidth() - 10, pdf.getHeight() / 2f);
        assertEquals(2, pdf.getCurrentPage());
    }

    @Test
    public void tapsOutsideTurnPagesAndFarPagesOrRefusedAnswersGiveNoAreas() throws Exception {
        answer(1, "{\"return_code\":\"0\",\"status\":[" + mark("ISLI-A", 1) + "]}");
        assertEquals("PDFPAGE_GO_PREPAGE_ACTION", tap(10f, 640 + dpi + 50f));
        assertEquals("PDFPAGE_GO_NEXTPAGE_ACTION", tap(700f, 640 + dpi / 2f));

        // page 2 neighbours the current page 0 and gets its areas; page 4 does not yet
        answer(2, "{\"return_code\":\"0\",\"status\":[" + mark("ISLI-B", 2) + "]}");
        answer(4, "{\"return_code\":\"0\",\"status\":[" + mark("ISLI-D", 4) + "]}");
        assertEquals(1, ((List) renderer.pathsByPage.get(1)).size());
        assertFalse(renderer.pathsByPage.containsKey(3));
        assertTrue(renderer.entitiesByPage.containsKey(3));

        answer(5, "{\"return_code\":\"1\",\"status\":\"no marks\"}");
        assertNull(renderer.entitiesByPage.get(4));
    }

    @Test
    public void theAreaShownForAMarkAnswersATapOnIt() throws Exception {
        answer(1, "{\"return_code\":\"0\",\"status\":[" + mark("ISLI-A", 1) + "]}");
        view.setNoteVisible(true);
        // the pen's preview shows the mark's area on its page
        view.setReadMode("PREVIEW_MODE", (PdfMarkEntity) ((List) renderer.entitiesByPage.get(0)).get(0));
        assertEquals("PDFPAGE_SHOW_ISLI_ACTION", tap(dpi / 2f, 640 + dpi / 2f));
    }

    @Test
    public void aLocalPdfsToolbarsShowItsNameAndNoCloseControl() throws Exception {
        MPREpubReader app = MPREpubReader.getInstance();
        AppPrefs.getPrefs().edit().putString("vistor_useid", FileUtils.encode("pdf1")).putBoolean("vistor_isLogin", true).commit();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // a PDF of the device's own, as the shelf hands it to the reader
        BookEntity book = new BookEntity();
        book.bookId = "atlas";
        book.bookName = "Atlas";
        book.isLocal = "0";
        book.bookType = "pdf";
        book.localBookPath = threePages().getPath();
        Intent open = new Intent(app, PDFReadActivity.class).putExtra("mBookEntity", book).putExtra("mode", "STANDARD_MODE");
        pdfScreen = Robolectric.buildActivity(PDFReadActivity.class, open).setup();
        PDFReadActivity reader = pdfScreen.get();
        PDFView pdf = (PDFView) reader.findViewById(R.id.pdf_view);
        for (int i = 0; i < 100 && pdf.getPageCount() == 0 && !reader.isFinishing(); i++) {
            idle(50);
            Thread.sleep(50);
        }
        // a tap in the page's middle shows the toolbars
        tapPage(pdf, pdf.getWidth() / 2f, pdf.getHeight() / 2f);
        View title = null;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(reader.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            title = title != null ? title : window.findViewById(R.id.reader_top_toolbar_title);
        }
        assertEquals("Atlas", ((TextView) title).getText().toString());
        assertEquals(View.GONE, shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.close_layout).getVisibility());
    }
}
