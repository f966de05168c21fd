/*
 * Static one-call wrappers around newer Android framework APIs for resolve flags, image reader
 * building, typed bundle reads, sync fences and back callbacks, so callers reach these APIs
 * through a single class.
 */
package app.compat;

import android.content.pm.PackageManager;
import android.hardware.SyncFence;
import android.media.ImageReader;
import android.os.Bundle;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;

public abstract class AndroidApiHelper {
    public static PackageManager.ResolveInfoFlags defaultOnlyResolveFlags() {
        return PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY);
    }

    public static ImageReader.Builder newImageReaderBuilder(int width, int height) {
        return new ImageReader.Builder(width, height);
    }

    public static ArrayList getPermissionRequests(Bundle bundle) {
        // Uses the class-typed overload, so elements are read as IPermission. A missing key gives
        // null.
        return bundle.getParcelableArrayList("request_permissions", IPermission.class);
    }

    public static void doNothing() {
    }

    public static void awaitFence(SyncFence fence) {
        // Blocks the calling thread until the fence signals, with no timeout.
        fence.awaitForever();
    }

    public static void limitMaxImagesToFive(ImageReader.Builder builder) {
        builder.setMaxImages(5);
    }

    public static PackageManager.ResolveInfoFlags emptyResolveFlags() {
        // A flags value of 0 asks for no match restriction, unlike defaultOnlyResolveFlags.
        return PackageManager.ResolveInfoFlags.of(0L);
    }

    public static void setPrivateImageFormat(ImageReader.Builder builder) {
        // The format constant here and the usage bits below are passed through exactly as given.
        builder.setImageFormat(34);
    }

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(0, callback);
    }

    public static void setUsageFlags(ImageReader.Builder builder) {
        builder.setUsage(256L);
    }

    public static void limitMaxImagesToFour(ImageReader.Builder builder) {
        builder.setMaxImages(4);
    }
}
