/*
 * Binds AnalysisBookEntity.ReadingStatisticInfo items from an untyped list into grid cells that
 * show name, author, version and a Glide-loaded cover. Each cell's frame carries its item as a tag
 * and a ReadingsClickListener with code 5, whose default branch calls back into this adapter's
 * listener, so setListener must run before any cell is tapped.
 */
package com.lorvolin.mprepubreader.book.analysis.allreadings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.analysis.AnalysisBookEntity;

import java.util.ArrayList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableRequestBuilder;

public final class BookAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Raw list: every element is cast to ReadingStatisticInfo on bind, so any other type fails
     * there; null counts as empty.
     */
    private ArrayList books;
    BookItemCallback listener;

    public BookAdapter(Context context, ArrayList books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public final int getItemCount() {
        return this.books == null ? 0 : this.books.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookViewHolder bookViewHolder = (BookViewHolder)holder;
        // The tag is what BookItemListener reads to know which book was tapped.
        bookViewHolder.bookFrame.setTag(this.books.get(position));
        bookViewHolder.bookFrame.setOnClickListener(new ReadingsClickListener(this, 5));
        bookViewHolder.nameView.setText(((AnalysisBookEntity.ReadingStatisticInfo)this.books.get(position)).getBook_name());
        bookViewHolder.authorView.setText(((AnalysisBookEntity.ReadingStatisticInfo)this.books.get(position)).getBook_author());
        bookViewHolder.versionView.setText(String.format("版本：%s", ((AnalysisBookEntity.ReadingStatisticInfo)this.books.get(position)).getVersion_code()));
        DrawableRequestBuilder imageRequest = Glide.with(this.context.getApplicationContext()).load(((AnalysisBookEntity.ReadingStatisticInfo)this.books.get(position)).getBook_cover());
        // Shown while the cover loads.
        imageRequest.placeholder(R.drawable.default_book_icon);
        imageRequest.into(bookViewHolder.coverView);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        return new BookViewHolder(LayoutInflater.from(this.context.getApplicationContext()).inflate(R.layout.all_reading_book_item, recyclerView, false));
    }

    public final void setListener(BookItemListener listener) {
        this.listener = listener;
    }
}
