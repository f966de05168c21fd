/*
 * Handles clicks from the grid (mode 0) and from the folder popup list (mode 1); any mode other
 * than 0 behaves as 1.
 */
package com.lorvolin.mprepubreader.imagechooser;

import android.view.View;
import android.widget.AdapterView;

import data.model.ImageBucket;

final class GridItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    final ImageChooseGridActivity activity;


    public GridItemClickListener(ImageChooseGridActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public final void onItemClick(AdapterView parent, View view, int idx, long id) {
        ImageGridAdapter adapter;
        switch(this.mode) {
          case 0:
            adapter = this.activity.imageAdapter;
            adapter.notifyDataSetChanged();
            break;
          default:
              // idx indexes folders directly, with 0 being the all-images bucket; the grid then
              // shows that bucket's own list rather than a copy.
              ImageBucket bucket = (ImageBucket)this.activity.folders.get(idx);
              this.activity.images = bucket.items;
              adapter = this.activity.imageAdapter;
            adapter.notifyDataSetChanged();
            this.activity.folderPopup.dismiss();
        }

    }
}
