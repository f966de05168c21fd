/*
 * Routes clicks on the group manager screen by a mode fixed per instance. Mode 0 dismisses the
 * add-group dialog, 1 opens it, 2 closes the screen and 3 reloads the groups. Any higher mode
 * dismisses the delete dialog.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;

final class GroupManagerClickListener implements View.OnClickListener {
    final GroupManagerActivity activity;
    public final int mode;

    public GroupManagerClickListener(GroupManagerActivity activity, int mode) {
        this.mode = mode;

        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                activity.addGroupDialog.dismiss();
                return;

            case 1:
                activity.showAddGroupDialog();
                return;

            case 2:
                activity.finish();
                return;

            case 3:
                activity.loadGroups();
                return;

            default:
                // Every mode other than 0 to 3 ends here, so a new mode value must be added as its
                // own case above.
                activity.deleteDialog.dismiss();
        }
    }
}
