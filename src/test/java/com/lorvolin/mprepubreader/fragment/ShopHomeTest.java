package com.lorvolin.mprepubreader.fragment;

import static com.lorvolin.mprepubreader.ShopSession.signInNewAccount;
import static com.lorvolin.mprepubreader.ShopSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorvolin.mprepubreader.activity.BookCategorySubBrowseActivity;
import com.lorvolin.mprepubreader.activity.MainActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;
import com.lorvolin.mprepubreader.service.BackUploadService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.fragment.app.FragmentActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.RecommendEntity;

import java.util.ArrayList;
import java.util.List;

import app.bookshelf.ShelfServerTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The shop home as the gateway of the API server stand-in serves it: the page the shop
 * tab loads lists the catalog, and tapping an entry calls the app's native_route bridge, which
 * opens the book's detail or the publisher's shop.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopHomeTest {
    /** The main screens the test opened. */
    private final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    @After
    public void leaveMainScreen() {
        ShelfServerTest.end(screens);
    }

    /** The system web view inside the X5 view, where the bridges are registered. */
    public static android.webkit.WebView systemWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = systemWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page a web view loads, as the server serves it. */
    public static String get(String url) throws Exception {
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            in.transferTo(html);
        }
        return html.toString(StandardCharsets.UTF_8);
    }

    /** Taps the page's entry that shows this text: its bridge method gets its argument. */
    public static void tap(Object bridge, String page, String label) throws Exception {
        Matcher entry = Pattern.compile("data-call=\"(\\w+)\" data-arg=\"([^\"]*)\">" + Pattern.quote(label) + "<").matcher(page);
        assertTrue("no entry " + label, entry.find());
        String arg = entry.group(2).replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        java.lang.reflect.Method call = bridge.getClass().getMethod(entry.group(1), String.class);
        // (the WebView calls a bridge's public methods whatever the class's own access)
        call.setAccessible(true);
        call.invoke(bridge, arg);
    }

    @Test
    public void theShopPageListsTheCatalogAndOpensABookAndAShop() throws Exception {
        signInNewAccount();
        MPREpubReader app = MPREpubReader.getInstance();
        // the chat service does not run under Robolectric, so the main screen's bind to it is refused
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, BackUploadService.class));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(controller);
        MainActivity main = controller.get();
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("to_recommend", true));
        shadowOf(Looper.getMainLooper()).idle();
        RecommendWebFragment shop = (RecommendWebFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:0");

        String page = get(shop.webView.getUrl());
        Object bridge = shadowOf(systemWebView(shop.webView)).getJavascriptInterface("native_route");
        assertNotNull(bridge);

        tap(bridge, page, "Lantern Nights (Bo Lin)");
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(BookDetailForWebView.class.getName(), detail.getComponent().getClassName());
        JSONObject goods = new JSONObject(detail.getStringExtra("book_detail_json"));
        assertEquals("2002", goods.getString("goodsId"));
        assertEquals("12.00", goods.getString("price"));
        // the detail screen takes it (a detail it can't read closes at once)
        assertFalse(Robolectric.buildActivity(BookDetailForWebView.class, detail).setup().get().isFinishing());

        tap(bridge, page, "Meadow Education");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(PublishStoreActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(store.getStringExtra("book_shop_json").contains("\"shopId\":\"103\""));

        // a category opens its page, which lists the category's books
        tap(bridge, page, "Short stories");
        BookCategorySubBrowseActivity category = Robolectric.buildActivity(BookCategorySubBrowseActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        String url = ((com.tencent.smtt.sdk.WebView) category.findViewById(R.id.wb)).getUrl();
        assertNotNull(url);
        String listed = get(url);
        assertTrue(listed.contains(">Lantern Nights (Bo Lin)<"));
        assertFalse(listed.contains(">The Quiet Harbour (Ann Reed)<"));
    }

    /** RecommendFragment: the publishers the server recommends, each with its books, in one short page. */
    @Test
    public void recommendationsListThePublishersWithTheirBooks() throws Exception {
        signInNewAccount();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecommendFragment recommend = new RecommendFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, recommend).commitNow();
        ListView list = ((PullToRefreshListView) recommend.getView().findViewById(R.id.fragment_recomm_content_listview)).getRefreshableView();
        List<RecommendEntity> shown = new ArrayList<>();
        waitUntil("the recommendations", () -> {
            shown.clear();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof RecommendEntity) {
                    shown.add((RecommendEntity) list.getAdapter().getItem(i));
                }
            }
            return !recommend.loading && shown.size() == 3;
        });
        assertEquals("Harbour Press", shown.get(0).owner.ownerName);
        assertEquals(2, shown.get(0).books.size());
        assertEquals("The Quiet Harbour", shown.get(0).books.get(0).bookName);
        // three publishers are a short page: no more to load
        assertFalse(recommend.hasMore);
    }
}
