/*
 * Feeds the chooser grid from the activity's current images list, reusing cells through a
 * ViewHolder stored as the view tag. Each bind loads the image file with Glide, sets the check and
 * status icons from the item's isSelected flag, and then attaches a fresh ImageSelectListener
 * bound to that position.
 */
package com.lorvolin.mprepubreader.imagechooser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.widgets.nomal.MyImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.DrawableRequestBuilder;

import java.io.File;

final class ImageGridAdapter extends BaseAdapter {
    final ImageChooseGridActivity activity;

    ImageGridAdapter(ImageChooseGridActivity activity) {
        this.activity = activity;
    }

    public final int getCount() {
        // Zero until onCreate assigns a list.
        return this.activity.images != null ? this.activity.images.size() : 0;
    }

    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.activity.getLayoutInflater().inflate(R.layout.item_image_grid, null);
            holder.image = (MyImageView) convertView.findViewById(R.id.image);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.isselected);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.image_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageItem item = (ImageItem) this.activity.images.get(position);
        // Loads from the original file path, not the thumbnail path; centerCrop fills the cell,
        // thumbnail(0.1f) shows a tenth-size version first, and the same drawable shows while
        // loading and on error. RESULT caches the transformed image on disk.
        DrawableRequestBuilder request = Glide.with(this.activity).load(new File(item.imagePath));
        request.centerCrop();
        request.thumbnail(0.1f);
        request.placeholder(R.drawable.ic_photo_loading);
        request.error(R.drawable.ic_photo_loading);
        request.diskCacheStrategy(DiskCacheStrategy.RESULT);
        request.into(holder.image);
        if (item.isSelected) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.selectedIcon.setImageResource(R.drawable.ic_photo_check);
            holder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            // Both icons are reset here, because a recycled cell may still show the previous
            // item's selection.
            holder.selectedIcon.setVisibility(View.INVISIBLE);
            holder.statusIcon.setVisibility(View.GONE);
        }

        // A new listener on each bind keeps the position and holder in step with the recycled
        // cell.
        holder.image.setOnClickListener(new ImageSelectListener(this, position, item, holder));
        return convertView;
    }
}
