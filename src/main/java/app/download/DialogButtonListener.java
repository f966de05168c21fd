/*
 * Click handler for dialog buttons, driven by the action code. Code 0 opens the permission
 * settings screen for the top activity. Code 1 asks again for manage-external-storage access and
 * hands the answer to a kind-0 PermissionRequestListener. Any other code only dismisses the
 * dialog.
 */
package app.download;

import android.content.DialogInterface;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.lorvolin.mprepubreader.application.MPREpubReader;

final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int action;
    final DownloadManager owner;

    public DialogButtonListener(DownloadManager owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                XXPermissions.startPermissionActivity(MPREpubReader.getInstance().getTopActivity());
                break;
            case 1:
                DownloadManager owner = this.owner;
                // The owner manager is passed on so that a grant can run its pending task.
                XXPermissions.with(MPREpubReader.getInstance().getTopActivity()).permission(PermissionLists.getManageExternalStoragePermission()).request(new PermissionRequestListener(owner, 0));
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
