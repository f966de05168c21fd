package app.bookclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.CPEntity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The answer to following / unfollowing a publisher (job J9): the follow state the shop shows. */
@RunWith(RobolectricTestRunner.class)
public class FollowCallbackTest {

    @Test
    public void onlyASuccessfulAnswerChangesTheFollowStateAndTellsTheShop() {
        Application app = MPREpubReader.getInstance();
        CPEntity shop = new CPEntity();
        shop.followFlag = "1";

        new FollowCallback(app, shop, 0).onSuccess("{\"return_code\":7,\"status\":\"try later\"}");
        assertEquals("1", shop.followFlag);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        new FollowCallback(app, shop, 0).onSuccess("{\"return_code\":0,\"status\":\"\"}");
        assertEquals("0", shop.followFlag);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.servciedata.canclfllowsuccess", sent.get(0).getAction());

        new FollowCallback(app, shop, 1).onSuccess("{\"return_code\":0,\"status\":\"\"}");
        assertEquals("1", shop.followFlag);
        assertEquals("com.servicedata.updatefllow", shadowOf(app).getBroadcastIntents().get(3).getAction());
    }
}
