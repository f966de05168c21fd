// Stand-in for XXPermissions 26.x (com.hjq.permissions, not on Maven Central): one permission,
// parcelable so a request can carry its list in a Bundle.
package com.hjq.permissions.permission.base;

import android.os.Parcelable;

public interface IPermission extends Parcelable {
    String getPermissionName();
}
