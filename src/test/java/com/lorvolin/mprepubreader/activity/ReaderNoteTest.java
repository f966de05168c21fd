package com.lorvolin.mprepubreader.activity;

import static com.lorvolin.mprepubreader.ShopSession.waitForRequests;
import static com.lorvolin.mprepubreader.activity.NotesListTest.signInWithNewPhone;
import static com.lorvolin.mprepubreader.login.LoginTest.afterConsent;
import static download.ui.DownloadServerTest.grantStorage;
import static com.lorvolin.mprepubreader.login.LoginTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.epubreader.htmlrender.RenderController;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailTest;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.note.AddNoteActivity;


import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

/**
 * Notes in the reader: a passage of the server's free EPUB selected and a note written on it, which
 * its writer finds on the page and another reader of the passage sees.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderNoteTest {
    private ActivityController<ReaderActivity> readerScreen;

    /** The reader is left, which ends its night-mode clock thread with it. */
    @After
    public void leaveReader() throws Exception {
        if (readerScreen != null) {
            readerScreen.pause().stop().destroy();
            // what it sends on leaving is answered within this test, while its session holds
            waitForRequests();
            readerScreen = null;
        }
    }

    /** Waits, with the main looper's clock running, until the screen shows what is asked. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("the screen did not change in time", condition.getAsBoolean());
    }

    /** The windows the app shows (the activities and the reader's popups), newest first. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = new ArrayList<>((List<View>) views.get(global));
        java.util.Collections.reverse(roots);
        return roots;
    }

    /** A control with this id shown in one of the app's windows, or null. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T shownView(int id) {
        try {
            for (View root : windows()) {
                View view = root.findViewById(id);
                if (view != null && view.isShown()) {
                    return (T) view;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }

    /** The note mark shown at the end of the line whose glyphs start at this y, or null. */
    private static View markAt(int top) {
        try {
            for (View root : windows()) {
                List<View> marks = new ArrayList<>();
                collect(root, R.id.txt_note_num, marks);
                for (View mark : marks) {
                    // the mark's tag: "group-left-top-height", top where the noted line's glyphs start
                    if (mark.isShown() && Integer.parseInt(mark.getTag().toString().split("-")[2]) == top) {
                        return mark;
                    }
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** A shown text view whose text ends so in one of the app's windows, or null. */
    private static TextView shownText(String text) {
        try {
            for (View root : windows()) {
                TextView found = find(root, text);
                if (found != null) {
                    return found;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().endsWith(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The reader that this intent opens, once it shows the book's first page. */
    private ReaderActivity openReader(Intent open) throws Exception {
        readerScreen = Robolectric.buildActivity(ReaderActivity.class, open).setup();
        ReaderActivity reader = readerScreen.get();
        waitFor(() -> reader.isFinishing() || reader.renderController != null && reader.renderController.getLoopPageInfoBuffer().getCurrent() != null);
        waitFor(() -> reader.downLoadDialog == null || !reader.downLoadDialog.isShown());
        return reader;
    }

    /** The line of the page with this word, as drawn. */
    private static ShadowCanvas.TextHistoryEvent lineWith(ReaderActivity reader, String word) throws Exception {
        reader.renderController.refresh();
        Field canvas = RenderController.class.getDeclaredField("mCanvas");
        canvas.setAccessible(true);
        ShadowCanvas drawn = shadowOf((Canvas) canvas.get(reader.renderController));
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent line = drawn.getDrawnTextEvent(i);
            if (line.text.contains(word)) {
                return line;
            }
        }
        throw new AssertionError("no line with " + word);
    }

    /**
     * A new reader opens the free book from its detail page, long-presses the first word of the line
     * with this word, writes the note on it from the select bar and comes back to the page, which
     * marks the note there. Gives that mark.
     */
    private View writeNote(String word, String text) throws Exception {
        // a reader of its own: the seed reader's progress in this book is other tests' to move
        afterConsent();
        signInWithNewPhone();
        grantStorage();
        BookDetailForWebView detail = BookDetailTest.open("2001", "epub", "101");
        detail.findViewById(R.id.reader_book).performClick();
        ReaderActivity reader = openReader(shadowOf(detail).getNextStartedActivity());
        // the book's ISLI sources, asked for on opening, lay the page out again when they come, which ends a selection then begun
        waitForRequests();

        // a long press on a word of the page selects it; the select bar offers a note on it
        ShadowCanvas.TextHistoryEvent line = lineWith(reader, word);
        // the text is drawn at its baseline; its glyphs reach up by the font's top
        int top = (int) line.y + line.paint.getFontMetricsInt().top;
        float x = line.x + 2, y = top + 3;
        long t = SystemClock.uptimeMillis();
        reader.pagerSlide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        reader.pagerSlide.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        NoteMarkEntity selected = reader.renderController.getCurrentSelectedSource();
        assertEquals(line.text.substring(0, line.text.indexOf(' ')), selected.text);
        shownView(R.id.read_select_view_note).performClick();

        Intent write = shadowOf(reader).getNextStartedActivity();
        AddNoteActivity add = Robolectric.buildActivity(AddNoteActivity.class, write).setup().get();
        ((EditText) add.findViewById(R.id.note_content)).setText(text);
        add.findViewById(R.id.save_text).performClick();
        waitUntil(add::isFinishing);
        shadowOf(reader).receiveResult(write, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> markAt(top) != null);
        return markAt(top);
    }

    @Test
    public void aNoteWrittenOnASelectedPassageShowsInTheReaderAndToAnotherReader() throws Exception {
        MPREpubReader app = MPREpubReader.getInstance();
        // a tap on the page's mark shows the note, and "More" lists the passage's notes
        writeNote("finds words", "Where the harbour begins").performClick();
        ReaderActivity reader = readerScreen.get();
        waitFor(() -> shownView(R.id.txt_note_pop_content) != null);
        assertEquals("Where the harbour begins", ((TextView) shownView(R.id.txt_note_pop_content)).getText().toString());
        shownView(R.id.mors).performClick();
        ReaderNotesActivity mine = Robolectric.buildActivity(ReaderNotesActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(mine.noteList).contains("Where the harbour begins"));
        mine.finish();
        leaveReader();

        // another reader opens the book from its detail page: the page tells of the other readers' notes
        signInWithNewPhone();
        BookDetailForWebView detail = BookDetailTest.open("2001", "epub", "101");
        detail.findViewById(R.id.reader_book).performClick();
        ReaderActivity other = openReader(shadowOf(detail).getNextStartedActivity());
        // "n more notes", n counting every other reader's notes on the page
        String more = other.getString(R.string.reader_more_note, "");
        waitFor(() -> shownText(more) != null);
        shownText(more).performClick();
        OtherReaderNotesActivity others = Robolectric.buildActivity(OtherReaderNotesActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(others.notes).contains("Where the harbour begins"));
        assertEquals(View.GONE, others.noteInputView.getVisibility());
    }

    /** The note's writer deletes it from its popup: the server drops it and the page's mark goes. */
    @Test
    public void aNoteDeletedFromItsPopupLeavesThePage() throws Exception {
        View mark = writeNote("chapter one", "A note to take back");
        int top = Integer.parseInt(mark.getTag().toString().split("-")[2]);
        mark.performClick();
        waitFor(() -> shownView(R.id.delete) != null);
        assertEquals("A note to take back", ((TextView) shownView(R.id.txt_note_pop_content)).getText().toString());
        shownView(R.id.delete).performClick();
        shownView(R.id.delete_collection).performClick();
        waitFor(() -> markAt(top) == null);
        assertEquals(null, shownView(R.id.txt_note_pop_content));
    }

    private static List<String> texts(List<?> notes) {
        List<String> texts = new ArrayList<>();
        for (Object note : notes) {
            texts.add(((NotesEntity) note).note_text_content);
        }
        return texts;
    }
}
