package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvolin.mprepubreader.entity.ActionUpdateEntity;

import java.util.ArrayList;

/**
 * Stores activity-feed entries in the t_action table, one set of rows per owner id kept in
 * action_my_id.
 */
public final class ActionUpdateDao extends BaseDao
{
    @Override
    protected final String getTableName()
    {
        return "t_action";
    }

    protected ActionUpdateDao(SQLiteDatabase sqLiteDatabase)
    {
        super(sqLiteDatabase);
    }

    public final void save(ActionUpdateEntity paramActionUpdateEntity)
    {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("action_my_id", paramActionUpdateEntity.getMyId());
        localContentValues.put("action_mpid", paramActionUpdateEntity.getMpId());
        localContentValues.put("action_goods_id", paramActionUpdateEntity.getGoodsId());
        localContentValues.put("action_notify_type", paramActionUpdateEntity.getNotifyType());
        localContentValues.put("action_notify_time", paramActionUpdateEntity.getNotifyTime());
        localContentValues.put("action_user_id", paramActionUpdateEntity.getActorUserId());
        localContentValues.put("action_user_name", paramActionUpdateEntity.getActorName());
        localContentValues.put("action_user_logo", paramActionUpdateEntity.getActorLogoPath());
        localContentValues.put("action_forward_type", paramActionUpdateEntity.getForwardType());
        localContentValues.put("action_forward_text", paramActionUpdateEntity.getForwardText());
        localContentValues.put("action_source_type", paramActionUpdateEntity.getSourceType());
        localContentValues.put("action_operate", paramActionUpdateEntity.getAction());
        localContentValues.put("action_content", paramActionUpdateEntity.getActionContent());
        localContentValues.put("action_book_cover", paramActionUpdateEntity.getBookCoverPath());
        localContentValues.put("action_book_author", paramActionUpdateEntity.getBookAuthor());
        localContentValues.put("action_book_type", paramActionUpdateEntity.getBookType());
        localContentValues.put("action_book_name", paramActionUpdateEntity.getBookName());
        localContentValues.put("action_book_desc", paramActionUpdateEntity.getBookDesc());
        localContentValues.put("action_note_type", paramActionUpdateEntity.getNoteType());
        localContentValues.put("action_source_content", paramActionUpdateEntity.getSourceContent());
        localContentValues.put("action_media_content", paramActionUpdateEntity.getMediaContent());
        localContentValues.put("action_media_duration", paramActionUpdateEntity.getMediaDuration());
        localContentValues.put("action_note_conver", paramActionUpdateEntity.getNoteCoverPath());
        localContentValues.put("action_note_id", paramActionUpdateEntity.getNoteId());
        localContentValues.put("action_note_fav_flage", paramActionUpdateEntity.getNotefavFlag());
        // The read state is stored in action_item_readed as an int. markAllRead and countUnread
        // treat 1 as unread and 0 as read, so the entity's value must keep that meaning.
        localContentValues.put("action_item_readed", Integer.valueOf(paramActionUpdateEntity.getUnread()));
        // Rows that already have a local id are updated, new ones inserted
        if (paramActionUpdateEntity.get_id() > 0)
        {
            // The update matches both the owner id and the local _id, so a row that belongs to
            // another owner is left unchanged even when the _id matches. No insert follows when
            // nothing matches.
            this.database.update("t_action", localContentValues, "action_my_id=? and _id=?", new String[] { paramActionUpdateEntity.getMyId(), "" + paramActionUpdateEntity.get_id() });
            return;
        }
        // Insert is the path for entities whose _id is 0 or negative. Nothing here checks for an
        // existing row with the same content, so saving the same new entity twice stores two rows.
        this.database.insert("t_action", null, localContentValues);
    }

