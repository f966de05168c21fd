package com.lorvolin.mprepubreader.book.bookdetail;

import static com.lorvolin.mprepubreader.ShopSession.signInNewAccount;
import static com.lorvolin.mprepubreader.ShopSession.waitUntil;
import static com.lorvolin.mprepubreader.login.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.BooKCommentListActivity;
import com.lorvolin.mprepubreader.activity.CatalogActivity;
import com.lorvolin.mprepubreader.activity.CommentListWebView;
import com.lorvolin.mprepubreader.activity.ConfirmOrderActivity;
import com.lorvolin.mprepubreader.ShopSession;
import com.lorvolin.mprepubreader.entity.CommentEntity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.CatalogEntity;
import com.lorvolin.mprepubreader.fragment.ShopHomeTest;
import com.lorvolin.mprepubreader.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.database.DatabaseManager;
import app.settings.AppPrefs;
import viewutil.DisplayUtils;

/** Looking at a book: the detail through the API server stand-in, adding the book to the cart and buying it. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {

    /** The detail screen as a search hit opens it, once its detail has arrived. */
    public static BookDetailForWebView open(String goodsId, String type, String shopId) throws InterruptedException {
        BookEntity book = new BookEntity();
        book.bookId = goodsId;
        book.bookType = type;
        book.publishId = shopId;
        BookDetailForWebView screen = Robolectric.buildActivity(BookDetailForWebView.class,
                new Intent(RuntimeEnvironment.getApplication(), BookDetailForWebView.class).putExtra("book_entity", book))
                .setup().get();
        waitUntil("the detail of " + goodsId, () -> screen.book.bookName != null && !screen.book.bookName.isEmpty());
        return screen;
    }

    /**
     * Puts a book in this user's e-book cart from its detail screen: the cart button, or for a
     * free book (whose screen shows none) the same request the PDF reader's buy path sends.
     */
    public static void addToCart(String goodsId, String type, String shopId) throws InterruptedException {
        BookDetailForWebView screen = open(goodsId, type, shopId);
        if ("0".equals(screen.book.bookPrice)) {
            screen.presenter.addOrder(goodsId);
        } else {
            screen.findViewById(R.id.add_buy_shop).performClick();
        }
        waitUntil("the cart answer", () -> !screen.presenter.requesting);
    }

    @Test
    public void detailShowsTheBookAndAddsItToTheCart() throws Exception {
        signInNewAccount();
        BookDetailForWebView screen = open("2002", "epub", "101");

        assertEquals("Lantern Nights", screen.book.bookName);
        assertEquals("12.00", screen.book.bookPrice);
        assertEquals("0", screen.book.isBuy);
        TextView buy = screen.findViewById(R.id.mast_buy_book);
        TextView addToCart = screen.findViewById(R.id.add_buy_shop);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals(screen.getString(R.string.detail_buy), buy.getText().toString());
        assertTrue(addToCart.isEnabled());

        addToCart.performClick();
        waitUntil("the cart answer", () -> !addToCart.isEnabled());
        assertEquals(screen.getString(R.string.add_to_shopcart_success), toast());
        assertEquals(screen.getString(R.string.is_in_shopping_cart), addToCart.getText().toString());

        // opened again, the server tells the book is in this user's cart
        BookDetailForWebView again = open("2002", "epub", "101");
        assertEquals("1", again.book.cart_flag);
        assertFalse(((TextView) again.findViewById(R.id.add_buy_shop)).isEnabled());
        // a free book has nothing to buy: read only
        BookDetailForWebView free = open("2001", "epub", "101");
        assertEquals(View.GONE, free.findViewById(R.id.add_buy_shop).getVisibility());
        assertEquals(free.getString(R.string.begin_reads), ((TextView) free.findViewById(R.id.reader_book)).getText().toString());
    }

    /**
     * A paid book bought from its detail screen: the buy dialog shows the book and its price, the
     * order is paid from the wallet, and the screen then offers the book to read with its full licence.
     */
    @Test
    public void aPaidBookIsBoughtFromItsBuyDialog() throws Exception {
        String userId = signInNewAccount();
        ShopSession.recharge(R.id.amort_20, "20.00");
        BookDetailForWebView screen = open("2002", "epub", "101");
        screen.findViewById(R.id.mast_buy_book).performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        // laid out as a user sees it: the cover and both buttons stand in the dialog with a size
        waitUntil("the buy dialog", () -> buy.findViewById(R.id.book_icon).getWidth() > 0);
        assertTrue(buy.findViewById(R.id.book_icon).getHeight() > 0);
        assertTrue(buy.findViewById(R.id.cancle).getWidth() > 0 && buy.findViewById(R.id.buy_book).getHeight() > 0);
        assertEquals("Lantern Nights", ((TextView) buy.findViewById(R.id.book_name)).getText().toString());
        assertEquals("12.00 coins", ((TextView) buy.findViewById(R.id.book_prens)).getText().toString());

        buy.findViewById(R.id.buy_book).performClick();
        assertFalse(buy.isShowing());
        Intent order = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, order).setup().get();
        TextView balance = confirm.findViewById(R.id.monery_number);
        waitUntil("the balance", () -> "20.00".contentEquals(balance.getText()));
        confirm.findViewById(R.id.buy_order).performClick();
        waitUntil("the order screen closed", confirm::isFinishing);
        waitUntil("the detail shows the book bought", () -> screen.findViewById(R.id.mast_buy_book).getVisibility() == View.GONE);
        assertEquals(screen.getString(R.string.begin_reads), ((TextView) screen.findViewById(R.id.reader_book)).getText().toString());
        // the order screen asks for the licence after it has told the detail, and stores it when it comes
        waitUntil("the full licence", () -> DatabaseManager.getInstance().getLicenseDao().getLicense(userId, "2002") != null);
        assertEquals("free", DatabaseManager.getInstance().getLicenseDao().getLicense(userId, "2002").type);
    }

    @Test
    public void aVisitorIsSentToLogInBeforeTheCart() throws Exception {
        signInNewAccount();
        BookDetailForWebView screen = open("2003", "epub", "102");
        AppPrefs.setLoginType("3");
        screen.findViewById(R.id.add_buy_shop).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A comment written on the comment screen (the gateway's REST) shows in the book's comment list. */
    @Test
    public void aWrittenCommentShowsInTheCommentList() throws Exception {
        signInNewAccount();
        // as the detail page's bridge opens it
        BookCommentActivity write = Robolectric.buildActivity(BookCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookCommentActivity.class)
                        .putExtra("goods_id", "2003").putExtra("goods_type", "ebook")).setup().get();
        write.commentEdit.setText("Clear and patient about loads and spans.");
        write.findViewById(R.id.post_text).performClick();
        waitUntil("the posted comment", write::isFinishing);
        assertEquals(1001, shadowOf(write).getResultCode());
        assertEquals(write.getString(R.string.comment_success), toast());

        BooKCommentListActivity list = Robolectric.buildActivity(BooKCommentListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BooKCommentListActivity.class)
                        .putExtra("id", "2003").putExtra("type", 0)).setup().get();
        ListView shown = ((PullToRefreshListView) list.findViewById(R.id.comment_listView)).getRefreshableView();
        waitUntil("the comment list", () -> shown.getAdapter() != null && commentsShown(shown).size() == 1);
        assertEquals("Clear and patient about loads and spans.", commentsShown(shown).get(0).commentContent);

        // the detail page's own entries open the catalog and the comment list
        BookDetailForWebView detail = open("2003", "epub", "102");
        String page = ShopHomeTest.get(detail.webView.getUrl());
        page = page.substring(page.indexOf("id=\"details-2003\""));
        page = page.substring(0, page.indexOf("</section>"));
        Object bridge = shadowOf(ShopHomeTest.systemWebView(detail.webView)).getJavascriptInterface("native_route");
        ShopHomeTest.tap(bridge, page, "Catalog");
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView chapters = ((PullToRefreshListView) catalog.findViewById(R.id.catalog_list)).getRefreshableView();
        waitUntil("the catalog", () -> chapters.getAdapter() != null && chapters.getAdapter().getCount() >= 3);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < chapters.getAdapter().getCount(); i++) {
            if (chapters.getAdapter().getItem(i) instanceof CatalogEntity) {
                titles.add(((CatalogEntity) chapters.getAdapter().getItem(i)).title);
            }
        }
        assertEquals(List.of("Chapter One", "Chapter Two", "Chapter Three"), titles);
        ShopHomeTest.tap(bridge, page, "All comments");
        CommentListWebView all = Robolectric.buildActivity(CommentListWebView.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        com.tencent.smtt.sdk.WebView listPage = all.findViewById(R.id.wb);
        String comments = ShopHomeTest.get(listPage.getUrl());
        assertTrue(comments.contains("Clear and patient about loads and spans."));

        // Reply on the comment chosen in the list: the reply bar opens for it, and the reply posts
        View replyBar = all.findViewById(R.id.reply_layout);
        assertEquals(View.GONE, replyBar.getVisibility());
        Matcher reply = Pattern.compile(">(Reply to [^<]+)<").matcher(comments);
        assertTrue(reply.find());
        ShopHomeTest.tap(shadowOf(ShopHomeTest.systemWebView(listPage)).getJavascriptInterface("native_route"), comments, reply.group(1));
        waitUntil("the reply bar", () -> replyBar.getVisibility() == View.VISIBLE);
        ((TextView) all.findViewById(R.id.reply_edit)).setText("Thanks, it helped me.");
        all.findViewById(R.id.reply_text).performClick();
        waitUntil("the reply posted", () -> replyBar.getVisibility() == View.GONE);
        assertEquals(all.getString(R.string.comment_success), toast());
        assertTrue(ShopHomeTest.get(listPage.getUrl()).contains("Thanks, it helped me."));
    }

    private static List<CommentEntity> commentsShown(ListView list) {
        List<CommentEntity> comments = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof CommentEntity) {
                comments.add((CommentEntity) list.getAdapter().getItem(i));
            }
        }
        return comments;
    }

    /** Tapping the avatar on another reader's comment opens that reader's page, not one's own. */
    @Test
    public void anotherReadersAvatarOpensTheirPage() throws Exception {
        String writer = signInNewAccount();
        BookCommentActivity write = Robolectric.buildActivity(BookCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookCommentActivity.class)
                        .putExtra("goods_id", "2004").putExtra("goods_type", "ebook")).setup().get();
        write.commentEdit.setText("A good first book on circuits.");
        // (taps within a second of the last one are dropped, and the last one may be the former test's)
        ReflectionHelpers.setStaticField(DisplayUtils.class, "lastClickTime", 0L);
        write.findViewById(R.id.post_text).performClick();
        waitUntil("the posted comment", write::isFinishing);

        signInNewAccount();
        BooKCommentListActivity list = Robolectric.buildActivity(BooKCommentListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BooKCommentListActivity.class)
                        .putExtra("id", "2004").putExtra("type", 0)).setup().get();
        ListView shown = ((PullToRefreshListView) list.findViewById(R.id.comment_listView)).getRefreshableView();
        waitUntil("the comment list", () -> shown.getAdapter() != null && commentsShown(shown).size() == 1);
        int row = 0;
        while (!(shown.getAdapter().getItem(row) instanceof CommentEntity)) {
            row++;
        }
        shown.getAdapter().getView(row, null, shown).findViewById(R.id.comment_user_pic).performClick();
        assertEquals(writer, shadowOf(list).getNextStartedActivity().getStringExtra("userId"));
    }

    /** A reply given up with the back key leaves the comment list's add button opening the box for a comment of one's own. */
    @Test
    public void aReplyGivenUpWithBackLeavesAddingACommentOfOnesOwn() throws Exception {
        signInNewAccount();
        // as the native detail's comment footer opens it
        BooKCommentListActivity list = Robolectric.buildActivity(BooKCommentListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BooKCommentListActivity.class)
                        .putExtra("id", "2006").putExtra("type", 0).putExtra("reader", 1)).setup().get();
        ListView shown = ((PullToRefreshListView) list.findViewById(R.id.comment_listView)).getRefreshableView();
        TextView text = list.findViewById(R.id.comment_input_edittext);
        text.setText("A clear first course.");
        list.findViewById(R.id.comment_btn_send).performClick();
        waitUntil("the first comment", () -> shown.getAdapter() != null && commentsShown(shown).size() == 1);

        // the comment is picked to reply to, then the box is closed with the back key
        View box = list.findViewById(R.id.comment_input);
        shown.performItemClick(null, 1, 0);
        assertEquals(View.VISIBLE, box.getVisibility());
        list.onBackPressed();
        list.findViewById(R.id.add_comment).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        text.setText("And a second thought.");
        list.findViewById(R.id.comment_btn_send).performClick();
        waitUntil("the second comment", () -> commentsShown(shown).size() == 2);
        assertEquals("And a second thought.", commentsShown(shown).get(0).commentContent);
        assertEquals("", commentsShown(shown).get(0).commentReplyid);
    }
}
