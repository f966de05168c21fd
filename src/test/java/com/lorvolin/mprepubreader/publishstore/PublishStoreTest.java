/*
 * Robolectric tests drive the publisher shop screen from start to finish. Each test signs in a new
 * account, opens PublishStoreActivity from an intent carrying the shop's JSON, and waits with
 * waitUntil or waitForRequests for the asynchronous answers before asserting on views. The first
 * test walks through the follow toggle, the followed-publishers list, the category list, one
 * category's books, the detail intent for a book and the paid filter. The second destroys the shop
 * before its categories load. The third points the server address somewhere unreachable during a
 * pull-to-refresh. The private helpers read a list's books, search a view tree for a text and
 * synthesise the refresh gesture.
 */
package com.lorvolin.mprepubreader.publishstore;

import static com.lorvolin.mprepubreader.ShopSession.signInNewAccount;
import static com.lorvolin.mprepubreader.ShopSession.waitForRequests;
import static com.lorvolin.mprepubreader.ShopSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.AllBookActivity;
import com.lorvolin.mprepubreader.activity.BookClassificationActivity;
import com.lorvolin.mprepubreader.activity.MyFocusActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;
import com.lorvolin.mprepubreader.entity.BookEntity;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.settings.AppEnvironment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** A publisher's shop through the API server stand-in: its category tabs, follow, a category's books. */
@RunWith(RobolectricTestRunner.class)
public class PublishStoreTest {