    /**
     * Returns every entry for the given owner id, newest first by action_notify_time. The result
     * is empty when there are no rows or the query gives no cursor.
     */
    public final ArrayList loadActions(String paramString)
    {
        ArrayList localArrayList = new ArrayList();
        // action_notify_time is read back as a string, so "desc" sorts by text. Times only come
        // out in true time order when they share one fixed-width format.
        Cursor localCursor = this.database.query("t_action", null, "action_my_id=?", new String[] { paramString }, null, null, "action_notify_time desc");
        if (localCursor != null)
        {
            for (;;)
            {
                if (!localCursor.moveToNext())
                    break;
                ActionUpdateEntity localActionUpdateEntity = new ActionUpdateEntity();
                localActionUpdateEntity.set_id(localCursor.getInt(localCursor.getColumnIndex("_id")));
                // The owner id comes from the argument, not from the row. This is the same value
                // because the query filters on it.
                localActionUpdateEntity.setMyId(paramString);
                localActionUpdateEntity.setAction(localCursor.getString(localCursor.getColumnIndex("action_operate")));
                localActionUpdateEntity.setGoodsId(localCursor.getString(localCursor.getColumnIndex("action_goods_id")));
                localActionUpdateEntity.setActionContent(localCursor.getString(localCursor.getColumnIndex("action_content")));
                localActionUpdateEntity.setActorLogoPath(localCursor.getString(localCursor.getColumnIndex("action_user_logo")));
                localActionUpdateEntity.setActorName(localCursor.getString(localCursor.getColumnIndex("action_user_name")));
                localActionUpdateEntity.setActorUserId(localCursor.getString(localCursor.getColumnIndex("action_user_id")));
                localActionUpdateEntity.setBookCoverPath(localCursor.getString(localCursor.getColumnIndex("action_book_cover")));
                localActionUpdateEntity.setBookDesc(localCursor.getString(localCursor.getColumnIndex("action_book_desc")));
                localActionUpdateEntity.setBookType(localCursor.getString(localCursor.getColumnIndex("action_book_type")));
                localActionUpdateEntity.setBookAuthor(localCursor.getString(localCursor.getColumnIndex("action_book_author")));
                localActionUpdateEntity.setBookName(localCursor.getString(localCursor.getColumnIndex("action_book_name")));
                localActionUpdateEntity.setForwardText(localCursor.getString(localCursor.getColumnIndex("action_forward_text")));
                localActionUpdateEntity.setForwardType(localCursor.getString(localCursor.getColumnIndex("action_forward_type")));
                // The column keeps its stored int. 1 means unread, following the convention used
                // by markAllRead and countUnread.
                localActionUpdateEntity.setUnread(localCursor.getInt(localCursor.getColumnIndex("action_item_readed")));
                localActionUpdateEntity.setMediaContent(localCursor.getString(localCursor.getColumnIndex("action_media_content")));
                localActionUpdateEntity.setNoteType(localCursor.getString(localCursor.getColumnIndex("action_note_type")));
                localActionUpdateEntity.setNoteCoverPath(localCursor.getString(localCursor.getColumnIndex("action_note_conver")));
                localActionUpdateEntity.setSourceType(localCursor.getString(localCursor.getColumnIndex("action_source_type")));
                localActionUpdateEntity.setSourceContent(localCursor.getString(localCursor.getColumnIndex("action_source_content")));
                localActionUpdateEntity.setMediaDuration(localCursor.getString(localCursor.getColumnIndex("action_media_duration")));
                localActionUpdateEntity.setNotifyTime(localCursor.getString(localCursor.getColumnIndex("action_notify_time")));
                localActionUpdateEntity.setMpId(localCursor.getString(localCursor.getColumnIndex("action_mpid")));
                localActionUpdateEntity.setNoteId(localCursor.getString(localCursor.getColumnIndex("action_note_id")));
                localActionUpdateEntity.setNotefavFlag(localCursor.getString(localCursor.getColumnIndex("action_note_fav_flage")));
                localActionUpdateEntity.setNotifyType(localCursor.getString(localCursor.getColumnIndex("action_notify_type")));
                localArrayList.add(localActionUpdateEntity);
            }
        }
        // The cursor is closed once every row has been read. An exception thrown inside the loop
        // skips this close.
        if (localCursor != null)
            localCursor.close();
        return localArrayList;
    }

    /**
     * Changes every row whose value is 1 to 0 for all owners, not just one. Rows holding values
     * other than 0 or 1 stay as they are.
     */
    public final void markAllRead()
    {
        this.database.execSQL("update t_action set action_item_readed=? where action_item_readed=?", new Object[] { "0", "1" });
    }

    /**
     * Counts the owner's entries with action_item_readed above zero. A non-null cursor is always
     * closed, and the result is 0 when the query gives no cursor.
     */
    public final int countUnread(String paramString)
    {
        // All columns are fetched only so getCount can be used. The count covers every value above
        // zero, not just 1.
        Cursor localCursor = this.database.query("t_action", null, "action_my_id=? and action_item_readed > 0", new String[] { paramString }, null, null, null);
        int i = 0;
        if (localCursor != null)
        {
            i = localCursor.getCount();
            localCursor.close();
        }
        return i;
    }
}
