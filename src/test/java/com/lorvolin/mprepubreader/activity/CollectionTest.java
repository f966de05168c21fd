package com.lorvolin.mprepubreader.activity;

import static com.lorvolin.mprepubreader.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lorvolin.mprepubreader.ShopSession;
import com.lorvolin.mprepubreader.entity.BookClubEntity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;

/** The reader's collection screen, through the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    /** The reader collects a book, as the book's detail screen asks the server to. */
    private static void collect(String bookId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ShopSession.SERVER + "/killer/book/collection").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Cookie", "ifm_sid=" + AppPrefs.getInstance().getCookie());
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"goods_id\":\"" + bookId + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /** A finger drawn down a good way from the top of the list, as the screen's window hands it on. */
    private static void pullDown(CollectionActivity screen) {
        Rect shown = new Rect();
        screen.ownerList.getGlobalVisibleRect(shown);
        long start = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float y = shown.top + 10 + 200f * Math.min(step, 9) / 9f;
            MotionEvent event = MotionEvent.obtain(start, start + step * 50L, action, shown.exactCenterX(), y, 0);
            screen.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void aCollectionThatFailedToLoadLoadsOnTheNextPull() throws Exception {
        ShopSession.signInNewAccount();
        collect("2001");
        // the server is out of reach as the screen opens: its first load fails
        String server = AppEnvironment.serverUrl;
        CollectionActivity screen;
        try {
            AppEnvironment.serverUrl = "https://127.0.0.1:9";
            screen = Robolectric.buildActivity(CollectionActivity.class).setup().get();
            ShopSession.waitForRequests();
        } finally {
            AppEnvironment.serverUrl = server;
        }
        assertEquals(0, screen.ownerItems.size());
        assertFalse(screen.ownerList.isRefreshing());

        // back in reach, a pull on the list loads the collected book
        pullDown(screen);
        waitUntil(() -> screen.ownerItems.size() == 1);
        assertEquals("2001", ((BookClubEntity) screen.ownerItems.get(0)).book.bookId);
        assertFalse(screen.ownerList.isRefreshing());
        ShopSession.waitForRequests();
    }
}
