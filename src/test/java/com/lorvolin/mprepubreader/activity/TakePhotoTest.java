/*
 * Builds the photo picker with camera permission granted but the manage-external-storage app-op
 * denied. It checks that the picker opens a dialog asking for storage access and leaves its image
 * grid without an adapter.
 */
package com.lorvolin.mprepubreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.widget.GridView;

import com.lorvolin.mprepubreader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The photo picker the profile screens open for a new picture. */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoTest {

    @Test
    public void withTheCameraButNoStorageAccessThePickerAsksForStorageBeforeListingImages() {
        // the camera was allowed before; "all files access", which the phone's images need, was not
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        ShadowEnvironment.addExternalDir("sdcard");
        int uid = app.getApplicationInfo().uid;
        // Robolectric's AppOps check looks up the package by uid, so the uid must map to this
        // package for the mode below to apply.
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        // MODE_ERRORED makes the all-files-access check report a denial.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        TakePhotoActivity picker = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();

        // The latest alert dialog is the one the picker raised while being set up.
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(asked);
        assertEquals(picker.getString(R.string.rw_permission_request_msg), shadowOf(asked).getMessage().toString());
        // No adapter means no images were listed while access was missing.
        assertNull(((GridView) picker.findViewById(R.id.image_selector)).getAdapter());
    }
}
