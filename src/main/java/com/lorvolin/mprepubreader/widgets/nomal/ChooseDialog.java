/*
 * Two-button choice dialog: the title comes from a TaggedText and the captions from a string
 * array. Each button gets a DialogClickListener5 carrying its index, 0 for the first button and 1
 * for the second.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

import viewutil.DisplayUtils;

public final class ChooseDialog extends Dialog
{
	/**
	 * Public listeners set by the caller; this class only stores them.
	 */
	public OnActionListener choiceListener;
	public OnCompleteListener cancelListener;
	private Context context;
	private Button negativeButton;
	private Button positiveButton;
	private String[] labels;
	private TaggedText content;

	public ChooseDialog(Context context, String[] labels, TaggedText content)
	{
		super(context, R.style.CustomDialog);
		this.context = context;
		this.labels = labels;
		this.content = content;
	}

	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Width is four fifths of the screen, for example 864 px on a 1080 px screen, and -2 is
		// WRAP_CONTENT for the height.
		setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_choose, null), new ViewGroup.LayoutParams(DisplayUtils.getScreenWidth(this.context) * 4 / 5, -2));
		((TextView)findViewById(R.id.dialog_title)).setText(this.content.text);
		this.positiveButton = ((Button)findViewById(R.id.dialog_btn1));
		// labels needs at least two entries, and content must be non-null, by the time onCreate
		// runs on first show.
		this.positiveButton.setText(this.labels[0]);
		this.negativeButton = ((Button)findViewById(R.id.dialog_btn2));
		this.negativeButton.setText(this.labels[1]);
		this.positiveButton.setOnClickListener(new DialogClickListener5(this, 0));
		this.negativeButton.setOnClickListener(new DialogClickListener5(this, 1));
	}
}
