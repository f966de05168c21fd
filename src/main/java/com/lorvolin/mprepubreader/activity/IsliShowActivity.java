/*
 * Shows a pager of notes passed as the "isliList" extra, with controls to cache the first note or
 * open a cache-all popup. The "from" extra picks a layout: 1 shows the save button and a white
 * title bar, 2 hides saving and the guide, and any other value shows a first-run guide until it is
 * dismissed, with back returning to CaptureActivity. onNewIntent does not apply later intents
 * directly; it queues them in pendingIntents under a lock for IntentPollThread, which is started
 * in onCreate and stopped in onDestroy. applyIntent is the step that refills the same note list
 * and resets the pager. Whether the guide was seen is kept in preferences as "isliGuideShow".
 */
package com.lorvolin.mprepubreader.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.audio.FileUtils;
import app.audio.StateStore;
import app.audio.StringUtils2;
import app.database.DatabaseManager;
import app.database.DownloadStatusDao;
import app.download2.DownloadManager;
import app.settings.AppPrefs;
import app.util.ToastUtils;

import com.lorvolin.codescanner.CaptureActivity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.NotesPagerAdapter;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.widgets.nomal.IsliDownloadPopup;
import com.lorvolin.mprepubreader.widgets.nomal.PlaybackControl;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class IsliShowActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The list object given to the adapter in onCreate; applyIntent refills it in place instead of
	 * assigning a new list.
	 */
	public List isliList;

	public NotesPagerAdapter pageAdapter;

	int position;
	String isliCode;
	public LinearLayout playerView;
	public ViewPager viewPager;
	public BookEntity book;
	/**
	 * Mode from the intent, 0 when absent; decides whether the guide, the save target and the
	 * title controls are visible.
	 */
	public int from = 0;
	View guideLayout;
	private TitleBarView titleBar;
	private FrameLayout rootLayout;
	RelativeLayout infoLayout;

	/**
	 * True once the guide has been dismissed, read from preferences; mode 2 forces it true.
	 */
	boolean guideShown = false;
	/**
	 * Sent as the note_type extra of the close broadcast in onCreate.
	 */
	String noteType = "1";

	private boolean hasNetwork;
	private String localMediaPath;
	private RelativeLayout saveTarget;
	private TextView saveImage;
	/**
	 * Looked up lazily; onCreate sets it only in mode 1 with a non-empty list.
	 */
	private DownloadStatusDao cacheManager;

	/**
	 * Passed to the adapter; onDestroy removes every callback and message on it.
	 */
	Handler handler =new Handler();

	/**
	 * Caches the first note of the list. It builds a download record, saves the note, starts the
	 * download, then refreshes the save icon from the stored download state. A note of type "5" is
	 * refused with a toast, and a null or empty list does nothing.
	 */
	final void saveIsli() {
		if(isliList !=null && isliList.size() >0) {
			NotesEntity isli = (NotesEntity) this.isliList.get(0);

			if(isli.note_type.equals("5")) {
				ToastUtils.show(R.string.h5_no_download, Toast.LENGTH_SHORT);
				return;
			}

			// 1-based position of the note in its list, -1 when it is absent
			int position = -1;
			// Notes with the same prefix code; this note's index among them becomes the file
			// position.
			List notes =StateStore.getInstance().getList(isli.prefix_code);
			int pos =0;
			// Stops at the first matching note_id, so a match at index 2 gives position 3. With no
			// match, position stays -1 and fileName and filePosition are left unset.
			while(true) {
				if(pos >=notes.size()) {
					break;
				}
				if(isli.note_id.equals(((NotesEntity)notes.get(pos)).note_id)) {
					position = pos + 1;
				}
				else {
					++pos;
					continue;
				}

				break;
			}

			DownLoadFileEntity info =new DownLoadFileEntity();
			info.fileId = isli.note_id;;
			// Type "4" with a non-empty m3u8_path downloads the m3u8 path and records its size;
			// every other case downloads note_media_path with no size set.
			if(!isli.note_type.equals("4") || TextUtils.isEmpty(isli.m3u8_path)) {
				info.downLoadUrl = isli.note_media_path;
			}
			else {
				info.downLoadUrl = isli.m3u8_path;
				info.fileSize = Long.valueOf(isli.m3u8_video_size);
			}

			info.fileType = isli.note_type;
			info.bookId = isli.book_id;
			info.prefix_code = isli.prefix_code;
			info.versionName = isli.versionName;
			info.version = isli.versionCode;
			if(position !=-1) {
				info.fileName = ToastUtils.getFileName(isli);
				info.filePosition = position;
			}

			// Book name, icon and author are copied only when a book came with the intent.
			if(this.book !=null) {
				info.bookIcon = this.book.bookImage;
				info.bookName = this.book.bookName;
				info.bookAuthor = this.book.bookAuthor;
			}

			// The note is saved before the download starts.
			DatabaseManager.getInstance().getDao5().saveNote(isli);
			DownloadManager.getInstance().startDownload(info);

			if(this.cacheManager ==null) {
				this.cacheManager = DatabaseManager.getInstance().getSettingsDao();
			}
			// The icon follows the stored record for this prefix and the first note's media path:
			// state "2" shows cached, any other state shows caching, and no record shows not
			// cached.
			DownLoadFileEntity entity =this.cacheManager.findByPrefixAndUrl(isli.prefix_code,
					((NotesEntity)this.isliList.get(0)).note_media_path);
			if(entity !=null) {
				if(entity.fileDownLoadState.equals("2")) {
					this.saveImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_cached_light, 0, 0);
				}
				else {
					this.saveImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_cacheing_light, 0, 0);
				}
			}
			else {
				this.saveImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_notcached_light, 0, 0);
			}

			ToastUtils.show(R.string.save_isli_notice, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Applies a new intent to a running activity by reading the code, position, mode and list
	 * extras. When onCreate had no list, the pager and adapter were never built, so only the
	 * intent is stored. Otherwise the list is refilled, playback is stopped, the info layout is
	 * shown for an empty list, and the pager moves to the new position. setIntent comes last on
	 * both paths, so getIntent then returns this intent.
	 */
	static void applyIntent(IsliShowActivity activity, Intent isli) {
		activity.isliCode = isli.getStringExtra("isliCode");
		activity.position = isli.getIntExtra("position", 0);
		activity.from = isli.getIntExtra("from", 0);
		List isliListLocal =(List)isli.getSerializableExtra("isliList");
		if(activity.isliList ==null) {
			activity.setIntent(isli);
			return;
		}
		activity.isliList.clear();
		// A missing extra leaves the list empty, and the info layout becomes visible below.
		if(isliListLocal !=null) {
			activity.isliList.addAll(isliListLocal);
		}
		// A failure while stopping the old player is ignored so the refresh still runs; the field
		// is cleared so later pause and destroy calls skip it.
		try {
			if(activity.playerView !=null) {
				((PlaybackControl)activity.playerView).stopPlay();
				activity.playerView =null;
			}
		}catch(Exception exc) {
		}

		activity.getLocalClassName();
		if(activity.isliList.size() ==0) {
			activity.infoLayout.setVisibility(View.VISIBLE);
		}
		else {
			activity.infoLayout.setVisibility(View.GONE);
		}

		if(activity.isliList !=null && activity.isliList.size() >=0) {
			// notifyDataSetChanged comes before setCurrentItem so the pager knows the new page
			// count.
			activity.pageAdapter.notifyDataSetChanged();
			activity.viewPager.setCurrentItem(activity.position);
			if(activity.guideShown) {
				activity.postScrollToPosition();
			}
		}
		activity.setIntent(isli);
	}

	/**
	 * Posting with zero delay runs MultiTaskRunnable code 2 from the pager's queue after the
	 * current call returns, not inside it.
	 */
	public final void postScrollToPosition() {
		this.viewPager.postDelayed(new MultiTaskRunnable(this, 2), 0);
	}

	@Override
	public final void onClick(View v) {
		switch(v.getId()) {
			case R.id.save_isli_target_image: {
				// With no connection only a toast is shown, Wi-Fi saves at once, and mobile data
				// asks first; if none of the three checks match, nothing happens.
				if(!FileUtils.isNetworkConnected()) {
					ToastUtils.show(R.string.network_error, Toast.LENGTH_SHORT);
				}
				else if(FileUtils.isWifiConnected(this)) {
					this.saveIsli();
				}
				else if(FileUtils.isMobileConnected(this)) {
					AlertDialog.Builder builder =new AlertDialog.Builder(this);
					View mLayout =this.getLayoutInflater().inflate(R.layout.custom_dialog_layout,null);
					TextView content =(TextView)mLayout.findViewById(R.id.content);
					content.setText(this.getString(R.string.save_isli_net_content));
					TextView continueBtn =(TextView)mLayout.findViewById(R.id.confirm);
					TextView pauseBtn =(TextView)mLayout.findViewById(R.id.cancel);
					continueBtn.setText(this.getString(R.string.save_isli_net_continue));
					pauseBtn.setText(this.getString(R.string.save_isli_net_pause));
					// setContentView follows show, since the AlertDialog sets up its own content
					// when first shown. The dialog is made non-cancelable, so the user has to pick
					// continue (code 0) or pause (code 1).
					AlertDialog Ad =builder.create();
					continueBtn.setOnClickListener(new IsliDialogClickListener(this,Ad, 0));
					pauseBtn.setOnClickListener(new IsliDialogClickListener(this,Ad, 1));
					Ad.show();
					Ad.setContentView(mLayout);
					Ad.setCancelable(false);
				}

				break;
			}
			case R.id.titlebar_right_img: {
				// All popup arguments come from the first note; rootLayout is set in onCreate
				// whenever the list is non-null, which this check covers.
				if(this.isliList !=null && this.isliList.size() >0) {
					String versionCode =((NotesEntity)this.isliList.get(0)).versionCode;
					String prefixCode = ((NotesEntity) this.isliList.get(0)).prefix_code;
					String isliCode = ((NotesEntity) this.isliList.get(0)).isli_code;
					IsliDownloadPopup popup = new IsliDownloadPopup(this, versionCode, prefixCode, isliCode, book);
					popup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
				}
				break;
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.isli_show_layout);
		SharedPreferences pre =AppPrefs.getInstance().getPrefs();
		// The guide shows unless it was dismissed on an earlier run.
		guideShown = pre.getBoolean("isliGuideShow", false);
		saveTarget = (RelativeLayout) findViewById(R.id.save_isli_target);
		saveImage = (TextView) findViewById(R.id.save_isli_target_image);
		saveImage.setOnClickListener(this);
		isliList = (List) this.getIntent().getSerializableExtra("isliList");
		book = (BookEntity) this.getIntent().getSerializableExtra("bookentity");
		isliCode = this.getIntent().getStringExtra("isliCode");
		Log.e("ttt", "onCreate" + isliCode);
		position = this.getIntent().getIntExtra("position", 0);
		from = this.getIntent().getIntExtra("from", 0);
		// Mode 2 treats the guide as seen and hides the save target.
		if(from ==2) {
			guideShown = true;
			saveTarget.setVisibility(View.GONE);
		}
		else if(from ==1) {
			saveTarget.setVisibility(View.VISIBLE);
			// A restricted book never shows the save target, even in mode 1.
			if(book != null && StringUtils2.isRestrictedBook(book.bookId)) {
				saveTarget.setVisibility(View.GONE);
			}

			if(isliList != null && isliList.size() > 0) {
				// cacheManager is set here first; saveIsli sets it itself when this path has not
				// run.
				cacheManager = DatabaseManager.getInstance().getSettingsDao();
				DownLoadFileEntity entity =cacheManager.findByPrefixAndUrl(((NotesEntity) isliList.get(0)).prefix_code,
						((NotesEntity) isliList.get(0)).note_media_path);
				if(entity != null) {
					if(entity.fileDownLoadState.equals("2")) {
						saveImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_cached_light, 0, 0);
					}
					else {
						saveImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_cacheing_light, 0, 0);
					}
				}
				else {
					saveImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_notcached_light, 0, 0);
				}
			}
		}
		else {
			saveTarget.setVisibility(View.GONE);
		}

		// Defaults to true; localMediaPath is read only when there is no network and stays null
		// otherwise, and both are passed to the adapter.
		hasNetwork = getIntent().getBooleanExtra("hasnetwork", true);
		if(!hasNetwork) {
			localMediaPath = getIntent().getStringExtra("localMediaPath");
		}

		// Without a list, the pager, title bar, guide and info views stay unset, which is why
		// applyIntent returns early in that case.
		if(this.isliList !=null) {
			this.pageAdapter =new NotesPagerAdapter(this,this.isliList,handler,from,hasNetwork,localMediaPath);
			this.rootLayout =(FrameLayout)this.findViewById(R.id.fl_isli_show_layout);
			guideLayout =this.findViewById(R.id.isli_guide_show_layout);
			this.guideLayout.setOnTouchListener(new TouchDispatchListener(this, 1));

			TextView isliGuide =(TextView)this.findViewById(R.id.isli_guide_text);
			isliGuide.setOnClickListener(new IsliShowClickListener(this, 0));
			titleBar =(TitleBarView)this.findViewById(R.id.title_bar_view);
			titleBar.setup(View.VISIBLE, View.VISIBLE, View.GONE, "");
			titleBar.getBackButton().setOnClickListener(new IsliShowClickListener(this, 1));
			titleBar.getMidImage().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.titlebar_menu_selector, 0, 0);
			titleBar.getMidImage().setText(R.string.list);
			titleBar.getRightImage().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.save_all, 0, 0);
			titleBar.getRightImage().setText(R.string.cache_all);
			titleBar.getRightImage().setOnClickListener(this);
			titleBar.getRightImage().setVisibility(View.VISIBLE);
			titleBar.getMidImage().setOnClickListener(new IsliShowClickListener(this, 2));

			this.viewPager =(ViewPager)this.findViewById(R.id.isli_show_viewpager);
			this.viewPager.addOnPageChangeListener(new PageChangeDispatcher(this, 2));
			this.viewPager.setAdapter(this.pageAdapter);
			// The start page comes from the "position" extra; the extra scroll is posted now only
			// if the guide is already dismissed, and otherwise onKeyDown posts it when back closes
			// the guide.
			this.viewPager.setCurrentItem(position);
			if(this.guideShown) {
				this.postScrollToPosition();
			}

			infoLayout =(RelativeLayout)this.findViewById(R.id.rl_info);
			// The guide shows on first use; once it has been seen, the info layout shows only for
			// an empty list.
			if(!this.guideShown) {
				this.guideLayout.setVisibility(View.VISIBLE);
			}
			else {
				this.guideLayout.setVisibility(View.GONE);
				if(this.isliList.size() ==0) {
					infoLayout.setVisibility(View.VISIBLE);
				}
				else {
					infoLayout.setVisibility(View.GONE);
				}
			}

			// Modes 1 and 2 override the visibility set above: guide and info are hidden, and the
			// title bar turns white with the back button styled as a bar. Mode 1 also hides the
			// cache-all button for restricted books, mode 2 always hides it, and any other mode
			// hides it too.
			if(from ==1) {
				this.guideLayout.setVisibility(View.GONE);
				infoLayout.setVisibility(View.GONE);
				titleBar.setBackgroundRes(android.R.color.white);
				this.titleBar.setup(View.VISIBLE, View.GONE, View.GONE, "");
				if(book != null && StringUtils2.isRestrictedBook(book.bookId)) {
					titleBar.getRightImage().setVisibility(View.GONE);
				}
				titleBar.getBackButton().setBackground(getResources().getDrawable(R.drawable.bar_back));
			}
			else if(2 ==from) {
				this.guideLayout.setVisibility(View.GONE);
				infoLayout.setVisibility(View.GONE);
				this.titleBar.setBackgroundRes(android.R.color.white);
				this.titleBar.setup(View.VISIBLE, View.GONE, View.GONE, "");
				titleBar.getRightImage().setVisibility(View.GONE);
				titleBar.getBackButton().setBackground(getResources().getDrawable(R.drawable.bar_back));
			}
			else {
				this.titleBar.getRightImage().setVisibility(View.GONE);
			}
		}

		// Started on every launch, with or without a list; onDestroy interrupts it and clears its
		// running flag.
		this.updateThread =new IntentPollThread(this);
		this.updateThread.start();

		// The close broadcast is sent before this activity registers its own receiver for the same
		// action.
		this.sendBroadcast(new Intent("com.close.this.activitys").
				putExtra("note_type", noteType));
		IntentFilter IF = new IntentFilter();
		IF.addAction("com.close.this.activitys");
		FileUtils.registerReceiver(this, closeReceiver, IF);
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// Both steps are taken so that a thread blocked in a wait is woken and a looping one sees
		// the cleared flag.
		if(this.updateThread !=null) {
			this.updateThread.interrupt();
			this.updateThread.running = false;
		}
		if(this.handler !=null) {
			// 移除队列中的所有消息
			this.handler.removeCallbacksAndMessages(null);
		}

		// Errors while stopping playback or unregistering are swallowed; the receiver field is
		// nulled so it is unregistered only once.
		try {
			if(this.playerView !=null) {
				((PlaybackControl)this.playerView).stopPlay();
				this.playerView =null;
			}
			if(this.closeReceiver !=null) {
				this.unregisterReceiver(this.closeReceiver);
				this.closeReceiver =null;
			}
		}catch (Exception exc) {
		}
		this.getLocalClassName();
	}

	@Override
	protected final void onPause() {
		// Playback is paused before super.onPause; the player reference is kept.
		if(this.playerView!=null){
			((PlaybackControl)this.playerView).pausePlay();
		}

		super.onPause();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. With the guide open, it closes the guide and saves the flag
		// with commit. In the default mode it brings up CaptureActivity with SINGLE_TOP and
		// CLEAR_TOP, which reuse an existing instance and close activities above it, without
		// finishing this one. Modes 1 and 2 finish. Other keys go to the superclass.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			if(guideLayout !=null && guideLayout.getVisibility() ==View.VISIBLE) {
				guideShown = true;
				this.postScrollToPosition();
				AppPrefs.getInstance().getEditor().putBoolean("isliGuideShow",
						guideShown).commit();
				this.guideLayout.setVisibility(View.GONE);
			}
			else if(this.from !=2 && this.from !=1) {
				Intent mIntent =new Intent(this,CaptureActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(mIntent);
			}
			else {
				this.finish();
			}
		}
		else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	@Override
	protected final void onNewIntent(Intent intent) {
		// Locking on the list keeps the poll thread from reading it while an intent is being
		// added.
		synchronized (pendingIntents) {
			pendingIntents.add(intent);
		}

		super.onNewIntent(intent);
		Log.e("ttt", "onCreate");
		// The check uses the current book, which applyIntent never changes.
		if(book != null && StringUtils2.isRestrictedBook(book.bookId)) {
			titleBar.getRightImage().setVisibility(View.GONE);
			saveTarget.setVisibility(View.GONE);
		}
	}

	private IntentPollThread updateThread;
	/**
	 * Shared with IntentPollThread; access is guarded by synchronizing on the list itself.
	 */
	ArrayList pendingIntents =new ArrayList();

	/**
	 * Created with the activity, registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver closeReceiver = new ActivityBroadcastReceiver(this, 8);
	long delay = 500;
}
