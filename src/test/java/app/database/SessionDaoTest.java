/*
 * Checks that SessionDao keeps one message session per peer in a fresh in-memory table. Each test
 * saves messages built by the message helper through saveSession. It then reads them back with
 * listSessions, countUnread and findHeadlineSession.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.lorvolin.mprepubreader.entity.MessageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The message sessions list (job: messages and private chat). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SessionDaoTest {
    private SessionDao dao;

    @Before
    public void openDatabase() {
        // SQLiteDatabase.create(null) opens a database held only in memory, so each test starts
        // with an empty table and nothing carries over between tests.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // the t_session table as DatabaseHelper creates it
        db.execSQL("CREATE TABLE t_session (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_my_id VARCHAR,"
                + " session_from_id VARCHAR, session_from_name VARCHAR, session_from_img VARCHAR,"
                + " session_content VARCHAR, session_type VARCHAR, session_unread INTEGER, session_time VARCHAR,"
                + " session_notify_type VARCHAR, session_attention_relation VARCHAR)");
        dao = new SessionDao(db);
    }

    /**
     * Every message belongs to "me" and carries exactly one unread, so an unread count above 1
     * means several saved messages were merged into one session row.
     */
    private static MessageEntity message(String from, String type, String text, String time) {
        MessageEntity entity = new MessageEntity();
        entity.setMyId("me");
        entity.setFromId(from);
        entity.setType(type);
        entity.setFromContent(text);
        entity.setUnread(1);
        entity.setTime(time);
        return entity;
    }

    @Test
    public void chatMessagesFromOnePeerShareOneSessionAndCountUp() {
        dao.saveSession(message("anna", "chat", "hello", "1"));
        dao.saveSession(message("anna", "chat", "are you there", "2"));
        dao.saveSession(message("ben", "chat", "hi", "3"));

        // Three chat messages from two peers give two rows. The peer whose message came last is
        // listed first. The first peer's row keeps its latest content and adds up its two unreads
        // to 2, so the total unread is 2 + 1 = 3.
        assertEquals(2, dao.listSessions("me").size());
        MessageEntity newest = (MessageEntity) dao.listSessions("me").get(0);
        assertEquals("ben", newest.getFromId());
        MessageEntity anna = (MessageEntity) dao.listSessions("me").get(1);
        assertEquals("are you there", anna.getFromContent());
        assertEquals(2, anna.getUnread());
        assertEquals(3, dao.countUnread("me"));
    }

    @Test
    public void headlineSessionKeepsTheGivenCountAndOtherTypesAreNotStored() {
        // Two headline messages from the same sender still make a single session, but its unread
        // stays at 1 instead of summing to 2. The message of type normal adds no row, so a lookup
        // for its sender returns null.
        dao.saveSession(message("system", "headline", "follow request", "1"));
        dao.saveSession(message("system", "headline", "another request", "2"));
        dao.saveSession(message("anna", "normal", "not a session", "3"));

        assertEquals(1, dao.listSessions("me").size());
        assertEquals(1, dao.findHeadlineSession("me", "system").getUnread());
        assertNull(dao.findHeadlineSession("me", "anna"));
    }
}
