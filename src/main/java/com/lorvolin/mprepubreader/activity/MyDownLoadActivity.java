/*
 * Shows the user's downloaded files in a list, with a storage bar and buttons to start or stop all
 * downloads. onCreate wires the views, builds a delete-confirmation popup, computes storage
 * figures, binds an adapter to the shared downloadList, and registers a broadcast receiver and a
 * download callback, which onDestroy releases again. Each onResume and each bulk action reloads
 * the list through loadDownloadList, which cancels any running ActivityLoadTask before starting a
 * new one.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import app.adapter.CommentAdapter2;
import app.audio.FileUtils;
import app.database.DatabaseManager;
import app.database.DownloadStatusDao;
import app.download2.DownloadCallback;
import app.download2.DownloadManager;
import app.pay.packet.StatusBarUtils;
import app.settings.AppEnvironment;
import app.util.StorageSpaceUtil;
import app.util.ToastUtils;
import viewutil.DisplayUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class MyDownLoadActivity extends Activity implements View.OnClickListener{
	/**
	 * Raw list shared with the adapter; onCreate creates it once, and indexOfEntity searches it by
	 * prefix_code.
	 */
	ArrayList downloadList;
	CommentAdapter2 adapter;
	TitleBarView titleBarView;
	ListView listView;
	DefaultView defaultView;
	private ActivityLoadTask loadTask;
	/**
	 * Registered in onCreate for the "com.update.MyDownLoadActivity" action; onDestroy unregisters
	 * it and nulls the field so the unregister step runs only once.
	 */
	private BroadcastReceiver refreshReceiver = new ActivityBroadcastReceiver(this, 12);
	Intent intent;
	PopupWindow popupWindow;
	private TextView memoryShow;
	LinearLayout bottomLayout;
	boolean editing = false;
	View rootView;
	View loadingView;
	TextView downloadAllButton;
	TextView stopAllButton;
	DownloadStatusDao downloadManager;
	/**
	 * 被点击的条目
	 */
	int selectedPosition = -1;
	DatabaseManager helper;
	/**
	 * Added to the DownloadManager singleton in onCreate and removed in onDestroy, so the
	 * singleton stops calling into this activity once it is destroyed.
	 */
	DownloadCallback downloadListener = new ClickListener2(this, 1);
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mydown_layout);
		StatusBarUtils.setStatusBar(this);
		rootView = findViewById(R.id.root_view);
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.findViewById(R.id.titlebar_back).setOnClickListener(this);
		TextView textView = (TextView) titleBarView.findViewById(R.id.titlebar_text);
		textView.setText(R.string.my_download_file);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		memoryShow = (TextView) findViewById(R.id.memery_show);
		downloadAllButton = (TextView) findViewById(R.id.download_all);
		downloadAllButton.setOnClickListener(this);
		stopAllButton = (TextView) findViewById(R.id.stop_all);
		stopAllButton.setOnClickListener(this);
		titleBarView.setMidImageVisibility(View.GONE);
		titleBarView.setRightTextVisibility(View.VISIBLE);
		titleBarView.getRightText().setText(R.string.edit);
		titleBarView.getRightText().setOnClickListener(new MyDownLoadClickListener(this, 0));
		loadingView = findViewById(R.id.loading);
		listView = (ListView) findViewById(R.id.download_listview);
		defaultView = (DefaultView) findViewById(R.id.defaultview);
		listView.setOnItemClickListener(new ItemClickDispatcher(this, 16));
		listView.setOnItemLongClickListener(new ListLongClickListener(this, 4));
		View view = LayoutInflater.from(this).inflate(R.layout.cancl_readpop, null);
		TextView textView2 = (TextView) view.findViewById(R.id.text);
		textView2.setText(R.string.del_cache);
		// Full-screen confirmation popup; its delete and cancel buttons go to
		// MyDownLoadClickListener with codes 1 and 2.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.popupAnimations);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		view.setFocusable(true);
		view.findViewById(R.id.delete_collection).setOnClickListener(new MyDownLoadClickListener(this, 1));
		view.findViewById(R.id.cancl_collection).setOnClickListener(new MyDownLoadClickListener(this, 2));
		NumberFormat numberFormat = new DecimalFormat("0.0");
		String epubDir = AppEnvironment.epubDir;
		Context context = MPREpubReader.getInstance().getBaseContext();
		File file = context.getExternalFilesDir("Caches");
		
		double availableRoomTotal0;
		// Queries the volume holding the app's external "Caches" directory; availableBlocks holds
		// the total block count, so the product below is the volume's capacity, not its free
		// space.
		StatFs stat = new StatFs(file.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getBlockCount();
	
		// sizes in GB
		availableRoomTotal0 = Double.valueOf(availableBlocks* blockSize);
		// Dividing by 1024^3 (1073741824, which fits in an int) gives gigabytes; for example,
		// 34359738368 bytes gives 32.0.
		double totalSpace = availableRoomTotal0 / (1024 * 1024 * 1024);
		double unusedSpace = Double.valueOf(StorageSpaceUtil.getAvailableSpace())/ (1024 * 1024 * 1024);
		// Below 0.1 GB the label reads "<0.1" instead of a formatted "0.0" or "0.1".
		if(unusedSpace > 0.1){
		memoryShow.setText(this.getString(R.string.memery_remain,
				String.valueOf(numberFormat.format(totalSpace)), 
				String.valueOf(numberFormat.format(unusedSpace))));
		}else{
			memoryShow.setText(this.getString(R.string.memery_remain,
					String.valueOf(numberFormat.format(totalSpace)), 
					"<0.1"));
		}
		View remainMemeryView = this.findViewById(R.id.remain_memery);
		int tatal =DisplayUtils.getScreenWidth(this);
		// The bar's width is the screen width times the free fraction; for example, 1080 px with 8
		// of 32 GB free gives 270 px, and the bar is 20 dp tall.
		double memeryPercent = unusedSpace / totalSpace;
		LayoutParams params = new LayoutParams((int)(tatal*memeryPercent), DisplayUtils.dip2px(this, 20.0F));
		remainMemeryView.setLayoutParams(params);
		// Keeps one list instance, so the adapter created next and later reloads refer to the same
		// collection.
		if(downloadList == null) downloadList = new ArrayList<DownLoadFileEntity>();
		else downloadList.clear();
		if(adapter == null)adapter = new CommentAdapter2(this,downloadList);
		listView.setAdapter(adapter);
		IntentFilter refreshFilter = new IntentFilter();
		refreshFilter.addAction("com.update.MyDownLoadActivity");
		FileUtils.registerReceiver(this, refreshReceiver, refreshFilter);
		DownloadManager.getInstance().addCallback(downloadListener);
	}
	@Override
	protected final void onDestroy() {
		if(loadTask!=null){
			loadTask.cancel(true);
			loadTask = null;
		}
		if(refreshReceiver != null){
			unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
		if(downloadListener != null){
			DownloadManager.getInstance().removeCallback(downloadListener);
		}
		super.onDestroy();
	}
	@Override
	protected final void onResume() {
		super.onResume();
		loadDownloadList();
	}
	/**
	 * Cancels the previous task with interruption so that only the newest load is active.
	 */
	final void loadDownloadList() {
		if(loadTask != null){
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new ActivityLoadTask(this);
		loadTask.execute();
	}
	@Override
	public final void onClick(View v) {
		switch (v.getId()){
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.download_all:{
			if(FileUtils.isNetworkConnected()){
				if (this.downloadManager != null) {
					// Both buttons are disabled here before the bulk start; this method does not
					// re-enable them.
					downloadAllButton.setEnabled(false);
					stopAllButton.setEnabled(false);
					// Collects the unfinished entries from the status DAO and hands them to the
					// download manager, then reloads the list to show the new states.
					ArrayList list = downloadManager.getUnfinishedEntities(null, null);
					DownloadManager.getInstance().startDownloads(list);
					loadDownloadList();
				}
			}else{
				// With no network, nothing is started and only a short toast appears.
				ToastUtils.show(R.string.network_error, Toast.LENGTH_SHORT);
			}
			
		}
			break;
		case R.id.stop_all:{
			// Stopping runs without a network check and also disables both buttons before
			// reloading.
			downloadAllButton.setEnabled(false);
			stopAllButton.setEnabled(false);
			DownloadManager.getInstance().stopAll();
			loadDownloadList();
			break;
		}
		}
	}
	
	//获取条目在集合中的索引
	public final int indexOfEntity(DownLoadFileEntity entity) {
		int count = this.downloadList.size();
		for (int i = 0; i<count; i++)
		{
			if (((DownLoadFileEntity)this.downloadList.get(i)).prefix_code.equals(entity.prefix_code))
				return i;
		}
		return -1;
	}
	
}
