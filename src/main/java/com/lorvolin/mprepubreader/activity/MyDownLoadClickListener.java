/*
 * Handles MyDownLoadActivity clicks by type. Type 0 switches between normal and edit mode, type 1
 * deletes the entry at selectedPosition and closes the popup, and any other type only closes the
 * popup. The entry is removed from downloadList and the adapter refreshed at once, while a
 * DeleteDownloadThread is started with the removed entry and the AppPrefs singleton.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;

import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;

final class MyDownLoadClickListener implements View.OnClickListener {

    public final int type;
    final MyDownLoadActivity activity;

    public MyDownLoadClickListener(MyDownLoadActivity myDownLoadActivity, int type) {
        this.type = type;
        this.activity = myDownLoadActivity;
    }

    @Override
    public void onClick(View view) {
        if (type == 0) {
            // Entering edit mode relabels the right title text to set_complete and shows
            // bottomLayout; the next click puts back the edit label and hides it.
            if (!activity.editing) {
                activity.editing = true;
                activity.titleBarView.getRightText().setText(R.string.set_complete);
                activity.bottomLayout.setVisibility(View.VISIBLE);
                return;
            }
            activity.titleBarView.getRightText().setText(R.string.edit);
            activity.editing = false;
            activity.bottomLayout.setVisibility(View.GONE);
        } else if (type != 1) {
            activity.popupWindow.dismiss();
        } else {
            AppPrefs singleton = AppPrefs.getSingleton();
            // A selectedPosition of -1 means nothing is selected, so the popup just closes. It is
            // set back to -1 after each deletion.
            if (activity.selectedPosition != -1) {
                DownLoadFileEntity entity = (DownLoadFileEntity) activity.downloadList.remove(activity.selectedPosition);
                new DeleteDownloadThread(this, entity, singleton).start();
                activity.adapter.notifyDataSetChanged();
                // Removing the last entry shows the empty-download placeholder with the note icon.
                if (activity.downloadList.size() == 0) {
                    activity.defaultView.setMessage(activity.getResources().getString(R.string.no_download_messages),
                            activity.getResources().getString(R.string.download_messages));
                    activity.defaultView.setImage(R.drawable.icon_note);
                    activity.defaultView.setVisibility(View.VISIBLE);
                }
                activity.selectedPosition = -1;
            }
            activity.popupWindow.dismiss();
        }
    }
}
