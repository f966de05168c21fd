/*
 * Shows every target linked to one ISLI code in a grid and lets the user download them all.
 * loadData reads the code and a "from" value from the intent. When online, it shows any cached
 * list at once and then asks the server; when offline, it reads notes from the local database.
 * handleResult replaces the grid data with the server reply and caches it under the same key that
 * loadData reads. The static helpers drive downloading: checkNetworkAndDownload starts it on Wi‑Fi
 * or asks first on mobile data, and openDownloadStatus opens the status screen only while
 * pendingDownload is set.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.mdroid.cache.CachedList;
import android.support.mdroid.cache.CachedModel;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.MultiModeListAdapter;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import app.database.DatabaseManager;
import app.audio.FileUtils;
import app.note.parser.NoteJsonParser;
import app.settings.AppPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部手冊
 */
public class AllIsliTarget extends BaseActivity implements View.OnClickListener {


	private GridView gridView;
	private TextView downloadButton;
	private View isliLayout;
	private MultiModeListAdapter gridAdapter;
	private DefaultView defaultView;
	private Context context;
	private Intent downloadIntent;
	
	private String isliCode; 
	ArrayList notesList;
	int retryCount = 2;
	/**
	 * Launch source read from the intent; the value 10 makes requests ask for all target types
	 * instead of chaincode ones.
	 */
	private int from = 0;
	
