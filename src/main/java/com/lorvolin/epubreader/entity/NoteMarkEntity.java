/*
 * Note record that can be cached through CachedModel and passed between components as a
 * Parcelable. It holds the section index, selected text, start and end CFI strings, source type
 * and ISLI link fields. createKey and reloadFromCachedModel serve the cache, while writeToParcel
 * and the Parcel constructor must keep the same field order, and CREATOR rebuilds instances
 * through that constructor. selectedRects is neither parceled nor reloaded from the cache, so it
 * is lost on both paths.
 */
package com.lorvolin.epubreader.entity;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

public class NoteMarkEntity extends CachedModel implements Parcelable {

	public int sectionIndex;
	/**
	 * 文字
	 */
	public String text;
	/**
	 * 笔记在区域中的范围
	 */
	public Rect[] selectedRects;
	
	public String startCFIStr;
	public String endCFIStr;

	/**
	 * New instances default to "note", and both restore paths overwrite it.
	 */
	public String noteSrcType = "note";

	public String isliId;

	public String isliCode; //关联ISLI串码
	public String isliDisplayType; //关联ISLI-元素展示位置
	public String isliEditorUrl;//富文本URL
	public String isliEditorText;//富文本标题
	public String isliEditorName;//富文本作者

	/**
	 * For example, modelKey "42" gives the class's full name followed by "_42".
	 */
	@Override
	public String createKey(String modelKey) {
		// The key combines the class name with modelKey, so each note has its own cache key.
		return NoteMarkEntity.class.getName() + "_" + modelKey;
	}

	/**
	 * A model of another type makes the cast throw, which is caught and leaves the fields
	 * unchanged; a null model does the same. The method returns false in every case.
	 */
	@Override
	public boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel model) {
		NoteMarkEntity entity;
		try {
			entity = (NoteMarkEntity)model;
		} catch (Exception e) {
			entity = null;
		}
		if (null != entity) {
			sectionIndex = entity.sectionIndex;
			text = entity.text;
			startCFIStr = entity.startCFIStr;
			endCFIStr = entity.endCFIStr;
			noteSrcType = entity.noteSrcType;
			isliId = entity.isliId;
			isliEditorUrl = entity.isliEditorUrl;
			isliEditorText = entity.isliEditorText;
			isliEditorName = entity.isliEditorName;
			isliDisplayType = entity.isliDisplayType;
			isliCode = entity.isliCode;
		}
		return false;
	}

	public int getSectionIndex() {
		return sectionIndex;
	}

	public String getText() {
		return text;
	}

	public Rect[] getSelectedRects() {
		return selectedRects;
	}

	public String getEndCFIStr() {
		return endCFIStr;
	}

	public String getStartCFIStr() {
		return startCFIStr;
	}

	public void setSectionIndex(int mSectionIndex) {
		this.sectionIndex = mSectionIndex;
	}

	public void setText(String mText) {
		this.text = mText;
	}

	public void setSelectedRects(Rect[] mSelectedRects) {
		this.selectedRects = mSelectedRects;
	}

	public void setEndCFIStr(String mEndCFIStr) {
		this.endCFIStr = mEndCFIStr;
	}

	public void setStartCFIStr(String mStartCFIStr) {
		this.startCFIStr = mStartCFIStr;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one order without
	 * the other misaligns every later field.
	 */
	NoteMarkEntity(Parcel in){
		sectionIndex = in.readInt();
		text = in.readString();
		startCFIStr = in.readString();
		endCFIStr = in.readString();
		noteSrcType = in.readString();
		isliId = in.readString();
		isliEditorUrl = in.readString();
		isliEditorText = in.readString();
		isliEditorName = in.readString();
		isliDisplayType = in.readString();
		isliCode = in.readString();
	}

	public NoteMarkEntity(){
		super();
	}

	/**
	 * Returns 0 because the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * flags are ignored, and strings are written as they are, including null, which
	 * Parcel.writeString accepts.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(sectionIndex);
		dest.writeString(text);
		dest.writeString(startCFIStr);
		dest.writeString(endCFIStr);
		dest.writeString(noteSrcType);
		dest.writeString(isliId);
		dest.writeString(isliEditorUrl);
		dest.writeString(isliEditorText);
		dest.writeString(isliEditorName);
		dest.writeString(isliDisplayType);
		dest.writeString(isliCode);
	}
	/**
	 * Android uses this creator to unparcel instances, and it calls the package-private
	 * constructor through NoteMarkEntityCreator.
	 */
	public static final Parcelable.Creator<NoteMarkEntity> CREATOR = new NoteMarkEntityCreator();
}
