package com.lorvolin.mprepubreader.book.bookdetail;

import static com.lorvolin.mprepubreader.login.LoginTest.offline;
import static com.lorvolin.mprepubreader.login.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.AppPrefs;

/** J8 look at a book: the detail answer and adding the book to the cart. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {

    @Test
    public void detailAnswerAndAddToCart() {
        offline();
        BookEntity book = new BookEntity();
        book.bookId = "g1";
        book.bookType = "epub";
        book.publishId = "s1";
        BookDetailForWebView screen = Robolectric.buildActivity(BookDetailForWebView.class,
                new Intent(RuntimeEnvironment.getApplication(), BookDetailForWebView.class).putExtra("book_entity", book))
                .setup().get();

        BookDetailPresenter.handleResponse(screen.presenter, 0, "{\"return_code\":0,\"status\":{\"owner\":{\"id\":\"s1\"},"
                + "\"basic\":{},\"goods\":{\"id\":\"g1\",\"type\":\"epub\",\"name\":\"A Book\",\"price\":\"12\","
                + "\"buy_flag\":\"0\",\"cart_flag\":\"0\",\"file_size\":\"2097152\"}}}");
        assertEquals("A Book", screen.book.bookName);
        assertEquals("2.0M", screen.book.bookSize);
        TextView buy = screen.findViewById(R.id.mast_buy_book);
        TextView addToCart = screen.findViewById(R.id.add_buy_shop);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals(screen.getString(R.string.detail_buy), buy.getText().toString());
        assertTrue(addToCart.isEnabled());

        // a visitor is sent to log in
        AppPrefs.setLoginType("3");
        addToCart.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // a member adds the e-book (offline: the request fails and the button stays)
        AppPrefs.setLoginType("0");
        addToCart.performClick();
        assertEquals(screen.getString(R.string.add_to_shopcart_fail), toast());
        assertTrue(addToCart.isEnabled());
        // a refused paper-book answer is a failure; the accepted answer marks the book as in the cart
        new ThirdPartyCallback(screen.presenter, 2).onSuccess("{\"return_code\":\"0\",\"status\":\"FAIL\"}");
        assertEquals(screen.getString(R.string.add_to_shopcart_fail), toast());
        new ThirdPartyCallback(screen.presenter, 2).onSuccess("{\"return_code\":\"0\",\"status\":\"OK\"}");
        assertEquals(screen.getString(R.string.add_to_shopcart_success), toast());
        assertEquals("1", screen.book.cart_flag);
        assertFalse(addToCart.isEnabled());
        assertEquals(screen.getString(R.string.add_buyed), addToCart.getText().toString());
    }
}
