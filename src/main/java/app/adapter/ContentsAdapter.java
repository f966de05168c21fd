/*
 * Feeds a ListView with either a book's table of contents or its bookmarks. The choice is made
 * once by which constructor is called and kept in the final mode field. getCount and getItem read
 * the same raw list, and getView branches on mode. Mode 0 styles each section by purchase state,
 * selection flag and nesting level, while any other mode fills a three-line bookmark row. The
 * selected flag, set through setSelected, switches both row kinds to the alternate background and
 * palette.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorvolin.epubreader.entity.BookMarkEntity;
import com.lorvolin.epubreader.entity.SectionInfoEntity;
import com.lorvolin.mprepubreader.R;

import app.pdf.BookPurchaseManager;
import viewutil.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public final class ContentsAdapter extends BaseAdapter{
    /**
     * 0 for the section constructor, 1 for the bookmark one; getView treats any value other than 0
     * as bookmarks.
     */
    public final int mode;
    /**
     * When true, rows use the make_list_select_neight background and the alternate text colors.
     */
    private boolean selected;
    /**
     * Holds SectionInfoEntity elements in mode 0 and BookMarkEntity elements otherwise; getView
     * casts each element to the type its mode expects, so a mixed list fails with
     * ClassCastException.
     */
    private List items;
    private Context context;
    /**
     * Bookmark mode: the list may be null or empty, and the adapter then reports no rows.
     */
    public ContentsAdapter(FragmentActivity activity, ArrayList markList) {
        super();
        mode = 1;
        this.items = markList;
        this.context = activity;

    }

    /**
     * Only stores the flag; rows already on screen show the change the next time getView runs for
     * them.
     */
    public final void setSelected(boolean selected) {
        switch (mode) {
            default:
                this.selected = selected;
                break;
        }
    }

    @Override
    public final int getCount() {
        int size = 0;
        switch (mode) {
            default:
                // Null and empty lists both count as zero rows, so the list never asks getView for
                // a row.
                if (items != null && items.size() > 0) {
                    size = items.size();
                } else {
                    size = 0;
                }
                break;
        }

        return size;
    }


    @Override
    public final Object getItem(int position) {

        switch (mode) {
            default:
                // Only a null or empty list returns null; a position past the end of a non-empty
                // list still throws IndexOutOfBoundsException.
                if (items != null && items.size() > 0) {
                    return items.get(position);
                } else {
                    return null;
                }
        }
    }

    @Override
    public final long getItemId(int position) {
        switch (mode) {
            default:
                // Ids are plain positions, so they are not stable when the list changes.
                return (long) position;
        }
    }



    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        switch (mode) {
            case 0: {
                TextHolder sectionHolder;
                // Inflates against the parent without attaching it, so the row gets the parent's
                // layout params; a recycled row is always a section row because mode never
                // changes, so its tag is a TextHolder.
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.mak_book_dir_item, parent, false);
                    sectionHolder = new TextHolder();
                    sectionHolder.titleText = (TextView) convertView.findViewById(R.id.make_text);
                    convertView.setTag(sectionHolder);
                } else {
                    sectionHolder = (TextHolder) convertView.getTag();
                }
                SectionInfoEntity section = (SectionInfoEntity) ((ArrayList) items).get(position);
                TextView titleText = sectionHolder.titleText;
                // unpurchased sections use a separate text color
                if (!BookPurchaseManager.getInstance().isPageAllowed(section.source)) {
                    // Each of the four purchase and selection combinations sets both background
                    // and color, so a recycled row never keeps the previous row's style.
                    if (selected) {
                        titleText.setTextColor(Color.parseColor("#555555"));
                        titleText.setBackgroundResource(R.drawable.make_list_select_neight);
                    } else {
                        titleText.setBackgroundResource(R.drawable.make_list_select);
                        titleText.setTextColor(this.context.getResources().getColor(R.color.read_category_item_nopay));
                    }
                } else if (selected) {
                    titleText.setTextColor(Color.parseColor("#888888"));
                    titleText.setBackgroundResource(R.drawable.make_list_select_neight);
                } else {
                    titleText.setBackgroundResource(R.drawable.make_list_select);
                    titleText.setTextColor(this.context.getResources().getColor(R.color.read_category_item_default));
                }
                // Indent grows with depth while text shrinks: level 0 gets 15dp left and 16sp,
                // level 1 gets 35dp and 15sp, level 2 gets 45dp and 14sp, and any other level,
                // including negative ones, gets 60dp and 13sp; right padding stays 35dp and top
                // and bottom padding are kept.
                int level = section.level;
                if (level == 0) {
                    titleText.setPadding(DisplayUtils.dip2px(this.context, 15.0F), titleText.getPaddingTop(), DisplayUtils.dip2px(this.context, 35.0F), titleText.getPaddingBottom());
                    titleText.setTextSize(16.0F);
                    titleText.setTypeface(Typeface.DEFAULT);
                } else if (1 == level) {
                    titleText.setPadding(DisplayUtils.dip2px(this.context, 35.0F), titleText.getPaddingTop(), DisplayUtils.dip2px(this.context, 35.0F), titleText.getPaddingBottom());
                    titleText.setTextSize(15.0F);
                    titleText.setTypeface(Typeface.DEFAULT);
                } else if (2 == level) {
                    titleText.setPadding(DisplayUtils.dip2px(this.context, 45.0F), titleText.getPaddingTop(), DisplayUtils.dip2px(this.context, 35.0F), titleText.getPaddingBottom());
                    titleText.setTextSize(14.0F);
                    titleText.setTypeface(Typeface.DEFAULT);
                } else {
                    titleText.setPadding(DisplayUtils.dip2px(this.context, 60.0F), titleText.getPaddingTop(), DisplayUtils.dip2px(this.context, 35.0F), titleText.getPaddingBottom());
                    titleText.setTextSize(13.0F);
                    titleText.setTypeface(Typeface.DEFAULT);
                }
                // Runs after the color choice above, so a selected section's color overrides the
                // purchase and selection colors.
                if (section.isSelect) {
                    titleText.setTextColor(this.context.getResources().getColor(R.color.read_text_color));
                }
                titleText.setText(section.title);
                return convertView;
            }
            default:
                if (convertView == null) {
                    // Bookmark rows are inflated with no parent, so the layout root gets no layout
                    // params from the list at inflation time.
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.book_mark_list_item, (ViewGroup) null);
                    BookMarkViewHolder holder = new BookMarkViewHolder();
                    holder.markText = (TextView) convertView.findViewById(R.id.txt_book_mark_text);
                    holder.titleText = (TextView) convertView.findViewById(R.id.txt_book_mark_title);
                    holder.dateText = (TextView) convertView.findViewById(R.id.txt_book_mark_date);
                    convertView.setTag(holder);
                }
                view = convertView;
                BookMarkViewHolder tagHolder = (BookMarkViewHolder) convertView.getTag();
                // Looked up on every call because the holder has no field for the row's root
                // layout.
                LinearLayout rootView = (LinearLayout) convertView.findViewById(R.id.root_view);
                // Bookmark text must be non-null; title may be null and then shows as empty.
                tagHolder.markText.setText(((BookMarkEntity) items.get(position)).text.trim());
                if (((BookMarkEntity) items.get(position)).title != null) {
                    tagHolder.titleText.setText(((BookMarkEntity) items.get(position)).title.trim());
                } else {
                    tagHolder.titleText.setText("");
                }
                // Drops the first five characters of the stored time, so bookMarkTime must hold at
                // least five characters or substring throws StringIndexOutOfBoundsException.
                tagHolder.dateText.setText(((BookMarkEntity) items.get(position)).bookMarkTime.substring(5));
                // Colors are set in both branches, so a recycled bookmark row never keeps its old
                // palette.
                if (selected) {
                    rootView.setBackgroundResource(R.drawable.make_list_select_neight);
                    tagHolder.titleText.setTextColor(Color.parseColor("#555555"));
                    tagHolder.dateText.setTextColor(Color.parseColor("#555555"));
                    tagHolder.markText.setTextColor(Color.parseColor("#888888"));
                } else {
                    rootView.setBackgroundResource(R.drawable.make_list_select);
                    tagHolder.titleText.setTextColor(Color.parseColor("#a8a8a8"));
                    tagHolder.dateText.setTextColor(Color.parseColor("#a8a8a8"));
                    tagHolder.markText.setTextColor(Color.parseColor("#333434"));
                }
                return view;
        }


    }


    /**
     * Section mode: the list comes before the activity here, and that argument order is what
     * selects this constructor over the bookmark one.
     */
    public ContentsAdapter(ArrayList sectionInfoList, FragmentActivity activity) {
        super();
        mode = 0;
        this.items = sectionInfoList;
        this.context = activity;

    }
}
