/*
 * Shows a list of reading-statistic entries as book rows, each with a name, author, version label
 * and cover image. Every row stores its item as the tag of its frame, and a tap passes the tapped
 * view to the BookItemCallback, which can read the item back from that tag.
 */
package com.lorvolin.mprepubreader.book.analysis.allreadings;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.analysis.AnalysisBookEntity;

import java.util.ArrayList;

public class AllReadingsBookItemAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<AnalysisBookEntity.ReadingStatisticInfo> items;
    /**
     * Set through setBookItemCallback; it is called for every tapped row.
     */
    BookItemCallback clickListener;

    public final void setBookItemCallback(BookItemCallback clickListener) {
        this.clickListener = clickListener;
    }

    public AllReadingsBookItemAdapter(Context context, ArrayList<AnalysisBookEntity.ReadingStatisticInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.all_reading_book_item, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookViewHolder bookHolder = (BookViewHolder) holder;
        // The callback gets only the view, so the item is kept in the tag for it to read back with
        // getTag().
        bookHolder.bookFrame.setTag(items.get(position));
        // A new listener is set on every bind because holders are reused for other positions.
        bookHolder.bookFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onBookItemClick(v);
            }
        });
        bookHolder.nameView.setText(items.get(position).getBook_name());
        bookHolder.authorView.setText(items.get(position).getBook_author());
        // The version label is built by formatting, e.g. version code 3 gives "版本：3".
        bookHolder.versionView.setText(String.format("版本：%s", items.get(position).getVersion_code()));
        // The cover is loaded with the application context, so the request is not tied to an
        // activity lifecycle; the default icon is passed to placeholder.
        Glide.with(context.getApplicationContext()).load(items.get(position).getBook_cover()).placeholder(R.drawable.default_book_icon).into(bookHolder.coverView);
    }


}
