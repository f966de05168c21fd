/*
 * Backs a ListView in one of two layouts fixed by the constructor. The Activity constructor sets
 * mode 1 and shows bookmark rows built from BookMarkEntity items. The Context/Handler constructor
 * sets mode 0 and shows a letter-grouped list of SortModel items, with a header on the first row
 * of each letter. The untyped fields are shared slots whose types depend on the mode, so every
 * cast in getView must match the constructor that ran: for example, textFormat is a date formatter
 * in mode 1 but an image loader in mode 0.
 */
package com.lorvolin.mprepubreader.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.mdroid.cache.BitmapLoaderBase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.ItemViewHolder;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.entity.BookMarkEntity;
import com.lorvolin.mprepubreader.widgets.countrysort.SortModel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import viewutil.DisplayUtils;

import app.settings.AppPrefs;

public final class FocusBookmarkAdapter extends BaseAdapter {
    Context context;
    /**
     * Mode 1 accepts a null or empty list and reports zero rows; mode 0 calls size() and get() on
     * it directly, so it needs a non-null list.
     */
    List items;
    public final int mode;
    /**
     * Mode 1: the make_text format string that receives each bookmark's progress. Mode 0: the
     * current user id, compared against each item's status.
     */
    private String text;
    /**
     * Mode 1: the yyyy/MM/dd formatter for the bookmark day. Mode 0: the ImageLoader that fills
     * each row's icon.
     */
    private Object textFormat;
    /**
     * Mode 1: the HH:mm:ss formatter for the bookmark time. Mode 0: the user name, which getView
     * never reads.
     */
    Serializable timeFormat;
    /**
     * Mode 0: the LayoutInflater for new rows. Mode 1 stores an ImageLoader here and inflates
     * through LayoutInflater.from instead.
     */
    private Object inflaterOrLoader;
    /**
     * Mode 1: a single Date reused for every row, reset from each bookmark's time before
     * formatting. Mode 0: the Handler passed in.
     */
    Object dateOrHandler;

    public FocusBookmarkAdapter(Activity activity, List list) {
        this.mode = 1;
        this.context = activity;
        this.items = list;
        this.inflaterOrLoader = new ImageLoader(activity, 0, 0);
        ((BitmapLoaderBase) this.inflaterOrLoader).setDefaultImage(R.drawable.default_book_icon);
        ((ImageLoader) this.inflaterOrLoader).setImageSize(DisplayUtils.dip2px(activity, 90.0f), DisplayUtils.dip2px(activity, 90.0f));
        this.text = this.context.getResources().getString(R.string.make_text);
        // Both formatters use the default locale and time zone, so the shown day and time follow
        // the device settings.
        this.textFormat = new SimpleDateFormat("yyyy/MM/dd");
        this.timeFormat = new SimpleDateFormat("HH:mm:ss");
        this.dateOrHandler = new Date();
    }

    public FocusBookmarkAdapter(Context context, List list, Handler handler) {
        this.mode = 0;
        this.inflaterOrLoader = (LayoutInflater) context.getSystemService("layout_inflater");
        this.context = context;
        this.items = list;
        this.dateOrHandler = handler;
        this.textFormat = new ImageLoader(context, 0, 0);
        ((BitmapLoaderBase) this.textFormat).setDefaultImage(R.drawable.default_pressicon);
        // One dimension is used for both sides, so mode 0 icons load as squares.
        int dimensionPixelSize = this.context.getResources().getDimensionPixelSize(R.dimen.icon_width);
        ((BitmapLoaderBase) this.textFormat).setImageSize(dimensionPixelSize, dimensionPixelSize);
        AppPrefs.getInstance();
        // AppPrefs is read only once, here, so an adapter already built keeps the user id and name
        // it saw at construction.
        this.text = AppPrefs.getUserId();
        this.timeFormat = AppPrefs.getUserName();
    }

