/*
 * Writes reading notes into t_book_note by copying a NotesEntity's public fields into columns and
 * inserting one row per call.
 */
package app.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lorvolin.mprepubreader.entity.NotesEntity;

public final class BookNoteDao extends BaseDao
{
    @Override
    protected final String getTableName()
    {
        return "t_book_note";
    }

    protected BookNoteDao(SQLiteDatabase sqLiteDatabase)
    {
        super(sqLiteDatabase);
    }

    /**
     * Always inserts and never updates, so saving the same note twice gives two rows unless the
     * table's schema rejects the duplicate. Some fields go to differently named columns:
     * note_media_path to note_media_server_path, isUpload to upload_flag, srcType to note_src_type
     * and isliId to note_isli_id.
     */
    public final void save(NotesEntity note)
    {
        ContentValues values = new ContentValues();
        values.put("note_id", note.note_id);
        values.put("user_id", note.user_id);
        values.put("book_id", note.book_id);
        values.put("book_name", note.book_name);
        values.put("book_author", note.book_author);
        values.put("note_start_cfi", note.note_start_cfi);
        values.put("note_end_cfi", note.note_end_cfi);
        values.put("note_source_content", note.note_source_content);
        values.put("note_text_content", note.note_text_content);
        values.put("note_type", note.note_type);
        values.put("share_flag", note.share_flag);
        values.put("note_media_server_path", note.note_media_path);
        values.put("upload_flag", note.isUpload);
        values.put("update_time", note.update_time);
        values.put("content_id", note.content_id);
        values.put("user_logo_url", note.user_logo_url);
        values.put("user_nick_name", note.user_nick_name);
        values.put("note_media_local_path", note.note_media_local_path);
        values.put("note_media_length", note.note_media_length);
        values.put("local_time", note.local_time);
        values.put("note_src_type", note.srcType);
        values.put("note_isli_id", note.isliId);
        // The insert result is ignored, and SQLiteDatabase.insert returns -1 on failure instead of
        // throwing.
        this.database.insert("t_book_note", null, values);
    }
}
