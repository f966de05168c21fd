/*
 * Binds a list of BookEntity records to list rows, inflating a cp_list_item row only when no
 * recycled view is passed in and keeping its views in a BookViewHolder stored as the view's tag.
 * The constructor sets up a shared ImageLoader with the default book icon and a square
 * icon_content_width size, and records the screen width once. getView uses that width to size each
 * newly inflated cover view, then fills cover, paperbook marker, author, name and description from
 * the entity. Position doubles as item id, and the caller's list is kept by reference.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookEntity;

import java.util.ArrayList;
import java.util.List;

import app.audio.StringUtils2;
import viewutil.DisplayUtils;

public final class BookAdapter extends BaseAdapter {
    /**
     * Starts as an empty list, so a null argument leaves getCount at 0 instead of failing.
     */
    private List books = new ArrayList();
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private int screenWidth;

    public BookAdapter(Context context, ArrayList books) {
        if (books != null) {
            this.books = books;
        }
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        this.imageLoader.setDefaultImage(R.drawable.default_book_icon);
        // Read once here; every later row reuses this width for its cover size.
        this.screenWidth = DisplayUtils.getScreenWidth(MPREpubReader.getInstance());
        int dimension = CommonUtils.getDimensionPixelSize2(R.dimen.icon_content_width);
        this.imageLoader.setImageSize(dimension, dimension);
    }

    @Override
    public final int getCount() {
        return this.books.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.books.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        BookViewHolder holder;
        View view = convertView;
        BookEntity entity = (BookEntity) this.books.get(position);
        if (convertView == null) {
            // Inflated with a null parent, so the row root's XML layout params are not applied;
            // the cover's size is set in code just below.
            view = this.inflater.inflate(R.layout.cp_list_item, null);
            holder = new BookViewHolder();
            holder.paperbookIcon = view.findViewById(R.id.type_paperbook);
            holder.bookImage = view.findViewById(R.id.cp_book_img);
            // Covers take a quarter of the screen width at a 3:4 width-to-height ratio, e.g. a
            // 1080 px screen gives 270 x 360 px, with a 10 px margin on each side.
            int bookImageWidth = this.screenWidth / 4;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bookImageWidth, (bookImageWidth * 4) / 3);
            layoutParams.setMargins(10, 10, 10, 10);
            holder.bookImage.setLayoutParams(layoutParams);
            holder.author = view.findViewById(R.id.cp_book_ausor);
            holder.bookName = view.findViewById(R.id.book_name);
            holder.description = view.findViewById(R.id.cp_book_introduce);
            view.setTag(holder);
        } else {
            holder = (BookViewHolder) convertView.getTag();
        }
        // With no image the cover is reset to the default, so a recycled row doesn't keep the
        // previous book's cover.
        if (StringUtils2.isNotEmpty(entity.bookImage)) {
            this.imageLoader.displayImage(DisplayUtils.getImageUrl(entity.bookImage), holder.bookImage, null);
        } else {
            holder.bookImage.setImageResource(R.drawable.default_book_icon);
        }
        // Only the exact string "paperbook" shows the marker; any other or null type hides it,
        // which also clears it on a recycled row.
        if ("paperbook".equals(entity.bookType)) {
            holder.paperbookIcon.setVisibility(View.VISIBLE);
        } else {
            holder.paperbookIcon.setVisibility(View.GONE);
        }
        CommonUtils.appendAndShow(new StringBuilder(""), entity.bookAuthor, holder.author);
        holder.bookName.setText(entity.bookName);
        holder.description.setText(entity.bookDes);
        return view;
    }
}
