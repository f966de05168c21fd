// Stand-in for XXPermissions (com.hjq.permissions, not on Maven Central), the new (26.x) API and the
// old (<= 9.x) one as the app calls them. Checks and requests go through the Activity's permission
// API; a headless framework Fragment receives the answer. Storage-manager and install-packages
// access are special: they are asked for on their Settings screens.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class XXPermissions {

    private static final String MANAGE_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
    private static final String INSTALL_PACKAGES = "android.permission.REQUEST_INSTALL_PACKAGES";

    private final Activity activity;
    private final List<IPermission> permissions = new ArrayList<>();
    private String[] names;

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return new XXPermissions((Activity) context);
    }

    public XXPermissions permission(IPermission permission) {
        permissions.add(permission);
        return this;
    }

    public XXPermissions permissions(List<IPermission> list) {
        permissions.addAll(list);
        return this;
    }

    public XXPermissions permission(String... list) {
        names = list;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> asked = new ArrayList<>();
        for (IPermission p : permissions) asked.add(p.getPermissionName());
        RequestFragment.start(activity, asked, (granted, denied) -> {
            List<IPermission> g = new ArrayList<>(), d = new ArrayList<>();
            for (IPermission p : permissions) (granted.contains(p.getPermissionName()) ? g : d).add(p);
            callback.onResult(g, d);
        });
    }

    public void request(OnPermission callback) {
        List<String> asked = new ArrayList<>();
        Collections.addAll(asked, names);
        RequestFragment.start(activity, asked, (granted, denied) -> {
            if (!granted.isEmpty()) callback.hasPermission(granted, denied.isEmpty());
            // quick is always false here, while the library sets it when a denied permission can
            // no longer be asked for.
            if (!denied.isEmpty()) callback.noPermission(denied, false);
        });
    }

    static boolean isGranted(Context context, String name) {
        if (MANAGE_STORAGE.equals(name)) {
            return Build.VERSION.SDK_INT >= 30 ? Environment.isExternalStorageManager()
                    : context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        }
        if (INSTALL_PACKAGES.equals(name)) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return context.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGrantedPermission(Context context, IPermission permission) {
        return isGranted(context, permission.getPermissionName());
    }

    public static boolean isGrantedPermissions(Context context, List<IPermission> list) {
        for (IPermission p : list) if (!isGrantedPermission(context, p)) return false;
        return true;
    }

    public static boolean isHasPermission(Context context, String... list) {
        for (String p : list) if (!isGranted(context, p)) return false;
        return true;
    }

    /** Denied for good: the system would no longer show its dialog for one of them. */
    public static boolean isDoNotAskAgainPermissions(Activity activity, List<IPermission> list) {
        for (IPermission p : list) {
            String name = p.getPermissionName();
            if (!MANAGE_STORAGE.equals(name) && !INSTALL_PACKAGES.equals(name) && !isGranted(activity, name)
                    && !activity.shouldShowRequestPermissionRationale(name)) return true;
        }
        return false;
    }

    /** Opens the app's page in the system settings. */
    public static void startPermissionActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void gotoPermissionSettings(Context context) {
        startPermissionActivity(context);
    }

    interface Result {
        void onResult(List<String> granted, List<String> denied);
    }

    /** Headless fragment that asks and hands the answer back. */
    public static final class RequestFragment extends Fragment {
        private List<String> asked;
        private Result result;

        static void start(Activity activity, List<String> asked, Result result) {
            RequestFragment f = new RequestFragment();
            f.asked = asked;
            f.result = result;
            activity.getFragmentManager().beginTransaction().add(f, "xxpermissions").commitAllowingStateLoss();
        }

        @Override
        public void onResume() {
            super.onResume();
            if (asked == null || result == null) return;
            List<String> normal = new ArrayList<>();
            for (String p : asked) {
                if (isGranted(getActivity(), p)) continue;
                if (MANAGE_STORAGE.equals(p) && Build.VERSION.SDK_INT >= 30) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + getActivity().getPackageName())), 1);
                    return;
                } else if (INSTALL_PACKAGES.equals(p)) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getActivity().getPackageName())), 1);
                    return;
                } else if (!MANAGE_STORAGE.equals(p)) {
                    normal.add(p);
                }
            }
            if (normal.isEmpty()) finish();
            else requestPermissions(normal.toArray(new String[0]), 2);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The answer comes as soon as a Settings screen returns, so ordinary permissions of
            // the same request are reported denied without being asked; the library goes on to ask
            // them.
            finish();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            finish();
        }

        private void finish() {
            if (result == null) return;
            List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
            for (String p : asked) (isGranted(getActivity(), p) ? granted : denied).add(p);
            Result r = result;
            result = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            r.onResult(granted, denied);
        }
    }
}
