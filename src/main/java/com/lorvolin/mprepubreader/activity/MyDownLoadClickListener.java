package com.lorvolin.mprepubreader.activity;

import android.view.View;

import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;

final class MyDownLoadClickListener implements View.OnClickListener {

    public final int type;
    final MyDownLoadActivity activity;

    public MyDownLoadClickListener(MyDownLoadActivity myDownLoadActivity, int i5) {
        this.type = i5;
        this.activity = myDownLoadActivity;
    }

    @Override
    public void onClick(View view) {
        int i5 = type;
        MyDownLoadActivity myDownLoadActivity = activity;
        // Type 0 switches edit mode on and off, updating the title text and bottom bar. Type 1
        // deletes the selected item; any other type closes the popup.
        if (i5 == 0) {
            if (!myDownLoadActivity.editing) {
                myDownLoadActivity.editing = true;
                myDownLoadActivity.titleBarView.getRightText().setText(R.string.set_complete);
                myDownLoadActivity.bottomLayout.setVisibility(View.VISIBLE);
                return;
            }
            myDownLoadActivity.titleBarView.getRightText().setText(R.string.edit);
            myDownLoadActivity.editing = false;
            myDownLoadActivity.bottomLayout.setVisibility(View.GONE);
        } else if (i5 != 1) {
            myDownLoadActivity.popupWindow.dismiss();
        } else {
            AppPrefs singleton = AppPrefs.getSingleton();
            // -1 means nothing is selected. The item is removed from the list at once and deleted
            // on a worker thread, the empty view is shown when the list becomes empty, and the
            // selection is reset.
            if (myDownLoadActivity.selectedPosition != -1) {
                DownLoadFileEntity entity = (DownLoadFileEntity) myDownLoadActivity.downloadList.remove(myDownLoadActivity.selectedPosition);
                new DeleteDownloadThread(this, entity, singleton).start();
                myDownLoadActivity.adapter.notifyDataSetChanged();
                if (myDownLoadActivity.downloadList.size() == 0) {
                    myDownLoadActivity.defaultView.setMessage(myDownLoadActivity.getResources().getString(R.string.no_download_messages),
                            myDownLoadActivity.getResources().getString(R.string.download_messages));
                    myDownLoadActivity.defaultView.setImage(R.drawable.icon_note);
                    myDownLoadActivity.defaultView.setVisibility(View.VISIBLE);
                }
                myDownLoadActivity.selectedPosition = -1;
            }
            myDownLoadActivity.popupWindow.dismiss();
        }
    }
}
