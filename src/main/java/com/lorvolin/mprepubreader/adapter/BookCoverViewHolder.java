/*
 * Holds the cover and PDF-type image views found in one RecyclerView item view, with the context
 * and position passed in when the holder is built.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolin.mprepubreader.R;

final class BookCoverViewHolder extends RecyclerView.ViewHolder {
    ImageView coverView;
    Context context;
    ImageView pdfIcon;
    /**
     * Set only by the constructor, so it keeps the position given at creation, not any later
     * binding.
     */
    int position;

    public BookCoverViewHolder(View itemView, Context context, int position) {
        super(itemView);
        coverView = (ImageView) itemView.findViewById(R.id.iv_book_cover);
        pdfIcon = (ImageView) itemView.findViewById(R.id.iv_type_pdf);
        this.context = context;
        this.position = position;
    }

}
