package app.install;

import android.app.Activity;

import java.util.List;

/**
 * Owner of the dialog that offers to install a barcode scanner app; PlayInstallClickListener reads
 * the activity that opens the store and the packages that can scan.
 */
final class ScannerInstaller {
    Activity activity;
    List<String> targetApplications;
}
