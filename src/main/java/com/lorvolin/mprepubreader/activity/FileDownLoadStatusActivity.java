/*
 * Shows the download state of one book's files, one version group at a time, with buttons to start
 * every unfinished download, stop all, page between versions, and a bar for free storage. onCreate
 * binds the views, reads the book entity from the intent, computes disk figures and the stored
 * version for the book's prefix code. It then starts an ActivityLoadTask through reloadData and
 * registers a stop-download receiver and a DownloadManager callback, both released in onDestroy.
 * versionGroups holds one list per version; currentEntities is the single list the adapter shows,
 * refilled in place from versionGroups at versionIndex.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.DownloadListAdapter;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import app.audio.FileUtils;
import app.database.DatabaseManager;
import app.database.DownloadStatusDao;
import app.download2.DownloadCallback;
import app.download2.DownloadManager;
import app.pay.packet.StatusBarUtils;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.util.StorageSpaceUtil;
import app.util.ToastUtils;
import viewutil.DisplayUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FileDownLoadStatusActivity extends BaseActivity implements
		View.OnClickListener {
	DatabaseManager fileStatusHelper; // 数据库操作类
	DownloadStatusDao downLoadFileManager;
	ListView downloadListView; // 下载队列
	DownloadListAdapter downLoadAdapter;
	/**
	 * Raw list whose elements are cast to List or Collection, one per version, and indexed by
	 * versionIndex.
	 */
	ArrayList versionGroups; // 版本号分组
	/**
	 * The adapter is built on this same list object, so it is cleared and refilled rather than
	 * replaced; a new list would not be seen by the adapter.
	 */
	ArrayList<DownLoadFileEntity> currentEntities;
	private TextView memoryText, titleText;
	TitleBarView titleBarView;
	View versionLayout;
	TextView versionNameText;
	TextView previousVersionImage, nextVersionImage;
	LinearLayout bottomLayout;
	TextView downloadAllButton, stopAllButton;
	/* 标示是从哪里进来的，默认为2 */
	int fromSource = 2;

	/**
	 * Book key from the intent entity, used as the preference key for the version, to query
	 * unfinished files and to stop downloads.
	 */
	String prefixCode;
	String currentVersion;
	/**
	 * Position in versionGroups of the group now copied into currentEntities.
	 */
	int versionIndex;
	boolean editMode = false; // 当前是否是编辑模式
	DefaultView defaultView;
	View loadingView;

	private ActivityLoadTask refreshTask;
	boolean taskActive = true;

	/**
	 * Cancels any running load first so only one task is live; the flag is lowered before the
	 * cancel and raised again for the new task. The thread pool executor keeps it from queueing
	 * behind other AsyncTasks on the default serial executor.
	 */
	private void reloadData() {
		if (refreshTask != null) {
			taskActive = false;
			refreshTask.cancel(true);
			refreshTask = null;
		}

		refreshTask = new ActivityLoadTask(this);
		taskActive = true;
		refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Linear search of the shown list by downLoadUrl equality, returning -1 when nothing matches;
	 * the argument's downLoadUrl must be non-null.
	 */
	public final int indexOfEntity(DownLoadFileEntity entity) {
		int lenth = currentEntities.size();
		for (int i = 0; i < lenth; i++) {
			DownLoadFileEntity temEntity = currentEntities
					.get(i);

			if (entity.downLoadUrl.equals(temEntity.downLoadUrl)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Removes from the version group at versionIndex, not from currentEntities, so location
	 * indexes that group.
	 */
	public final void removeEntityAt(int location) {
		((List) versionGroups.get(versionIndex)).remove(location);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 一键开始
		case R.id.download_all:
			// Without a network only a toast is shown and the UI is left untouched.
			if (FileUtils.isNetworkConnected()) {
				if (downLoadFileManager == null) {
					return;
				}
				// Leaves edit mode: buttons disabled, bottom bar hidden, title action back to the
				// edit label.
				editMode = false;
				downloadAllButton.setEnabled(false);
				stopAllButton.setEnabled(false);
				bottomLayout.setVisibility(View.GONE);
				titleBarView.getRightText().setText(R.string.edit);
				downLoadAdapter.setViewMode(2);

				// Only this book's unfinished files for currentVersion are handed to
				// DownloadManager, then the list is loaded again. The buttons stay disabled here,
				// unlike in the stop branch.
				ArrayList downAllList = downLoadFileManager
						.getUnfinishedEntities(prefixCode, currentVersion);
				DownloadManager.getInstance().startDownloads(downAllList);
				reloadData();
			} else {
				ToastUtils.show(R.string.network_error, Toast.LENGTH_SHORT);
			}
			break;
		// 一键暂停
		case R.id.stop_all:
			// 下载处于开始或者等待状态的停掉，变成暂停状态
			editMode = false;
			downloadAllButton.setEnabled(false);
			stopAllButton.setEnabled(false);
			bottomLayout.setVisibility(View.GONE);
			titleBarView.getRightText().setText(R.string.edit);
			downLoadAdapter.setViewMode(2);
			// Stopping is requested by book key before the in-memory states are changed, so the
			// list redraws at once without a reload.
			DownloadManager.getInstance().stopByBookId(prefixCode);
			for (DownLoadFileEntity etEntity : currentEntities) {
				// fileDownLoadState must be non-null; for example an entity in "3" or "1" becomes
				// "0", any other value is kept.
				String downLoadStatus = etEntity.fileDownLoadState;
				if (downLoadStatus.equals("3")
						|| downLoadStatus.equals("1")) {
					etEntity.fileDownLoadState = "0";
				}
			}
			// Re-enabled right away because the stop and the state changes above run
			// synchronously.
			downloadAllButton.setEnabled(true);
			stopAllButton.setEnabled(true);
			downLoadAdapter.notifyDataSetChanged();
			break;
		case R.id.previous_version_img:
			// 刷新数据，设置previousbutton
			versionIndex -= 1;
			// Clear and addAll keep the adapter's list reference; currentVersion follows the
			// group's first entity only when the group is not empty.
			currentEntities.clear();
			currentEntities.addAll((Collection) versionGroups.get(versionIndex));
			if (currentEntities.size() > 0) {
				// 设置当前版本的值。
				versionNameText.setText(currentEntities
						.get(0).versionName);
				currentVersion = currentEntities.get(0).version;
			}
			downLoadAdapter.notifyDataSetChanged();
			// At the first group the previous arrow gets the inactive icon and stops taking
			// clicks.
			if (versionIndex == 0) {
				previousVersionImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.previous_version_icon, 0, 0);
				previousVersionImage.setClickable(false);
			}
			// A step back always leaves a later version, so the next arrow is on again.
			nextVersionImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.next_clickable_icon, 0, 0);
			nextVersionImage.setClickable(true);
			break;
		case R.id.next_version_img:
			// 刷新代码，设置nextButton
			versionIndex += 1;
			currentEntities.clear();
			currentEntities.addAll((Collection) versionGroups.get(versionIndex));
			if (currentEntities.size() > 0) {
				versionNameText.setText(currentEntities
						.get(0).versionName);
				currentVersion = currentEntities.get(0).version;
			}
			downLoadAdapter.notifyDataSetChanged();
			// The next arrow goes off at the last version; a step forward always leaves an
			// earlier one, so the previous arrow is on again.
			if (versionIndex == versionGroups.size() - 1) {
				nextVersionImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.next_version_icon, 0, 0);
				nextVersionImage.setClickable(false);
			}
			previousVersionImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.previous_clickable_icon, 0, 0);
			previousVersionImage.setClickable(true);
			break;
		case R.id.titlebar_back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filedownload_layout);
		StatusBarUtils.setStatusBar(this);
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.findViewById(R.id.titlebar_back)
				.setOnClickListener(this);
		titleText = (TextView) titleBarView.findViewById(R.id.titlebar_text);
		versionLayout = findViewById(R.id.version_layout);
		versionNameText = (TextView) findViewById(R.id.version_names);
		previousVersionImage = (TextView) findViewById(R.id.previous_version_img);
		previousVersionImage.setOnClickListener(this);
		nextVersionImage = (TextView) findViewById(R.id.next_version_img);
		nextVersionImage.setOnClickListener(this);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		memoryText = (TextView) findViewById(R.id.memery_show);
		downloadAllButton = (TextView) findViewById(R.id.download_all);
		downloadAllButton.setOnClickListener(this);
		stopAllButton = (TextView) findViewById(R.id.stop_all);
		stopAllButton.setOnClickListener(this);
		titleBarView.setMidImageVisibility(View.GONE);
		titleBarView.setRightTextVisibility(View.VISIBLE);
		titleBarView.getRightText().setText(R.string.edit);
		titleBarView.getRightText().setOnClickListener(
				new MultiActionClickListener(this, 12));
		defaultView = (DefaultView) findViewById(R.id.defaultview);
		loadingView = findViewById(R.id.loading);
		loadingView.setVisibility(View.VISIBLE);
		downloadListView = (ListView) findViewById(R.id.download_list);
		downloadListView.setOnItemClickListener(new ItemClickDispatcher(this, 12));
		// -----------内存占用情况----------------//
		DecimalFormat df = new DecimalFormat("0.0");
		String path = AppEnvironment.epubDir;
		File ex = MPREpubReader.getInstance().getBaseContext()
				.getExternalFilesDir("Caches");
		StatFs statFs = new StatFs(ex.getPath());
		long blockSize = statFs.getBlockSize();
		long blockCount = statFs.getBlockCount();
		double allSize = Double.valueOf(blockSize * blockCount) / (1024 * 1024 * 1024);
		double available = Double.valueOf(StorageSpaceUtil.getAvailableSpace())
				/ (1024 * 1024 * 1024);
		// Below 0.1 GiB the text shows "<0.1" instead of a formatted number.
		if (available > 0.1) {
			memoryText.setText(getString(R.string.memery_remain,
					String.valueOf(df.format(allSize)),
					String.valueOf(df.format(available))));
		} else {
			memoryText.setText(getString(R.string.memery_remain,
					String.valueOf(df.format(allSize)), "<0.1"));
		}
		View remainMemeryLayout = findViewById(R.id.remain_memery);
		int right = DisplayUtils.getScreenWidth(this);
		// 剩余空间的宽度
		int remainWidth = (int) (right * (available / allSize));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				remainWidth, DisplayUtils.dip2px(this, 20.0F));
		remainMemeryLayout.setLayoutParams(layoutParams);

		Intent intent = getIntent();

		// A missing entity or an empty prefix code shows a toast and finishes the activity.
		if (intent != null) {
			DownLoadFileEntity downLoadEntity = (DownLoadFileEntity) intent
					.getSerializableExtra("mDownLoadFileEntity");
			if (downLoadEntity != null) {
				prefixCode = downLoadEntity.prefix_code;
				if (TextUtils.isEmpty(prefixCode)) {
					Toast.makeText(FileDownLoadStatusActivity.this,
							R.string.get_banals, Toast.LENGTH_SHORT).show();
					this.finish();
				}
				titleText.setText(downLoadEntity.bookName);
			} else {
				Toast.makeText(FileDownLoadStatusActivity.this,
						R.string.get_banals, Toast.LENGTH_SHORT).show();
				this.finish();
			}
			// Defaults to 2 when the extra is absent, matching the field's initial value.
			fromSource = intent.getIntExtra("from",2);
		}
		// Reuses the group list if one exists and always starts with an empty shown list.
		if (versionGroups == null) {
			versionGroups = new ArrayList();
		} else {
			versionGroups.clear();
		}
		currentEntities = new ArrayList<DownLoadFileEntity>();
		if (downLoadAdapter == null) {
			downLoadAdapter = new DownloadListAdapter(
					FileDownLoadStatusActivity.this, currentEntities);
		}
		downloadListView.setAdapter(downLoadAdapter);
		SharedPreferences sharedPreference = AppPrefs.getSingleton().getPrefs();
		// 获取当前的版本号
		currentVersion = sharedPreference.getString(prefixCode, "1");
		reloadData();
		// This receiver and the download callback below are the two registrations that onDestroy
		// undoes.
		IntentFilter stopDownFilter = new IntentFilter(
				"com.filedownloadstatus.stopdownload");
		FileUtils.registerReceiver(this, stopDownloadReceiver, stopDownFilter);
		DownloadManager.getInstance().addCallback(downloadListener);
	}

	/*下载状态的监听器*/
	DownloadCallback downloadListener = new ClickListener2(
			FileDownLoadStatusActivity.this, 0);

	@Override
	protected void onDestroy() {
		// Same cancellation as in reloadData, so no load task outlives the activity.
		if (refreshTask != null) {
			taskActive = false;
			refreshTask.cancel(true);
			refreshTask = null;
		}

		if (stopDownloadReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so the exception is only logged.
			try {
				unregisterReceiver(stopDownloadReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Removing the callback stops the DownloadManager singleton from calling into this
		// destroyed activity.
		if (downloadListener != null) {
			DownloadManager.getInstance().removeCallback(downloadListener);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// 停止下载的广播
	private BroadcastReceiver stopDownloadReceiver = new ActivityBroadcastReceiver(
			this, 5);

}
