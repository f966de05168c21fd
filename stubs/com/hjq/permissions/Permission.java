// Stand-in for XXPermissions <= 9.x (com.hjq.permissions, not on Maven Central): permission groups.
package com.hjq.permissions;

public final class Permission {
    public static final class Group {
        public static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    }
}
