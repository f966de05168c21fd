package com.lorvolin.mprepubreader.activity;

import static com.lorvolin.mprepubreader.ShopSession.recharge;
import static com.lorvolin.mprepubreader.ShopSession.signInNewAccount;
import static com.lorvolin.mprepubreader.ShopSession.waitForRequests;
import static com.lorvolin.mprepubreader.ShopSession.waitUntil;
import static com.lorvolin.mprepubreader.activity.ReaderEpubTest.idle;
import static com.lorvolin.mprepubreader.activity.ReaderEpubTest.page;
import static com.lorvolin.mprepubreader.activity.ReaderEpubTest.shown;
import static com.lorvolin.mprepubreader.activity.ReaderEpubTest.tap;
import static download.ui.DownloadServerTest.grantStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvolin.mprepubreader.LandingScreen;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailTest;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;
import com.lorvolin.mprepubreader.entity.LicenseEntity;

import app.database.DatabaseManager;
import app.download.DownloadListener;
import app.download.DownloadManager;
import app.settings.AppPrefs;
import viewutil.DisplayUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The licence in the reader through the API server stand-in: a paid book not bought
 * reads as far as its sample and then offers itself for sale, bought it reads on; a download that
 * does not match its licence's md5 is not opened.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderLicenceTest {
    private ActivityController<ReaderActivity> readerScreen;

    @Before
    public void storageGranted() {
        grantStorage();
        LandingScreen.hostBackUploadService();
    }

    /** The reader is left, which ends its night-mode clock thread with it. */
    @After
    public void leaveReader() throws Exception {
        if (readerScreen != null) {
            readerScreen.pause().stop().destroy();
            // what it sends on leaving is answered within this test, while its session holds
            waitForRequests();
        }
    }

    /** The reader that "read" on the book's detail screen opens, once the book is downloaded and laid out. */
    private ReaderActivity readFromDetail(String goodsId, String shopId) throws Exception {
        BookDetailForWebView detail = BookDetailTest.open(goodsId, "epub", shopId);
        // a moment after the last tap (the app ignores taps within 600 ms of each other)
        Thread.sleep(700);
        detail.findViewById(R.id.reader_book).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), open.getComponent().getClassName());
        readerScreen = Robolectric.buildActivity(ReaderActivity.class, open).setup();
        ReaderActivity reader = readerScreen.get();
        waitUntil("the book laid out", () -> reader.renderController != null && reader.downLoadDialog != null && !reader.downLoadDialog.isShown());
        idle(500);
        return reader;
    }

    /** A tap at the page's right edge, which turns to the next page. */
    private static void tapNext(ReaderActivity reader) throws Exception {
        tap(reader, reader.displayMetrics.widthPixels - 5, reader.displayMetrics.heightPixels / 2f);
    }

    /**
     * A paid book not bought reads as far as its sample's one chapter; past it the reader offers the
     * book for sale, and once it is bought there from the wallet the book reads on.
     */
    @Test
    public void aPaidBookReadsItsSampleAndOnceBoughtFromItsBuyPopupReadsOn() throws Exception {
        signInNewAccount();
        recharge(R.id.amort_20, "20.00");
        ReaderActivity reader = readFromDetail("2002", "101");
        String userId = AppPrefs.getInstance().getUserId();
        LicenseEntity licence = DatabaseManager.getInstance().getLicenseDao().getLicense(userId, "2002");
        assertEquals("samples", licence.type);
        assertEquals("1", licence.end_point);
        String first = page(reader);
        assertTrue(first, first.contains("Chapter One"));

        // past the sample the reader shows its buy popup instead of chapter two
        tapNext(reader);
        TextView offered = shown(R.id.book_name);
        assertEquals("\u300aLantern Nights\u300b", offered.getText().toString());
        assertEquals("12.00", ((TextView) offered.getRootView().findViewById(R.id.price)).getText().toString());
        assertFalse(page(reader).contains("Chapter Two"));

        // bought from the popup with the wallet's 20.00; the reader takes the full licence and reads on
        offered.getRootView().findViewById(R.id.buy).performClick();
        Intent order = waitForStarted(reader, ConfirmOrderActivity.class);
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, order).setup().get();
        TextView balance = confirm.findViewById(R.id.monery_number);
        waitUntil("the balance", () -> "20.00".contentEquals(balance.getText()));
        confirm.findViewById(R.id.buy_order).performClick();
        waitUntil("the full licence", () -> "free".equals(DatabaseManager.getInstance().getLicenseDao().getLicense(userId, "2002").type));
        waitUntil("the order screen closed", confirm::isFinishing);
        tapNext(reader);
        String second = page(reader);
        assertTrue(second, second.contains("Chapter Two"));
    }

    /** A jump on the menu's page seek bar past the sample stops at the buy popup as well. */
    @Test
    public void aSeekPastTheSampleStopsAtTheBuyPopup() throws Exception {
        signInNewAccount();
        ReaderActivity reader = readFromDetail("2002", "101");
        tap(reader, reader.displayMetrics.widthPixels / 2f, reader.displayMetrics.heightPixels / 2f);
        SeekBar seek = shown(R.id.seek_page_progress_bar);
        seek.setProgress(seek.getMax() * 9 / 10);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idle(500);
        assertEquals("\u300aLantern Nights\u300b", ((TextView) shown(R.id.book_name)).getText().toString());
        assertTrue(page(reader).contains("Chapter One"));
    }

    /** The screen an activity started, once it has started one of this class. */
    private static Intent waitForStarted(android.app.Activity from, Class<?> screen) throws Exception {
        Intent[] started = new Intent[1];
        waitUntil(screen.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                && screen.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }

    /**
     * A download that arrives damaged (its bytes no longer the licence's md5) is deleted instead of
     * opened, and the reader closes; opened again, the book is fetched anew and reads.
     */
    @Test
    public void aDamagedDownloadIsDeletedAndFetchedAgainOnTheNextOpening() throws Exception {
        signInNewAccount();
        String userId = AppPrefs.getInstance().getUserId();
        // the last byte of the first download is garbled on its way, before the reader hears it is done
        File[] damaged = new File[1];
        DownloadManager.getInstance().addListener(new DownloadListener() {
            @Override
            public void onCompleted(DownLoadFileTable.FileEntity file) {
                if (damaged[0] == null) {
                    damaged[0] = new File(file.fileSavePath);
                    try (RandomAccessFile bytes = new RandomAccessFile(damaged[0], "rw")) {
                        bytes.seek(bytes.length() - 1);
                        int last = bytes.read();
                        bytes.seek(bytes.length() - 1);
                        bytes.write(last ^ 0xff);
                    } catch (IOException e) {
                        throw new AssertionError(e);
                    }
                }
            }

            @Override
            public void onStarted(DownLoadFileTable.FileEntity file) {
            }

            @Override
            public void onCanceled(DownLoadFileTable.FileEntity file) {
            }

            @Override
            public void onProgress(DownLoadFileTable.FileEntity file) {
            }

            @Override
            public void onFailed(DownLoadFileTable.FileEntity file) {
            }
        });
        BookDetailForWebView detail = BookDetailTest.open("2001", "epub", "101");
        Thread.sleep(700);
        detail.findViewById(R.id.reader_book).performClick();
        readerScreen = Robolectric.buildActivity(ReaderActivity.class, waitForStarted(detail, ReaderActivity.class)).setup();
        ReaderActivity broken = readerScreen.get();
        // one message at a time, so each toast is read before the next one replaces it
        List<String> said = new ArrayList<>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 400 && !broken.isFinishing(); i++) {
            if (main.isIdle()) {
                Thread.sleep(25);
            } else {
                main.runOneTask();
            }
            if (ShadowToast.getLatestToast() != null) {
                said.add(((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString());
            }
        }
        assertTrue(broken.isFinishing());
        assertTrue(said.toString(), said.contains(broken.getString(R.string.reader_reload_alert)));
        assertFalse(damaged[0].exists());
        readerScreen.pause().stop().destroy();

        // the next "read" fetches the book again, whole this time
        ReaderActivity reader = readFromDetail("2001", "101");
        LicenseEntity licence = DatabaseManager.getInstance().getLicenseDao().getLicense(userId, "2001");
        assertEquals(licence.book_md5, DisplayUtils.getFileMd5(damaged[0].getPath()));
        String first = page(reader);
        assertTrue(first, first.contains("Chapter One"));
    }
}
