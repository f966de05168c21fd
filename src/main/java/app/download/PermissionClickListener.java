package app.download;

import android.content.DialogInterface;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.lorvolin.mprepubreader.application.MPREpubReader;

/**
 * Click handler for storage-permission dialogs; actionId selects what happens when its button is
 * pressed.
 */
final class PermissionClickListener implements DialogInterface.OnClickListener {

    /**
     * 按钮对应的动作类型
     */
    public final int actionId;
    final DownloadManager2 owner;

    public PermissionClickListener(DownloadManager2 owner, int actionId) {
        this.actionId = actionId;
        this.owner = owner;
    }

    /**
     * This method is called when a button in the dialog is clicked.
     *
     * @param dialog The dialog that received the click.
     * @param which  The button that was clicked (e.g.
     *               {@link DialogInterface#BUTTON1}) or the position
     *               of the item clicked.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 0 opens the permission settings screen, 1 requests manage-storage permission with a
        // callback that carries the owner, and any other value just dismisses the dialog.
        switch (actionId) {
            case 0:
                XXPermissions.startPermissionActivity(MPREpubReader.getInstance().getTopActivity());
                break;
            case 1:
                XXPermissions.with(MPREpubReader.getInstance().getTopActivity())
                        .permission(PermissionLists.getManageExternalStoragePermission())
                        .request(new PermissionRequestListener(owner, 1));
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
