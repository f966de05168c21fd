// Stand-in for Bugly's crash reporting (com.tencent.bugly.crashreport.CrashReport) on the test
// host: its service can't be reached from here, and the handler it installs for uncaught
// exceptions ends the process, which on Robolectric is the whole test JVM. Reports are only
// printed.
package shadows;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CrashReport.class, isInAndroidSdk = false)
public class ShadowCrashReport {
    @Implementation
    protected static void initCrashReport(Context context, String appId, boolean debug) {
    }

    @Implementation
    protected static void postCatchedException(Throwable thrown) {
        thrown.printStackTrace();
    }
}
