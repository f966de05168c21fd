package com.lorvolin.mprepubreader.pdfviewer;

import static app.bookshelf.ShelfServerTest.grid;
import static app.bookshelf.ShelfServerTest.openShelf;
import static app.bookshelf.ShelfServerTest.shown;
import static app.bookshelf.ShelfServerTest.signInAsReader;
import static com.lorvolin.mprepubreader.ShopSession.waitForRequests;
import static com.lorvolin.mprepubreader.login.LoginTest.waitUntil;
import static download.ui.DownloadServerTest.grantStorage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.IsliTextActivity;
import com.lorvolin.mprepubreader.activity.PDFReadActivity;
import com.lorvolin.mprepubreader.activity.ReaderIsliActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import app.bookshelf.BookShelfFragment;
import download.ui.BookDownloadManager;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The free PDF from the shelf, paged to its second page, whose ISLI hot area (from the API server stand-in) opens its target. */
@RunWith(RobolectricTestRunner.class)
public class HotAreaServerTest {
    private ActivityController<PDFReadActivity> pdfScreen;

    private static void tap(PDFView pdf, float x, float y) {
        long t = SystemClock.uptimeMillis();
        pdf.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pdf.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The shelf's cell of the book, tapped a moment after the last tap (the app ignores taps within 600 ms of each other). */
    private static void tapBook(BookShelfFragment shelf, String name) throws InterruptedException {
        GridView grid = grid(shelf);
        int position = shown(shelf).indexOf(name);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(700);
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, grid.getItemIdAtPosition(position));
    }

    /** The PDF reader is left, which ends its page rendering with it. */
    @After
    public void leavePdf() throws Exception {
        if (pdfScreen != null) {
            pdfScreen.pause().stop().destroy();
            // what it sends on leaving is answered within this test, while its session holds
            waitForRequests();
        }
    }

    @Test
    public void theHotAreaOfThePdfsSecondPageOpensItsIsliTarget() throws Exception {
        grantStorage();
        MPREpubReader app = MPREpubReader.getInstance();
        // and the settings access the PDF reader asks for
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        signInAsReader();
        BookShelfFragment shelf = openShelf();
        // the first tap downloads the book (not on Wi-Fi the app asks first), the next opens it
        tapBook(shelf, "Geography Atlas");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitUntil(() -> BookDownloadManager.getInstance().isDownloaded("2006"));
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        tapBook(shelf, "Geography Atlas");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PDFReadActivity.class.getName(), open.getComponent().getClassName());
        pdfScreen = Robolectric.buildActivity(PDFReadActivity.class, open).setup();
        PDFView pdf = (PDFView) pdfScreen.get().findViewById(R.id.pdf_view);
        waitUntil(() -> pdf.getPageCount() > 0);

        // to the second page, where the dashed outline of its hot area shows; a tap in its middle
        tap(pdf, pdf.getWidth() - 10, pdf.getHeight() / 2f);
        assertEquals(1, pdf.getCurrentPage());
        waitUntil(() -> pdf.hotAreaRenderer.regionsByPage.get(1) != null && !((List<?>) pdf.hotAreaRenderer.regionsByPage.get(1)).isEmpty());
        Rect area = ((Region) ((List<?>) pdf.hotAreaRenderer.regionsByPage.get(1)).get(0)).getBounds();
        tap(pdf, area.centerX() + pdf.getCurrentXOffset(), area.centerY() + pdf.getCurrentYOffset());

        // the mark's target, a text, on its own screen
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent target = shadowOf(app).getNextStartedActivity();
        assertEquals(IsliTextActivity.class.getName(), target.getComponent().getClassName());
        IsliTextActivity text = Robolectric.buildActivity(IsliTextActivity.class, target).setup().get();
        assertEquals("The rivers of chapter two.", ((TextView) text.findViewById(R.id.text)).getText().toString());

        // "more": every target of the mark, listed under the marked text
        text.findViewById(R.id.isli_more_layout).performClick();
        Intent more = shadowOf(text).getNextStartedActivity();
        assertEquals(ReaderIsliActivity.class.getName(), more.getComponent().getClassName());
        ListView list = (ListView) ((PullToRefreshListView) Robolectric.buildActivity(ReaderIsliActivity.class, more).setup().get()
                .findViewById(R.id.note_list)).getRefreshableView();
        // under the list's loading header the marked text heads the list, then a row a target, then the footer
        waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("Chapter Two", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.isli_source)).getText().toString());
        assertEquals("The rivers of chapter two.", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.note_text_txt)).getText().toString());
    }
}
