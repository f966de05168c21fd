/*
 * Handles the dialog buttons in the bookshelf's storage-permission flow, with kind picking the
 * action. Kind 0 requests the manage-external-storage permission and sends the answer to
 * StoragePermissionCallback. Kind 1 just closes the dialog. Any other kind opens the permission
 * settings page from the current activity.
 */
package app.bookshelf;

import android.content.DialogInterface;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.lorvolin.mprepubreader.application.MPREpubReader;

final class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    final BookShelfFragment fragment;

    public PermissionDialogListener(final BookShelfFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.kind) {
            case 0: {
                boolean needRefresh = BookShelfFragment.needRefresh;
                XXPermissions.with(this.fragment.getActivity())
                        .permission(PermissionLists.getManageExternalStoragePermission())
                        .request(new StoragePermissionCallback(this.fragment));
                return;
            }
            case 1: {
                dialogInterface.dismiss();
                return;
            }
            default: {
                // StoragePermissionCallback attaches this kind to the settings button of its
                // denial dialog.
                XXPermissions.startPermissionActivity(MPREpubReader.getInstance().getCurrentActivity());
                return;
            }
        }
    }
}
