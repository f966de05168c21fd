package com.lorvolin.mprepubreader.activity;

import static com.lorvolin.mprepubreader.login.LoginTest.afterConsent;
import static com.lorvolin.mprepubreader.login.LoginTest.logIn;
import static com.lorvolin.mprepubreader.login.LoginTest.newPhone;
import static com.lorvolin.mprepubreader.login.LoginTest.offline;
import static com.lorvolin.mprepubreader.login.LoginTest.openLogin;
import static com.lorvolin.mprepubreader.login.LoginTest.requestLoginCode;
import static com.lorvolin.mprepubreader.login.LoginTest.waitForToast;
import static com.lorvolin.mprepubreader.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.mdroid.cache.CachedList;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.note.AddNoteActivity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import app.settings.AppEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Notes through the API server stand-in: written on a passage, listed, seen and answered by another reader. */
@RunWith(RobolectricTestRunner.class)
public class NotesListTest {
    private static final String START = "epubcfi(/6/4!/4/2/1:0)";
    private static final String END = "epubcfi(/6/4!/4/2/1:30)";

    /** Signs in with a new phone number and an SMS code, as LoginActivity does it. */
    static void signInWithNewPhone() throws Exception {
        LoginActivity login = openLogin(false);
        String phone = newPhone();
        logIn(login, phone, requestLoginCode(login, phone));
        waitUntil(login::isFinishing);
    }

    /** The book as the reader hands it to the note screens. */
    static LicenseEntity book() {
        LicenseEntity book = new LicenseEntity();
        book.bookId = "2001";
        book.bookName = "The Quiet Harbour";
        book.bookAutor = "Ann Reed";
        return book;
    }

