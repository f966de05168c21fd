/*
 * Drives the cart screen under Robolectric as a freshly signed-in account with a zero balance.
 * Books are added through the book-detail helper, the cart fragment is found and awaited, rows are
 * chosen by tapping their select mark, and settling builds the order-confirmation screen from the
 * intent the cart started. Each test follows one path from there: buying a free book, being sent
 * to recharge, paying from a topped-up wallet, deleting chosen books, surviving recreation,
 * totalling under a comma locale, and the orders screen switching tabs. The helpers are meant to
 * run as openCart, then select, then settle, since select reads rows of the list openCart waited
 * for and settle starts nothing without a selection.
 */
package app.cart;

import static com.lorvolin.mprepubreader.ShopSession.recharge;
import static com.lorvolin.mprepubreader.ShopSession.signInNewAccount;
import static com.lorvolin.mprepubreader.ShopSession.waitUntil;
import static com.lorvolin.mprepubreader.book.bookdetail.BookDetailTest.addToCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ConfirmOrderActivity;
import com.lorvolin.mprepubreader.activity.OrderBookDetail;
import com.lorvolin.mprepubreader.activity.RechargeActivity;
import com.lorvolin.mprepubreader.cart.ShoppingCartActivity;
import com.lorvolin.mprepubreader.entity.OrderEntity;
import com.lorvolin.mprepubreader.mime.order.OrderActivity;
import com.lorvolin.mprepubreader.pay.PayDone;

import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailTest;
import com.lorvolin.mprepubreader.entity.PaperCartEntity;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;


