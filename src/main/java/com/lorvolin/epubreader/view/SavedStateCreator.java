package com.lorvolin.epubreader.view;

import android.os.Parcel;

import androidx.core.os.ParcelableCompatCreatorCallbacks;

/**
 * Rebuilds MyViewPager$SavedState from a parcel using the given class loader.
 */
final class SavedStateCreator implements ParcelableCompatCreatorCallbacks {
    @Override
    public final Object createFromParcel(Parcel in, ClassLoader loader) {
        return new MyViewPager$SavedState(in, loader);
    }

    @Override
    public final Object[] newArray(int size) {
        return new MyViewPager$SavedState[size];
    }
}
