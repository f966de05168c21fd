/*
 * Handles taps on a book row according to type. Type 0 opens the order detail screen with the book
 * as the "mBookEntity" extra. Any other type clears the book's isPagerBook flag and opens book
 * detail with the book in a bundle under "book". Both paths start the activity from the context
 * held by the holder's adapter.
 */
package book.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorvolin.mprepubreader.activity.OrderBookDetail;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailActivity;
import com.lorvolin.mprepubreader.entity.BookEntity;

import app.order.ui2.ImageConfig;

final class OrderClickListener implements View.OnClickListener {

    final BookViewHolder holder;
    final BookEntity book;
    /**
     * 0 for the order detail text and 1 for the cover, as set in onBindViewHolder.
     */
    public final int type;

    public OrderClickListener(BookViewHolder viewholder, BookEntity bookentity, int type) {
        this.type = type;
        this.holder = viewholder;
        this.book = bookentity;
    }


    @Override
    public final void onClick(View view) {
        switch (type) {
            default: {
                Context context = holder.adapter.context;
                int mode = ImageConfig.iconContentWidth;
                Intent intent = new Intent(context, BookDetailActivity.class);
                Bundle bundle = new Bundle();
                // This changes the entity object held in the adapter's list, not only the copy put
                // into the bundle.
                book.isPagerBook = false;
                bundle.putSerializable("book", book);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            }
            // Handles the order detail text; it passes the book directly as an extra and does not
            // change isPagerBook.
            case 0:
                Intent intent = new Intent(holder.adapter.context, OrderBookDetail.class);
                intent.putExtra("mBookEntity", book);
                holder.adapter.context.startActivity(intent);
                return;
        }
    }

}
