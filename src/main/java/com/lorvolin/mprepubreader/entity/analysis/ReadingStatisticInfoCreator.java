/*
 * Parcelable creator that rebuilds ReadingStatisticInfo entries through their protected
 * constructor and allocates typed arrays of them.
 */
package com.lorvolin.mprepubreader.entity.analysis;

import android.os.Parcel;
import android.os.Parcelable;

final class ReadingStatisticInfoCreator implements Parcelable.Creator
{
    public final Object createFromParcel(Parcel parcel)
    {
        return new AnalysisBookEntity.ReadingStatisticInfo(parcel);
    }

    public final Object[] newArray(int size)
    {
        return new AnalysisBookEntity.ReadingStatisticInfo[size];
    }
}
