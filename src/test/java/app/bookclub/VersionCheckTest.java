package app.bookclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** App update (J26): the app's handling of the url.killer.version.update answer. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private Activity activity;
    private BookClubController controller;

    @Before
    public void installedVersionIs3() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 3;
        controller = new BookClubController(activity);
    }

    private static String answer(String svnVersion, String url, String level) throws Exception {
        JSONObject status = new JSONObject().put("app_version", "1.0." + svnVersion).put("svn_version", svnVersion)
                .put("url", url).put("version_desc", "fixes").put("level", level).put("size", "12MB");
        // the server sends "status" as a JSON string
        return new JSONObject().put("return_code", "0").put("status", status.toString()).toString();
    }

    private static String latestToastText() {
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) ((LinearLayout) view).getChildAt(0)).getText().toString();
    }

    @Test
    public void theSameVersionOrNoApkUrlOnlySaysNoUpdateWhenAsked() throws Exception {
        String noUpdate = activity.getString(R.string.no_update);
        new VersionCheckCallback(controller, true).onSuccess(answer("3", "http://apk.example/r.apk", ""));
        assertEquals(noUpdate, latestToastText());
        ShadowToast.reset();
        new VersionCheckCallback(controller, true).onSuccess(answer("9", "", ""));
        assertEquals(noUpdate, latestToastText());
        ShadowToast.reset();
        // the automatic check at start stays silent
        new VersionCheckCallback(controller, false).onSuccess(answer("3", "http://apk.example/r.apk", ""));
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
