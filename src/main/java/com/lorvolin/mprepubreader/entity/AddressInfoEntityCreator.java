/*
 * Parcelable creator that rebuilds AddressInfoEntity objects from a parcel and allocates typed
 * arrays of them.
 */
package com.lorvolin.mprepubreader.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class AddressInfoEntityCreator implements Parcelable.Creator
{
    public final Object createFromParcel(Parcel parcel)
    {
        return new AddressInfoEntity(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new AddressInfoEntity[size];
    }
}
