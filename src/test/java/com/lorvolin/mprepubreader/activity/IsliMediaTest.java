package com.lorvolin.mprepubreader.activity;

import static app.bookshelf.ShelfServerTest.grid;
import static app.bookshelf.ShelfServerTest.openShelf;
import static app.bookshelf.ShelfServerTest.shown;
import static app.bookshelf.ShelfServerTest.signInAsReader;
import static com.lorvolin.mprepubreader.ShopSession.waitForRequests;
import static com.lorvolin.mprepubreader.login.LoginTest.afterConsent;
import static com.lorvolin.mprepubreader.login.LoginTest.logIn;
import static com.lorvolin.mprepubreader.login.LoginTest.openLogin;
import static com.lorvolin.mprepubreader.login.LoginTest.waitForToast;
import static com.lorvolin.mprepubreader.login.LoginTest.waitUntil;
import static download.ui.DownloadServerTest.grantStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.bluetooth.BleBluetoothService;
import com.lorvolin.mprepubreader.bluetooth.BluetoothConnectedActivity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.model3D.ModelActivity;
import com.lorvolin.mprepubreader.pdfviewer.PDFView;
import com.lorvolin.pdf.entity.PdfMarkEntity;

import app.bookshelf.BookShelfFragment;
import app.bookshelf.ShelfServerTest;
import app.download2.DownloadManager;
import download.ui.BookDownloadManager;
import viewutil.DisplayUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Each player opens the media the API replacement serves for a scanned ISLI code's targets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IsliMediaTest.ShadowBleBluetoothService.class)
public class IsliMediaTest {
    private static final String CODE = "100000000000200100001";

