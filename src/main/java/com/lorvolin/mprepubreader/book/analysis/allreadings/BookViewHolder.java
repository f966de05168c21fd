/*
 * Caches the five child views of one all_reading_book_item cell so BookAdapter binds without
 * looking them up again; bookFrame is the tap target whose tag carries the cell's book.
 */
package com.lorvolin.mprepubreader.book.analysis.allreadings;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolin.mprepubreader.R;

final class BookViewHolder extends RecyclerView.ViewHolder {
    FrameLayout bookFrame;
    ImageView coverView;
    TextView nameView;
    TextView authorView;
    TextView versionView;

    public BookViewHolder(View itemView) {
        super(itemView);
        bookFrame = (FrameLayout) itemView.findViewById(R.id.fl_book);
        coverView = (ImageView) itemView.findViewById(R.id.iv_book_cover);
        nameView = (TextView) itemView.findViewById(R.id.tv_book_name);
        authorView = (TextView) itemView.findViewById(R.id.tv_book_author);
        versionView = (TextView) itemView.findViewById(R.id.tv_book_version);
    }
}