    /** The books a list shows (without its header and footer rows). */
    private static List<BookEntity> shown(ListView list) {
        List<BookEntity> books = new ArrayList<>();
        // The adapter is checked on every pass, so a list that has no adapter yet gives an empty
        // result instead of throwing. The instanceof test drops header and footer items, which are
        // not BookEntity.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof BookEntity) {
                books.add((BookEntity) list.getAdapter().getItem(i));
            }
        }
        return books;
    }

    @Test
    public void aShopShowsItsCategoriesFollowsAndListsACategory() throws Exception {
        // The test starts from a newly signed-in account. The first wait below expects this shop's
        // follow flag to read "0" for that account.
        signInNewAccount();
        // as the shop web page's bridge opens it
        Intent intent = new Intent(MPREpubReader.getInstance(), PublishStoreActivity.class)
                .putExtra("book_shop_json", "{\"shopId\":\"101\",\"shopLogo\":\"\",\"publisherName\":\"Harbour Press\"}");
        // setup() runs create, start and resume, so the views looked up next already exist.
        PublishStoreActivity store = Robolectric.buildActivity(PublishStoreActivity.class, intent).setup().get();
        TextView follow = store.findViewById(R.id.follow);
        TextView followers = store.findViewById(R.id.publish_people_size);
        // one tab a category
        waitUntil("the shop", () -> store.pagerAdapter.getCount() == 2 && "0".equals(store.cpEntity.followFlag));
        assertEquals("Novels", store.pagerAdapter.getPageTitle(0));
        assertEquals("Short stories", store.pagerAdapter.getPageTitle(1));
        assertEquals("Harbour Press", ((TextView) store.findViewById(R.id.publish_name)).getText().toString());
        assertEquals("0 followers", followers.getText().toString());

        // The follower text is the signal that the follow request finished. The button label is
        // only checked after it changes.
        follow.performClick();
        waitUntil("the follow", () -> "1 followers".equals(followers.getText().toString()));
        assertEquals("已关注", follow.getText().toString());
        // the followed publishers (Mine's entry) list the shop under its name
        MyFocusActivity followed = Robolectric.buildActivity(MyFocusActivity.class).setup().get();
        ListView focusList = ((PullToRefreshListView) followed.findViewById(R.id.focus_listView)).getRefreshableView();
        int first = focusList.getHeaderViewsCount();
        // The expected count is headers plus one publisher plus footers. For example, with one
        // header and one footer the adapter reports 3 once the followed shop arrives.
        waitUntil("the followed publishers", () -> focusList.getAdapter().getCount() == first + 1 + focusList.getFooterViewsCount());
        // Passing a null convertView inflates a fresh row for position first, which is the first
        // data row after the headers.
        TextView publisher = focusList.getAdapter().getView(first, null, focusList).findViewById(R.id.context_username);
        assertEquals("Harbour Press", publisher.getText().toString());
        // A second click on the same button unfollows. Waiting for "0 followers" leaves the shop
        // unfollowed when the test ends.
        follow.performClick();
        waitUntil("the unfollow", () -> "0 followers".equals(followers.getText().toString()));

        // categories: the shop's classes with their counts, then one class's books
        store.findViewById(R.id.book_class).performClick();
        // getNextStartedActivity pops the intent that the book_class click started. Building the
        // activity from it hands over whatever extras the shop put in.
        BookClassificationActivity classes = Robolectric.buildActivity(BookClassificationActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        ListView classList = classes.findViewById(R.id.listview);
        waitUntil("the classes", () -> classList.getAdapter().getCount() == 2);
        // The tap goes to the inner book_classification view of the first row, not to the list
        // item.
        classList.getAdapter().getView(0, null, classList).findViewById(R.id.book_classification).performClick();
        Intent novels = shadowOf(classes).getNextStartedActivity();
        assertEquals(AllBookActivity.class.getName(), novels.getComponent().getClassName());
        AllBookActivity books = Robolectric.buildActivity(AllBookActivity.class, novels).setup().get();
        ListView bookList = ((PullToRefreshListView) books.findViewById(R.id.cpmain_content_mullistview)).getRefreshableView();
        // This waits until exactly one BookEntity is listed. Header and footer rows are ignored by
        // shown().
        waitUntil("the novels", () -> shown(bookList).size() == 1);
        assertEquals("The Quiet Harbour", shown(bookList).get(0).bookName);
        // a tap on its row opens that book's detail
        int row = 0;
        // The book's adapter position is found by identity, stepping past header rows. For
        // example, with one header the loop stops at 1, and performItemClick then receives 1 as
        // both position and id.
        while (bookList.getAdapter().getItem(row) != shown(bookList).get(0)) {
            row++;
        }
        bookList.performItemClick(bookList.getAdapter().getView(row, null, bookList), row, row);
        Intent detail = shadowOf(books).getNextStartedActivity();
        assertEquals(BookDetailForWebView.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the whole serialized BookEntity under "book_entity", not just
        // an id.
        assertEquals("The Quiet Harbour", ((BookEntity) detail.getSerializableExtra("book_entity")).bookName);

        // the price filter: the only novel is free, so "paid" finds none
        books.findViewById(R.id.need_payer).performClick();
        // The filter's answer replaces the list, so the wait is for it to become empty rather than
        // for a count.
        waitUntil("the paid novels", () -> shown(bookList).isEmpty());
        assertEquals(View.VISIBLE, books.findViewById(R.id.default_layout).getVisibility());
    }

    /** A shop left at once, before its categories arrive: their late answer is dropped, not a crash. */
    @Test
    public void aShopLeftBeforeItsCategoriesArriveClosesQuietly() throws Exception {
        signInNewAccount();
        Intent intent = new Intent(MPREpubReader.getInstance(), PublishStoreActivity.class)
                .putExtra("book_shop_json", "{\"shopId\":\"101\",\"shopLogo\":\"\",\"publisherName\":\"Harbour Press\"}");
        // create() alone starts the activity's requests without starting or resuming it, and it is
        // destroyed at once.
        ActivityController<PublishStoreActivity> store = Robolectric.buildActivity(PublishStoreActivity.class, intent).create();
        store.destroy();
        // Draining the requests lets the late category answer arrive after destruction. The test
        // passes only if that delivery does not throw.
        waitForRequests();
        assertTrue(store.get().isDestroyed());
    }

    /** A pull down that can't reach the server stops its spinner and keeps the books already listed. */
    @Test
    public void aFailedPullDownStopsItsSpinnerAndKeepsTheBooks() throws Exception {
        signInNewAccount();
        Intent intent = new Intent(MPREpubReader.getInstance(), PublishStoreActivity.class)
                .putExtra("book_shop_json", "{\"shopId\":\"101\",\"shopLogo\":\"\",\"publisherName\":\"Harbour Press\"}");
        PublishStoreActivity store = Robolectric.buildActivity(PublishStoreActivity.class, intent).setup().get();
        waitUntil("the shop", () -> store.pagerAdapter.getCount() == 2);
        // the first tab's page, once it lists its novel
        View[] page = new View[1];
        // The test scans all fragments because it does not know which one holds the first tab. It
        // takes the one whose view shows the book title. A one-element array carries the view out
        // of the lambda, which can only capture effectively final locals.
        waitUntil("the novels", () -> {
            for (Fragment f : store.getSupportFragmentManager().getFragments()) {
                if (f.getView() != null && shows(f.getView(), "The Quiet Harbour")) {
                    page[0] = f.getView();
                    return true;
                }
            }
            return false;
        });
        SwipeRefreshLayout pull = page[0].findViewById(R.id.layout_swipe_refresh);
        RecyclerView list = page[0].findViewById(R.id.chain_recyclerview);
        // Pending requests are drained so the pull-down below is the only request in flight.
        waitForRequests();

        String server = AppEnvironment.serverUrl;
        try {
            // The server address is switched to a local address that the pull-down is expected to
            // fail against. The finally block restores the saved value so later code uses the real
            // one.
            AppEnvironment.serverUrl = "https://127.0.0.1:9";
            pullDown(pull);
            // The spinner must be running right after the gesture, before the failure comes back.
            assertTrue(pull.isRefreshing());
            waitUntil("the spinner to stop", () -> !pull.isRefreshing());
        } finally {
            AppEnvironment.serverUrl = server;
        }
        // The single item loaded earlier survives the failed refresh, and the empty-state view
        // stays hidden.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(shows(page[0], "The Quiet Harbour"));
        assertFalse(page[0].findViewById(R.id.defaultview).isShown());
        // Draining again keeps any request still running from spilling into another test.
        waitForRequests();
    }

    /** Whether a shown text of the view or its children reads the given words. */
    private static boolean shows(View view, String words) {
        // A text view matches only if it is shown, meaning it and all its ancestors are visible,
        // and its text equals the words exactly.
        if (view instanceof TextView) {
            return view.isShown() && words.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The search is depth first and stops at the first match. Views that are neither text
            // views nor groups never match.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), words)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A finger's pull from the list's top down half the screen, as the refresh gesture; its spinner
     * then settles, whose end a drawn frame reports (Robolectric draws none, so it is reported here).
     */
    private static void pullDown(SwipeRefreshLayout view) {
        // The events share one down time and are spaced 16 ms apart, so all 13 fit within 192 ms.
        long start = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        for (int step = 0; step <= 12; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Y starts at 20 and grows by 40 per step until step 11, reaching 20 + 11 × 40 = 460.
            // The UP at step 12 is capped at the same 460, so the finger lifts where it last
            // moved.
            MotionEvent event = MotionEvent.obtain(start, start + step * 16L, action, x, 20 + Math.min(step, 11) * 40, 0);
            view.dispatchTouchEvent(event);
            // Each obtained event goes back to the pool after dispatch because it is not used
            // again.
            event.recycle();
        }
        // the spinner's circle is the layout's image child
        for (int i = 0; i < view.getChildCount(); i++) {
            // Every ImageView child gets the call, so the layout is expected to hold only the
            // spinner's image.
            if (view.getChildAt(i) instanceof ImageView) {
                ReflectionHelpers.callInstanceMethod(view.getChildAt(i), "onAnimationEnd");
            }
        }
    }
}
