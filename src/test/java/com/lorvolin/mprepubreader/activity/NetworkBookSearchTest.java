package com.lorvolin.mprepubreader.activity;

import static com.lorvolin.mprepubreader.ShopSession.signInNewAccount;
import static com.lorvolin.mprepubreader.ShopSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.NetWorkSearchEntity;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Searching the book shop through the API server stand-in, and the search history. */
@RunWith(RobolectricTestRunner.class)
public class NetworkBookSearchTest {
    private NetworkBookSearchActivity search;

    @Before
    public void openSearchFromTheShopPage() throws Exception {
        signInNewAccount();
        Intent intent = new Intent(MPREpubReader.getInstance(), NetworkBookSearchActivity.class).putExtra("indexPage", 0);
        search = Robolectric.buildActivity(NetworkBookSearchActivity.class, intent).setup().get();
    }

    /** Types the words as the user does (the field searches as it changes) and waits for the list. */
    private void type(String words) throws InterruptedException {
        search.searchInput.setText(words);
        // the field starts the search at once; the answer ends the loading
        waitUntil("results for " + words, () -> !search.isLoading);
    }

    /** Taps the result row that shows this entry. */
    private void tap(Object entry) {
        ListView list = search.resultList.getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == entry) {
                View row = adapter.getView(i, null, list);
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row shows " + entry);
    }

    @Test
    public void aWordFindsBooksAndShopsAndOpensTheHit() throws Exception {
        type("harbour");

        // the free novel by its title, then the shop by its name
        assertEquals(2, search.resultData.size());
        NetWorkSearchEntity book = (NetWorkSearchEntity) search.resultData.get(0);
        assertEquals("book", book.isBook);
        assertEquals("The Quiet Harbour", book.bookName);
        assertEquals("Ann Reed", book.bookAuthor);
        NetWorkSearchEntity shop = (NetWorkSearchEntity) search.resultData.get(1);
        assertEquals("shop", shop.isBook);
        assertEquals("Harbour Press", shop.ownerName);
        assertEquals(View.VISIBLE, search.resultList.getVisibility());

        tap(book);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(BookDetailForWebView.class.getName(), detail.getComponent().getClassName());
        assertEquals(book.bookId, ((BookEntity) detail.getSerializableExtra("book_entity")).bookId);
        tap(shop);
        assertEquals(PublishStoreActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // an author's name finds the books, a paper book among them
        type("meadow editors");
        assertEquals(2, search.resultData.size());
        assertTrue(((NetWorkSearchEntity) search.resultData.get(0)).isPagerBook);
    }

    @Test
    public void aHotKeyTappedSearchesForIt() throws Exception {
        // the hot keys are the catalog's titles, the most bought first
        waitUntil("the hot keys", () -> search.hotSearchList.getChildCount() > 0
                && ((ViewGroup) search.hotSearchList.getChildAt(0)).getChildCount() > 0);
        TextView hot = (TextView) ((ViewGroup) search.hotSearchList.getChildAt(0)).getChildAt(0);
        String title = hot.getText().toString();
        hot.performClick();
        assertEquals(title, search.searchInput.getText().toString());
        waitUntil("results for the hot key", () -> !search.isLoading);
        assertEquals(title, ((NetWorkSearchEntity) search.resultData.get(0)).bookName);
    }

    @Test
    public void historyKeepsTheFiveLatestKeywordsAndARepeatMovesToTheFront() throws Exception {
        for (String keyword : new String[] {"quiet", "lantern", "bridges", "circuits", "atlas", "grade"}) {
            type(keyword);
        }
        assertEquals(Arrays.asList("grade", "atlas", "circuits", "bridges", "lantern"), search.getSearchHistory());
        type("circuits");
        assertEquals(Arrays.asList("circuits", "grade", "atlas", "bridges", "lantern"), search.getSearchHistory());

        // emptying the field shows the history again; the footer under it clears it
        search.searchInput.setText("");
        ListView history = search.historyList;
        View footer = history.getAdapter().getView(history.getAdapter().getCount() - 1, null, history);
        footer.performClick();
        assertTrue(search.getSearchHistory() == null || search.getSearchHistory().isEmpty());
    }

    @Test
    public void aKeywordThatEndsAnEarlierOneIsKeptBesideIt() throws Exception {
        type("quiet harbour");
        type("harbour");
        assertEquals(Arrays.asList("harbour", "quiet harbour"), search.getSearchHistory());
        // clearing forgets both, leaving no cut-off entry behind
        search.searchInput.setText("");
        ListView history = search.historyList;
        history.getAdapter().getView(history.getAdapter().getCount() - 1, null, history).performClick();
        // the list keeps only its footer, which now says there is no history
        assertEquals(1, history.getAdapter().getCount());
        TextView footer = (TextView) ((ViewGroup) history.getAdapter().getView(0, null, history)).getChildAt(0);
        assertEquals(search.getString(R.string.no_search_history_record), footer.getText().toString());
    }
}
