/*
 * Backs a ListView in one of two modes, fixed by the constructor used. Mode 0 lists groups with
 * checkboxes and keeps the ids of the checked groups. Mode 1 lists books with cover, author, price
 * and a pdf badge. The selection field holds an ArrayList of ids in mode 0 and an ImageLoader in
 * mode 1, so getSelectedIds and access$5200 work only in mode 0. In mode 0, row clicks go to
 * AdapterClickListener kind 0, which reads items through access$5100 and changes the id list
 * through access$5200.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.GroupEntity;

import viewutil.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public final class SelectableListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Groups in mode 0 and books in mode 1, kept by reference.
     */
    List items;

    // selected group ids in mode 0, the image loader in mode 1
    Object selection;
    public final int mode;


    /**
     * Overloads are resolved on the argument's static type, so an argument declared as ArrayList
     * picks this mode 0 constructor, while one declared as List picks mode 1.
     */
    public SelectableListAdapter(Context context, ArrayList targetList) {
        this.mode = 0;

        this.selection = new ArrayList();

        this.context = context;

        this.items = targetList;

    }

    public SelectableListAdapter(Context context, List list) {

        this.mode = 1;

        this.context = context;

        this.items = list;

        // The loader is built from the application instance with zero sizes, then given a square
        // size equal to the icon_content_width dimension in pixels.
        this.selection = new ImageLoader(MPREpubReader.getInstance(), 0, 0);

        int n = CommonUtils.getDimensionPixelSize2(R.dimen.icon_content_width);

        ((ImageLoader)this.selection).setImageSize(n, n);

    }

    /**
     * Gives AdapterClickListener the item list. The cast requires items to be an ArrayList.
     */
    static ArrayList access$5100(SelectableListAdapter adapter) {
        return (ArrayList) adapter.items;
    }

    /**
     * Casting selection throws ClassCastException in mode 1, where it holds the ImageLoader.
     */
    static ArrayList access$5200(SelectableListAdapter adapter) {
        return (ArrayList) adapter.selection;
    }

    /**
     * Ids of the checked groups in the order they were checked, since clicks append and remove.
     * Works in mode 0 only.
     */
    public final ArrayList getSelectedIds() {
        return ((ArrayList)this.selection);
    }

    @Override
    public final int getCount() {
        switch (this.mode) {
            case 0:
                // Mode 0 requires a non-null list, while mode 1 returns 0 for a null or empty
                // list.
                return ((ArrayList)this.items).size();
            default: {
                List list = this.items;
                return list != null && list.size() > 0 ? this.items.size() : 0;
            }
        }
    }

    @Override
    public final Object getItem(int n) {
        switch (this.mode) {
            case 0:
                return ((ArrayList)this.items).get(n);
            default: {
                List list = this.items;
                // In mode 1 a null or empty list gives null instead of throwing.
                return list != null && list.size() > 0 ? this.items.get(n) : null;
            }
        }
    }

    @Override
    public final long getItemId(int n) {
        return n;
    }

    @Override
    public final View getView(int n, View view, ViewGroup viewGroup) {
        switch (this.mode) {
            case 0: {
                GroupViewHolder groupviewHolder;
                View itemView;
                // A row is inflated only when the ListView offers no recycled view. Recycled rows
                // reuse the holder stored in their tag.
                if (view == null) {
                    groupviewHolder = new GroupViewHolder();
                    itemView = LayoutInflater.from(this.context).inflate(R.layout.choose_group_item, null);

                    groupviewHolder.checkBox = (CheckBox)itemView.findViewById(R.id.choose_check);
                    groupviewHolder.title = (TextView)itemView.findViewById(R.id.choose_text);
                    itemView.setTag(groupviewHolder);
                } else {
                    groupviewHolder = (GroupViewHolder)view.getTag();
                    itemView = view;
                }

                groupviewHolder.title.setText(((GroupEntity)((ArrayList)this.items).get(n)).groupName);
                // Sets the checkbox from the id list on every bind, because a recycled view still
                // carries the previous row's checked state.
                if (((ArrayList)this.selection).contains(((GroupEntity)((ArrayList)this.items).get(n)).groupId)) {
                    groupviewHolder.checkBox.setChecked(true);
                } else {
                    groupviewHolder.checkBox.setChecked(false);
                }
                // A new listener per bind ties the click to the current position. For example, a
                // view recycled from row 2 to row 7 toggles item 7.
                itemView.setOnClickListener(new AdapterClickListener(this, groupviewHolder, n, 0));
                return itemView;
            }
            default: {
                NoteItemHolder2 bookHolder;
                if (view == null) {
                    view = LayoutInflater.from(this.context).inflate(R.layout.confirmorder_item, null);
                    bookHolder = new NoteItemHolder2();

                    bookHolder.titleView = view.findViewById(R.id.book_name);
                    bookHolder.timeView = view.findViewById(R.id.tv_book_author);
                    bookHolder.contentView = view.findViewById(R.id.mili_number);
                    bookHolder.avatarView = view.findViewById(R.id.book_icon);
                    bookHolder.badgeView = view.findViewById(R.id.type_pdf);
                    view.setTag(bookHolder);
                } else {
                    bookHolder = (NoteItemHolder2)view.getTag();
                }

                BookEntity bookEntity = (BookEntity)this.items.get(n);
                bookHolder.titleView.setText(bookEntity.bookName);
                // The comparison is case-sensitive, and a null bookType hides the badge.
                if ("pdf".equals(bookEntity.bookType)) {
                    // The badge shows only for the type "pdf".
                    bookHolder.badgeView.setVisibility(View.VISIBLE);
                } else {
                    bookHolder.badgeView.setVisibility(View.GONE);
                }
                bookHolder.timeView.setText(bookEntity.bookAuthor);
                // The price text is bookPrice followed by a unit string from resources. For
                // example, a bookPrice of 12 shows 12 followed by that string.
                bookHolder.contentView.setText(bookEntity.bookPrice + this.context.getResources().getString(R.string.detail_mili_));
                ((ImageLoader)this.selection).displayImage(DisplayUtils.getImageUrl(bookEntity.bookImage), bookHolder.avatarView, null);

                return view;
            }
        }
    }

}
