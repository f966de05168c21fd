/*
 * Parcelable creator for NoteMarkEntity: rebuilds one instance from a Parcel through its
 * package-private constructor, or allocates an array of null slots of the given size.
 */
package com.lorvolin.epubreader.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class NoteMarkEntityCreator implements Parcelable.Creator {
	@Override
    public final NoteMarkEntity createFromParcel(Parcel in){
        return new NoteMarkEntity(in);
    }

	@Override
    public final NoteMarkEntity[] newArray(int size){
        return new NoteMarkEntity[size];
    }
}