    /** The pen service without its native code library (no pen is read here; the test hands it the code). */
    @Implements(BleBluetoothService.class)
    public static class ShadowBleBluetoothService {
        @Implementation
        protected static void __staticInitializer__() {
            ReflectionHelpers.setStaticField(BleBluetoothService.class, "mUseLeScan", true);
        }
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static void signIn() throws Exception {
        afterConsent();
        LoginActivity login = openLogin(true);
        logIn(login, "13800000001", "reader123");
        waitUntil(login::isFinishing);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static ShowIsliActivity tapTarget(int position) throws Exception {
        return tapTarget(CODE, 6, position);
    }

    /** Signs in, opens the code's target list of a size and taps the target at a position: the screen that opens. */
    private static ShowIsliActivity tapTarget(String code, int size, int position) throws Exception {
        signIn();
        Intent scanned = new Intent().putExtra("isliCode", code).putExtra("from", 0);
        AllIsliTarget targets = Robolectric.buildActivity(AllIsliTarget.class, scanned).setup().get();
        waitUntil(() -> targets.notesList.size() == size);
        // (taps within a second of the last one are dropped; the last one may be a former test's, on its own clock)
        ReflectionHelpers.setStaticField(DisplayUtils.class, "lastClickTime", 0L);
        GridView grid = targets.findViewById(R.id.isli_list);
        grid.performItemClick(null, position, position);
        Intent show = shadowOf(targets).getNextStartedActivity();
        assertEquals(ShowIsliActivity.class.getName(), show.getComponent().getClassName());
        return Robolectric.buildActivity(ShowIsliActivity.class, show).setup().get();
    }

    /** The platform player plays a data source when what the server serves there is what the test expects. */
    private static void playableWhen(String url, String startsWith, int durationMs) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                return source.equals(DataSource.toDataSource(url)) && new String(get(url), StandardCharsets.ISO_8859_1).startsWith(startsWith)
                        ? new ShadowMediaPlayer.MediaInfo(durationMs, 0) : null;
            } catch (Exception e) {
                return null;
            }
        });
    }

    /** The reader's intent as the pen's service sends it for the code read on a page of the atlas (book 2006). */
    private static Intent penRead(String page) {
        ReadHistoryEntity book = new ReadHistoryEntity();
        book.bookId = "2006";
        book.bookName = "Geography Atlas";
        book.bookType = "pdf";
        book.read_progress = page;
        PdfMarkEntity mark = new PdfMarkEntity();
        mark.bookId = "2006";
        mark.pageNumber = page;
        mark.isliCode = CODE;
        return new Intent(RuntimeEnvironment.getApplication(), PDFReadActivity.class).putExtra("isliCode", CODE).putExtra("version", "1")
                .putExtra("mBookEntity", book).putExtra("PdfMarkEntity", mark).putExtra("mode", "PREVIEW_MODE");
    }

    @Test
    public void thePensAudioTargetPlaysInTheAudioPlayer() throws Exception {
        signIn();
        // the pen reads the code (version 1), as its message hands it to the service: the code points at
        // no PDF page, so the service asks the server for its targets, the first of them audio
        BleBluetoothService pen = Robolectric.buildService(BleBluetoothService.class).create().get();
        // (as the devices screen does once bound to it)
        pen.initialize();
        ReflectionHelpers.setField(pen, "pendingCode", CODE);
        ReflectionHelpers.setField(pen, "appVersion", "1");
        ReflectionHelpers.callStaticMethod(BleBluetoothService.class, "fetchPdfMark",
                ReflectionHelpers.ClassParameter.from(BleBluetoothService.class, pen), ReflectionHelpers.ClassParameter.from(String.class, CODE));
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), play.getComponent().getClassName());
        String url = play.getStringExtra("mediaUrl");
        playableWhen(url, "RIFF", 1000);

        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, play).setup().get();
        TextView total = player.findViewById(R.id.tv_total_audio_time);
        waitUntil(() -> total.getText().toString().endsWith("01"));
        assertEquals("00:01", total.getText().toString());

        // the "cache all" list, once closed, hears of no more downloads
        int listening = DownloadManager.getInstance().getCallbacks().size();
        player.findViewById(R.id.titlebar_right_img).performClick();
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        list.getContentView().findViewById(R.id.close).performClick();
        assertEquals(listening, DownloadManager.getInstance().getCallbacks().size());
    }

    @Test
    public void thePenOnAPageOfABookNotHereClosesTheReader() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        // (the settings access the reader asks for)
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // a PDF of the device's own is open in the reader, the task's top screen
        File file = new File(app.getCacheDir(), "atlas.pdf");
        Files.write(file.toPath(), ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 /MediaBox [0 0 595 842] >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        BookEntity book = new BookEntity();
        book.bookId = "atlas";
        book.bookName = "Atlas";
        book.isLocal = "0";
        book.bookType = "pdf";
        book.localBookPath = file.getPath();
        Intent open = new Intent(app, PDFReadActivity.class).putExtra("mBookEntity", book).putExtra("mode", "STANDARD_MODE");
        ActivityController<PDFReadActivity> screen = Robolectric.buildActivity(PDFReadActivity.class, open).setup();
        PDFReadActivity reader = screen.get();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = open.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));

        // the pen reads the code of a page of a book not downloaded here, whose download it runs already:
        // the reader closes for the pen's screen
        BleBluetoothService pen = Robolectric.buildService(BleBluetoothService.class).create().get();
        pen.initialize();
        ReflectionHelpers.setField(pen, "appVersion", "1");
        ReflectionHelpers.setField(pen, "currentBookId", "2004");
        ReflectionHelpers.callStaticMethod(BleBluetoothService.class, "fetchPdfMark",
                ReflectionHelpers.ClassParameter.from(BleBluetoothService.class, pen), ReflectionHelpers.ClassParameter.from(String.class, "100000000000200400007"));
        waitUntil(reader::isFinishing);
        assertEquals(BluetoothConnectedActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        screen.pause().stop().destroy();
        // (what the reader sends on leaving is answered within this test)
        waitForRequests();
    }

    @Test
    public void theModelTargetIsDownloadedUnpackedAndLoaded() throws Exception {
        ShowIsliActivity one = tapTarget(3);
        // a free model opens straight in the 3D viewer
        waitUntil(() -> shadowOf(one).peekNextStartedActivity() != null);
        Intent open = shadowOf(one).getNextStartedActivity();
        assertEquals(ModelActivity.class.getName(), open.getComponent().getClassName());

        ModelActivity viewer = Robolectric.buildActivity(ModelActivity.class, open).setup().get();
        Object renderer = ReflectionHelpers.getField(ReflectionHelpers.getField(viewer, "surfaceView"), "renderer");
        waitUntil(() -> {
            List models = ReflectionHelpers.callInstanceMethod(renderer, "getModelList");
            return models != null && !models.isEmpty();
        });
        assertTrue(viewer.tempPath.endsWith("model.obj"));
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void aModelZipTheServerDoesNotHaveEndsInRequestFailed() throws Exception {
        signIn();
        // as a model page's open button sends it
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ModelActivity.class)
                .putExtra("url_path", "https://portal-a.example/files/isli/none.zip").putExtra("from", 4);
        ModelActivity viewer = Robolectric.buildActivity(ModelActivity.class, open).setup().get();
        waitForToast(viewer.getString(R.string.request_fail));
        assertFalse(((android.app.Dialog) ReflectionHelpers.getField(viewer, "loadingDialog")).isShowing());
    }

    @Test
    public void theVideoTargetStreamsInTheVideoPlayer() throws Exception {
        ShowIsliActivity one = tapTarget(2);
        waitUntil(() -> one.findViewById(R.id.video_play_img) != null);
        one.findViewById(R.id.video_play_img).performClick();
        Intent play = shadowOf(one).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        String playlist = ((com.lorvolin.mprepubreader.entity.DownLoadFileEntity) play.getSerializableExtra("mDownLoadFileEntity")).downLoadUrl;
        playableWhen(playlist, "#EXTM3U", 2000);

        MediaPlayerActivity screen = Robolectric.buildActivity(MediaPlayerActivity.class, play).setup().get();
        SurfaceView surface = screen.findViewById(R.id.surface_view);
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // a video that can't be played is retried for five seconds, then "Could not play"
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

        assertEquals(2000, screen.player.getDuration());
        assertFalse(screen.isFinishing());
        assertFalse(screen.getString(R.string.play_fails).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void thePaidTextTargetShowsItsPrice() throws Exception {
        // the only target of a code of a paid book (5.00), not bought by this reader
        ShowIsliActivity one = tapTarget("100000000000200400007", 1, 0);
        waitUntil(() -> one.findViewById(R.id.price) != null);
        assertEquals("\u00a55.0", ((TextView) one.findViewById(R.id.price)).getText().toString());
        assertEquals(android.view.View.VISIBLE, one.findViewById(R.id.no_free).getVisibility());
    }

    @Test
    public void theTiffImageTargetShows() throws Exception {
        ShowIsliActivity one = tapTarget(4);
        waitUntil(() -> {
            ImageView image = one.findViewById(R.id.isli_img);
            return image != null && image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 2;
        });
        Bitmap shown = ((BitmapDrawable) ((ImageView) one.findViewById(R.id.isli_img)).getDrawable()).getBitmap();
        // the first pixel of the server's 2×2 picture is green
        assertEquals(0xFF2E7D32, shown.getPixel(0, 0));
    }

    @Test
    public void thePenOnAnotherPageOfTheOpenPdfTurnsTheReaderThere() throws Exception {
        grantStorage();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        signInAsReader();
        BookShelfFragment shelf = openShelf();
        // the free atlas is downloaded from the shelf (not on Wi-Fi the app asks first; taps within 600 ms are dropped)
        GridView grid = grid(shelf);
        int position = shown(shelf).indexOf("Geography Atlas");
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(700);
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, grid.getItemIdAtPosition(position));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitUntil(() -> BookDownloadManager.getInstance().isDownloaded("2006"));
        shadowOf(app).clearNextStartedActivities();

        // the pen reads a code on its first page: the reader opens the book there, and two seconds on the code's target
        ActivityController<PDFReadActivity> screen = Robolectric.buildActivity(PDFReadActivity.class, penRead("1")).setup();
        PDFReadActivity reader = screen.get();
        PDFView pdf = reader.findViewById(R.id.pdf_view);
        waitUntil(() -> shadowOf(reader).peekNextStartedActivity() != null);
        assertEquals(AudioPlayerActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, pdf.getCurrentPage());

        // then a code on its second page, while the reader runs: the reader turns to that page of the open book
        screen.newIntent(penRead("2"));
        waitUntil(() -> pdf.getCurrentPage() == 1);
        // (and two seconds on opens the code's target again, the reader's last work before it is left)
        waitUntil(() -> shadowOf(reader).peekNextStartedActivity() != null);
        screen.pause().stop().destroy();
        ShelfServerTest.mainScreen.pause().stop().destroy();
        waitForRequests();
    }
}
