/*
 * Parcelable.Creator used as Message.CREATOR; it builds one Message from a Parcel, or an empty
 * array of the requested size.
 */
package com.lorvolin.mprepubreader.aidl;

import android.os.Parcel;
import android.os.Parcelable;

final class MessageCreator implements Parcelable.Creator<Message> {
    public final Message createFromParcel(Parcel parcel) {
        return new Message(parcel);
    }

    public final Message[] newArray(int i) {
        return new Message[i];
    }
}
