package book.order;

import static com.lorvolin.mprepubreader.login.LoginTest.offline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.lorvolin.mprepubreader.entity.OrderEntity;
import com.lorvolin.mprepubreader.mime.order.OrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J18 orders: the bought e-books answer on the orders screen. */
@RunWith(RobolectricTestRunner.class)
public class BookOrderTest {

    @Test
    public void boughtBooksAnswerFillsTheOrderList() {
        offline();
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BookOrderFragment ebooks = (BookOrderFragment) orders.getSupportFragmentManager().findFragmentByTag("OrderActivity0");

        new OrderResponseCallback(ebooks).onSuccess("{\"return_code\":0,\"status\":[{\"book_id\":\"b1\",\"book_name\":\"One\","
                + "\"price\":\"3.00\",\"book_type\":\"epub\"},{\"book_id\":\"b2\",\"book_name\":\"Two\",\"book_type\":\"pdf\"}]}");
        assertEquals(2, ebooks.books.size());
        assertEquals("One", ((OrderEntity) ebooks.books.get(0)).bookName);
        assertEquals("pdf", ((OrderEntity) ebooks.books.get(1)).bookType);
        // the adapter adds one row for the paging footer
        assertEquals(3, ebooks.recyclerView.getAdapter().getItemCount());
        assertFalse(ebooks.hasMore);
        assertEquals(View.GONE, ebooks.emptyView.getVisibility());
    }
}
