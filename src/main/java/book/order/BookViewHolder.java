/*
 * Holds the views of one bought-book row, looked up once from the row layout. It also keeps a back
 * reference to its adapter, which binding uses for the image loader and OrderClickListener uses
 * for the context.
 */
package book.order;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;


import com.lorvolin.mprepubreader.R;

import app.order.ui2.ImageConfig;

final class BookViewHolder extends RecyclerView.ViewHolder
{
    final BookOrderAdapter adapter;
    public TextView nameView;

    public TextView authorView;

    ImageView pdfView;

    public TextView priceView;

    TextView orderDetailView;


    public BookViewHolder(BookOrderAdapter adapter,View view)
    {
        super(view);
        this.adapter = adapter;

        nameView = (TextView) view.findViewById(R.id.book_name);
        authorView = (TextView)view.findViewById(R.id.book_author);
        priceView = (TextView) view.findViewById(R.id.book_price);
        iconView = (ImageView) view.findViewById(R.id.book_icon);
        pdfView = (ImageView) view.findViewById(R.id.type_pdf);
        ImageView mprView = (ImageView)view.findViewById(R.id.type_mpr);


        orderDetailView = (TextView)view.findViewById(R.id.order_detail);

        // Replaces the cover's layout params from the XML with those supplied by ImageConfig.
        FrameLayout.LayoutParams params = ImageConfig.coverLayoutParams();
        iconView.setLayoutParams(params);
    }

    /**
     * Bound to each book's cover, and tapping it opens book detail.
     */
    ImageView iconView;
}
