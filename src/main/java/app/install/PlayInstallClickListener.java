package app.install;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.List;

/**
 * Click listener for the dialog that offers to install a barcode scanner app from Google Play.
 */
final class PlayInstallClickListener implements DialogInterface.OnClickListener {

    public final int buttonIndex;
    final ScannerInstaller owner;

 public PlayInstallClickListener(ScannerInstaller scannerInstaller, int buttonIndex) {
     this.buttonIndex = buttonIndex;
     owner=scannerInstaller;
 }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (buttonIndex){
            case 0:
                ScannerInstaller scannerInstaller = owner;
                List targetApplications = scannerInstaller.targetApplications;
                String pkg = "com.google.zxing.client.android";
                // The preferred package is used when the list contains it; otherwise the first
                // entry is taken, so the list must not be empty in that case.
                if (!targetApplications.contains("com.google.zxing.client.android")) {
                    pkg = scannerInstaller.targetApplications.get(0);
                }
                Uri uri = Uri.parse("market://details?id=" + pkg);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                try {
                    scannerInstaller.activity.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    Log.w("b", "Google Play is not installed; cannot install " + pkg);
                }
                default:
        }

    }
}
