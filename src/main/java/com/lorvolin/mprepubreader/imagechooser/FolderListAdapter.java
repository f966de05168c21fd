/*
 * Lists the activity's folders in the folder popup, one row per bucket, showing its title and item
 * count.
 */
package com.lorvolin.mprepubreader.imagechooser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;

import data.model.ImageBucket;

final class FolderListAdapter extends BaseAdapter {
    final ImageChooseGridActivity activity;


    FolderListAdapter(ImageChooseGridActivity activity) {
        this.activity = activity;
    }

    public final int getCount() {
        return this.activity.folders.size();
    }

    public final Object getItem(int position) {
        // Returns the position itself, not the bucket.
        return Integer.valueOf(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            // Inflates a row only when no recycled view is given.
            view = this.activity.getLayoutInflater().inflate(R.layout.poplayoutitem, null);
        }

        TextView name = (TextView) view.findViewById(R.id.tv_content);
        // Passes the title followed by "(", the bucket's item count and ")" to CommonUtils
        // together with the row's text view; a Camera bucket of 12 images gives the pieces
        // Camera(, 12 and ).
        CommonUtils.appendIntAndShow(
                new StringBuilder().append(((ImageBucket)this
                        .activity.folders.get(position)).title).append("("),
                ((ImageBucket)this.activity.folders.get(position)).items.size(), ")", name);
        return view;
    }
}
