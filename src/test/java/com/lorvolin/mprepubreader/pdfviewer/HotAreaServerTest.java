package com.lorvolin.mprepubreader.pdfviewer;

import static com.lorvolin.mprepubreader.login.LoginTest.afterConsent;
import static com.lorvolin.mprepubreader.login.LoginTest.logIn;
import static com.lorvolin.mprepubreader.login.LoginTest.newPhone;
import static com.lorvolin.mprepubreader.login.LoginTest.openLogin;
import static com.lorvolin.mprepubreader.login.LoginTest.requestLoginCode;
import static com.lorvolin.mprepubreader.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.pdf.entity.PdfMarkEntity;

import app.pdf.IsliManager;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J24: the ISLI hot areas of the free PDF's pages, asked of the API server stand-in, and a tap that opens one. */
@RunWith(RobolectricTestRunner.class)
public class HotAreaServerTest {

    @Test
    public void thePagesHotAreasComeFromTheServerAndATapOpensTheMark() throws Exception {
        afterConsent();
        LoginActivity login = openLogin(false);
        String phone = newPhone();
        logIn(login, phone, requestLoginCode(login, phone));
        waitUntil(login::isFinishing);
        IsliManager.getInstance().clear();
        PDFView view = new PDFView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 720, 1280);
        view.pageBaseWidth = 720;
        HotAreaRenderer renderer = new HotAreaRenderer(view, "2006");

        // the viewer on its first page asks for the marks of that page and the next
        renderer.prefetchPages(0, 3);
        waitUntil(() -> renderer.regionsByPage.get(0) != null && renderer.pathsByPage.get(1) != null);
        assertEquals(1, ((List<?>) renderer.regionsByPage.get(0)).size());

        // the seed's area of page 1 spans 72 to 300 by 72 to 200 PDF points; without a document
        // the page is centred, so its top is at half the view's height: tap two inches in
        int dpi = view.getResources().getDisplayMetrics().densityDpi;
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2 * dpi, 640 + 2 * dpi, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2 * dpi, 640 + 2 * dpi, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent opened = sent.get(sent.size() - 1);
        assertEquals("PDFPAGE_SHOW_ISLI_ACTION", opened.getAction());
        assertEquals("ISLI-2006-0001", ((PdfMarkEntity) opened.getSerializableExtra("mark")).isliCode);
    }
}
