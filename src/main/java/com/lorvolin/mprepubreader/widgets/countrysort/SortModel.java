/*
 * Row model holding a set of public string fields plus a private sort key, made Parcelable through
 * SortModelCreator.
 */
package com.lorvolin.mprepubreader.widgets.countrysort;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 国家实体类
 */
public class SortModel implements Parcelable {
	public String code;
	public String name;
	public String phone;
	public String email;
	private String sortKey;
	public String region;
	public String address;
	public String remark;
	public String group;
	/** Compared with the user id by FocusBookmarkAdapter to show the row's mark icon. */
	public String status;

	/**
	 * Used by Android to rebuild instances from a Parcel; the reading logic lives in
	 * SortModelCreator.
	 */
	public static final Creator<SortModel> CREATOR = new SortModelCreator();

	public final String getSortKey() {
		return sortKey;
	}

	public final void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// Only these four fields are written, and in this order, which SortModelCreator reads back
		// the same way; sortKey, region, address, remark, group and status come back null.
		dest.writeString(code);
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeString(email);
	}

	@Override
	public final int describeContents() {
		return 0;
	}
}
