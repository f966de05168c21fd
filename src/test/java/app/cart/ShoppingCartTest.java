package app.cart;

import static com.lorvolin.mprepubreader.login.LoginTest.offline;
import static com.lorvolin.mprepubreader.login.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ConfirmOrderActivity;
import com.lorvolin.mprepubreader.cart.ShoppingCartActivity;
import com.lorvolin.mprepubreader.entity.OrderEntity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J16 shopping cart: the e-book cart answer, the selection total and check-out. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {

    private static String book(String id, String price, String takeoff) {
        return "{\"id\":\"r" + id + "\",\"goods_id\":\"" + id + "\",\"book_name\":\"Book " + id
                + "\",\"book_price\":\"" + price + "\",\"takeoff_flag\":\"" + takeoff + "\"}";
    }

    @Test
    public void cartAnswerSelectionTotalAndCheckOut() {
        offline();
        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShoppingCartFragment cart = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShoppingCartFragment) cart = (ShoppingCartFragment) f;
        }
        CartPresenter presenter = cart.presenter;

        new CartLoadCallback(presenter, 0).onSuccess("{\"return_code\":0,\"status\":["
                + book("1", "12.5", "0") + "," + book("2", "3.33", "0") + "," + book("3", "9.9", "1") + "]}");
        // a book taken off sale leaves the cart list
        assertEquals(2, presenter.allBooks.size());
        assertEquals("3", ((OrderEntity) presenter.removedOrders.get(0)).bookId);

        TextView total = cart.getView().findViewById(R.id.tv_shopping_cart_total_price);
        cart.getView().findViewById(R.id.tv_shopping_cart_count).performClick();
        assertEquals(activity.getString(R.string.select_orders), toast());

        cart.getView().findViewById(R.id.select_top_view).performClick();
        assertEquals(activity.getString(R.string.format_fan_bei, "15.83"), total.getText().toString());
        OrderEntity second = (OrderEntity) presenter.allBooks.get(1);
        second.isSelected = false;
        presenter.updateSelection(false, second);
        assertEquals(activity.getString(R.string.format_fan_bei, "12.5"), total.getText().toString());

        cart.getView().findViewById(R.id.tv_shopping_cart_count).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<?> chosen = (ArrayList<?>) next.getSerializableExtra("mBookEntity");
        assertEquals(1, chosen.size());
        assertEquals("1", ((OrderEntity) chosen.get(0)).bookId);
    }
}
