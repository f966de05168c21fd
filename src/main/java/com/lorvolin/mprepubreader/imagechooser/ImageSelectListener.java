/*
 * Toggles one grid image in or out of ImageSelection.pendingList when its cell is tapped, keeping
 * the cell icons and the confirm button count in step. The limit counts done and pending items
 * together: below it any tap toggles, while at or above it a tap can only deselect, and a tap on
 * an unselected image instead posts message 0 so MaxSelectionHandler shows a toast.
 */
package com.lorvolin.mprepubreader.imagechooser;

import android.os.Message;
import android.view.View;

import com.lorvolin.mprepubreader.R;

import data.model.ImageSelection;

final class ImageSelectListener implements View.OnClickListener {
    final ImageGridAdapter adapter;
    final int position;
    final ImageItem item;
    final ViewHolder holder;

    ImageSelectListener(ImageGridAdapter adapter, int position, ImageItem item,
                        ViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
        this.holder = holder;
    }

    public final void onClick(View view) {
        String tempPath = ((ImageItem) this.adapter.activity.images.get(this.position)).imagePath;
        int size = ImageSelection.doneList.size() +
                ImageSelection.pendingList.size();
        // For example, a limit of 3 with 1 done and 1 pending gives 2, so the tap toggles; with 2
        // pending the total is 3, and only deselecting is allowed.
        if (size < this.adapter.activity.selectionLimit) {
            this.item.isSelected = !this.item.isSelected;
            if (this.item.isSelected) {
                this.holder.selectedIcon.setVisibility(View.VISIBLE);
                ((ImageItem) this.adapter.activity.images.get(this.position)).isSelected = true;
                ImageSelection.pendingList.add((ImageItem) this.adapter.activity.images.get(this.position));
                this.holder.selectedIcon.setImageResource(R.drawable.ic_photo_check);
                this.holder.statusIcon.setVisibility(View.VISIBLE);
                this.adapter.activity.confirmButton.setText("完成(" + ImageSelection.pendingList.size() + ")");
            } else if (!this.item.isSelected) {
                this.holder.selectedIcon.setVisibility(View.INVISIBLE);
                ((ImageItem) this.adapter.activity.images.get(this.position)).isSelected = false;
                // remove matches by identity, because ImageItem does not override equals, so it
                // takes out this exact item.
                ImageSelection.pendingList.remove(this.adapter.activity.images.get(this.position));
                this.holder.statusIcon.setVisibility(View.GONE);
                this.adapter.activity.confirmButton.setText("完成(" + ImageSelection.pendingList.size() + ")");
            }
        } else if ((ImageSelection.doneList.size() + ImageSelection.pendingList.size()) >= this.adapter.activity.selectionLimit) {
            if (this.item.isSelected) {
                this.item.isSelected = !this.item.isSelected;
                this.holder.selectedIcon.setVisibility(View.INVISIBLE);
                ((ImageItem) this.adapter.activity.images.get(this.position)).isSelected = false;
                ImageSelection.pendingList.remove(this.adapter.activity.images.get(this.position));
                this.holder.statusIcon.setVisibility(View.GONE);
                this.adapter.activity.confirmButton.setText("完成(" + ImageSelection.pendingList.size() + ")");
            } else {
                // Selecting would pass the limit, so the cell is left as it is and the handler
                // shows the toast instead.
                Message msg = Message.obtain(this.adapter.activity.handler, 0);
                msg.sendToTarget();
            }
        }

    }
}
