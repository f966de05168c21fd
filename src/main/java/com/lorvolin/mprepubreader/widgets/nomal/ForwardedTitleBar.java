/*
 * Shows a title bar with cancel, title and send text views inflated into this RelativeLayout.
 * Callers attach handlers through the returned cancel and send views and set the text with
 * setTitle.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

/**
 * @category 标题栏控件
 */
public class ForwardedTitleBar extends RelativeLayout {

	private TextView cancelView;
	
	private TextView titleView;
	
	private TextView sendView;
	
	public ForwardedTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because this is passed as root, the layout is attached here and the call returns this
		// view.
		View view = inflater.inflate(R.layout.bar_forwarded_title, this);
		cancelView = (TextView)view.findViewById(R.id.titlebar_cancel);
		titleView = (TextView)view.findViewById(R.id.titlebar_title);
		sendView = (TextView)view.findViewById(R.id.titlebar_send);
	}
	
	public final TextView getCancelView () {
		return cancelView;
	}
	
	public final TextView getSendView () {
		return sendView;
	}
	
	public final void setTitle (String titleStr) {
		// A null title leaves the previous text in place, while an empty string still clears it.
		if (null == titleStr)
		{
			return;
		}
		titleView.setText(titleStr);
	}
}
