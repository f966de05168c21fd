package app.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lorvolin.mprepubreader.entity.NotesEntity;

/**
 * Writes reading notes to t_book_note. Only inserts are offered here, and rows are removed through
 * deleteById.
 */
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
     * Every call adds a new row. Nothing here updates a row with the same note_id, so saving an
     * existing note stores a duplicate unless the schema rejects it.
     */
    public final void save(NotesEntity paramNotesEntity)
    {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("note_id", paramNotesEntity.note_id);
        localContentValues.put("user_id", paramNotesEntity.user_id);
        localContentValues.put("book_id", paramNotesEntity.book_id);
        localContentValues.put("book_name", paramNotesEntity.book_name);
        localContentValues.put("book_author", paramNotesEntity.book_author);
        localContentValues.put("note_start_cfi", paramNotesEntity.note_start_cfi);
        localContentValues.put("note_end_cfi", paramNotesEntity.note_end_cfi);
        localContentValues.put("note_source_content", paramNotesEntity.note_source_content);
        localContentValues.put("note_text_content", paramNotesEntity.note_text_content);
        localContentValues.put("note_type", paramNotesEntity.note_type);
        localContentValues.put("share_flag", paramNotesEntity.share_flag);
        // The entity's note_media_path field goes into the note_media_server_path column, while
        // the local media path has a column of its own.
        localContentValues.put("note_media_server_path", paramNotesEntity.note_media_path);
        localContentValues.put("upload_flag", paramNotesEntity.isUpload);
        localContentValues.put("update_time", paramNotesEntity.update_time);
        localContentValues.put("content_id", paramNotesEntity.content_id);
        localContentValues.put("user_logo_url", paramNotesEntity.user_logo_url);
        localContentValues.put("user_nick_name", paramNotesEntity.user_nick_name);
        localContentValues.put("note_media_local_path", paramNotesEntity.note_media_local_path);
        localContentValues.put("note_media_length", paramNotesEntity.note_media_length);
        localContentValues.put("local_time", paramNotesEntity.local_time);
        localContentValues.put("note_src_type", paramNotesEntity.srcType);
        localContentValues.put("note_isli_id", paramNotesEntity.isliId);
        // insert returns -1 on failure instead of throwing, and that result is discarded here.
        this.database.insert("t_book_note", null, localContentValues);
    }
}
