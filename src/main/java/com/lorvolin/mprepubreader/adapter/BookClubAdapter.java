/*
 * Fills the rows of a book club list from BookClubEntity items. Each row shows a book cover, the
 * owner's avatar and name, the book's text fields and a price. The constructor sets up two
 * ImageLoaders, one for avatars and one for covers, and reads the screen width once. getView
 * reuses the row's ViewHolder, sizes the cover from that width and picks the cover image from the
 * book's flags. It then wires the avatar click and stores the entity on the row under a keyed tag.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import de.hdodenhof.circleimageview.CircleImageView;
import android.support.mdroid.cache.CacheDirectoryUtils;
import app.audio.StringUtils2;

import java.util.List;

public final class BookClubAdapter extends BaseAdapter {
    Context context;

    /**
     * Loads owner avatars into the round image view; the constructor sizes it to a square of the
     * icon_width dimension.
     */
    private ImageLoader avatarLoader;

    /**
     * Loads book covers; the constructor sizes it to a square of the icon_content_width dimension,
     * which is separate from the layout size getView gives the cover view.
     */
    private ImageLoader coverLoader;

    /**
     * Rows in order; each element must be a BookClubEntity because getView casts it, and a null
     * list counts as empty.
     */
    private List items;

    // Unit appended to the displayed price
    private String priceUnit;

    /**
     * Screen width in pixels, read once here and used to size every cover.
     */
    private int screenWidth;

    public BookClubAdapter(List list, Context context) {
        this.items = list;
        this.context = context;
        this.avatarLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        this.screenWidth = viewutil.DisplayUtils.getScreenWidth(MPREpubReader.getInstance());
        int dimensionPixelSize2 = CommonUtils.getDimensionPixelSize2(R.dimen.icon_width);
        int dimensionPixelSize22 = CommonUtils.getDimensionPixelSize2(R.dimen.icon_content_width);
        this.avatarLoader.setImageSize(dimensionPixelSize2, dimensionPixelSize2);
        this.coverLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        this.coverLoader.setImageSize(dimensionPixelSize22, dimensionPixelSize22);
        if (this.priceUnit == null) {
            this.priceUnit = CommonUtils.getStringResource(R.string.detail_mili_);
        }
    }

    @Override
    public final int getCount() {
        // A null or empty list gives 0 rows.
        return (this.items == null || this.items.size() <= 0) ? 0 : this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        // position must lie inside the list, since get throws IndexOutOfBoundsException otherwise.
        return (this.items == null || this.items.size() <= 0) ? null : this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Child views are inflated and looked up only for a fresh row; a recycled row gets its
        // holder back from the plain tag.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.collectiondialog_item, (ViewGroup) null);
            viewHolder = new ViewHolder();
            viewHolder.picture = (ImageView) view.findViewById(R.id.bookIcon);
            viewHolder.timeLabel = (TextView) view.findViewById(R.id.book_name);
            viewHolder.contentLabel = (TextView) view.findViewById(R.id.authors);
            viewHolder.nameLabel = (TextView) view.findViewById(R.id.contents);
            viewHolder.messageLabel = (TextView) view.findViewById(R.id.price);
            viewHolder.avatarView = (CircleImageView) view.findViewById(R.id.title_icon_collect);
            viewHolder.sourceLabel = (TextView) view.findViewById(R.id.user_name);
            viewHolder.bookNameLabel = (TextView) view.findViewById(R.id.send_time);
            viewHolder.attachmentImage = (ImageView) view.findViewById(R.id.book_or);
            viewHolder.contentLayout = (RelativeLayout) view.findViewById(R.id.bookinfo_layout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        BookClubEntity bookClubEntity = (BookClubEntity) this.items.get(position);
        // The cover is a quarter of the screen wide with a 3:4 width to height ratio, in integer
        // pixels: a 1080 px screen gives 1080 / 4 = 270 wide and 270 * 4 / 3 = 360 tall.
        int coverWidth = this.screenWidth / 4;
        int coverHeight = (coverWidth * 4) / 3;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(coverWidth, coverHeight);
        // The info block is as tall as the cover, with 15dp and 30dp side
        // margins.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, coverHeight);
        layoutParams2.setMargins(viewutil.DisplayUtils.dip2px(this.context, 15.0f), 0, viewutil.DisplayUtils.dip2px(this.context, 30.0f), 0);
        viewHolder.picture.setLayoutParams(layoutParams);
        viewHolder.contentLayout.setLayoutParams(layoutParams2);
        // Rows are recycled, so this image is reset to hidden on every bind; nothing in this
        // method shows it again.
        if (viewHolder.attachmentImage.getVisibility() == View.VISIBLE) {
            viewHolder.attachmentImage.setVisibility(View.GONE);
        }
        // When offGoodReadable is "1", the real cover (or the default) is shown whatever
        // takeOffFlag says. Otherwise takeOffFlag "1" shows the taken-off background, and any
        // other value shows the real cover or the default. A null book ends in the default cover.
        if (bookClubEntity.book == null || TextUtils.isEmpty(bookClubEntity.book.offGoodReadable) || !"1".equals(bookClubEntity.book.offGoodReadable)) {
            if (bookClubEntity.book == null || TextUtils.isEmpty(bookClubEntity.book.takeOffFlag) || !"1".equals(bookClubEntity.book.takeOffFlag)) {
                // With no cover image the default cover is set again so a recycled row shows no old cover.
                if (bookClubEntity.book != null && StringUtils2.isNotEmpty(bookClubEntity.book.bookImage)) {
                    this.coverLoader.displayImage(viewutil.DisplayUtils.getImageUrl(bookClubEntity.book.bookImage), viewHolder.picture, null);
                } else {
                    viewHolder.picture.setImageResource(R.drawable.default_book_icon);
                }
            } else {
                viewHolder.picture.setImageResource(R.drawable.bf_takeoff_book_bg);
            }
        } else if (bookClubEntity.book != null && StringUtils2.isNotEmpty(bookClubEntity.book.bookImage)) {
            this.coverLoader.displayImage(viewutil.DisplayUtils.getImageUrl(bookClubEntity.book.bookImage), viewHolder.picture, null);
        } else {
            viewHolder.picture.setImageResource(R.drawable.default_book_icon);
        }
        // owner is read without a null check, so every entity must carry an owner.
        if (StringUtils2.isNotEmpty(bookClubEntity.owner.ownerImage)) {
            this.avatarLoader.displayImage(viewutil.DisplayUtils.getImageUrl(bookClubEntity.owner.ownerImage), viewHolder.avatarView, null);
        } else {
            viewHolder.avatarView.setImageResource(R.drawable.placeholder_image);
        }
        viewHolder.sourceLabel.setText(bookClubEntity.owner.ownerName);
        // Stays empty when there is no book, which leads to the no-price text below.
        String price = "";
        if (bookClubEntity.book != null) {
            viewHolder.timeLabel.setText(bookClubEntity.book.bookName);
            viewHolder.contentLabel.setText(bookClubEntity.book.bookAuthor);
            viewHolder.nameLabel.setText(bookClubEntity.book.bookDes);
            viewHolder.bookNameLabel.setText(bookClubEntity.book.bookProductTime);
            price = bookClubEntity.book.bookPrice;
        }
        // An empty price or exactly "0" shows the no-price string; any other value, such as "12",
        // is shown followed by priceUnit.
        if (!TextUtils.isEmpty(price) && (price == null || !"0".equals(price))) {
            CommonUtils.appendAndShow(CacheDirectoryUtils.newBuilderWith(price), this.priceUnit, viewHolder.messageLabel);
        } else {
            viewHolder.messageLabel.setText(this.context.getResources().getString(R.string.no_prices));
        }
        // A new listener is made on each bind so the avatar click carries this row's entity, with
        // 2 as its action code.
        viewHolder.avatarView.setOnClickListener(new ItemClickListener(2, this, bookClubEntity));
        // This keyed tag does not replace the ViewHolder kept in the plain tag, so code holding
        // the row view can read back its entity.
        view.setTag(R.string.collection_tag, bookClubEntity);
        return view;
    }
}
