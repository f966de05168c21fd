/*
 * Opens BookDetailActivity for a tapped book cover, passing the BookEntity as the serializable
 * extra "book". Type 0, which populateItems uses, sets isPagerBook to true first. Any other type,
 * including the 1 that updateItems uses, sets it to false. The flag is written on the shared
 * entity itself, so the object keeps the value after the tap.
 */
package com.lorvolin.mprepubreader.mime.order.paid.pbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorvolin.mprepubreader.book.bookdetail.BookDetailActivity;
import com.lorvolin.mprepubreader.entity.BookEntity;

final class BookClickListener implements View.OnClickListener
{
    /**
     * 0 marks the book as a paper book in the detail screen; any other value clears the mark.
     */
    public final int type;
    final PaperOrderItemLayout layout;
    final BookEntity book;

    public BookClickListener(PaperOrderItemLayout layout, BookEntity book, final int type)
    {
        this.type = type;
        this.layout = layout;
        this.book = book;
    }

    @Override
    public final void onClick(View view)
    {
        switch(type)
        {
            // Both branches get the same context, because the layout's context field holds the
            // context passed to its constructor.
            default:
            {
                Intent intent = new Intent(layout.getContext(), com.lorvolin.mprepubreader.book.bookdetail.BookDetailActivity.class);
                Bundle bundle = new Bundle();
                // This mutates the entity held in the row, not a copy, before it is serialized
                // into the bundle.
                book.isPagerBook = false;
                bundle.putSerializable("book", book);
                intent.putExtras(bundle);
                layout.getContext().startActivity(intent);
            }
            break;

            case 0:
            {
                Intent intent = new Intent(layout.context, com.lorvolin.mprepubreader.book.bookdetail.BookDetailActivity.class);
                Bundle bundle = new Bundle();
                book.isPagerBook = true;
                bundle.putSerializable("book", book);
                intent.putExtras(bundle);
                layout.context.startActivity(intent);
            }
            break;
        }
    }
}
