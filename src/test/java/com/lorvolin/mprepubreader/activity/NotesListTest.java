package com.lorvolin.mprepubreader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.mdroid.cache.CachedList;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.NotesEntity;

import java.lang.reflect.Field;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Seeing a book's notes (J12): the url_killer_get_note_lists answer as the list screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class NotesListTest {

    private static void answer(NotesListActivity screen, String request, String result) throws Exception {
        // what the app's HTTP callback hands the screen's handler
        Field field = NotesListActivity.class.getDeclaredField("handler");
        field.setAccessible(true);
        Message message = Message.obtain((Handler) field.get(screen), 0);
        Bundle data = new Bundle();
        data.putString("request", request);
        data.putString("result", result);
        message.setData(data);
        message.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theNotesOfTheAnswerAreListedAndAnEmptyFirstPageShowsTheEmptyView() throws Exception {
        // offline, so opening the screen sends no request
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotesListActivity.class)
                .putExtra("bookId", "g1").putExtra("bookName", "A Book");
        NotesListActivity screen = Robolectric.buildActivity(NotesListActivity.class, intent).setup().get();
        JSONArray notes = new JSONArray()
                .put(new JSONObject().put("note_id", "n1").put("note_type", "1").put("goods_id", "g1")
                        .put("note_source_content", "It was a dark night").put("note_text_content", "my thought")
                        .put("note_start_pos", "/4/2").put("note_end_pos", "/4/6").put("reply_comment_number", "2"))
                .put(new JSONObject().put("id", "n2").put("note_type", "3").put("note_media_duration", "12"));
        answer(screen, "{\"page_index\":\"0\"}", new JSONObject().put("return_code", 0).put("status", notes).toString());

        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.notes_list)).getRefreshableView();
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());
        NotesEntity first = (NotesEntity) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("n1", first.note_id);
        assertEquals("/4/2", first.note_start_cfi);
        assertEquals("/4/6", first.note_end_cfi);
        assertEquals("2", first.replay_number);
        // a note without note_id keeps the server's "id"; a voice note keeps its length
        NotesEntity second = (NotesEntity) list.getAdapter().getItem(list.getHeaderViewsCount() + 1);
        assertEquals("n2", second.note_id);
        assertEquals("12", second.spackTime);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("It was a dark night", ((TextView) row.findViewById(R.id.note_res)).getText().toString());
        assertEquals("my thought", ((TextView) row.findViewById(R.id.note_text_txt)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.notes_defualt_view).getVisibility());

        answer(screen, "{\"page_index\":\"0\"}", "{\"return_code\":0,\"status\":[]}");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notes_defualt_view).getVisibility());
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());
    }

    @Test
    public void myNotesListsABookWithItsNoteCount() throws Exception {
        MPREpubReader app = MPREpubReader.getInstance();
        app.getSharedPreferences("is", Context.MODE_PRIVATE).edit().putBoolean("isAgreePrivacy", true).commit();
        app.init();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // offline, the screen shows the first page of its last answer, which it keeps
        NotesEntity book = new NotesEntity();
        book.book_id = "g1";
        book.bookName = "Atlas";
        book.mynoteCount = "3";
        CachedList<NotesEntity> kept = new CachedList<>("key_my_notes" + CommonUtils.getSessionValue());
        kept.setList(Collections.singletonList(book));
        kept.save(app.getModelCache());

        MyNotesActivity screen = Robolectric.buildActivity(MyNotesActivity.class).setup().get();
        GridView grid = (GridView) screen.noteGridView.getRefreshableView();
        long end = SystemClock.uptimeMillis() + 10000;
        while (grid.getCount() == 0 && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the grid's cell, measured as the grid lays it out
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals("Atlas", ((TextView) cell.findViewById(R.id.book_name)).getText().toString());
        assertEquals("Notes: 3", ((TextView) cell.findViewById(R.id.notesize)).getText().toString());
    }
}
