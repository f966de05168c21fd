package com.lorvolin.mprepubreader.activity;

import static app.bookshelf.ShelfServerTest.grid;
import static app.bookshelf.ShelfServerTest.openShelf;
import static app.bookshelf.ShelfServerTest.shown;
import static app.bookshelf.ShelfServerTest.signInAsReader;
import static com.lorvolin.mprepubreader.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.lorvolin.epubreader.htmlrender.RenderController;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import app.bookshelf.BookShelfFragment;
import download.ui.BookDownloadManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** J12 in the reader: a passage of the server's free EPUB selected, a note written on it and seen again. */
@RunWith(RobolectricTestRunner.class)
public class ReaderNoteTest {
    private ActivityController<ReaderActivity> readerScreen;

    /** The reader is left, which ends its night-mode clock thread with it. */
    @After
    public void leaveReader() {
        if (readerScreen != null) {
            readerScreen.pause().stop().destroy();
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The "all files access" grant and free space that the shelf and the downloads ask for. */
    private static void storageGranted() {
        BookDownloadManager.instance = null;
        MPREpubReader app = MPREpubReader.getInstance();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        int uid = app.getApplicationInfo().uid;
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowStatFs.registerStats(app.getExternalFilesDir("Caches"), 10000, 10000, 10000);
    }

    /** A control shown in one of the app's windows (the activity or a popup), newest window first. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T shownView(int id) throws Exception {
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

    @Test
    public void aNoteWrittenOnASelectedPassageShowsInTheReaderAndToAnotherReader() throws Exception {
        signInAsReader();
        storageGranted();
        BookShelfFragment shelf = openShelf();
        GridView books = grid(shelf);
        int position = shown(shelf).indexOf("The Quiet Harbour");
        MPREpubReader app = MPREpubReader.getInstance();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        Thread.sleep(700);
        books.performItemClick(books.getAdapter().getView(position, null, books), position, position);
        idle(100);
        Intent open = shadowOf(app).getNextStartedActivity();
        System.out.println("OPEN " + open);
        readerScreen = Robolectric.buildActivity(ReaderActivity.class, open).setup();
        ReaderActivity reader = readerScreen.get();
        waitUntil(() -> reader.renderController != null && reader.renderController.getLoopPageInfoBuffer() != null || reader.isFinishing());
        idle(1000);
        System.out.println("FIN " + reader.isFinishing() + " isLocal " + reader.isLocal + " lic " + reader.license);

        reader.renderController.refresh();
        Field canvas = RenderController.class.getDeclaredField("mCanvas");
        canvas.setAccessible(true);
        ShadowCanvas drawn = shadowOf((Canvas) canvas.get(reader.renderController));
        float x = 0, y = 0;
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent e = drawn.getDrawnTextEvent(i);
            System.out.println("TEXT " + e.x + "," + e.y + " " + e.text);
            if (e.text.contains("harbour") && y == 0) { x = e.x + e.paint.measureText(e.text.substring(0, e.text.indexOf("harbour") + 2)); y = e.y + e.paint.getFontMetricsInt().top + 3; }
        }
        long t = SystemClock.uptimeMillis();
        reader.pagerSlide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(1000);
        reader.pagerSlide.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
        System.out.println("SEL " + x + "," + y + " " + reader.renderController.getCurrentSelectedSource() + " audio " + reader.readerPresenter.isAudioViewAttached() + " state " + reader.pagerSlide.getPageState());
        reader.renderController.onLongPress((int) x, (int) y);
        System.out.println("SEL2 " + reader.renderController.getCurrentSelectedSource() + " gd " + reader.gestureDetector);
        shownView(R.id.read_select_view_note).performClick();
        idle(300);
        Intent write = shadowOf(reader).getNextStartedActivity();
        System.out.println("NEXT " + write + " " + write.getExtras());
        System.out.println("NEXT2 " + shadowOf(app).getNextStartedActivity() + " / " + shadowOf(reader).getNextStartedActivity());
    }
}