/** The e-book cart and check-out through the API server stand-in, as a new account (balance 0). */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {

    /** The cart screen's e-book tab once the cart has arrived with this many books. */
    private static ShoppingCartFragment openCart(ShoppingCartActivity activity, int books) throws InterruptedException {
        // Scans every fragment the activity's manager holds, and the last ShoppingCartFragment
        // seen wins; cart stays null when there is none.
        ShoppingCartFragment cart = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShoppingCartFragment) cart = (ShoppingCartFragment) f;
        }
        // A lambda may only capture an effectively final local, and cart is reassigned in the
        // loop, so the wait below reads this copy instead.
        ShoppingCartFragment found = cart;
        // The condition is an exact size match, so with books = 2 a cart that has arrived with one
        // or three entries does not satisfy it.
        waitUntil("the cart", () -> found.presenter.allBooks.size() == books);
        return found;
    }

    /** Taps the round select mark of the row that shows this book. */
    private static void select(ShoppingCartFragment cart, String goodsId) {
        // The rows live in the inner ListView that getRefreshableView returns, and its adapter is
        // what gets searched.
        ListView list = cart.listView.getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        // Items that are not OrderEntity are skipped, and the first row whose bookId equals
        // goodsId is the one tapped.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof OrderEntity && goodsId.equals(((OrderEntity) item).bookId)) {
                // getView with no recycled view builds a fresh row for position i, and tapping its
                // select mark runs that row's click handling without any layout on screen.
                adapter.getView(i, null, list).findViewById(R.id.iv_shopping_cart_book_item_select).performClick();
                return;
            }
        }
        // Reached only when no OrderEntity row carries the id, failing the test with that id in
        // the message.
        throw new AssertionError("no row shows " + goodsId);
    }

    /** Settles the selection and opens the order screen once its balance and price have arrived. */
    private static ConfirmOrderActivity settle(ShoppingCartActivity activity, ShoppingCartFragment cart) throws InterruptedException {
        // Robolectric records the activity this tap starts instead of launching it, so the next
        // line can read the intent.
        cart.getView().findViewById(R.id.tv_shopping_cart_count).performClick();
        // getNextStartedActivity takes the recorded intent off the queue and gives null when
        // nothing was started, which the recharge test relies on.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
        // Building the screen from the same intent passes it whatever extras the cart put there.
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, next).setup().get();
        TextView balance = confirm.findViewById(R.id.monery_number);
        TextView total = confirm.findViewById(R.id.settlement);
        // Balance and price arrive asynchronously, so the wait needs the balance view visible and
        // both texts non-empty before the screen is handed back.
        waitUntil("balance and price", () -> balance.getVisibility() == View.VISIBLE && balance.getText().length() > 0 && total.getText().length() > 0);
        return confirm;
    }

    @Test
    public void aFreeBookChosenInTheCartIsBoughtAndListedUnderOrders() throws Exception {
        signInNewAccount();
        addToCart("2006", "pdf", "103");
        addToCart("2002", "epub", "101");
        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ShoppingCartFragment cart = openCart(activity, 2);

        // Only 2006 is chosen, so 2002 should stay behind in the cart after the purchase.
        select(cart, "2006");
        TextView total = cart.getView().findViewById(R.id.tv_shopping_cart_total_price);
        // The expected text goes through the same format_fan_bei resource with "0.00", so the
        // check does not depend on how that resource words the amount.
        assertEquals(activity.getString(R.string.format_fan_bei, "0.00"), total.getText().toString());
        ConfirmOrderActivity confirm = settle(activity, cart);
        assertEquals("0.00", ((TextView) confirm.findViewById(R.id.monery_number)).getText().toString());

        // A free book needs no balance, so paying finishes the confirm screen and starts PayDone.
        confirm.findViewById(R.id.buy_order).performClick();
        waitUntil("the pay-done screen", confirm::isFinishing);
        assertEquals(PayDone.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());

        // the order is listed under orders, and the bought book has left the cart
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // The tag OrderActivity0 names the e-book page, as the last test's tab check shows, and
        // its recycler view is read directly.
        RecyclerView ebooks = orders.getSupportFragmentManager().findFragmentByTag("OrderActivity0").getView().findViewById(R.id.recycleview);
        // one row a bought book, and the paging footer
        waitUntil("the bought books", () -> ebooks.getAdapter() != null && ebooks.getAdapter().getItemCount() == 2);
        // The holder is created and bound by hand, so row 0's views can be read without any layout
        // pass.
        RecyclerView.ViewHolder row = ebooks.getAdapter().createViewHolder(ebooks, ebooks.getAdapter().getItemViewType(0));
        ebooks.getAdapter().bindViewHolder(row, 0);
        assertEquals("Geography Atlas", ((TextView) row.itemView.findViewById(R.id.book_name)).getText().toString());
        // its order detail names the shop it was bought from
        row.itemView.findViewById(R.id.order_detail).performClick();
        // The detail screen is built from the intent the order_detail tap recorded on the orders
        // screen.
        OrderBookDetail detail = Robolectric.buildActivity(OrderBookDetail.class, shadowOf(orders).getNextStartedActivity()).setup().get();
        TextView shop = detail.findViewById(R.id.worne_name);
        waitUntil("the order detail", () -> "Meadow Education".contentEquals(shop.getText()));
        // A new cart screen holding one book, 2002, shows that 2006 left the cart once it was
        // bought.
        ShoppingCartFragment after = openCart(Robolectric.buildActivity(ShoppingCartActivity.class).setup().get(), 1);
        assertEquals("2002", ((OrderEntity) after.presenter.allBooks.get(0)).bookId);
    }

    @Test
    public void aPaidBookWithTooLittleBalanceLeadsToRecharge() throws Exception {
        signInNewAccount();
        // the recharge screen, once opened, keeps the coins per yuan that the order screen divides by
        RechargeActivity rate = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        waitUntil("the balance and the rate", () -> "0.00".contentEquals(((TextView) rate.findViewById(R.id.mili_number)).getText())
                && rate.findViewById(R.id.progerss_ratio).getVisibility() == View.GONE);
        addToCart("2003", "epub", "102");
        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ShoppingCartFragment cart = openCart(activity, 1);
        // with nothing chosen there is nothing to settle
        cart.getView().findViewById(R.id.tv_shopping_cart_count).performClick();
        // With no row chosen, tapping settle starts nothing, so the recorded intent is null.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        select(cart, "2003");
        ConfirmOrderActivity confirm = settle(activity, cart);
        assertEquals("0.00", ((TextView) confirm.findViewById(R.id.monery_number)).getText().toString());
        // Book 2003 costs 8.00; startsWith allows whatever follows the number in that text.
        assertTrue(((TextView) confirm.findViewById(R.id.settlement)).getText().toString().startsWith("8.00"));

        confirm.findViewById(R.id.buy_order).performClick();
        // A balance of 0.00 is below the 8.00 price, so paying shows a dialog instead of buying,
        // and getLatestDialog picks it up.
        Dialog tooLow = ShadowDialog.getLatestDialog();
        assertTrue("the \"Balance too low\" dialog", tooLow != null && tooLow.isShowing());
        // The dialog's buy_book button is what leads on to the recharge screen.
        tooLow.findViewById(R.id.buy_book).performClick();
        Intent recharge = shadowOf(confirm).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        // nothing was bought: the book is still in the cart
        openCart(Robolectric.buildActivity(ShoppingCartActivity.class).setup().get(), 1);
    }

    /** A recharge paid by the payment service's notice pays for the book; the rest stays in the wallet. */
    @Test
    public void aRechargedWalletPaysForTheBookAndKeepsTheRest() throws Exception {
        signInNewAccount();
        // The wallet holds 10.00 after this, as the confirm screen's balance check below shows.
        recharge(R.id.amort_10, "10.00");

        addToCart("2003", "epub", "102");
        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ShoppingCartFragment cart = openCart(activity, 1);
        select(cart, "2003");
        ConfirmOrderActivity confirm = settle(activity, cart);
        assertEquals("10.00", ((TextView) confirm.findViewById(R.id.monery_number)).getText().toString());
        confirm.findViewById(R.id.buy_order).performClick();
        waitUntil("the pay-done screen", confirm::isFinishing);
        assertEquals(PayDone.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());

        // 8.00 paid: 2.00 left, and the book's detail shows it bought
        RechargeActivity after = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        TextView left = after.findViewById(R.id.mili_number);
        // 10.00 less the 8.00 price of 2003 leaves 2.00, which the wait looks for on a newly
        // opened recharge screen.
        waitUntil("the balance left", () -> "2.00".contentEquals(left.getText()));
        // The detail screen hides its buy button once the book is owned.
        assertEquals(View.GONE, BookDetailTest.open("2003", "epub", "102").findViewById(R.id.mast_buy_book).getVisibility());
    }

    /** Chosen books leave the e-book cart on the server too (its Retrofit delete), and a paper book lands in the paper cart. */
    @Test
    public void deletingChosenBooksAndThePaperCart() throws Exception {
        signInNewAccount();
        addToCart("2002", "epub", "101");
        addToCart("2003", "epub", "102");
        // Book 2005 opened as a paper book goes to the paper cart, so the e-book cart still holds
        // only the two epub books.
        BookDetailForWebView paper = BookDetailTest.open("2005", "paperbook", "103");
        paper.findViewById(R.id.add_buy_shop).performClick();
        // The add button turns disabled once the answer has come back, so its state is what the
        // wait watches.
        waitUntil("the paper cart answer", () -> !paper.findViewById(R.id.add_buy_shop).isEnabled());

        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ShoppingCartFragment cart = openCart(activity, 2);
        // edit, choose one, delete, confirm
        ((TitleBarView) activity.findViewById(R.id.tbv_shopping_cart_title_bar)).getRightText().performClick();
        select(cart, "2002");
        cart.getView().findViewById(R.id.delete_bottom_text).performClick();
        // Deleting asks for confirmation first, and sure_text is the confirming button.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_text).performClick();
        waitUntil("the deletion", () -> cart.presenter.allBooks.size() == 1);
        // A second cart screen loads its list afresh, so seeing only 2003 there shows the deletion
        // held beyond the first screen's own list.
        ShoppingCartActivity again = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        assertEquals("2003", ((OrderEntity) openCart(again, 1).presenter.allBooks.get(0)).bookId);

        // The same scan as in openCart, this time for the paper cart fragment on the other page.
        CartFragment paperCart = null;
        for (Fragment f : again.getSupportFragmentManager().getFragments()) {
            if (f instanceof CartFragment) paperCart = (CartFragment) f;
        }
        CartFragment papers = paperCart;
        waitUntil("the paper cart", () -> papers.presenter.cartGroups.size() == 1);
        // The single group names its publisher and lists the paper book once with amount "1".
        PaperCartEntity shop = (PaperCartEntity) papers.presenter.cartGroups.get(0);
        assertEquals("Meadow Education", shop.publisherName);
        assertEquals("Mathematics Grade 7", shop.bookList.get(0).bookName);
        assertEquals("1", shop.bookList.get(0).bookAmount);
    }

    /** Turning the device re-creates the cart screen with its two pages. */
    @Test
    public void theCartScreenComesBackWhenTheDeviceIsTurned() throws Exception {
        signInNewAccount();
        addToCart("2002", "epub", "101");
        ActivityController<ShoppingCartActivity> controller = Robolectric.buildActivity(ShoppingCartActivity.class).setup();
        openCart(controller.get(), 1);
        // recreate tears the activity down and builds a new one, so controller.get() now returns
        // an instance whose fragments have to load the cart again.
        controller.recreate();
        assertEquals("2002", ((OrderEntity) openCart(controller.get(), 1).presenter.allBooks.get(0)).bookId);
    }

    /** On a device whose locale writes decimals with a comma, a chosen priced book is totalled. */
    @Test
    public void aPricedBookIsTotalledUnderACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, yet the total must still read 8.00 as
        // the format resource shows it.
        Locale.setDefault(Locale.GERMANY);
        try {
            signInNewAccount();
            addToCart("2003", "epub", "102");
            ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
            ShoppingCartFragment cart = openCart(activity, 1);
            select(cart, "2003");
            TextView total = cart.getView().findViewById(R.id.tv_shopping_cart_total_price);
            assertEquals(activity.getString(R.string.format_fan_bei, "8.00"), total.getText().toString());
        } finally {
            // Puts the previous default back so later tests in the same JVM keep their locale.
            Locale.setDefault(locale);
        }
    }

    /** A book bought while the orders screen waits behind the cart turns that screen to its e-book tab. */
    @Test
    public void aBookBoughtWhileTheOrdersScreenIsCoveredTurnsItToItsEbookTab() throws Exception {
        signInNewAccount();
        ActivityController<OrderActivity> orders = Robolectric.buildActivity(OrderActivity.class).setup();
        TabLayout tabs = orders.get().findViewById(R.id.book_type_layout);
        // Tab 1 is selected first, so the later move back to tab 0 can be seen.
        tabs.getTabAt(1).select();
        // the cart opened over the orders screen, and the free book in it bought
        orders.pause().stop();
        addToCart("2006", "pdf", "103");
        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ShoppingCartFragment cart = openCart(activity, 1);
        select(cart, "2006");
        ConfirmOrderActivity confirm = settle(activity, cart);
        confirm.findViewById(R.id.buy_order).performClick();
        waitUntil("the pay-done screen", confirm::isFinishing);

        // back on the orders screen: its e-book tab
        orders.restart().resume();
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(orders.get().getSupportFragmentManager().findFragmentByTag("OrderActivity0").isVisible());
        assertTrue(orders.get().getSupportFragmentManager().findFragmentByTag("OrderActivity1").isHidden());
    }
}
