/*
 * Collects an after-sale issue for an order: it reads the order id from the intent and offers a
 * spinner of shipment types from a string array, a focused comment field and a grid of selected
 * pictures. Clicks and selections go to separate listener objects built with this activity and a
 * code: 0 for the after_market_btn view, 1 for the title bar's right text and 2 for its back
 * button. Pictures chosen elsewhere arrive through the static ImageSelection lists and are copied
 * in on return. onDestroy empties those lists and removes the temp directory.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import app.adapter.FeedbackAdapter;
import app.audio.FileUtils;
import data.model.ImageSelection;
import app.settings.AppEnvironment;
import app.pay.packet.StatusBarUtils;

import java.util.ArrayList;

public class AftermarketIssuesActivity extends Activity {



	private TitleBarView titleBar;

	EditText commentEdit;

	public static final int defaultValue = 0x000;

	TextView submitButton;

	private GridView pictureGrid;

	String tempText;
	String orderId;

	String shipmentType;

	/**
	 * Set true only at the end of onCreate, once every view, listener and adapter is in place.
	 */
	boolean created;

	FeedbackAdapter pictureAdapter;

	private Spinner shipmentsSpinner;

	/**
	 * Raw list handed to the grid adapter; on return from picture selection it is refilled in
	 * place rather than replaced.
	 */
	ArrayList pictureList = new ArrayList();

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request code 34969 updates the pictures. The list is
		// rebuilt from ImageSelection.doneList, so it mirrors the whole current selection, not
		// just the new picks.
		if (resultCode == RESULT_OK && requestCode == 34969) {
			pictureList.clear();
			pictureList.addAll(ImageSelection.doneList);
			if (pictureAdapter != null) {
				pictureAdapter.notifyDataSetChanged();
				// At most three pictures are allowed; reaching three hides the add-picture button
				// with the frame that holds its word.
				// The button is never made visible again in this class, even if the selection
				// later shrinks.
				if (pictureList.size() == 3) {
					submitButton.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aftermarket_issues);
		StatusBarUtils.setStatusBar(this);

		Intent intent = getIntent();
		orderId = intent.getStringExtra("order_id");

		titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBar.setup(View.VISIBLE, View.GONE, View.VISIBLE,
				getString(R.string.after_market_title));
		titleBar.getRightText().setText(getString(R.string.comments));

		shipmentsSpinner = (Spinner) findViewById(R.id.shipments);
		commentEdit = (EditText) findViewById(R.id.after_market_edit);
		commentEdit.requestFocus();
		pictureGrid = (GridView) findViewById(R.id.gv_feedback_picture);
		submitButton = (TextView) findViewById(R.id.after_market_btn);

		String[] mShipmentsTypes = getResources().getStringArray(
				R.array.after_market_shipments);

		// Starting shipmentType, set before the spinner reports any selection.
		shipmentType = "2";

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.after_market_shipments_item, mShipmentsTypes);
		adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);

		shipmentsSpinner.setAdapter(adapter);

		shipmentsSpinner
				.setOnItemSelectedListener(new AftermarketTypeSelectListener(
						this));

		submitButton.setOnClickListener(new AftermarketIssuesClickListener(this, 0));
		pictureGrid.setOnItemClickListener(new ItemClickDispatcher(this, 0));
		titleBar.getRightText().setOnClickListener(new AftermarketIssuesClickListener(this, 1));
		titleBar.getBackButton().setOnClickListener(new AftermarketIssuesClickListener(this, 2));

		if (pictureAdapter == null) {
			pictureAdapter = new FeedbackAdapter(this, pictureList, 0);
		}

		pictureGrid.setAdapter(pictureAdapter);

		created = true;
	}

	@Override
	protected final void onDestroy() {


		// The selection lists are static, so without clearing them their contents would outlive
		// this screen.
		ImageSelection.doneList.clear();
		ImageSelection.pendingList.clear();


		// Any failure while deleting the temp directory is ignored, so destruction still reaches
		// super.onDestroy.
		try {
			FileUtils.deleteFile(AppEnvironment.tempDir);
		} catch (Exception e) {

		}

		super.onDestroy();
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// While any view holds focus, a touch hides the soft keyboard and is consumed; otherwise
		// default handling applies.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(getWindow()
						.getDecorView().getWindowToken(), 0);
			}
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	@Override
	public final void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

}
