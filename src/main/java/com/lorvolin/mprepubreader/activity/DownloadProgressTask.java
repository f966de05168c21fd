/*
 * Applies one download event to the matching book row of MyDownLoadActivity. It finds the entry in
 * downloadList with the same prefix_code, adjusts that entry's in-progress and done counters by
 * event type, and redraws only that row if it is on screen. Type 0 means a file started, 1 means a
 * file finished, and any other value means a file stopped without finishing.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;

import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;

import java.util.ArrayList;

final class DownloadProgressTask implements Runnable {
    /**
     * Picks the branch in run(): 0 increments downIng, 1 moves one count from downIng to downDone,
     * and any other value only decrements downIng.
     */
    public final int type;
    final ClickListener2 holder;
    final DownLoadFileEntity downloadFile;

    public DownloadProgressTask(ClickListener2 holder, DownLoadFileEntity downloadFile, int type) {
        this.type = type;
        this.holder = holder;
        this.downloadFile = downloadFile;
    }

    @Override
    public final void run() {
        // Stays null if no entry shares the prefix, and that null is then passed to
        // updateItemView.
        DownLoadFileEntity matched = null;
        switch (type) {
            case 0:
                {
                    // one more file of this book is downloading
                    for (DownLoadFileEntity item : (ArrayList<DownLoadFileEntity>) ((MyDownLoadActivity) holder.activity).downloadList) {
                        if (downloadFile.prefix_code.equals(item.prefix_code)) {
                            item.downIng++;
                            matched = item;
                            // Only the first entry with a matching prefix_code is changed.
                            break;
                        }
                    }
                    MyDownLoadActivity activity = (MyDownLoadActivity) holder.activity;
                    // ListView children exist only for visible rows, so a position between the
                    // first and last visible positions is mapped to a child index by subtracting
                    // firstVisiblePosition; e.g. position 7 with rows 5 to 9 visible uses child 2.
                    // Rows outside that range are not touched here.
                    int position = activity.indexOfEntity(downloadFile);
                    int firstVisiblePosition = activity.listView.getFirstVisiblePosition();
                    int lastVisiblePosition = activity.listView.getLastVisiblePosition();
                    if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                        View childAt = activity.listView.getChildAt(position - firstVisiblePosition);
                        activity.adapter.updateItemView(childAt, matched);
                    }
                    return;
                }
            case 1:
                {
                    // one file of this book has finished downloading
                    for (DownLoadFileEntity item : (ArrayList<DownLoadFileEntity>) ((MyDownLoadActivity) holder.activity).downloadList) {
                        if (!downloadFile.prefix_code.equals(item.prefix_code)) {
                            continue;
                        }
                        int downIng = item.downIng;
                        // Clamped at zero so a finish event without a matching start never drives
                        // the counter negative; e.g. downIng 0 stays 0 while downDone still rises
                        // by one.
                        item.downIng = downIng > 0 ? downIng - 1 : 0;
                        item.downDone++;
                        matched = item;
                        break;
                    }
                    MyDownLoadActivity activity = (MyDownLoadActivity) holder.activity;
                    int position = activity.indexOfEntity(downloadFile);
                    int firstVisiblePosition = activity.listView.getFirstVisiblePosition();
                    int lastVisiblePosition = activity.listView.getLastVisiblePosition();
                    if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                        View childAt = activity.listView.getChildAt(position - firstVisiblePosition);
                        activity.adapter.updateItemView(childAt, matched);
                    }
                    return;
                }
            default:
                {
                    // one file of this book stopped without finishing
                    for (DownLoadFileEntity item : (ArrayList<DownLoadFileEntity>) ((MyDownLoadActivity) holder.activity).downloadList) {
                        if (downloadFile.prefix_code.equals(item.prefix_code)) {
                            int downIng = item.downIng;
                            // Uses the same clamp as a finished file, but downDone is left
                            // unchanged because the file did not complete.
                            item.downIng = downIng > 0 ? downIng - 1 : 0;
                            matched = item;
                            break;
                        }
                    }
                    MyDownLoadActivity activity = (MyDownLoadActivity) holder.activity;
                    int position = activity.indexOfEntity(downloadFile);
                    int firstVisiblePosition = activity.listView.getFirstVisiblePosition();
                    int lastVisiblePosition = activity.listView.getLastVisiblePosition();
                    if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                        View childAt = activity.listView.getChildAt(position - firstVisiblePosition);
                        activity.adapter.updateItemView(childAt, matched);
                    }
                    return;
                }
        }
    }
}
