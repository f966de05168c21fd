/*
 * When a video item is clicked, opens VideoPlayerActivity for the path captured at construction.
 * The path is sent as the "video" extra, and the activity is started from the parent canvas's
 * controller context.
 */
package com.lorvolin.epubreader.htmlrender;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.activity.VideoPlayerActivity;

final class VideoClickListener implements View.OnClickListener {
	final HtmlCanvasImpl parent;
	final String videoPath;

	VideoClickListener(HtmlCanvasImpl htmlCanvasImpl, String strPath) {
		this.parent = htmlCanvasImpl;
		this.videoPath = strPath;
	}

	public final void onClick(View v) {
		Intent intent = new Intent(parent.controller.mContext,
				VideoPlayerActivity.class);
		intent.putExtra("video", videoPath);
		parent.controller.mContext.startActivity(intent);
	}
}
