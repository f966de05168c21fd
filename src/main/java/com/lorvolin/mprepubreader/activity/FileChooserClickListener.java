/*
 * Click handler for FileChooserActivity where mode picks the action: 0 imports the selected books,
 * 1 toggles select-all, and any other mode closes the screen, but only when the clicked view is
 * the back-folder image.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;

import com.lorvolin.mprepubreader.R;

final class FileChooserClickListener implements View.OnClickListener {
    final FileChooserActivity activity;
    public final int mode;
    public FileChooserClickListener(FileChooserActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                // Import selected books
                FileChooserActivity.importSelectedBooks(activity);
                break;
            case 1:
                // The flag is flipped and the label updated before the adapter is told, so the
                // text stays correct even when no adapter exists yet.
                activity.allSelected = !activity.allSelected;
                activity.updateSelectAllText();
                if (null != activity.adapter) {
                    activity.adapter.setAllChecked(activity.allSelected);
                }
                break;
            default:
                if (view.getId() == R.id.imgBackFolder) {
                    activity.finish();
                }
                break;

        }
    }
}
