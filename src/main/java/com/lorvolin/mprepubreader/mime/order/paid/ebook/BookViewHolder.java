package com.lorvolin.mprepubreader.mime.order.paid.ebook;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolin.mprepubreader.R;

/**
 * One bought e-book row of PaidEBookOrderAdapter (layout paid_list_item).
 */
final class BookViewHolder extends RecyclerView.ViewHolder {
    final PaidEBookOrderAdapter adapter;
    final ImageView coverImage;
    final TextView nameText;
    final TextView authorText;
    final TextView priceText;
    final View pdfTag;
    final View readButton;

    BookViewHolder(PaidEBookOrderAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        coverImage = (ImageView) view.findViewById(R.id.book_icon);
        nameText = (TextView) view.findViewById(R.id.book_name);
        authorText = (TextView) view.findViewById(R.id.book_author);
        priceText = (TextView) view.findViewById(R.id.book_price);
        pdfTag = view.findViewById(R.id.type_pdf);
        readButton = view.findViewById(R.id.order_detail);
    }
}
