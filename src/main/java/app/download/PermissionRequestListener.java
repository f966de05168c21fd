/*
 * Handles the result of a storage permission request for either DownloadManager (kind 0) or
 * DownloadManager2 (any other kind), held in the untyped target. If any permission was denied, it
 * shows a non-cancelable dialog with a single settings button. Otherwise it runs the manager's
 * current task on that manager's shared executor and then registers the task. For kind 0 the
 * button uses DialogButtonListener action 0, which opens permission settings rather than asking
 * again.
 */
package app.download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;

import com.hjq.permissions.OnPermissionCallback;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import java.util.List;

final class PermissionRequestListener implements OnPermissionCallback {
    public final int kind;
    /**
     * Cast to the manager class that matches kind; any other class throws ClassCastException.
     */
    final Object target;

    public PermissionRequestListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResult(List granted, List denied) {
        switch (this.kind) {
            case 0:
                // A non-empty denied list wins even when some permissions were granted.
                if (!denied.isEmpty()) {
                    DownloadManager manager = (DownloadManager) this.target;
                    AlertDialog.Builder builder = new AlertDialog.Builder(MPREpubReader.getInstance().getTopActivity());
                    builder.setTitle(R.string.rw_permission_ungranted);
                    builder.setMessage(R.string.goto_setting_rw_permission);
                    builder.setPositiveButton(R.string.goto_seeting, new DialogButtonListener(manager, 0));
                    // Back presses and outside taps do not close it; only the button does.
                    builder.setCancelable(false);
                    AlertDialog create = builder.create();
                    create.show();
                    // getButton returns the button only after show, hence this order.
                    create.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
                } else {
                    // currentTask must already be set on the manager before the request, since it
                    // is executed and registered here.
                    DownloadManager.threadPool.execute(((DownloadManager) this.target).currentTask);
                    ((DownloadManager) this.target).addTask(((DownloadManager) this.target).currentTask);
                }
                break;
            default:
                if (!denied.isEmpty()) {
                    DownloadManager2 manager2 = (DownloadManager2) this.target;
                    AlertDialog.Builder builder = new AlertDialog.Builder(MPREpubReader.getInstance().getTopActivity());
                    builder.setTitle(R.string.rw_permission_ungranted);
                    builder.setMessage(R.string.goto_setting_rw_permission);
                    builder.setPositiveButton(R.string.goto_seeting, new PermissionClickListener(manager2, 0));
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
                } else {
                    DownloadManager2.downloadExecutor.execute(((DownloadManager2) this.target).currentTask);
                    ((DownloadManager2) this.target).tasks.add(((DownloadManager2) this.target).currentTask);
                }
                break;
        }
    }
}
