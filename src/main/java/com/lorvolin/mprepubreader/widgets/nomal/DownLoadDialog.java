/*
 * Builds a download progress overlay: download_progress is inflated to fill this layout,
 * updateProgress turns a file record's byte counts into a percentage label, and close hides the
 * overlay. While it is shown it consumes touches, so views beneath it get none.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;

public class DownLoadDialog extends LinearLayout {
	private Context context;
	public TextView messageText;

	public DownLoadDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View contentView = LayoutInflater.from(context).inflate(R.layout.download_progress, null);
		messageText = (TextView)contentView.findViewById(R.id.progress_precent);
		addView(contentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public final void close(){
		setVisibility(View.GONE);
	}

	public final void updateProgress(DownLoadFileTable.FileEntity file) {
		// Sizes are decimal strings, and a non-numeric one makes parseLong throw. Float division
		// keeps the fraction, e.g. 512 of 2048 gives 25; a size of 0 gives 0.
		long fileSize = Long.parseLong(file.fileSize);
		// The int cast truncates, so 2047 of 2048 shows 99, not 100.
		int process = fileSize > 0 ? (int)((float) Long.parseLong(file.fileLoadSize) / fileSize * 100) : 0;
		// findViewById returns null if the layout lacks progress_precent, and this check skips the
		// update in that case.
		if (messageText != null)
		{
			messageText.setText(context.getString(R.string.default_bluetooth_download_book_progress) + process + "%");
		}
	}
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Returning true claims every touch, including touches on empty areas of the overlay.
		return true;
	}
}