    @Override
    public final int getCount() {
        switch (this.mode) {
            case 1:
                if (this.items == null || this.items.size() <= 0) {
                    return 0;
                }
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        switch (this.mode) {
            case 1:
                // With no items, mode 1 returns null instead of indexing; a position out of range
                // on a non-empty list still throws from List.get.
                if (this.items == null || this.items.size() <= 0) {
                    return null;
                }
                return this.items.get(position);
            default:
                return this.items.get(position);
        }
    }

    @Override
    public final long getItemId(int position) {
        // Every mode uses the row position as its id, so ids change when items are inserted or
        // removed.
        switch (this.mode) {
            case 0:
                return (long) position;
            case 1:
                return (long) position;
            default:
                return (long) position;
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ItemViewHolder holder;
        switch (this.mode) {
            case 0:
                SimpleViewHolder contactHolder = null;
                if (convertView == null) {
                    // Inflated without a parent, so the root element's layout_ attributes have no
                    // parent to resolve against.
                    view = ((LayoutInflater) this.inflaterOrLoader).inflate(R.layout.focus_list_item, (ViewGroup) null);
                    contactHolder = new SimpleViewHolder();
                    contactHolder.rootView = view.findViewById(R.id.focus_item_root);
                    contactHolder.titleText = (TextView) view.findViewById(R.id.catalog_contact);
                    contactHolder.iconImage = (ImageView) view.findViewById(R.id.context_user_pic);
                    contactHolder.subtitleText = (TextView) view.findViewById(R.id.context_username);
                    contactHolder.thumbImage = (TextView) view.findViewById(R.id.context_img);
                    view.setTag(contactHolder);
                } else {
                    view = convertView;
                    contactHolder = (SimpleViewHolder) convertView.getTag();
                }
                SortModel mContent = (SortModel) this.items.get(position);
                // This key's first character is taken as it is, but each candidate's is
                // upper-cased below, so a match is found only when this key already starts with an
                // upper-case or caseless character.
                char sortKey = ((SortModel) this.items.get(position)).getSortKey().charAt(0);
                // index of the first item whose sort key starts with this letter, or -1
                int i = 0;
                // Linear scan from the top on every call. For keys A, A, B at positions 0 to 2,
                // position 1 finds i = 0 and hides its header, while position 2 finds i = 2 and
                // shows it. Rows sit under their letter's header only if the list is sorted by
                // key.
                while (true) {
                    if (i >= getCount()) {
                        i = -1;
                        break;
                    } else if (((SortModel) this.items.get(i)).getSortKey().toUpperCase().charAt(0) == sortKey) {
                        break;
                    } else {
                        i++;
                    }
                }
                if (position == i) {
                    contactHolder.titleText.setVisibility(View.VISIBLE);
                    // The header shows the whole sort key, not only its first character.
                    contactHolder.titleText.setText(mContent.getSortKey());
                } else {
                    contactHolder.titleText.setVisibility(View.GONE);
                }
                contactHolder.subtitleText.setText(mContent.remark);
                // The icon is shown only for rows whose status matches the user.
                if (this.text.equals(mContent.status)) {
                    contactHolder.iconImage.setVisibility(View.VISIBLE);
                } else {
                    contactHolder.iconImage.setVisibility(View.GONE);
                }
                // Re-enabled and re-bound on each call, because a recycled row still holds the
                // previous item's listener.
                contactHolder.thumbImage.setEnabled(true);
                // Each listener captures this row's item; the last argument, 0 here and 1 for the
                // row root, tells the two click targets apart.
                contactHolder.thumbImage.setOnClickListener(new ShopSortClickListener(this, mContent, 0));
                ((BitmapLoaderBase) this.textFormat).displayImage(mContent.region, contactHolder.iconImage, null);
                contactHolder.rootView.setOnClickListener(new ShopSortClickListener(this, mContent, 1));
                break;
            case 1:
                if (convertView == null) {
                    view = LayoutInflater.from(this.context).inflate(R.layout.book_mark_list_item_pdf, (ViewGroup) null);
                    holder = new ItemViewHolder();
                    holder.rootView = view.findViewById(R.id.parentview);
                    holder.coverImage = (ImageView) view.findViewById(R.id.mak_icon);
                    holder.titleText = (TextView) view.findViewById(R.id.txt_book_mark_text);
                    holder.authorText = (TextView) view.findViewById(R.id.text_time);
                    holder.timeText = (TextView) view.findViewById(R.id.times);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ItemViewHolder) convertView.getTag();
                }
                BookMarkEntity item = (BookMarkEntity) this.items.get(position);
                // The current-page bookmark gets the selected colour and pressed marker, and the
                // others get selectors, so a recycled row loses any earlier highlight.
                if (item.isCurrentPage) {
                    holder.rootView.setBackgroundResource(R.color.make_slelect);
                    holder.coverImage.setImageResource(R.drawable.book_mark_pro_bg_pressed);
                } else {
                    holder.rootView.setBackgroundResource(R.drawable.book_mark_item_bg_selector);
                    holder.coverImage.setImageResource(R.drawable.book_mark_item_progress_selector);
                }
                String progress = item.bookMarkProgress;
                // The progress string fills the first specifier of the make_text pattern;
                // String.format uses the default locale.
                holder.titleText.setText(String.format(this.text, new Object[]{progress}));
                ((Date) this.dateOrHandler).setTime(Long.parseLong(item.bookMarkTime));
                holder.authorText.setText(((SimpleDateFormat) this.textFormat).format((Date) this.dateOrHandler));
                holder.timeText.setText(((SimpleDateFormat) this.timeFormat).format((Date) this.dateOrHandler));
                // Stored under a keyed tag so it does not replace the ItemViewHolder kept as the
                // plain tag; code holding the row view can read the progress string back.
                view.setTag(R.string.make_tag, progress);
                break;
            default:
                // A mode other than 0 or 1 produces no view.
                return null;
        }
        return view;
    }
}
