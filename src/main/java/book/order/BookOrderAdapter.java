/*
 * Lists the user's bought books in a RecyclerView, with one extra row after the last book that
 * serves as the load-more footer. The books list is the same instance the fragment fills, so the
 * fragment appends a page to it and then notifies this adapter. Load-more and response code set
 * footerVisible and then call notifyItemChanged at position books.size() so the footer is bound
 * again with the new flag. Book rows show name, author, price, a cover loaded through the shared
 * image loader and a pdf marker, and each row gets click listeners for order detail and book
 * detail.
 */
package book.order;

import android.view.ViewGroup;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.widgets.nomal.ItemViewHolder;

import viewutil.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class BookOrderAdapter extends RecyclerView.Adapter
{
    /**
     * Shared with the fragment's books list, which the response callback clears or appends to
     * before notifying.
     */
    private List books;
    /**
     * Read only when the footer row is bound, so a change shows only after
     * notifyItemChanged(books.size()).
     */
    public boolean footerVisible = false;
    private ImageLoader imageLoader;
    Context context;

    public BookOrderAdapter(Context context,ArrayList list)
    {
        // The weak reference is resolved at once, so this field holds an ordinary reference to the
        // passed context, or null if it was already gone.
        this.context = (Context)(new WeakReference(context)).get();
        books = list;
        imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        // The cover is a quarter of the shorter screen side, with height at a 3:4 ratio; for a
        // 1080x1920 screen that gives 270 by 360.
        int i = Math.min(DisplayUtils.getScreenWidth(MPREpubReader.getInstance()), DisplayUtils.getScreenHeight(MPREpubReader.getInstance())) / 4;
        imageLoader.setImageSize(i, i * 4 / 3);
        imageLoader.setDefaultImage(R.drawable.default_book_icon);
    }

    @Override
    public final int getItemCount()
    {
        // One more than the number of books, for the footer, so an empty list still reports one
        // row.
        return books.size() + 1;
    }

    @Override
    public final long getItemId(int i)
    {
        return (long)i;
    }

    @Override
    public final int getItemViewType(int i)
    {
        // the position after the last book holds the load-more footer
        if (i == books.size())
            return 2;
        else
            return 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder,int i)
    {
        // With an empty list, position 0 is the footer but neither branch runs, so the footer
        // keeps the visibility from its layout.
        if(i == books.size()  && books.size() > 0) {
            ItemViewHolder itemvh = (ItemViewHolder)holder;

            if(footerVisible) {
                itemvh.itemView.setVisibility(View.VISIBLE);
            } else {
                itemvh.itemView.setVisibility(View.GONE);
            }
        } else  if(books.size() > 0) {
            BookViewHolder viewHolder = (BookViewHolder)holder;
            BookEntity book = (BookEntity)books.get(i);
            viewHolder.nameView.setText(book.bookName);
            viewHolder.authorView.setText(book.bookAuthor);
            viewHolder.priceView.setText(book.bookPrice);
            // Loads through the adapter's image loader, which uses the size and default image set
            // in the constructor.
            viewHolder.adapter.imageLoader.displayImage(book.bookImage, viewHolder.iconView, null);
            // The pdf marker is shown for pdf books and hidden otherwise, since rows are recycled.
            if("pdf".equals(book.bookType)) {
                viewHolder.pdfView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.pdfView.setVisibility(View.GONE);
            }
            // Tapping the order detail text opens order detail (type 0); tapping the cover opens
            // book detail (type 1).
            viewHolder.orderDetailView.setOnClickListener(new OrderClickListener(viewHolder, book,0));
            viewHolder.iconView.setOnClickListener(new OrderClickListener(viewHolder, book,1));

        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recycleview,int i)
    {
        // View type 2 comes from getItemViewType for the position after the last book; any other
        // type builds a book row.
        if(i == 2)
        {

            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.load_more_footer, recycleview, false));
        }
        {
            // Inflated without a parent, so the root's layout_ attributes from the XML are not
            // applied to the row.
            return new BookViewHolder(this, LayoutInflater.from(context).inflate(R.layout.paid_list_item, null));
        }
    }
}
