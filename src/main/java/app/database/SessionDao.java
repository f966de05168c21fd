/*
 * Keeps one t_session row per combination of session_my_id, session_from_id and session_type, and
 * maps those rows to and from MessageEntity objects. saveSession upserts a row for an incoming
 * message: it looks up the row for the same key, then updates it or inserts a new one.
 * findHeadlineSession and listSessions copy rows back into entities field by field, and
 * countUnread adds up unread counters for one user. Every query and write goes through the
 * database handle inherited from BaseDao and the table name returned by getTableName.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;
import android.content.ContentValues;
import android.database.Cursor;

import com.lorvolin.mprepubreader.entity.MessageEntity;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Message;

public final class SessionDao extends BaseDao {
    protected SessionDao(SQLiteDatabase db) {
        super(db);
    }

    @Override
    protected final String getTableName() {
        return "t_session";
    }

    /**
     * Upserts the session for one message. Only types equal to Message.Type.headline or
     * Message.Type.chat as strings are handled; any other type runs no query, so nothing is
     * written.
     */
    public final void saveSession(MessageEntity messageEntity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("session_my_id", messageEntity.getMyId());
        contentValues.put("session_from_id", messageEntity.getFromId());
        contentValues.put("session_from_img", messageEntity.getFromImg());
        contentValues.put("session_content", messageEntity.getFromContent());
        contentValues.put("session_from_name", messageEntity.getFromName());
        contentValues.put("session_unread", Integer.valueOf(messageEntity.getUnread()));
        contentValues.put("session_time", messageEntity.getTime());
        contentValues.put("session_type", messageEntity.getType());
        contentValues.put("session_notify_type", messageEntity.getNotifyType());
        contentValues.put("session_attention_relation", messageEntity.getRelation());
        // The lookup and the update share this selection and key, so the update writes to the row
        // the lookup found.
        String selection = "session_my_id=? and session_from_id=? and session_type=?";
        Cursor query = null;
        if (messageEntity.getType().equals(Message.Type.headline.toString())) {
            query = this.database.query(getTableName(), null, selection, new String[]{messageEntity.getMyId(), messageEntity.getFromId(), Message.Type.headline.toString()}, null, null, null);
        } else if (messageEntity.getType().equals(Message.Type.chat.toString())) {
            query = this.database.query(getTableName(), null, selection, new String[]{messageEntity.getMyId(), messageEntity.getFromId(), Message.Type.chat.toString()}, null, null, null);
        }
        if (query != null) {
            // When a row exists it is updated in place; when none exists the values are inserted,
            // with the entity's own unread count.
            if (query.moveToNext()) {
                // headline sessions keep the unread count given by the entity
                if (!messageEntity.getType().equals(Message.Type.headline.toString())) {
                    // For chat, the unread count builds on the stored value rather than the
                    // entity's: a stored unread of 3 becomes 4 on the next chat message.
                    contentValues.put("session_unread", Integer.valueOf(query.getInt(query.getColumnIndex("session_unread")) + 1));
                }
                query.close();
                this.database.update(getTableName(), contentValues, selection, new String[]{messageEntity.getMyId(), messageEntity.getFromId(), messageEntity.getType()});
                return;
            }
            query.close();
            this.database.insert(getTableName(), null, contentValues);
            return;
        }
        if (query != null) {
            query.close();
        }
    }

    /**
     * Returns the first headline row for the pair, or null when there is none. session_notify_type
     * is not read back, and myId comes from the argument rather than the row.
     */
    public final MessageEntity findHeadlineSession(String myId, String fromId) {
        Cursor query = this.database.query(getTableName(), null, "session_my_id=? and session_from_id=? and session_type=?", new String[]{myId, fromId, Message.Type.headline.toString()}, null, null, null);
        if (query == null || query.getCount() <= 0) {
            if (query != null) {
                query.close();
            }
            return null;
        }
        MessageEntity messageEntity = new MessageEntity();
        // getCount() has already been checked to be positive, so this move lands on the first row.
        query.moveToNext();
        messageEntity.set_id(query.getInt(query.getColumnIndex("_id")));
        messageEntity.setMyId(myId);
        messageEntity.setFromId(query.getString(query.getColumnIndex("session_from_id")));
        messageEntity.setFromImg(query.getString(query.getColumnIndex("session_from_img")));
        messageEntity.setFromContent(query.getString(query.getColumnIndex("session_content")));
        messageEntity.setFromName(query.getString(query.getColumnIndex("session_from_name")));
        messageEntity.setUnread(query.getInt(query.getColumnIndex("session_unread")));
        messageEntity.setTime(query.getString(query.getColumnIndex("session_time")));
        messageEntity.setType(query.getString(query.getColumnIndex("session_type")));
        messageEntity.setRelation(query.getString(query.getColumnIndex("session_attention_relation")));
        query.close();
        return messageEntity;
    }

    /**
     * Returns all session rows for myId, newest first by session_time, as MessageEntity objects.
     * The result is an empty list, not null, when nothing matches or the cursor is null.
     */
    public final ArrayList listSessions(String myId) {
        ArrayList messages = new ArrayList();
        Cursor query = this.database.query(getTableName(), null, "session_my_id=?", new String[]{myId}, null, null, "session_time desc");
        if (query != null) {
            while (query.moveToNext()) {
                MessageEntity messageEntity = new MessageEntity();
                messageEntity.set_id(query.getInt(query.getColumnIndex("_id")));
                messageEntity.setMyId(myId);
                messageEntity.setFromId(query.getString(query.getColumnIndex("session_from_id")));
                messageEntity.setFromImg(query.getString(query.getColumnIndex("session_from_img")));
                messageEntity.setFromContent(query.getString(query.getColumnIndex("session_content")));
                messageEntity.setFromName(query.getString(query.getColumnIndex("session_from_name")));
                messageEntity.setUnread(query.getInt(query.getColumnIndex("session_unread")));
                messageEntity.setTime(query.getString(query.getColumnIndex("session_time")));
                messageEntity.setType(query.getString(query.getColumnIndex("session_type")));
                messageEntity.setRelation(query.getString(query.getColumnIndex("session_attention_relation")));
                messages.add(messageEntity);
            }
        }
        if (query != null) {
            query.close();
        }
        return messages;
    }

    /**
     * Adds session_unread over the user's rows that have a positive count. For example, rows
     * holding 2 and 5 give 7; a user with no such rows gives 0.
     */
    public final int countUnread(String myId) {
        Cursor query = this.database.query(getTableName(), null, "session_my_id=? and session_unread > 0", new String[]{myId}, null, null, null);
        int total = 0;
        if (query != null) {
            while (query.moveToNext()) {
                // The count is read as a string and parsed, so a stored value that is not a number
                // throws NumberFormatException.
                total += Integer.valueOf(query.getString(query.getColumnIndex("session_unread"))).intValue();
            }
        }
        if (query != null) {
            query.close();
        }
        return total;
    }
}
