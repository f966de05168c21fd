package app.download2;

import android.content.DialogInterface;

import com.hjq.permissions.XXPermissions;
import com.lorvolin.mprepubreader.application.MPREpubReader;

/**
 * Button of the missing-storage-permission dialog: opens the app's permission settings.
 */
final class GotoSettingsListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        XXPermissions.startPermissionActivity(MPREpubReader.getInstance().getCurrentActivity());
    }
}
