/*
 * Signs a fresh phone account in, sends a reading-progress upload, a reading-behaviour record with
 * two timestamps and two ISLI list requests through NoteJsonParser, then checks what the brief and
 * detail analysis screens show for them. One ResultCallback serves all four requests, so its
 * success counter grows by one per answer and each wait names the running total it needs before
 * the next step. The brief screen is read only after its container turns visible, and the detail
 * screen is built from the intent that the brief's button recorded.
 */
package com.lorvolin.mprepubreader.book.analysis.brief;

import static com.lorvolin.mprepubreader.login.LoginTest.afterConsent;
import static com.lorvolin.mprepubreader.login.LoginTest.logIn;
import static com.lorvolin.mprepubreader.login.LoginTest.newPhone;
import static com.lorvolin.mprepubreader.login.LoginTest.openLogin;
import static com.lorvolin.mprepubreader.login.LoginTest.requestLoginCode;
import static com.lorvolin.mprepubreader.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.book.analysis.detail.AnalysisDetailActivity;
import com.lorvolin.mprepubreader.login.LoginActivity;

import app.note.parser.NoteJsonParser;
import app.settings.AppPrefs;
import http.ResultCallback;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reading analysis screens show what the reader uploaded to the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisServerTest {

    @Test
    public void theUploadedReadingIsCountedAndItsProgressDrawnForToday() throws Exception {
        // Consent, the login screen, a new phone number and its login code all come from
        // LoginTest's helpers, and the test goes on only once the login screen is finishing.
        afterConsent();
        LoginActivity login = openLogin(false);
        String phone = newPhone();
        logIn(login, phone, requestLoginCode(login, phone));
        waitUntil(login::isFinishing);

        // what the reader sends on leaving a book: its progress, then the reading times it measured
        AtomicInteger answered = new AtomicInteger();
        // Only onSuccess counts, so a failed or cancelled request leaves the counter as it was and
        // can never meet the wait that follows it.
        ResultCallback count = new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                answered.incrementAndGet();
            }

            @Override
            public void onFail(String detail) {
            }

            @Override
            public void onCancel() {
            }
        };
        // The stored user id goes into every request, which ties all the sent data to the account
        // signed in above.
        String userId = AppPrefs.getInstance().getUserId();
        NoteJsonParser.requestUpload(new JSONObject().put("user_id", userId).put("p_version", "1").put("goods_id", "2001")
                .put("read_progress", "42").put("cfi", "epubcfi(/6/6!/4/2/1:0)"), count);
        waitUntil(() -> answered.get() == 1);
        // (the reader's times, in milliseconds: one now, one forty days ago)
        long now = System.currentTimeMillis();
        // The 40L makes the product a long: 40 × 24 × 3600 × 1000 = 3,456,000,000, which would
        // overflow an int (largest 2,147,483,647). Both times go as strings inside the values
        // array of event_metric.
        NoteJsonParser.requestReadBehavior(count, new JSONObject().put("p_version", "1").put("user_id", userId)
                .put("event_type", "1").put("event_metric", new JSONObject().put("book_id", "2001")
                        .put("values", new JSONArray().put("" + now).put("" + (now - 40L * 24 * 3600 * 1000)))));
        waitUntil(() -> answered.get() == 2);
        // the reader opened the targets of the book's ISLI source twice, as its ISLI page asks for them
        for (int i = 0; i < 2; i++) {
            NoteJsonParser.requestIsliList(new JSONObject().put("user_id", userId).put("p_version", "1").put("page_size", "10")
                    .put("isli_source_id", "S2001-1").put("page_index", "0"), count);
        }
        // The loop's two answers, added to the first two, give the total of four.
        waitUntil(() -> answered.get() == 4);

        AnalysisBriefActivity brief = Robolectric.buildActivity(AnalysisBriefActivity.class).setup().get();
        waitUntil(() -> brief.findViewById(R.id.scroll_view_container).getVisibility() == View.VISIBLE);
        // One book in all matches the single goods_id 2001 that every request above named.
        assertEquals("全部1本", ((TextView) brief.findViewById(R.id.tv_all_reading_book)).getText().toString());
        // the last seven days: the progress upload and the reading time of today; one target, viewed twice
        assertEquals("2次", ((TextView) brief.findViewById(R.id.tv_book_been_read_times)).getText().toString());
        assertEquals("1个", ((TextView) brief.findViewById(R.id.tv_total_read_file_count)).getText().toString());
        assertEquals("2次", ((TextView) brief.findViewById(R.id.tv_top_read_item_times)).getText().toString());

        brief.findViewById(R.id.btn_check_detail).performClick();
        // Robolectric records the started activity's intent without starting it, so the detail
        // screen is built from that intent by hand.
        Intent next = shadowOf(brief).getNextStartedActivity();
        AnalysisDetailActivity detail = Robolectric.buildActivity(AnalysisDetailActivity.class, next).setup().get();
        // The chart's data may still be unset at first, so the wait below checks for it before
        // looking for an entry within 0.01 of 42, the read_progress sent earlier, since getY is a
        // float.
        LineChart chart = detail.findViewById(R.id.lc_reading_rate);
        // the week's chart plots today's share read (42%) once the month's days arrived
        waitUntil(() -> chart.getData() != null && chart.getData().getDataSetByIndex(0).getValues().stream()
                .anyMatch(entry -> Math.abs(((Entry) entry).getY() - 42f) < 0.01f));
        // Besides the 42 point, the data set must hold exactly seven entries.
        assertTrue(chart.getData().getDataSetByIndex(0).getEntryCount() == 7);
    }
}
