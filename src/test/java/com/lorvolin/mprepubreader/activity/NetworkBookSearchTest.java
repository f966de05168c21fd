package com.lorvolin.mprepubreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.NetWorkSearchEntity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Searching the book shop (job J7): the answer the search API sends and the search history. */
@RunWith(RobolectricTestRunner.class)
public class NetworkBookSearchTest {
    private NetworkBookSearchActivity search;

    @Before
    public void openSearchFromTheShopPage() {
        MPREpubReader app = MPREpubReader.getInstance();
        // started after consent, offline: no request leaves the test
        app.getSharedPreferences("is", Context.MODE_PRIVATE).edit().putBoolean("isAgreePrivacy", true).commit();
        app.init();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, NetworkBookSearchActivity.class).putExtra("indexPage", 0);
        search = Robolectric.buildActivity(NetworkBookSearchActivity.class, intent).setup().get();
    }

    /** Types the keyword, then hands the search handler the API's answer as the request callback does. */
    private void searchAndAnswer(String keyword, String answer) {
        search.searchInput.setText(keyword);
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("request", "{\"search_info\":\"" + keyword + "\",\"page_index\":\"0\"}");
        bundle.putString("result", answer);
        message.setData(bundle);
        new NetworkBookSearchHandler(search, 1).handleMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String found(String bookName) {
        return "{\"return_code\":0,\"status\":{\"book_length\":\"1\",\"shop_length\":\"1\",\"list\":["
                + "{\"type\":\"book\",\"id\":\"b7\",\"book_name\":\"" + bookName + "\",\"book_auth\":\"Lu Xun\","
                + "\"book_cover_path\":\"/c/7.jpg\",\"book_desc\":\"stories\",\"book_type\":\"paperbook\"},"
                + "{\"type\":\"shop\",\"shop_id\":\"s3\",\"shop_name\":\"Spring Press\",\"shop_logo_path\":\"/l/3.png\"}]}}";
    }

    @Test
    public void anAnswerListsBooksAndShopsAndAFailureShowsTheServerText() {
        searchAndAnswer("call", found("Call to Arms"));

        assertEquals(2, search.resultData.size());
        NetWorkSearchEntity book = (NetWorkSearchEntity) search.resultData.get(0);
        assertEquals("book", book.isBook);
        assertEquals("b7", book.bookId);
        assertEquals("Lu Xun", book.bookAuthor);
        assertTrue(book.isPagerBook);
        assertEquals(1, book.bookIndex);
        assertEquals(2, book.searchBookAndWonerSize);
        assertEquals(0, book.book_BeginIndex);
        assertEquals(4, book.book_EndIndex);
        NetWorkSearchEntity shop = (NetWorkSearchEntity) search.resultData.get(1);
        assertEquals("shop", shop.isBook);
        assertEquals("s3", shop.ownerId);
        assertEquals("Spring Press", shop.ownerName);
        assertEquals(View.VISIBLE, search.resultList.getVisibility());

        searchAndAnswer("none", "{\"return_code\":5,\"status\":\"search is closed\"}");
        TextView toast = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals("search is closed", toast.getText().toString());
    }

    @Test
    public void historyKeepsTheFiveLatestKeywordsAndARepeatMovesToTheFront() {
        for (String keyword : new String[] {"a", "b", "c", "d", "e", "f"}) {
            searchAndAnswer(keyword, found("book " + keyword));
        }
        assertEquals(Arrays.asList("f", "e", "d", "c", "b"), search.getSearchHistory());
        searchAndAnswer("d", found("book d"));
        assertEquals(Arrays.asList("d", "f", "e", "c", "b"), search.getSearchHistory());

        // emptying the field shows the history again; the footer under it clears it
        search.searchInput.setText("");
        ListView history = search.historyList;
        View footer = history.getAdapter().getView(history.getAdapter().getCount() - 1, null, history);
        footer.performClick();
        assertTrue(search.getSearchHistory() == null || search.getSearchHistory().isEmpty());
    }
}
