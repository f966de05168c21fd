/*
 * Click handler for the large-image screen. Type 0 closes the activity. Any other type builds a
 * new NoteMarkEntity with source type "ISLI" from the activity's noteMark, then opens
 * ReaderIsliActivity with it under "noteMark" and the activity's license under "bookinfo".
 */
package com.lorvolin.mprepubreader.common.largeimage;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.mprepubreader.activity.ReaderIsliActivity;

final class ImageClickListener implements View.OnClickListener {
	public final int type;
	final ViewSingleLargeImageActivity activity;
	public ImageClickListener(ViewSingleLargeImageActivity activity, int type) {
		this.type = type;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		switch(type){
		case 0:
			activity.finish();
			break;
		default:
			// Only the fields listed here are copied, so no other field of the original note mark
			// is passed on. activity.noteMark must be non-null when this runs.
			NoteMarkEntity noteMark = new NoteMarkEntity();
			noteMark.noteSrcType = "ISLI";
			noteMark.isliId = activity.noteMark.isliId;
			noteMark.isliCode = activity.noteMark.isliCode;
			noteMark.text = activity.noteMark.text;
			noteMark.isliEditorName = activity.noteMark.isliEditorName;
			noteMark.isliEditorText = activity.noteMark.isliEditorText;
			noteMark.isliEditorUrl = activity.noteMark.isliEditorUrl;
			Intent intent = new Intent(activity, ReaderIsliActivity.class);
			intent.putExtra("bookinfo", activity.license);
			intent.putExtra("noteMark", (Parcelable) noteMark);
			activity.startActivity(intent);
			break;
		}
	}
}
