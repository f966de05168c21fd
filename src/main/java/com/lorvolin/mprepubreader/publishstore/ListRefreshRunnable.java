/*
 * When run, replaces the activity's title menu list with the captured list; clearing first keeps
 * earlier items from staying beside the new ones.
 */
package com.lorvolin.mprepubreader.publishstore;

import java.util.ArrayList;
import java.util.List;

final class ListRefreshRunnable implements Runnable {
    final PublishStoreActivity activity;
    final List list;

    ListRefreshRunnable(PublishStoreActivity publishStoreActivity, ArrayList arrayList) {
        this.activity = publishStoreActivity;
        this.list = arrayList;
    }

    @Override
    public final void run() {
        this.activity.titleMenus.clear();
        this.activity.titleMenus.addAll(this.list);
    }
}
