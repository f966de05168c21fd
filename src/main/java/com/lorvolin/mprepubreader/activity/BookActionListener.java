/*
 * Long-click listener whose mode picks the owning activity and what happens: mode 0 puts a
 * BookShelfForderActivity into edit mode, and mode 1 turns on edit mode in a GroupDetailActivity
 * and shows its delete buttons.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;

import com.lorvolin.mprepubreader.application.BaseActivity;

final class BookActionListener implements View.OnLongClickListener {
    public final int mode;
    final BaseActivity activity;

    public BookActionListener(BaseActivity baseActivity, int mode) {
        this.mode = mode;
        this.activity = baseActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        BaseActivity baseActivity = this.activity;
        // The return value tells Android whether the long click was consumed: mode 0 returns false
        // and leaves it unconsumed, while every other mode returns true.
        switch (mode) {
            case 0:
                // The cast assumes mode 0 is only paired with a BookShelfForderActivity, and any
                // other activity throws ClassCastException here.
                BookShelfForderActivity.showEditMode((BookShelfForderActivity) baseActivity);
                return false;
            case 1:
                GroupDetailActivity groupDetailActivity = (GroupDetailActivity) baseActivity;
                groupDetailActivity.editMode = true;
                groupDetailActivity.setDeleteButtonsVisible(groupDetailActivity.editMode);
                return true;
            default:
                return true;
        }
    }
}
