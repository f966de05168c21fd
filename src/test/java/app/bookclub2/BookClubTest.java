package app.bookclub2;

import static com.lorvolin.mprepubreader.login.LoginTest.offline;
import static com.lorvolin.mprepubreader.login.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bookclub.BookClubApi;
import app.settings.AppPrefs;

/** J13 book club feed: the feed answer and the like / unlike state of a post. */
@RunWith(RobolectricTestRunner.class)
public class BookClubTest {

    private static String post(String mpId, String owner, int liked, int likes) {
        return "{\"mp_id\":\"" + mpId + "\",\"content_type\":1,\"owner\":{\"id\":\"o-" + owner + "\",\"nickname\":\"" + owner
                + "\"},\"basic\":{\"like_flag\":" + liked + ",\"like_number\":" + likes + ",\"comment_number\":1},"
                + "\"forward\":{\"source_nickname\":\"src\"},\"goods\":{\"id\":\"g1\",\"name\":\"A Book\",\"takeoff_flag\":\"0\"},"
                + "\"note\":{},\"abstract\":{},\"like_list\":[{\"user_id\":\"u7\",\"nickname\":\"Ann\"}],"
                + "\"comment_list\":[{\"comment_id\":\"c1\",\"nickname\":\"Bo\",\"comment_content\":\"nice\",\"reply\":{}}]}";
    }

    @Test
    public void feedAnswerAndLikeState() {
        offline();
        List<BookClubEntity> feed = BookClubApi.parseBookClubList("{\"return_code\":0,\"status\":["
                + post("m1", "Li", 1, 5) + "," + post("m2", "Wang", 0, 0) + "]}");
        assertEquals(2, feed.size());
        BookClubEntity liked = feed.get(0);
        BookClubEntity notLiked = feed.get(1);
        assertEquals("m1", liked.mpId);
        assertEquals("Li", liked.owner.ownerName);
        assertEquals(1, liked.markFlag);
        assertEquals(5, liked.markNumber);
        assertEquals(1, liked.commentNum);
        assertEquals("src", liked.sourceNickName);
        assertEquals("A Book", liked.book.bookName);
        assertEquals("Ann", liked.praiseList.get(0).userInfoNickname);
        assertEquals("nice", liked.commentList.get(0).commentContent);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BookClubAdapter adapter = new BookClubAdapter(host, host.getLayoutInflater(), "u1", new ArrayList<>(feed),
                new Handler(Looper.getMainLooper()));
        AppPrefs.setLoginType("0");
        // the heart sends a like for an unliked post and an unlike for a liked one (offline: each fails)
        new BookClubClickListener(6, adapter, notLiked).onClick(null);
        assertEquals(host.getString(R.string.parise_fail), toast());
        new BookClubClickListener(6, adapter, liked).onClick(null);
        assertEquals(host.getString(R.string.unparise_fail), toast());
        // a visitor is sent to log in first
        AppPrefs.setLoginType("3");
        new BookClubClickListener(6, adapter, notLiked).onClick(null);
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // an accepted like asks the feed to reload that post
        new NoteActionResultCallback(3, adapter, notLiked).onSuccess("{\"return_code\":0,\"status\":\"\"}");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent refresh = sent.get(sent.size() - 1);
        assertEquals("action_refresh_item", refresh.getAction());
        assertEquals("m2", refresh.getStringExtra("id"));
    }
}
