/*
 * Serves BookShelfFragment in two roles. As the pull-to-refresh listener it reloads the grid and
 * footprints, or only ends the refresh while needRefresh is set. As the permission callback it
 * shows a dialog that cannot be cancelled when any permission was denied, and the dialog's only
 * button leads to the permission settings.
 */
package app.bookshelf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.MainActivity;

import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class StoragePermissionCallback implements PullToRefreshBase.OnRefreshListener, OnPermissionCallback {
    final BookShelfFragment fragment;

    public StoragePermissionCallback(BookShelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh(PullToRefreshBase refreshView) {
        final BookShelfFragment fragment = this.fragment;
        if (BookShelfFragment.needRefresh) {
            // Ends the refresh at once, so the pull gesture does not stay in its refreshing state
            // while needRefresh blocks reloading.
            fragment.gridView.onRefreshComplete();
        } else {
            fragment.refreshGrid();
            fragment.loadFootprints(true);
        }
    }

    @Override
    public final void onResult(final List granted, final List denied) {
        // Nothing happens when every requested permission was granted.
        if (!denied.isEmpty()) {
            final BookShelfFragment fragment = this.fragment;
            XXPermissions.isDoNotAskAgainPermissions((MainActivity) fragment.getActivity(), denied);
            final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setTitle(R.string.rw_permission_ungranted);
            builder.setMessage(R.string.goto_setting_rw_permission);
            builder.setPositiveButton(R.string.goto_seeting, new PermissionDialogListener(fragment, 2));
            // Cannot be cancelled, so the dialog closes only through its settings button.
            builder.setCancelable(false);
            final AlertDialog create = builder.create();
            create.show();
            // The button exists only after show(), so its colour is set afterwards.
            create.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
        }
    }
}
