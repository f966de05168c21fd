/*
 * Opens the app's SQLite database through DatabaseHelper and checks ReaderTableDao's note storage
 * on it: a note saved twice under one id is kept once with its first values, a local media path
 * can be set on it afterward by note id, and lookup by ISLI code returns only the notes saved with
 * that code.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.NotesEntity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Notes kept on the phone: ISLI notes saved in isli_target and read back by ISLI code. */
@RunWith(RobolectricTestRunner.class)
public class IsliNoteDaoTest {

    private static NotesEntity note(String id, String text) {
        NotesEntity note = new NotesEntity();
        note.note_id = id;
        note.isli_code = "ISLI-1";
        note.prefix_code = "P1";
        note.note_type = "3";
        note.note_text_content = text;
        note.note_media_path = "http://media.example/n/" + id + ".aac";
        note.note_media_length = "12";
        note.versionCode = "2";
        return note;
    }

    @Test
    public void aSavedNoteIsFoundByItsCodeOnceAndGetsItsLocalFile() {
        DatabaseHelper helper = new DatabaseHelper(MPREpubReader.getInstance());
        SQLiteDatabase db = helper.getWritableDatabase();
        ReaderTableDao dao = new ReaderTableDao(db, 5);
        dao.saveNote(note("n1", "first"));
        // saving the same target again keeps the first copy
        dao.saveNote(note("n1", "second"));
        // The local path is set by note id after saving, so the read below checks both the saved
        // fields and this later update.
        dao.updateNoteLocalPath("n1", "/notes/sound/n1.aac");

        ArrayList<?> found = dao.getNotesByIsli("ISLI-1");
        assertEquals(1, found.size());
        NotesEntity stored = (NotesEntity) found.get(0);
        assertEquals("n1", stored.note_id);
        assertEquals("first", stored.note_text_content);
        assertEquals("3", stored.note_type);
        assertEquals("http://media.example/n/n1.aac", stored.note_media_path);
        assertEquals("12", stored.note_media_length);
        assertEquals("/notes/sound/n1.aac", stored.note_media_local_path);
        // A code that has no notes gives an empty list, which the size check reads without any
        // null handling.
        assertEquals(0, dao.getNotesByIsli("ISLI-2").size());
        helper.close();
    }
}
