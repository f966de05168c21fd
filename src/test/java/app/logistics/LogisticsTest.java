/*
 * Drives a paper-book purchase through the app's own screens under Robolectric, with ShopSession
 * signing in and posting the payment notice. Each screen is built from the Intent the previous one
 * started, read off its shadow, so the test follows the same hand-offs a user's taps make.
 * waitUntil idles the main looper until each asynchronous server answer appears on screen. A
 * second test repeats the pricing under a German default locale.
 */
package app.logistics;

import static com.lorvolin.mprepubreader.ShopSession.payNotice;
import static com.lorvolin.mprepubreader.ShopSession.signInNewAccount;
import static com.lorvolin.mprepubreader.ShopSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.google.android.material.tabs.TabLayout;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.AftermarketIssuesActivity;
import com.lorvolin.mprepubreader.activity.PagerBookOnLinePlay;
import com.lorvolin.mprepubreader.activity.PagerBookOrderDetail;
import com.lorvolin.mprepubreader.activity.RenveTecOrderActivity;
import com.lorvolin.mprepubreader.address.EditAddressActivity;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailTest;
import com.lorvolin.mprepubreader.entity.LogisticsEntity;
import com.lorvolin.mprepubreader.entity.Traces;
import com.lorvolin.mprepubreader.expresscheck.ExpressActivity;
import com.lorvolin.mprepubreader.mime.order.OrderActivity;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A paper-book order through the API server stand-in: from the address to the payment (the
 * Alipay stand-in answers unpaid; the test plays the payment service's notice), the order under
 * orders, confirming receipt, the parcel's trace and an after-sales request.
 */
@RunWith(RobolectricTestRunner.class)
public class LogisticsTest {

    /** The paid paper orders tab's first row, bound as the list shows it. */
    private static RecyclerView.ViewHolder firstPaperOrder(OrderActivity orders) throws InterruptedException {
        TabLayout tabs = orders.findViewById(R.id.book_type_layout);
        tabs.getTabAt(1).select();
        // A one-element array lets the lambda hand the found list back out, because locals
        // captured by a lambda must be effectively final.
        RecyclerView[] list = new RecyclerView[1];
        waitUntil("the paper orders", () -> {
            // The fragment tagged OrderActivity1 may not exist right after the tab is selected, so
            // each round of the wait first checks it is there before reading its list.
            if (orders.getSupportFragmentManager().findFragmentByTag("OrderActivity1") == null) {
                return false;
            }
            list[0] = orders.getSupportFragmentManager().findFragmentByTag("OrderActivity1").getView().findViewById(R.id.recycleview);
            return list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 2;
        });
        // The first row is created and bound through the adapter directly, which gives the test a
        // row with its views and listeners without waiting for the RecyclerView to lay out
        // children.
        RecyclerView.ViewHolder row = list[0].getAdapter().createViewHolder(list[0], list[0].getAdapter().getItemViewType(0));
        list[0].getAdapter().bindViewHolder(row, 0);
        return row;
    }

    @Test
    public void aPaperBookOrderIsPaidShippedReceivedAndTraced() throws Exception {
        signInNewAccount();
        BookDetailForWebView detail = BookDetailTest.open("2005", "paperbook", "103");
        detail.findViewById(R.id.mast_buy_book).performClick();
        // The order screen is built from the very Intent the buy button started, so it receives
        // the same extras a real launch would.
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(RenveTecOrderActivity.class.getName(), order.getComponent().getClassName());
        RenveTecOrderActivity confirm = Robolectric.buildActivity(RenveTecOrderActivity.class, order).setup().get();
        TextView total = confirm.findViewById(R.id.pagerall_price);
        waitUntil("the priced order", () -> total.getText().length() > 0);

        // no address yet: add one from the order screen
        confirm.findViewById(R.id.add_address).performClick();
        Intent add = shadowOf(confirm).getNextStartedActivity();
        EditAddressActivity editor = Robolectric.buildActivity(EditAddressActivity.class, add).setup().get();
        ((EditText) editor.findViewById(R.id.tv_add_address_name)).setText("Li Hua");
        ((EditText) editor.findViewById(R.id.tv_add_address_phone_num)).setText("13912345678");
        editor.findViewById(R.id.rl_address_region).performClick();
        editor.findViewById(R.id.rl_address_region).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) ((ViewGroup) picker.getContentView()).getChildAt(0)).getChildAt(1).performClick();
        ((EditText) editor.findViewById(R.id.et_add_detail_address)).setText("1 Harbour Road");
        editor.findViewById(R.id.titlebar_right_text).performClick();
        waitUntil("the saved address", editor::isFinishing);
        // The editor's result Intent is handed to the order screen through receiveResult, which
        // feeds it to that screen as the result of its own start request.
        shadowOf(confirm).receiveResult(add, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // one textbook of 36.50 and 8.00 freight
        String sum = confirm.getString(R.string.ren_minbi) + "44.50";
        waitUntil("the order with its address", () -> sum.contentEquals(total.getText()));

        confirm.findViewById(R.id.pager_all_price).performClick();
        Intent payIntent = shadowOf(confirm).getNextStartedActivity();
        assertEquals(PagerBookOnLinePlay.class.getName(), payIntent.getComponent().getClassName());
        PagerBookOnLinePlay pay = Robolectric.buildActivity(PagerBookOnLinePlay.class, payIntent).setup().get();
        // The last order info is captured before the tap, so the wait ends only once this tap has
        // produced a new order rather than on one left by an earlier test.
        String before = PayTask.lastOrderInfo();
        pay.findViewById(R.id.send_play).performClick();
        waitUntil("the Alipay stand-in", () -> !Objects.equals(before, PayTask.lastOrderInfo()));
        // the stand-in answers unpaid: no pay-done screen
        assertNull(shadowOf(pay).getNextStartedActivity());

        // the payment service's notice for that order: paid, and shipped at once
        String orderInfo = PayTask.lastOrderInfo();
        // The order info is a query string. The regex keeps the biz_content value, which is
        // URL-decoded into the JSON trade whose amount and out_trade_no are checked and reused.
        String biz = URLDecoder.decode(orderInfo.replaceAll(".*biz_content=([^&]*).*", "$1"), StandardCharsets.UTF_8);
        JSONObject trade = new JSONObject(biz);
        assertEquals("44.50", trade.getString("total_amount"));
        assertEquals("success", payNotice(trade.getString("out_trade_no"), "44.50"));

        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        RecyclerView.ViewHolder row = firstPaperOrder(orders);
        TextView confirmReceipt = row.itemView.findViewById(R.id.tv_paid_pbook_order_confirm);
        assertEquals(orders.getString(R.string.confirm_order_text), confirmReceipt.getText().toString());
        confirmReceipt.performClick();
        // Confirming receipt is a server round trip, and the button shows the received text only
        // after the answer, so the test waits rather than asserting straight after the click.
        waitUntil("the receipt", () -> orders.getString(R.string.received).contentEquals(confirmReceipt.getText()));

        // the order's detail: where it goes, and its parcel's trace, newest event first
        row.itemView.findViewById(R.id.tv_paid_pbook_order_detail).performClick();
        PagerBookOrderDetail orderDetail = Robolectric.buildActivity(PagerBookOrderDetail.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        TextView consignee = orderDetail.findViewById(R.id.consignees);
        waitUntil("the order detail", () -> consignee.getText().toString().contains("Li Hua"));
        orderDetail.findViewById(R.id.look_logistics_detail).performClick();
        ExpressActivity express = Robolectric.buildActivity(ExpressActivity.class,
                shadowOf(orderDetail).getNextStartedActivity()).setup().get();
        ListView shipments = express.findViewById(R.id.list_logistics);
        // The wait holds until the first shipment carries both trace events. They are listed
        // newest first, so delivery comes before pickup.
        waitUntil("the trace", () -> shipments.getAdapter() != null && shipments.getAdapter().getCount() > 0
                && ((LogisticsEntity) shipments.getAdapter().getItem(0)).tracesList.size() == 2);
        ArrayList<?> traces = ((LogisticsEntity) shipments.getAdapter().getItem(0)).tracesList;
        assertEquals("Delivered, signed for by Li Hua", ((Traces) traces.get(0)).desc);
        assertEquals("Picked up by EMS Express", ((Traces) traces.get(1)).desc);

        // after-sales from the order's detail: the described request reaches the server, and the
        // reloaded detail shows the refund under way
        orderDetail.findViewById(R.id.pager_service).performClick();
        Intent service = shadowOf(orderDetail).getNextStartedActivity();
        AftermarketIssuesActivity issue = Robolectric.buildActivity(AftermarketIssuesActivity.class, service).setup().get();
        ((EditText) issue.findViewById(R.id.after_market_edit)).setText("The cover came torn");
        issue.findViewById(R.id.titlebar_right_text).performClick();
        waitUntil("the after-sales request", issue::isFinishing);
        // The after-sales screen's result code is handed back with no data. The detail screen then
        // reloads and is expected to show the refund text.
        shadowOf(orderDetail).receiveResult(service, shadowOf(issue).getResultCode(), null);
        TextView refund = orderDetail.findViewById(R.id.customer_tuiuan);
        waitUntil("the refund under way", () -> orderDetail.getString(R.string.tuikuan_do).contentEquals(refund.getText()));
    }

    /** On a device whose locale writes decimals with a comma, the paper-book order is priced. */
    @Test
    public void aPaperBookOrderIsPricedUnderACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // Under Locale.GERMANY decimals are written with a comma, so a total formatted with the
        // default locale would read 44,50. The wait passes only if it still reads 44.50.
        Locale.setDefault(Locale.GERMANY);
        try {
            signInNewAccount();
            BookDetailForWebView detail = BookDetailTest.open("2005", "paperbook", "103");
            detail.findViewById(R.id.mast_buy_book).performClick();
            RenveTecOrderActivity confirm = Robolectric.buildActivity(RenveTecOrderActivity.class,
                    shadowOf(detail).getNextStartedActivity()).setup().get();
            TextView total = confirm.findViewById(R.id.pagerall_price);
            // one textbook of 36.50 and 8.00 freight
            String sum = confirm.getString(R.string.ren_minbi) + "44.50";
            waitUntil("the priced order", () -> sum.contentEquals(total.getText()));
        } finally {
            // Restoring the previous default in finally keeps later tests in the same JVM off the
            // German locale, even when the wait times out.
            Locale.setDefault(locale);
        }
    }
}
