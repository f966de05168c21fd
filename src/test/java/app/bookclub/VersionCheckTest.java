/*
 * Raises the installed version code above the server's, opens the about screen and taps its
 * version row, then expects the no-update toast and no dialog. It runs under Robolectric, so the
 * package info is edited through the shadow package manager before the screen is built.
 */
package app.bookclub;

import static com.lorvolin.mprepubreader.login.LoginTest.afterConsent;
import static com.lorvolin.mprepubreader.login.LoginTest.waitForToast;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.AboutActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** App update: an app as new as the server's version is told there is no update, and offered none. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    @Test
    public void anAppAsNewAsTheServersVersionIsToldThereIsNoUpdate() throws Exception {
        afterConsent();
        MPREpubReader app = MPREpubReader.getInstance();
        // installed: version 3, newer than the server's 2
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
        // setup() drives the about screen through create, start and resume, so its views exist
        // before the tap.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.version_layout).performClick();
        waitForToast(about.getString(R.string.no_update));
        // A dialog shown at any point in the run would be the latest one, so null means no update
        // prompt was raised.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
