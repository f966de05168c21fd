/*
 * A full-screen, focusable popup built from the window_book_download layout; its confirm button
 * closes it through DismissClickListener kind 0.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

public final class DownloadPopupWindow extends PopupWindow {
	private TextView confirmButton;

	public DownloadPopupWindow(Context context) {
		super(context);
		View contentView = LayoutInflater.from(context).inflate(R.layout.window_book_download, null);
		confirmButton = (TextView) contentView.findViewById(R.id.tv_determine);
		this.setContentView(contentView);
		// 0x4D000000 is black with alpha 0x4D (77 of 255, about 30 percent), which dims the
		// content behind the popup.
		this.setBackgroundDrawable(new ColorDrawable(0x4D000000));
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setTouchable(true);
		this.confirmButton.setOnClickListener(new DismissClickListener(this, 0));
	}
}
