/*
 * Feeds one of two row types to a list, fixed by which constructor runs. The context constructor
 * sets mode 0 and shows NotesEntity assets with a type icon and file name. The one-argument
 * constructor sets mode 1 and shows FilterBookEntity rows with a check mark and a bracketed title.
 * Each BaseAdapter method reads the final mode to pick its branch, and any value other than 0
 * takes the filter-book path. Rows are recycled through the view tag, which holds an AssetHolder
 * or FilterItemHolder built when the row is first inflated.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.FilterBookEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;

import java.util.ArrayList;
import java.util.List;

public final class AssetFilterAdapter extends BaseAdapter {

    /**
     * Set once per constructor, so one adapter never mixes row types; the casts in getView hold
     * only if the list matches the mode.
     */
    public final int mode;
    private LayoutInflater inflater;
    /**
     * The caller's list is kept by reference, not copied, so edits to it show after
     * notifyDataSetChanged.
     */
    private List items;

    public AssetFilterAdapter(ArrayList items, Context pContext) {
        mode = 0;
        this.items = items;
        inflater = LayoutInflater.from(pContext);

    }

    public AssetFilterAdapter(ArrayList items) {
        mode = 1;
        if (items != null) {
            this.items = items;
        }
        // With no Context passed, the inflater comes from the application singleton's system
        // service; "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        inflater = (LayoutInflater) MPREpubReader.getInstance()
                .getSystemService("layout_inflater");
    }

    public final int getCount() {
        switch(mode) {
            case 0:
                return items.size();
            default:
                return items.size();
        }
    }

    public final Object getItem(int i) {
        switch(mode) {
            case 0:
                return items.get(i);
            default:
                return items.get(i);
        }
    }

    public final long getItemId(int i) {
        switch(mode) {
            case 0:
                // In both modes the row id is just the position, so ids change when items are
                // inserted or removed.
                return (long) i;
            default:
                return i;
        }
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        View mView;
        switch (mode) {
            case 0: {
                AssetHolder mask1 = null;
                // A null convertView means a fresh row, so the child views are looked up once and
                // cached in the tag; otherwise the holder stored there is reused.
                if (view == null) {
                    mask1 = new AssetHolder();
                    mView = inflater.inflate(R.layout.asset_layout_item, null);
                    mask1.typeIcon = (ImageView) mView.findViewById(R.id.left_image_type);
                    mask1.assetName = (TextView) mView.findViewById(R.id.asset_name);
                    mView.setTag(mask1);
                } else {
                    mask1 = (AssetHolder) view.getTag();
                    mView = view;
                }
                // This cast assumes the list given to the context constructor holds NotesEntity
                // objects.
                NotesEntity noteEntity = (NotesEntity) items.get(i);
                mask1.assetName.setText(noteEntity.fileName);
                String noteType = noteEntity.note_type;
                // Note types "1" and "8" share the font icon; "6" and unknown types show no icon.
                if ("1".equals(noteType) || "8".equals(noteType)) {
                    mask1.typeIcon.setImageResource(R.drawable.asset_font);
                } else if ("2".equals(noteType)) {
                    mask1.typeIcon.setImageResource(R.drawable.asset_image);
                } else if ("3".equals(noteType)) {
                    mask1.typeIcon.setImageResource(R.drawable.asset_sound);
                } else if ("4".equals(noteType)) {
                    mask1.typeIcon.setImageResource(R.drawable.asset_video);
                } else if ("5".equals(noteType)) {
                    mask1.typeIcon.setImageResource(R.drawable.asset_htmls);
                } else if ("7".equals(noteType)) {
                    mask1.typeIcon.setImageResource(R.drawable.asset_obj);
                } else {
                    // Clearing the drawable matters for recycled rows, which would otherwise keep
                    // the icon of the asset they showed before.
                    mask1.typeIcon.setImageDrawable(null);
                }
            }
            return mView;
            default: {
                FilterBookEntity filterBookEntity = (FilterBookEntity) items.get(i);
                FilterItemHolder filterItemHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.filter_book_item, null);
                    filterItemHolder = new FilterItemHolder();
                    filterItemHolder.checkImage = (ImageView) view.findViewById(R.id.filter_check_img);
                    filterItemHolder.bookName = (TextView) view.findViewById(R.id.filter_book_name);
                    view.setTag(filterItemHolder);
                }
                else {
                    filterItemHolder = (FilterItemHolder) view.getTag();
                }
                // Both states set an image, so a recycled row never keeps the previous book's
                // check mark.
                if (filterBookEntity.isChecked) {
                    filterItemHolder.checkImage.setImageResource(R.drawable.filter_checked);
                }
                else {
                    filterItemHolder.checkImage.setImageResource(R.drawable.filter_unchecked);
                }
                // The title is wrapped in 《》 marks, so a book named Atlas shows as 《Atlas》.
                filterItemHolder.bookName.setText(new StringBuilder("《").append(filterBookEntity.bookName).append("》").toString());
                return view;
            }
        }
    }
}