    /** The texts the rows of a pull-to-refresh list show in the view with this id. */
    static List<String> rows(PullToRefreshListView list, int textId) {
        ListView view = list.getRefreshableView();
        List<String> texts = new ArrayList<>();
        for (int i = view.getHeaderViewsCount(); i < view.getAdapter().getCount() - view.getFooterViewsCount(); i++) {
            TextView text = view.getAdapter().getView(i, null, view).findViewById(textId);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /** The note the first reader wrote, as the other reader's list shows it, or null. */
    static NotesEntity written(OtherReaderNotesActivity screen) {
        for (Object note : screen.notes) {
            if ("A quiet start".equals(((NotesEntity) note).note_text_content)) {
                return (NotesEntity) note;
            }
        }
        return null;
    }

    @Test
    public void aNoteOnAPassageIsListedForItsWriterAndAnsweredByAnotherReader() throws Exception {
        afterConsent();
        signInWithNewPhone();
        // the reader's select popup opens the note screen on the selected passage
        NoteMarkEntity passage = new NoteMarkEntity();
        passage.startCFIStr = START;
        passage.endCFIStr = END;
        passage.text = "This is chapter one of The Quiet Harbour";
        passage.noteSrcType = "note";
        Intent write = new Intent(RuntimeEnvironment.getApplication(), AddNoteActivity.class)
                .putExtra("bookinfo", book()).putExtra("noteMark", (Parcelable) passage);
        AddNoteActivity add = Robolectric.buildActivity(AddNoteActivity.class, write).setup().get();
        ((EditText) add.findViewById(R.id.note_content)).setText("A quiet start");
        add.findViewById(R.id.save_text).performClick();
        // once the note is kept the screen goes on to share it (the book club's part) and says how that went
        waitUntil(() -> add.isFinishing() || ShadowToast.getLatestToast() != null);
        // a second note, with the share box unticked, is kept to its writer
        ShadowToast.reset();
        AddNoteActivity keep = Robolectric.buildActivity(AddNoteActivity.class, write).setup().get();
        ((EditText) keep.findViewById(R.id.note_content)).setText("Kept to myself");
        keep.findViewById(R.id.note_check).performClick();
        keep.findViewById(R.id.save_text).performClick();
        waitUntil(() -> keep.isFinishing() || ShadowToast.getLatestToast() != null);
        // and is not posted to the book club: the writer's page (Mine's picture) lists the first note's post alone
        ContactInfoActivity page = Robolectric.buildActivity(ContactInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactInfoActivity.class)
                .putExtra("userId", CommonUtils.getSessionValue()).putExtra("comefrom", 1)).setup().get();
        PullToRefreshListView posts = page.findViewById(R.id.person_info_listview);
        waitUntil(() -> rows(posts, R.id.note_text_txt).contains("A quiet start"));
        assertEquals(Collections.singletonList("A quiet start"), rows(posts, R.id.note_text_txt));

        Intent mine = new Intent(RuntimeEnvironment.getApplication(), NotesListActivity.class)
                .putExtra("bookId", "2001").putExtra("bookName", "The Quiet Harbour");
        NotesListActivity list = Robolectric.buildActivity(NotesListActivity.class, mine).setup().get();
        PullToRefreshListView notes = list.findViewById(R.id.notes_list);
        waitUntil(() -> rows(notes, R.id.note_text_txt).containsAll(Arrays.asList("A quiet start", "Kept to myself")));
        assertEquals(View.GONE, list.findViewById(R.id.notes_defualt_view).getVisibility());

        // another reader, on the same passage of the book
        signInWithNewPhone();
        Intent others = new Intent(RuntimeEnvironment.getApplication(), OtherReaderNotesActivity.class)
                .putExtra("bookinfo", book()).putExtra("start_cfi", "epubcfi(/6/4!/4/2/1:10)")
                .putExtra("end_cfi", "epubcfi(/6/4!/4/2/1:80)").putExtra("type", "0");
        OtherReaderNotesActivity other = Robolectric.buildActivity(OtherReaderNotesActivity.class, others).setup().get();
        PullToRefreshListView otherNotes = other.findViewById(R.id.note_list);
        waitUntil(() -> written(other) != null);
        assertFalse(rows(otherNotes, R.id.note_text_txt).contains("Kept to myself"));
        ListView rows = otherNotes.getRefreshableView();
        int position = other.notes.indexOf(written(other)) + rows.getHeaderViewsCount();
        // a tap on the note's row opens the reply box to its writer
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        assertEquals(View.VISIBLE, other.noteInputView.getVisibility());
        assertEquals(other.getString(R.string.replay) + ":" + written(other).user_nick_name, other.commentEdit.getHint().toString());
        other.commentEdit.setText("A fine harbour");
        other.findViewById(R.id.comment_btn_send).performClick();
        waitUntil(() -> written(other) != null && "1".equals(written(other).replay_number));

        // the replies of the note, where the reply's writer deletes it
        Intent replies = new Intent(RuntimeEnvironment.getApplication(), ReplayNoteListActivity.class)
                .putExtra("note", written(other)).putExtra("num", "1");
        ReplayNoteListActivity thread = Robolectric.buildActivity(ReplayNoteListActivity.class, replies).setup().get();
        PullToRefreshListView replyList = thread.findViewById(R.id.listView);
        waitUntil(() -> rows(replyList, R.id.item_txt).size() == 1);
        assertEquals("@ A fine harbour", rows(replyList, R.id.item_txt).get(0));
        ListView replyRows = replyList.getRefreshableView();
        View row = replyRows.getAdapter().getView(replyRows.getHeaderViewsCount(), null, replyRows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.context_item_delete).getVisibility());
        row.findViewById(R.id.context_item_delete).performClick();
        waitUntil(() -> rows(replyList, R.id.item_txt).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drawn up the middle of the list, slowly, as the screen's window hands it on. */
    private static void dragUp(Activity screen, ListView list) {
        Rect shown = new Rect();
        list.getGlobalVisibleRect(shown);
        long start = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float y = shown.bottom - 10 - (shown.height() - 20) * Math.min(step, 9) / 9f;
            MotionEvent event = MotionEvent.obtain(start, start + step * 100L, action, shown.exactCenterX(), y, 0);
            screen.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list to its end, then draws the finger up once more there, which asks for the next page. */
    private static void scrollPastTheEnd(Activity screen, ListView list) {
        for (int i = 0; i < 40 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            dragUp(screen, list);
        }
        dragUp(screen, list);
    }

    @Test
    public void aNextPageThatFailedIsLoadedByTheNextScroll() throws Exception {
        afterConsent();
        signInWithNewPhone();
        // 21 notes, each shared to the book club: one more post than the writer's page shows at first
        for (int i = 1; i <= 21; i++) {
            ShadowToast.reset();
            AddNoteActivity add = Robolectric.buildActivity(AddNoteActivity.class, noteScreen("note")).setup().get();
            ((EditText) add.findViewById(R.id.note_content)).setText("Harbour note " + i);
            add.findViewById(R.id.save_text).performClick();
            waitUntil(() -> add.isFinishing() || ShadowToast.getLatestToast() != null);
        }
        ContactInfoActivity page = Robolectric.buildActivity(ContactInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactInfoActivity.class)
                .putExtra("userId", CommonUtils.getSessionValue()).putExtra("comefrom", 1)).setup().get();
        PullToRefreshListView posts = page.findViewById(R.id.person_info_listview);
        waitUntil(() -> rows(posts, R.id.note_text_txt).size() == 20);
        assertFalse(rows(posts, R.id.note_text_txt).contains("Harbour note 1"));

        // the server is out of reach while the reader scrolls to the end: the next page fails
        String server = AppEnvironment.serverUrl;
        ShadowToast.reset();
        try {
            AppEnvironment.serverUrl = "https://127.0.0.1:9";
            scrollPastTheEnd(page, posts.getRefreshableView());
            waitForToast(page.getString(R.string.not_notework));
            // the scroll may have asked again after that failure: wait until the footer's spinner says none is pending
            View spinner = posts.getRefreshableView().findViewById(R.id.loading_state_layout);
            waitUntil(() -> spinner.getVisibility() == View.GONE);
        } finally {
            AppEnvironment.serverUrl = server;
        }
        // back in reach, the next scroll brings the page that failed
        scrollPastTheEnd(page, posts.getRefreshableView());
        waitUntil(() -> rows(posts, R.id.note_text_txt).contains("Harbour note 1"));
        assertEquals(21, rows(posts, R.id.note_text_txt).size());
    }

    @Test
    public void myNotesListsABookWithItsNoteCount() throws Exception {
        MPREpubReader app = MPREpubReader.getInstance();
        app.getSharedPreferences("is", Context.MODE_PRIVATE).edit().putBoolean("isAgreePrivacy", true).commit();
        app.init();
        offline();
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
        long end = System.currentTimeMillis() + 10000;
        while (grid.getCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the grid's cell, measured as the grid lays it out
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals("Atlas", ((TextView) cell.findViewById(R.id.book_name)).getText().toString());
        assertEquals("Notes: 3", ((TextView) cell.findViewById(R.id.notesize)).getText().toString());
    }

    @Test
    public void offlineWithNoKeptNotesTheListSaysSoInsteadOfLoading() throws Exception {
        afterConsent();
        offline();
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), NotesListActivity.class)
                .putExtra("bookId", "2001").putExtra("bookName", "The Quiet Harbour");
        NotesListActivity list = Robolectric.buildActivity(NotesListActivity.class, mine).setup().get();
        assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());
        DefaultView empty = list.findViewById(R.id.notes_defualt_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(list.getString(R.string.net_exception), empty.titleText.getText().toString());
    }

    /** A note the server can't be reached for says the network failed, and its screen stays to send it again. */
    @Test
    public void aNoteSentWhileTheServerIsOutOfReachSaysNetworkError() throws Exception {
        afterConsent();
        signInWithNewPhone();
        AddNoteActivity add = Robolectric.buildActivity(AddNoteActivity.class, noteScreen("note")).setup().get();
        ((EditText) add.findViewById(R.id.note_content)).setText("Not sent yet");
        String server = AppEnvironment.serverUrl;
        ShadowToast.reset();
        try {
            AppEnvironment.serverUrl = "https://127.0.0.1:9";
            add.findViewById(R.id.save_text).performClick();
            waitForToast(add.getString(R.string.network_error));
        } finally {
            AppEnvironment.serverUrl = server;
        }
        assertFalse(add.isFinishing());
    }

    /** A note's passage as the reader's select popup hands it over, of the given source. */
    private static Intent noteScreen(String source) {
        NoteMarkEntity passage = new NoteMarkEntity();
        passage.startCFIStr = START;
        passage.endCFIStr = END;
        passage.text = "This is chapter one of The Quiet Harbour";
        passage.noteSrcType = source;
        return new Intent(RuntimeEnvironment.getApplication(), AddNoteActivity.class)
                .putExtra("bookinfo", book()).putExtra("noteMark", (Parcelable) passage);
    }

    /** A video picker that comes back without a file leaves the note's add mark to try again. */
    @Test
    public void aVideoPickWithoutAFileLeavesTheAddMark() throws Exception {
        afterConsent();
        AddNoteActivity add = Robolectric.buildActivity(AddNoteActivity.class, noteScreen("ISLI")).setup().get();
        add.findViewById(R.id.btn_video).performClick();
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(picker, Activity.RESULT_CANCELED, new Intent());
        assertEquals(View.VISIBLE, add.findViewById(R.id.note_add_img).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.note_del).getVisibility());
    }
}
