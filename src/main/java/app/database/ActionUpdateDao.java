/*
 * Stores and reads activity notification rows in t_action, each owned by the user id in
 * action_my_id. save maps an ActionUpdateEntity onto columns and then updates or inserts,
 * loadActions rebuilds entities for one owner with the newest first, and the read-state methods
 * use the action_item_readed flag, where a value above zero counts as unread. Every call uses the
 * SQLiteDatabase kept by BaseDao, which also deletes by _id from the table named here.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvolin.mprepubreader.entity.ActionUpdateEntity;

import java.util.ArrayList;

public final class ActionUpdateDao extends BaseDao
{
    /**
     * Must match the literal table name in the queries below, since BaseDao.deleteById deletes
     * from whatever this returns.
     */
    @Override
    protected final String getTableName()
    {
        return "t_action";
    }

    /**
     * Protected, so instances are made inside app.database, as DatabaseManager does, and share its
     * database handle.
     */
    protected ActionUpdateDao(SQLiteDatabase sqLiteDatabase)
    {
        super(sqLiteDatabase);
    }

    /**
     * Column names such as action_note_conver and action_note_fav_flage stay exactly as written
     * because they must equal the table's column names, and loadActions reads the same names back.
     */
    public final void save(ActionUpdateEntity entity)
    {
        ContentValues values = new ContentValues();
        values.put("action_my_id", entity.getMyId());
        values.put("action_mpid", entity.getMpId());
        values.put("action_goods_id", entity.getGoodsId());
        values.put("action_notify_type", entity.getNotifyType());
        values.put("action_notify_time", entity.getNotifyTime());
        values.put("action_user_id", entity.getActorUserId());
        values.put("action_user_name", entity.getActorName());
        values.put("action_user_logo", entity.getActorLogoPath());
        values.put("action_forward_type", entity.getForwardType());
        values.put("action_forward_text", entity.getForwardText());
        values.put("action_source_type", entity.getSourceType());
        values.put("action_operate", entity.getAction());
        values.put("action_content", entity.getActionContent());
        values.put("action_book_cover", entity.getBookCoverPath());
        values.put("action_book_author", entity.getBookAuthor());
        values.put("action_book_type", entity.getBookType());
        values.put("action_book_name", entity.getBookName());
        values.put("action_book_desc", entity.getBookDesc());
        values.put("action_note_type", entity.getNoteType());
        values.put("action_source_content", entity.getSourceContent());
        values.put("action_media_content", entity.getMediaContent());
        values.put("action_media_duration", entity.getMediaDuration());
        values.put("action_note_conver", entity.getNoteCoverPath());
        values.put("action_note_id", entity.getNoteId());
        values.put("action_note_fav_flage", entity.getNotefavFlag());
        // The entity's unread value goes into action_item_readed: countUnread treats any value
        // above 0 as unread and markAllRead writes 0, so 1 means unread and 0 means read.
        values.put("action_item_readed", Integer.valueOf(entity.getUnread()));
        // Rows that already have a local id are updated, new ones inserted
        if (entity.get_id() > 0)
        {
            // The match needs both the owner id and _id, so a row with this _id under another
            // owner is left alone; if no row matches, nothing is written and no insert follows.
            this.database.update("t_action", values, "action_my_id=? and _id=?", new String[] { entity.getMyId(), "" + entity.get_id() });
            return;
        }
        // The database assigns the new row's _id, but the entity is not given it here, so saving
        // the same object again inserts another row.
        this.database.insert("t_action", null, values);
    }

    /**
     * Returns ActionUpdateEntity objects for myId ordered by action_notify_time descending, or an
     * empty list when no row matches or the cursor is null; the owner id comes from the argument,
     * not from the row.
     */
    public final ArrayList loadActions(String myId)
    {
        ArrayList actions = new ArrayList();
        Cursor cursor = this.database.query("t_action", null, "action_my_id=?", new String[] { myId }, null, null, "action_notify_time desc");
        if (cursor != null)
        {
            for (;;)
            {
                if (!cursor.moveToNext())
                    break;
                ActionUpdateEntity entity = new ActionUpdateEntity();
                entity.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                entity.setMyId(myId);
                entity.setAction(cursor.getString(cursor.getColumnIndex("action_operate")));
                entity.setGoodsId(cursor.getString(cursor.getColumnIndex("action_goods_id")));
                entity.setActionContent(cursor.getString(cursor.getColumnIndex("action_content")));
                entity.setActorLogoPath(cursor.getString(cursor.getColumnIndex("action_user_logo")));
                entity.setActorName(cursor.getString(cursor.getColumnIndex("action_user_name")));
                entity.setActorUserId(cursor.getString(cursor.getColumnIndex("action_user_id")));
                entity.setBookCoverPath(cursor.getString(cursor.getColumnIndex("action_book_cover")));
                entity.setBookDesc(cursor.getString(cursor.getColumnIndex("action_book_desc")));
                entity.setBookType(cursor.getString(cursor.getColumnIndex("action_book_type")));
                entity.setBookAuthor(cursor.getString(cursor.getColumnIndex("action_book_author")));
                entity.setBookName(cursor.getString(cursor.getColumnIndex("action_book_name")));
                entity.setForwardText(cursor.getString(cursor.getColumnIndex("action_forward_text")));
                entity.setForwardType(cursor.getString(cursor.getColumnIndex("action_forward_type")));
                entity.setUnread(cursor.getInt(cursor.getColumnIndex("action_item_readed")));
                entity.setMediaContent(cursor.getString(cursor.getColumnIndex("action_media_content")));
                entity.setNoteType(cursor.getString(cursor.getColumnIndex("action_note_type")));
                entity.setNoteCoverPath(cursor.getString(cursor.getColumnIndex("action_note_conver")));
                entity.setSourceType(cursor.getString(cursor.getColumnIndex("action_source_type")));
                entity.setSourceContent(cursor.getString(cursor.getColumnIndex("action_source_content")));
                entity.setMediaDuration(cursor.getString(cursor.getColumnIndex("action_media_duration")));
                entity.setNotifyTime(cursor.getString(cursor.getColumnIndex("action_notify_time")));
                entity.setMpId(cursor.getString(cursor.getColumnIndex("action_mpid")));
                entity.setNoteId(cursor.getString(cursor.getColumnIndex("action_note_id")));
                entity.setNotefavFlag(cursor.getString(cursor.getColumnIndex("action_note_fav_flage")));
                entity.setNotifyType(cursor.getString(cursor.getColumnIndex("action_notify_type")));
                actions.add(entity);
            }
        }
        if (cursor != null)
            cursor.close();
        return actions;
    }

    public final void markAllRead()
    {
        // Changes every row whose flag is 1 to 0 for all owners, since the statement has no
        // action_my_id condition; rows already at 0 are left unchanged.
        this.database.execSQL("update t_action set action_item_readed=? where action_item_readed=?", new Object[] { "0", "1" });
    }

    /**
     * Counts rows for myId whose flag is above 0 by taking the cursor's row count, and returns 0
     * when the cursor is null. Example: flags 1, 0, 1 for one owner give 2.
     */
    public final int countUnread(String myId)
    {
        Cursor cursor = this.database.query("t_action", null, "action_my_id=? and action_item_readed > 0", new String[] { myId }, null, null, null);
        int i = 0;
        if (cursor != null)
        {
            i = cursor.getCount();
            cursor.close();
        }
        return i;
    }
}