	public final static int defaultValue=0;
	
	
	Intent savedIntent;
	Handler handler = new ActivityMessageHandler(this, 1);
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		}
		
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_all_isli_target);
		isliLayout = this.findViewById(R.id.isli_layout);
		context = new WeakReference<Context>(this).get();
		loadingView = findViewById(R.id.loading);
		loadingView.setVisibility(View.VISIBLE);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBar.findViewById(R.id.titlebar_back).setOnClickListener(this);
		titleBar.setup(View.VISIBLE, View.GONE, View.VISIBLE, getString(R.string.all_isli_target));
		
		// The title bar's right text serves as the download button; its colour changes when a
		// download starts and changes back when the status screen opens.
		downloadButton = titleBar.getRightText();
		downloadButton.setText(getString(R.string.download_text));
		downloadButton.setTextColor(getResources().getColor(R.color.grid_line));
		
		defaultView = (DefaultView) findViewById(R.id.defaultview);
		
		gridView = (GridView) findViewById(R.id.isli_list);
		gridView.setOnItemClickListener(new ItemClickDispatcher(this, 2));
		
		downloadButton.setOnClickListener(new MultiActionClickListener(this, 2));
		
		notesList = new ArrayList();
		// Grid and adapter share notesList, so every refill clears and re-adds into that same list
		// and then notifies the adapter.
		gridAdapter = new MultiModeListAdapter(defaultValue,context, notesList);
		gridView.setAdapter(gridAdapter);
		
		loadData();
		MPREpubReader.getInstance().addActivity(this);
		// The download entity is created once and reused for later downloads; onNewIntent repeats
		// the same check.
		if(downloadEntity == null) {
			downloadEntity = new DownLoadFileEntity();
		}
		
	}


	DownLoadFileEntity downloadEntity = null;

	View loadingView;
	int progressCount = 0;
	/**
	 * Set once a Wi‑Fi download has been started; openDownloadStatus acts only while it is true
	 * and then clears it.
	 */
	boolean pendingDownload = false;

	/**
	 * Static, taking the activity as a parameter. On Wi‑Fi it starts the download directly, on
	 * mobile data it asks first, and with no network it clears pendingDownload and shows a
	 * message.
	 */
	static void checkNetworkAndDownload(AllIsliTarget target) {
		if (FileUtils.isNetworkConnected()) {
			if (FileUtils.isWifiConnected(target.context)) {
				target.downloadAll();
				target.pendingDownload = true;
			} else if (FileUtils.isMobileConnected(target.context)) {
				// 移动网络下先询问是否继续下载
				AlertDialog.Builder builder = new AlertDialog.Builder(target.context);
				View dialogView = ((Activity) target.context).getLayoutInflater().inflate(R.layout.custom_dialog_layout, null);
				((TextView) dialogView.findViewById(R.id.content)).setText(target.context.getString(R.string.save_isli_net_content));
				TextView confirmButton = (TextView) dialogView.findViewById(R.id.confirm);
				TextView cancelButton = (TextView) dialogView.findViewById(R.id.cancel);
				confirmButton.setText(target.context.getString(R.string.save_isli_net_continue));
				cancelButton.setText(target.context.getString(R.string.save_isli_net_pause));
				AlertDialog dialog = builder.create();
				// Confirm and cancel share one listener class, told apart by the codes 1 and 0,
				// and both receive the dialog so they can act on it.
				confirmButton.setOnClickListener(new CommentWindowClickListener(target, dialog, 1));
				cancelButton.setOnClickListener(new CommentWindowClickListener(target, dialog, 0));
				dialog.show();
				// The custom layout is set after show(), so it replaces the dialog's content once
				// the window exists; setCancelable(false) makes the user choose one of the two
				// buttons.
				dialog.setContentView(dialogView);
				dialog.setCancelable(false);
			}
		} else {
			target.pendingDownload = false;
			target.showToast(R.string.dictionary_no_network);
		}
	}

	/**
	 * Passes the download entity and from=1 to the status screen, then disables the button until
	 * onResume enables it again.
	 */
	static void openDownloadStatus(AllIsliTarget target) {
		if (target.pendingDownload) {
			target.downloadButton.setTextColor(target.getResources().getColor(R.color.grid_line));
			if (target.downloadIntent == null) {
				target.downloadIntent = new Intent(target, FileDownLoadStatusActivity.class);
			}
			target.downloadIntent.putExtra("mDownLoadFileEntity", target.downloadEntity);
			target.downloadIntent.putExtra("from", 1);
			target.startActivity(target.downloadIntent);
			target.pendingDownload = false;
			target.downloadButton.setFocusable(false);
			target.downloadButton.setEnabled(false);
		}
	}

	@Override
	public void onNetworkConnected() {	
		super.onNetworkConnected();
		// Regaining the network repeats the server request for the current code.
		requestIsliTargets(isliCode);
	}
	
	private void loadData() {
		
		Intent intent = getIntent();
		
		isliCode  = intent.getStringExtra("isliCode");
		from = intent.getIntExtra("from",0);
		// When online, cached data keyed by this class name plus the code is shown at once, and
		// the server is asked anyway; its reply replaces the cached data through handleResult.
		if(hasNetwork()) {
			CachedList<NotesEntity> notesEntityList = CachedModel.find(MPREpubReader.getInstance().getModelCache(), AllIsliTarget.class.getName()+isliCode, CachedList.class);
			
			List<NotesEntity> itemList = null;
			if(notesEntityList!= null && notesEntityList.size()>0 ) {
				itemList = notesEntityList.getList();
			}
			
			if(itemList!=null && itemList.size()>0 ) {
				notesList.clear();
				notesList.addAll(itemList);
				gridAdapter.notifyDataSetChanged();
				loadingView.setVisibility(View.GONE);
				defaultView.setVisibility(View.GONE);
			}
			requestIsliTargets(isliCode);
		}else {
			List<NotesEntity> itemList = null;
			// When offline, notes are looked up by characters 6 to 15 of the code, so the code
			// must be at least 16 characters long.
			itemList = DatabaseManager.getInstance().getDao5().getNotesByPrefix( isliCode.substring(6,16));
			
			if(itemList.size()>0) {
				
				//全部手冊，设置是否付费状态
				for(int i=0;i<itemList.size();i++) {
					// Every note loaded offline gets the price "0" before it is shown.
					itemList.get(i).price = "0";
				}
				
				notesList.clear();
				notesList.addAll(itemList);
				
				
				gridAdapter.notifyDataSetChanged();
				loadingView.setVisibility(View.GONE);
				defaultView.setVisibility(View.GONE);
			}else {
				// When no local notes are found, the empty-state view replaces the loading view.
				defaultView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
			}
		}
		
		
		
	}
	
	private void requestIsliTargets(String isliCode) {
		JSONObject params = new JSONObject();
		
		try {
			params.put("user_id", AppPrefs.getInstance().getUserId());
			params.put("p_version", "1");
			params.put("isli_code", isliCode);
			// version_code is sent empty and type is always "all"; only target_type, set below,
			// depends on from.
			params.put("version_code", "");
			params.put("type", "all");
			if(from == 10){
				params.put("target_type", "all");
			}else {
				params.put("target_type", "chaincode");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		NoteJsonParser.requestBookIsliTarget(new ActivityCallback(this, 1), params);	
			
	}

	public void handleResult(String result) {
		ArrayList newNotesList = NoteJsonParser.parseIsliTargets(result);
		// A null or empty parse result leaves the grid and the cache as they were.
		if (newNotesList != null && newNotesList.size() >0) {
			
			notesList.clear();
			notesList.addAll(newNotesList);

			gridAdapter.notifyDataSetChanged();
			//缓存
			
			CachedList<NotesEntity> notesEntityList = new CachedList<NotesEntity>(AllIsliTarget.class.getName()+isliCode);
			// Saved under the same key that loadData reads, so the next online open shows this
			// list before the request returns.
			notesEntityList.setList(newNotesList);
			notesEntityList.save(MPREpubReader.getInstance().getModelCache());
		}
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent lets loadData read the new extras; data is reloaded only while the grid is
		// still empty.
		setIntent(intent);
		
		if(notesList == null || notesList.size() <=0) {
			loadData();
		}
		if(downloadEntity == null) {
			downloadEntity = new DownLoadFileEntity();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-enables the download button that openDownloadStatus disabled before leaving.
		downloadButton.setFocusable(true);
		downloadButton.setEnabled(true);
		
		
		
		
	}


	@Override
	protected void onPause() {
		super.onPause();
		
	}


	@Override
	protected void onDestroy() {
		
		// The activity is removed from the application's list before super.onDestroy, matching the
		// addActivity call in onCreate.
		MPREpubReader.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	final void downloadAll() { 
		
		// The download itself runs on a new thread; with nothing listed, it clears pendingDownload
		// and shows a message instead.
		if(notesList != null && notesList.size()>0) {
			downloadButton.setTextColor(getResources().getColor(R.color.read_first_text));
			new Thread(new MultiTaskRunnable(this, 0)).start();
			
			
			
		}else {
			
			pendingDownload = false;
			showToast(R.string.no_datas_confimor);
		}
	}
	

	
	
}
