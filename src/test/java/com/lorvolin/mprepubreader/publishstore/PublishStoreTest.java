package com.lorvolin.mprepubreader.publishstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A publisher's shop opened from the shop web page (job J9): its category tabs and follow state. */
@RunWith(RobolectricTestRunner.class)
public class PublishStoreTest {
    private PublishStoreActivity store;

    @Before
    public void openShop() {
        MPREpubReader app = MPREpubReader.getInstance();
        // started after consent, offline: no request leaves the test
        app.getSharedPreferences("is", Context.MODE_PRIVATE).edit().putBoolean("isAgreePrivacy", true).commit();
        app.init();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, PublishStoreActivity.class)
                .putExtra("book_shop_json", "{\"shopId\":\"s3\",\"shopLogo\":\"\",\"publisherName\":\"Spring Press\"}");
        store = Robolectric.buildActivity(PublishStoreActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoryAnswerBecomesTabsAndDetailAnswerShowsTheFollowState() {
        assertEquals("Spring Press", ((TextView) store.findViewById(R.id.publish_name)).getText().toString());
        new TitleMenuCallback(new PublishListLoader(store), "s3").onSuccess("{\"return_code\":0,\"status\":["
                + "{\"p_id\":\"1\",\"p_name\":\"Novels\",\"slist\":[{\"s_id\":\"11\",\"s_name\":\"Classics\"}]},"
                + "{\"p_id\":\"2\",\"p_name\":\"Poetry\",\"slist\":[]}]}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, store.pagerAdapter.getCount());
        assertEquals("Classics", store.pagerAdapter.getPageTitle(1));
        PublishTitleMenuEntity classics = (PublishTitleMenuEntity) store.titleMenus.get(1);
        assertEquals("1", classics.titleIndexPager_main_Id);
        assertEquals("11", classics.titleIndexPagerId_sub_Id);
        assertEquals("s3", classics.shopId);
        assertEquals("Poetry", store.pagerAdapter.getPageTitle(2));

        Message detail = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("request", "{\"shop_id\":\"s3\"}");
        bundle.putString("result", "{\"return_code\":0,\"status\":{\"describe\":\"poems\",\"name\":\"Spring Press Ltd\","
                + "\"follow_number\":\"12\",\"follow_flag\":\"1\",\"logo_url\":\"\"}}");
        detail.setData(bundle);
        new PublishStoreHandler(store).handleMessage(detail);

        assertEquals("已关注", ((TextView) store.findViewById(R.id.follow)).getText().toString());
        assertEquals("Spring Press Ltd", ((TextView) store.findViewById(R.id.publish_name)).getText().toString());
        assertEquals("12 followers", ((TextView) store.findViewById(R.id.publish_people_size)).getText().toString());
        assertEquals("1", store.cpEntity.followFlag);
    }
}
