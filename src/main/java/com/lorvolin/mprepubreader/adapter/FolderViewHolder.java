/*
 * Holds the views of one image folder row: cover, name, image count and selected mark. They are
 * looked up once when ImageFolderAdapter creates the row.
 */
package com.lorvolin.mprepubreader.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

final class FolderViewHolder extends RecyclerView.ViewHolder {
    ImageView cover;
    TextView folderName;
    TextView imageCountText;
    ImageView selectedMark;
    /**
     * Kept so the adapter can attach the row's click listener on each bind.
     */
    View itemView;

    public FolderViewHolder(View item) {
        super(item);
        this.itemView = item;
        this.cover = item.findViewById(R.id.first_image);
        this.folderName = item.findViewById(R.id.folder_name);
        this.imageCountText = item.findViewById(R.id.image_num);
        this.selectedMark = item.findViewById(R.id.is_selected);
    }
}
