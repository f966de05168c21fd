// Stand-in for XXPermissions 26.x (com.hjq.permissions, not on Maven Central): the permissions the
// app asks for, by their Android names.
package com.hjq.permissions.permission;

import android.os.Parcel;
import android.os.Parcelable;

import com.hjq.permissions.permission.base.IPermission;

public final class PermissionLists {

    /**
     * Holds only the Android permission name, which is all that equals and hashCode compare; the
     * library's permissions also carry checks, such as whether they are granted and which Android
     * version they need.
     */
    static final class NamedPermission implements IPermission {
        final String name;

        NamedPermission(String name) { this.name = name; }

        @Override public String getPermissionName() { return name; }
        @Override public int describeContents() { return 0; }
        @Override public void writeToParcel(Parcel dest, int flags) { dest.writeString(name); }
        @Override public boolean equals(Object o) { return o instanceof IPermission && name.equals(((IPermission) o).getPermissionName()); }
        @Override public int hashCode() { return name.hashCode(); }

        public static final Parcelable.Creator<NamedPermission> CREATOR = new Parcelable.Creator<NamedPermission>() {
            @Override public NamedPermission createFromParcel(Parcel in) { return new NamedPermission(in.readString()); }
            @Override public NamedPermission[] newArray(int size) { return new NamedPermission[size]; }
        };
    }

    private PermissionLists() {
    }

    public static IPermission getManageExternalStoragePermission() { return new NamedPermission("android.permission.MANAGE_EXTERNAL_STORAGE"); }
    public static IPermission getCameraPermission() { return new NamedPermission("android.permission.CAMERA"); }
    public static IPermission getRecordAudioPermission() { return new NamedPermission("android.permission.RECORD_AUDIO"); }
    public static IPermission getRequestInstallPackagesPermission() { return new NamedPermission("android.permission.REQUEST_INSTALL_PACKAGES"); }
    public static IPermission getAccessFineLocationPermission() { return new NamedPermission("android.permission.ACCESS_FINE_LOCATION"); }
    public static IPermission getBluetoothScanPermission() { return new NamedPermission("android.permission.BLUETOOTH_SCAN"); }
    public static IPermission getBluetoothConnectPermission() { return new NamedPermission("android.permission.BLUETOOTH_CONNECT"); }
}
