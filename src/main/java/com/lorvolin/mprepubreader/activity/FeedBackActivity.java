/*
 * Collects feedback text, contact info and up to five pictures, then uploads them as one multipart
 * form. onActivityResult copies picks from the shared ImageSelection.doneList and turns the commit
 * button on or off through setCommitState. submitFeedback fills a FeedbackRequestEntity with the
 * text, contact, screen resolution and app version, and serializes it with Gson. It sends the JSON
 * plus each image file through Retrofit, handling the network work on the io scheduler and
 * delivering the result to FeedBackObserver on the main thread. onDestroy clears the shared
 * selection lists and deletes the temp directory.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.FeedbackRequestEntity;
import com.lorvolin.mprepubreader.imagechooser.ImageItem;
import com.lorvolin.mprepubreader.service.FeedbackService;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Retrofit;

import app.adapter.FeedbackAdapter;
import app.audio.FileUtils;
import app.settings.AppEnvironment;
import http.RetrofitClient;
import data.model.ImageSelection;

public class FeedBackActivity extends BaseActivity {
	public static final int DEFAULT_INT = 0;

	public ProgressDialog progressDialog;

	/**
	 * Mirrors whether setCommitState last enabled the commit button.
	 */
	boolean commitEnabled;
	FeedbackAdapter pictureAdapter;
	/**
	 * When true, the commit button stays enabled even with no selected images.
	 */
	boolean hasPictures;
	private String content;
	TextView countText;

	ArrayList selectedImages = new ArrayList();

	private TitleBarView titleBar;

	private EditText contentEdit;

	private EditText contactEdit;

	private GridView pictureGrid;

	private TextView commitButton;

	private TextView backButton;
	TextView addPictureButton;

	/**
	 * Guards against duplicate uploads. submitFeedback returns immediately while this is false,
	 * and sets it to false before building the request.
	 */
	boolean canSubmit;

	/**
	 * Fetched from RetrofitClient on the first submit and reused for later ones.
	 */
	private Retrofit retrofit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		getNeightModeData();
		titleBar = (TitleBarView) findViewById(R.id.tbv_feedback_title_bar);
		contentEdit = (EditText) findViewById(R.id.et_feedback_content);
		contactEdit = (EditText) findViewById(R.id.et_feedback_contact);
		countText = (TextView) findViewById(R.id.tv_feedback_count);
		pictureGrid = (GridView) findViewById(R.id.gv_feedback_picture);
		addPictureButton = (TextView) findViewById(R.id.iv_feedback_add_picture);
		commitButton = (TextView) findViewById(R.id.tv_feedback_commit);
		backButton = titleBar.getBackButton();
		titleBar.setup(View.VISIBLE, View.GONE, View.GONE, getString(R.string.title_opinion_back));
		findViewById(R.id.top_view).setOnClickListener(new FeedBackClickListener(this, 0));
		findViewById(R.id.top_view_layout).setOnClickListener(new FeedBackClickListener(this, 1));
		contentEdit.setHorizontallyScrolling(true);
		setMask();
		if (pictureAdapter == null) {
			pictureAdapter = new FeedbackAdapter(this, selectedImages, 0);
		}
		pictureGrid.setAdapter(pictureAdapter);
		addPictureButton.setOnClickListener(new FeedBackClickListener(this, 2));
		pictureGrid.setOnItemClickListener(new ItemClickDispatcher(this, 10));
		contentEdit.addTextChangedListener(new MultiTextWatcher(this, 5));
		backButton.setOnClickListener(new FeedBackClickListener(this, 3));

		canSubmit = true;
	}

	/**
	 * Enabled means blue with the mode-4 submit listener. Disabled means grey with the listener
	 * removed, so taps do nothing.
	 */
	void setCommitState(boolean state) {
		if (state) {
			commitButton.setBackgroundColor(Color.parseColor("#3badfc"));
			commitButton.setEnabled(true);
			commitButton.setOnClickListener(new FeedBackClickListener(this, 4));
		} else {
			commitButton.setBackgroundColor(Color.parseColor("#cacaca"));
			commitButton.setEnabled(false);
			commitButton.setOnClickListener(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 34969 is the request code of the image picker.
		if (resultCode == RESULT_OK && requestCode == 34969) {
			// Clearing first makes selectedImages an exact copy of doneList instead of
			// accumulating earlier picks.
			this.selectedImages.clear();
			this.selectedImages.addAll(ImageSelection.doneList);

			// For example, zero images with hasPictures false disables commit, and one or more
			// images enables it. The typed text is not considered here.
			if ((this.selectedImages.size() == 0) && (!this.hasPictures)) {
				this.commitEnabled = false;
				setCommitState(false);
			} else {
				this.commitEnabled = true;
				setCommitState(true);
			}

			if (this.pictureAdapter != null) {
				this.pictureAdapter.notifyDataSetChanged();
				// The add button is hidden once exactly five images are selected. This method only
				// hides it and never shows it again.
				if (this.selectedImages.size() == 5) {
					this.addPictureButton.setVisibility(View.INVISIBLE);
				}
			}

		}
	}

	@Override
	protected void onDestroy() {

		// These static lists are shared with the picker, so they are emptied so that the next
		// feedback screen starts with no selection.
		ImageSelection.doneList.clear();
		ImageSelection.pendingList.clear();
		try {
			// A failure to delete the temp directory is only logged, so teardown still reaches
			// super.onDestroy.
			FileUtils.deleteFile(AppEnvironment.tempDir);
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}

		super.onDestroy();

	}// onDestroy

	/**
	 * Static and given the activity explicitly, so every field access goes through that instance.
	 */
	static void submitFeedback(FeedBackActivity activity) {
		String typeString, phoneNumber;
		if (!activity.canSubmit) {
			return;
		}
		activity.canSubmit = false;
		activity.content = activity.contentEdit.getText().toString();
		// The type is always the "other" category string, and source is always 102.
		typeString = activity.getString(R.string.feedback_other);
		phoneNumber = activity.contactEdit.getText().toString();

		FeedbackRequestEntity requestEntity = new FeedbackRequestEntity();
		requestEntity.setType(typeString);
		requestEntity.setPhone(phoneNumber);
		requestEntity.setSource(102);
		requestEntity.setString(activity.content);
		WindowManager windowManager = (WindowManager) MPREpubReader.getInstance().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics;
		String widthString, heightString;

		// Uses real display metrics, which include system bars, giving for example "1080*2340".
		// Without a WindowManager the resolution is sent as "0*0".
		if (windowManager != null) {
			displayMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
			widthString = String.valueOf(displayMetrics.widthPixels);
			heightString = String.valueOf(displayMetrics.heightPixels);
		} else {
			widthString = "0";
			heightString = "0";
		}

		requestEntity.setResolution(widthString + "*" + heightString);

		requestEntity.setOsString("Android");
		String versionName = null;
		try {
			// A NameNotFoundException leaves versionName null, so "1.0" is sent instead.
			ComponentName componentName = new ComponentName(activity, activity.getClass());
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(componentName.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		if (TextUtils.isEmpty(versionName)) {
			requestEntity.setVersion("1.0");
		} else {
			requestEntity.setVersion(versionName);
		}

		if (activity.retrofit == null) {
			activity.retrofit = RetrofitClient.getInstance().getRetrofit();
		}

		FeedbackService feedbackService = activity.retrofit.create(FeedbackService.class);

		Gson gson = new Gson();
		StringWriter stringWriter = new StringWriter();
		try {
			// Gson writes into the StringWriter, and any IOException is rethrown unchecked as
			// JsonIOException.
			gson.toJson(requestEntity, FeedbackRequestEntity.class, gson.newJsonWriter(stringWriter));
		} catch (IOException e) {
			throw new JsonIOException(e);
		}
		String jsonString = stringWriter.toString();

		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		// The JSON part and every image part share the field name "content". The images are told
		// apart by their file names.
		builder.addFormDataPart("content", null,
				RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString));
		if (activity.selectedImages.size() > 0) {
			for (ImageItem imageItem : (ArrayList<ImageItem>) activity.selectedImages) {
				File file = new File(imageItem.imagePath);
				RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data;Image/*"), file);
				builder.addFormDataPart("content", file.getName(), fileBody);
			}
		}

		// A new cancelable spinner is created for each submit and stays on screen while the
		// request runs.
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		activity.progressDialog.setMessage(activity.getString(R.string.feedback_commit_ing));
		activity.progressDialog.setCancelable(true);
		activity.progressDialog.show();
		// The URL is built by CommonUtils.appendEncoded from the https prefix, the current
		// serverHost and this key.
		String urlString = CommonUtils.appendEncoded(new StringBuilder("https://"), AppEnvironment.serverHost,
				"url.killer.new.feedback");
		// The upload runs on the io scheduler, and FeedBackObserver is called on the main thread
		// so it can touch views.
		feedbackService.uploadFeedbackContent(urlString, builder.build()).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new FeedBackObserver(activity));

	}// submitFeedback
}
