/*
 * Extends the com.tencent.smtt.sdk WebView with only the XML inflation constructor, adding no
 * behaviour.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class ProgressWebView extends WebView {
	
	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
}
