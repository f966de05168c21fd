/*
 * Rebuilds a SortModel from a Parcel by reading its four strings back in the order
 * SortModel.writeToParcel wrote them.
 */
package com.lorvolin.mprepubreader.widgets.countrysort;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 创建一个指定SortModel类的Parcelable实现类
 */
final class SortModelCreator implements Parcelable.Creator<SortModel> {
	@Override
	public final SortModel createFromParcel(Parcel source) {
		SortModel sortModel = new SortModel();
		// Reads must follow the write order code, name, phone, email, or the values land in the
		// wrong fields.
		sortModel.code = source.readString();
		sortModel.name = source.readString();
		sortModel.phone = source.readString();
		sortModel.email = source.readString();
		return sortModel;
	}

	@Override
	public final SortModel[] newArray(int size) {
		return new SortModel[size];
	}
}
