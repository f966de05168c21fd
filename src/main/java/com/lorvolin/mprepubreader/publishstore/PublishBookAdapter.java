/*
 * Binds a list of publish book entities to RecyclerView rows, each showing a cover, name, author,
 * description, up to three optional style labels and a type label. The cover size is computed once
 * from the screen and shared by every row. Each row carries its adapter position as a tag. A click
 * reads that tag, fills the fragment's book entity from the clicked book and starts the web detail
 * screen with it. The adapter reads the list it was given directly, so the owner must notify it
 * after changing that list.
 */
package com.lorvolin.mprepubreader.publishstore;

import android.view.ViewGroup;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import common.OnItemClickListener;

import viewutil.DisplayUtils;

import java.util.List;

public final class PublishBookAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * This is the list passed in by the owner, and rows index straight into it.
     */
    private List books;
    private RelativeLayout.LayoutParams coverLayoutParams;
    private OnItemClickListener clickListener = null;
    private int itemWidth;
    private int itemHeight;
    private ImageLoader imageLoader;
    private String paperBookLabel;

    public PublishBookAdapter(List list) {
        this.books = list;
        if (this.imageLoader == null) {
            this.imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
            this.imageLoader.setDefaultImage(R.drawable.default_book_icon);
        }
        // The width is a quarter of the shorter screen side, so covers match in portrait and
        // landscape; a 1080x1920 screen gives 1080 / 4 = 270.
        this.itemWidth = Math.min(DisplayUtils.getScreenWidth(MPREpubReader.getInstance()), DisplayUtils.getScreenHeight(MPREpubReader.getInstance())) / 4;
        // The height keeps a 3:4 width-to-height ratio with integer division; a width of 270 gives
        // 270 * 4 / 3 = 360.
        this.itemHeight = (this.itemWidth * 4) / 3;
        // One LayoutParams instance is shared by every cover view, so all covers get the same
        // size.
        this.coverLayoutParams = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
        this.paperBookLabel = CommonUtils.getStringResource(R.string.paper_book);
    }

    @Override
    public final int getItemCount() {
        return this.books.size();
    }

    @Override
    public final int getItemViewType(int i) {
        // There is a single view type, so every row comes from the same layout.
        return 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The holder's adapter position is used both to read the book and as the click tag.
        int position = viewHolder.getAdapterPosition();
        PublishBookEntity publishBookEntity = (PublishBookEntity) this.books.get(position);
        PublishBookViewHolder holder = (PublishBookViewHolder) viewHolder;
        holder.nameText.setText(publishBookEntity.bookName);
        holder.iconView.setLayoutParams(this.coverLayoutParams);
        this.imageLoader.displayImage(publishBookEntity.bookImage, holder.iconView, null);
        // Each optional label is shown only for non-empty text and set to GONE otherwise, so a
        // recycled row keeps no text from an earlier book.
        if (!TextUtils.isEmpty(publishBookEntity.styleText1)) {
            holder.styleText1View.setVisibility(View.VISIBLE);
            holder.styleText1View.setText(publishBookEntity.styleText1);
        } else {
            holder.styleText1View.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(publishBookEntity.styleText2)) {
            holder.styleText2View.setVisibility(View.VISIBLE);
            holder.styleText2View.setText(publishBookEntity.styleText2);
        } else {
            holder.styleText2View.setVisibility(View.GONE);
        }
        // The type label appears only for the strings "pagerbook" and "pdf", ignoring case; any
        // other type, including null, hides the label.
        if ("pagerbook".equalsIgnoreCase(publishBookEntity.bookType)) {
            holder.typeText.setVisibility(View.VISIBLE);
            holder.typeText.setText(this.paperBookLabel);
        } else if ("pdf".equalsIgnoreCase(publishBookEntity.bookType)) {
            holder.typeText.setVisibility(View.VISIBLE);
            holder.typeText.setText("PDF");
        } else {
            holder.typeText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(publishBookEntity.styleText3)) {
            holder.styleText3View.setVisibility(View.VISIBLE);
            holder.styleText3View.setText(publishBookEntity.styleText3);
        } else {
            holder.styleText3View.setVisibility(View.GONE);
        }
        holder.authorText.setText(publishBookEntity.bookAuthor);
        holder.describeText.setText(publishBookEntity.bookDescribe);
        // onClick reads this tag back to find which book was clicked.
        viewHolder.itemView.setTag(Integer.valueOf(position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int i) {
        View itemView = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.publish_recycle_item, recyclerView, false);
        // The adapter itself handles clicks for every row it creates.
        itemView.setOnClickListener(this);
        itemView.getHeight();
        return new PublishBookViewHolder(itemView);
    }

    public final void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }

    @Override
    public final void onClick(View view) {
        // Clicks do nothing until a listener has been set.
        if (this.clickListener != null) {
            int position = ((Integer) view.getTag()).intValue();
            // The cast requires the listener to be a ReloadListener wrapping a
            // PublishStoreFragment. That fragment's bookList is the list this adapter was built
            // with, so the tag position indexes the same book.
            PublishStoreFragment publishStoreFragment = (PublishStoreFragment) ((ReloadListener) this.clickListener).target;
            PublishBookEntity publishBookEntity = (PublishBookEntity) publishStoreFragment.bookList.get(position);
            // The fields of the fragment's single reused BookEntity are overwritten on each click.
            // publishId comes from the current menu's shop id, not from the book.
            publishStoreFragment.bookEntity.bookId = publishBookEntity.bookId;
            publishStoreFragment.bookEntity.bookName = publishBookEntity.bookName;
            publishStoreFragment.bookEntity.bookType = publishBookEntity.bookType;
            publishStoreFragment.bookEntity.publishId = publishStoreFragment.menuEntity.shopId;
            // The filled entity goes in the "book_entity" extra of the web intent the fragment
            // prepared in onViewCreated.
            publishStoreFragment.webIntent.putExtra("book_entity", publishStoreFragment.bookEntity);
            publishStoreFragment.startActivity(publishStoreFragment.webIntent);
        }
    }
}
