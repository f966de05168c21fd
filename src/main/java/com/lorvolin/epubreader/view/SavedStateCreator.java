package com.lorvolin.epubreader.view;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.os.ParcelableCompatCreatorCallbacks;
import androidx.viewpager.widget.ViewPager;

/**
 * Rebuilds a pager's saved state (androidx ViewPager.SavedState, whose parcel constructor is not
 * public, so its loader-aware CREATOR does it) from a parcel using the given class loader.
 */
final class SavedStateCreator implements ParcelableCompatCreatorCallbacks {
    @Override
    public final Object createFromParcel(Parcel in, ClassLoader loader) {
        return ((Parcelable.ClassLoaderCreator) ViewPager.SavedState.CREATOR).createFromParcel(in, loader);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ViewPager.SavedState[size];
    }
}
