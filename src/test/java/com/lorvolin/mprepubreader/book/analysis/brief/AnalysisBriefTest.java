/*
 * Opens the reading-analysis screen with no active network, so its first request fails inside the
 * app and shows the network-error state. The tests then feed canned JSON answers straight into the
 * same callback chain the screen uses. They check the views for an empty list, five books and an
 * error return code. Each answer runs on the main looper before the checks that follow it.
 */
package com.lorvolin.mprepubreader.book.analysis.brief;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorvolin.mprepubreader.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reading-analysis screen's states for failed, empty, long and refused answers (the job itself: AnalysisServerTest). */
@RunWith(RobolectricTestRunner.class)
public class AnalysisBriefTest {
    /**
     * Built fresh before each test by openOffline.
     */
    private AnalysisBriefActivity screen;

    /**
     * Builds one book's JSON with three data entries of types 1, 2 and 3. Only the type-1 view
     * count changes with the argument; the other values are fixed.
     */
    private static String book(String id, int views) {
        return "{\"book_id\":\"" + id + "\",\"book_name\":\"Book " + id + "\",\"book_cover\":\"\",\"data\":["
                + "{\"data_type\":\"1\",\"num_view_target\":\"" + views + "\",\"total_read_count\":\"9\",\"max_target_count\":\"4\",\"reading_rate\":\"0.5\"},"
                + "{\"data_type\":\"2\",\"num_view_target\":\"6\",\"total_read_count\":\"12\",\"max_target_count\":\"5\",\"reading_rate\":\"0.6\"},"
                + "{\"data_type\":\"3\",\"num_view_target\":\"8\",\"total_read_count\":\"20\",\"max_target_count\":\"7\",\"reading_rate\":\"0.8\"}]}";
    }

    private void answer(String json) {
        // Calls onSuccess directly, skipping the network, with a result handler bound to the main
        // looper.
        new RequestCallback(new JSONObject(), new ResultHandler(new BriefDataLoader(screen, screen), Looper.getMainLooper()))
                .onSuccess(json);
        // Runs the handler's queued message so the screen is updated before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void openOffline() {
        // no network: the request fails at once inside the app, nothing leaves the machine
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen = Robolectric.buildActivity(AnalysisBriefActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedRequestEmptyListAndErrorCodeEachShowTheirState() {
        // the offline request already failed: the network-error stub replaced itself
        assertNull(screen.findViewById(R.id.viewstub_network_error));
        assertNotNull(screen.findViewById(R.id.viewstub_no_data));
        assertEquals(View.GONE, screen.findViewById(R.id.loading_state_layout).getVisibility());

        answer("{\"return_code\":\"0\",\"status\":[]}");
        // An empty "status" list inflates the no-data stub and hides the content container.
        assertNull(screen.findViewById(R.id.viewstub_no_data));
        assertEquals(View.GONE, screen.findViewById(R.id.scroll_view_container).getVisibility());

        // more than four books: four pages, but the count names them all
        answer("{\"return_code\":\"0\",\"status\":[" + book("1", 1) + "," + book("2", 1) + "," + book("3", 1) + ","
                + book("4", 1) + "," + book("5", 1) + "]}");
        // Five books make four pages, because the pager holds at most four.
        assertEquals(4, ((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter().getCount());
        // The count text still reflects all five books.
        assertEquals("全部5本", ((TextView) screen.findViewById(R.id.tv_all_reading_book)).getText().toString());

        // A "return_code" of "1" with a string "status" is treated as a failure, and the content
        // container stays hidden.
        answer("{\"return_code\":\"1\",\"status\":\"error\"}");
        assertEquals(View.GONE, screen.findViewById(R.id.scroll_view_container).getVisibility());
    }
}
