package com.lorvolin.mprepubreader.pdfviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.List;

import app.pdf.IsliManager;
import app.pdf.PageMarksListener;
import http.ResultCallback;

/** J24: ISLI hot areas of a PDF page, the branches of taps and answers (no pdfium; the job itself: HotAreaServerTest). */
@RunWith(RobolectricTestRunner.class)
public class HotAreaTest {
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
}
