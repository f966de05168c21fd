/*
 * A RecyclerView adapter for the paper-book cart. It shows one row per publisher group in
 * publisherList, plus one extra row holding all invalid books when invalidList is non-empty. Both
 * lists are taken from the listener at construction and kept by reference, so the listener's later
 * changes show up after a notify call. Each publisher row builds one child view per book and
 * stores that book's BookItemHolder as the view tag, and on rebind it reuses those children when
 * the count still matches. Selecting a publisher reports to the listener through selectPublisher
 * and also writes isSelected into that group's book entities.
 */
package com.lorvolin.mprepubreader.cart.fragment;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.cart.CartContract;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.CPEntity;
import com.lorvolin.mprepubreader.entity.PaperCartEntity;
import app.order.ui2.ImageConfig;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PaperCartAdapter extends RecyclerView.Adapter {

    /**
     * The invalid view type is returned only for the position equal to publisherList.size().
     */
    final int ITEM_TYPE_PUBLISHER = 1;
    final int ITEM_TYPE_INVALID = 2;

    Context context;
    CartContract listener;
    ImageLoader imageLoader;
    public List<PaperCartEntity> publisherList;
    public List<BookEntity> invalidList;

    public PaperCartAdapter(Context context, CartView listener) {
        this.context = context;
        this.listener = listener;
        publisherList = listener.getPaperCartList();
        invalidList = listener.getInvalidBooks();
        // One ImageLoader is shared by every row; it is sized to ImageConfig.iconContentWidth and
        // falls back to the default book icon.
        imageLoader = new ImageLoader(context, 0, 0);
        imageLoader.setImageSize(ImageConfig.iconContentWidth);
        imageLoader.setDefaultImage(R.drawable.default_book_icon);
    }

    public class PublishViewHolder extends RecyclerView.ViewHolder {
        /**
         * Records the position and entity of the last bind. The click listeners are recreated on
         * every bind, so they always capture the current values.
         */
        public int position;
        public View itemView;
        public ImageView selectIcon;
        public CircleImageView publisherIcon;
        public TextView publisherName;
        public LinearLayout contentLayout, publisherLayout;
        PaperCartEntity entity;

        public PublishViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            selectIcon = (ImageView) itemView.findViewById(R.id.select_icon);
            publisherIcon = (CircleImageView) itemView.findViewById(R.id.publish_icon);
            publisherName = (TextView) itemView.findViewById(R.id.publish_name_text);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.content_layout);
            publisherLayout = (LinearLayout) itemView.findViewById(R.id.publisher_layout);
        }

        public void bind(final int position, final PaperCartEntity entity) {
            this.position = position;
            this.entity = entity;
            selectIcon.setSelected(entity.isSelected);
            imageLoader.displayImage(entity.publisherLogo, publisherIcon, null);
            publisherName.setText(entity.publisherName);
            // Opens the publisher's store by copying the group's id, name and logo into a
            // CPEntity, which is passed as the "cp" extra.
            publisherLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,PublishStoreActivity.class);
                    CPEntity cpEntity = new CPEntity();
                    cpEntity.ownerId = entity.publisherId;
                    cpEntity.ownerName = entity.publisherName;
                    cpEntity.ownerImage = entity.publisherLogo;
                    intent.putExtra("cp",cpEntity);
                    context.startActivity(intent);
                }
            });
            selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the icon's current state, flips it and reports the new state with the
                    // row position. It then walks the child views and sets each book's isSelected.
                    // This assumes child i shows bookList.get(i): the list entry is updated and
                    // the child refreshed only when the two are equal.
                    if (selectIcon.isSelected()) {
                        selectIcon.setSelected(false);
                        listener.selectPublisher(false, position);
                        for (int i = 0; i < contentLayout.getChildCount(); i++) {
                            View childView = contentLayout.getChildAt(i);
                            BookItemHolder itemHolder = (BookItemHolder) childView.getTag();
                            BookEntity entity = itemHolder.getBook();
                            entity.isSelected = false;
                            if (entity.equals(PublishViewHolder.this.entity.bookList.get(i))) {
                                PublishViewHolder.this.entity.bookList.get(i).isSelected = false;
                                itemHolder.refresh(entity);
                            }
                        }
                    } else {
                        selectIcon.setSelected(true);
                        listener.selectPublisher(true, position);
                        for (int i = 0; i < contentLayout.getChildCount(); i++) {
                            View childView = contentLayout.getChildAt(i);
                            BookItemHolder itemHolder = (BookItemHolder) childView.getTag();
                            BookEntity entity = itemHolder.getBook();
                            entity.isSelected = true;
                            if (entity.equals(PublishViewHolder.this.entity.bookList.get(i))) {
                                PublishViewHolder.this.entity.bookList.get(i).isSelected = true;
                                itemHolder.refresh(entity);
                            }
                        }
                    }
                }
            });
            // Rebind path that reuses children when the counts match. A book equal to the child's
            // current one is refreshed; a different book is swapped in with setBook. For example,
            // a group that had 3 books and now has 3 different ones calls setBook three times,
            // while a drop to 2 books rebuilds every child.
            if (entity.bookList.size() == contentLayout.getChildCount()) {
                for (int i = 0; i < contentLayout.getChildCount(); i++) {
                    View childView = contentLayout.getChildAt(i);
                    BookItemHolder itemHolder = (BookItemHolder) childView.getTag();
                    if (itemHolder.getBook().equals(entity.bookList.get(i))) {
                        itemHolder.refresh(entity.bookList.get(i));
                    } else {
                        itemHolder.setBook(entity.bookList.get(i));
                    }
                }
            } else {
                // Otherwise every child is discarded and rebuilt, one per book. Each view is
                // tagged with its holder so the loops above can recover it with getTag.
                contentLayout.removeAllViews();
                for (BookEntity book : entity.bookList) {
                    BookItemHolder itemHolder = new BookItemHolder(context, listener, book);
                    itemHolder.setBook(book);
                    View view = itemHolder.rootView;
                    view.setTag(itemHolder);
                    contentLayout.addView(view);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_TYPE_PUBLISHER) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.paper_book_layout, null);
            holder = new PublishViewHolder(itemView);
        } else if (viewType == ITEM_TYPE_INVALID) {
            // The invalid row is an InvalidLayout wrapped in an InvalidItemHolder.
            InvalidLayout invalidLayout = new InvalidLayout(context);
            holder = new InvalidItemHolder(this, invalidLayout);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A publisher row binds the entity at the same index; the invalid row receives the whole
        // invalidList.
        if (holder instanceof PublishViewHolder) {
            ((PublishViewHolder) holder).bind(position, publisherList.get(position));
        } else if (holder instanceof InvalidItemHolder) {
            ((InvalidItemHolder) holder).invalidLayout.setInvalidBooks(invalidList);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 publishers and a non-empty invalid list, positions 0 to 2 are publisher rows and
        // position 3 is the invalid row.
        if (position == publisherList.size()) {
            return ITEM_TYPE_INVALID;
        } else {
            return ITEM_TYPE_PUBLISHER;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null or empty invalid list adds no extra row. Otherwise the count is one more than
        // publisherList.size(), for example 3 + 1 = 4.
        if (invalidList == null || invalidList.size() <= 0) {
            return publisherList.size();
        } else {
            return publisherList.size() + 1;
        }
    }

    /**
     * 计算加入购物车的图书数量
     *
     * @return 图书数量
     */
    public final int countBooks() {
        // Counts the books across all publisher groups and leaves out invalidList. For example,
        // groups holding 2 and 3 books give 5.
        int count = 0;
        for (PaperCartEntity entity : publisherList) {
            for (BookEntity book : entity.bookList) {
                count++;
            }
        }
        return count;
    }
}
