/*
 * Handles clicks in the web view browser activity according to mode: going back or closing, or
 * opening the ISLI reader on the current note.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.lorvolin.epubreader.entity.NoteMarkEntity;

final class WebBrowseClickListener implements android.view.View.OnClickListener
{
	public final int mode;
    final WebViewBrowseActivity activity;

    public WebBrowseClickListener(WebViewBrowseActivity webviewbrowseactivity,int mode)
    {
    	this.mode = mode;
        activity = webviewbrowseactivity;
    }

    @Override
    public final void onClick(View view)
    {
    	
    	switch (mode) {
		case 0:
			// The activity closes only when the web view has no earlier page to return to.
			if(activity.webView.canGoBack())
                activity.webView.goBack();
            else
                activity.finish();
			break;
		case 1:
			activity.finish();
			break;
		default:
			 	// Only the ISLI fields are copied into a new note, so the other fields of
			 	// activity.noteMark are not sent.
			 	NoteMarkEntity	iSliNote = new NoteMarkEntity();
			 	iSliNote.noteSrcType = "ISLI";
			 	iSliNote.isliId=activity.noteMark.isliId;
			 	iSliNote.text=activity.noteMark.text;
			 	iSliNote.isliCode=activity.noteMark.isliCode;
			 	
			 	iSliNote.isliEditorName=activity.noteMark.isliEditorName;
			 	iSliNote.isliEditorText=activity.noteMark.isliEditorText;
			 	iSliNote.isliEditorUrl=activity.noteMark.isliEditorUrl;
				
			 	Intent intent = new Intent(activity, ReaderIsliActivity.class);
				intent.putExtra("bookinfo", activity.license);
				// The cast picks the Parcelable overload of putExtra. The browser is not finished,
				// so it stays below the new activity.
				intent.putExtra("noteMark",(Parcelable) iSliNote);
				activity.startActivity(intent);
			
			break;
		}
    }
}
