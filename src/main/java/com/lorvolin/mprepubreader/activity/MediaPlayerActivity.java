/*
 * An Android activity that plays one video on a SurfaceView through VideoPlayer, either from a
 * local file (fileSavePath) or streamed from downLoadUrl, and drives the overlay controls.
 * onCreate binds the views, builds the player, and reads the launch intent in loadIntentData,
 * which picks the entity, decides local or stream, and restores a saved position stored in
 * SecureFileCache under the URL plus PLAY_STATE. When the surface appears, surfaceCreated starts
 * playback from that position or leaves the player paused. Player callbacks, seek bar events and
 * clicks update shared flags (seeking, userPaused, controlsHidden, activityStopped, savedPosition,
 * progressPercent) and post message codes to the handlers. Helper handler, thread and runnable
 * classes receive this activity plus an integer selector and use the static accessors to change
 * its fields.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.audio.FileUtils;
import app.audio.StateStore;
import app.database.DatabaseManager;
import app.database.DownloadStatusDao;
import app.download2.DownloadController;
import app.download2.DownloadManager;
import app.download2.SecureFileCache;
import timeformat.DateFormatter;
import tracking.EventTracker;
import reader.popup.FullscreenController;
import app.util.ToastUtils;
import viewutil.DisplayUtils;
import app.player.PlayerCallback2;
import app.player.VideoPlayer;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.widgets.nomal.IsliDownloadPopup;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import java.util.List;

/**
 * The activity is its own listener for clicks, the seek bar, touches on the video surface, surface
 * lifecycle and the player's callbacks, so all of these paths write the same fields.
 */
public class MediaPlayerActivity extends Activity implements View.OnClickListener, PlayerCallback2,
      SeekBar.OnSeekBarChangeListener, View.OnTouchListener, SurfaceHolder.Callback {
   public static final int INITIAL_INDEX = 0;
   /**
    * Message codes for the handlers. MSG_ORIENTATION_CHANGE goes to orientationHandler; in this
    * class every other code goes to messageHandler, so values only need to differ within the
    * handler that receives them.
    */
   private static final int MSG_OPTIONS_SHOW = 0x8;
   static final int MSG_OPTIONS_SHOW_DELAY = 0x9;
   private static final int MSG_ORIENTATION_CHANGE = 0x0;
   private static final int MSG_PastePlay = 0x6;
   private static final int MSG_PastePlayDelay = 0x7;
   private static final int MSG_SHOWTIME = 0x2;
   /**
    * Appended to downLoadUrl to form the SecureFileCache key for the playback position;
    * onPlaybackStarted writes it and loadIntentData reads it.
    */
   private static final String PLAY_STATE = "mediaplayercurProgress";
   private static final int UPDATA_POSITION = 0x4;
   private static final int UPDATA_POSITION_DELAY = 0x3;
   private static final int UPDATA_VIOEW_VISIBLE = 0x1;
   /**
    * Both stay 0 until onVideoSizeChanged reports a size; updateVideoLayout only recomputes the
    * layout when both are positive.
    */
   private int videoWidth, videoHeight;
   private RelativeLayout.LayoutParams videoLayoutParams;
   private Thread progressThread;
   private View mainLayout, mainLayoutOverlay;
   private Thread timerThread;
   private SurfaceView surfaceView;
   private SurfaceHolder surfaceHolder;
   /**
    * Package-private so the helper classes can read and write them. localFile is true exactly when
    * the entity has a non-empty fileSavePath.
    */
   boolean localFile, controlsHidden, horizontalMode, activityStopped;
   private boolean isMprFormat, resumeFromStop;
   private DateFormatter timeFormatter;
   String noteType = "4";
   private List notesList;
   private BookEntity bookEntity;
   public boolean seeking = false;
   private boolean surfaceReady = false;
   /**
    * Position in the player's own position units. A value above 0 makes savePositionAndPause start
    * playback from it; 0 means there is nothing to resume.
    */
   long savedPosition = 0;
   TextView playTimeView;
   boolean userPaused = false;
   private TextView playStatusButton;
   TextView totalTimeView;
   TextView playButton;
   SeekBar seekBar;
   View upperLayout;
   View bottomLayout;
   TextView fullScreenButton;
   View videoBackground;
   View waitDialogView;
   View overlayBackground;
   View reloadView;
   DownLoadFileEntity downloadFile;
   VideoPlayer player;
   boolean autoPlay = true;
   private TitleBarView titleBar;
   private TextView saveIsliIcon;
   private DatabaseManager databaseManager;
   private DownloadStatusDao downloadStore;
   private DownloadStatusDao fileRepository;
   SecureFileCache progressStore;
   DownloadController cacheCenter;
   int timeoutSeconds = 20, baseOrientation;
   boolean positionRestored = false;
   /**
    * Registered at the end of onCreate and unregistered and nulled in onDestroy, so unregistering
    * happens at most once.
    */
   private BroadcastReceiver closeReceiver = new ActivityBroadcastReceiver(this, 9);

   private boolean pendingSeek = false;
   FullscreenController layoutHelper;
   /**
    * Selector 1; orientationHandler below uses selector 0 of the same handler class.
    */
   Handler messageHandler = new MediaPlayerHandler(this, 1);
   private long lastPosition = 0;
   /**
    * Percentage from 0 to 100: computed from position and duration in updateProgressUi, copied
    * from the seek bar in onProgressChanged, set to 100 by markProgressComplete and to 0 when
    * playback completes.
    */
   long progressPercent = 0;

   /**
    * Slides the top and bottom bars out with end listeners 0 and 1. controlsHidden becomes true
    * and controlTicks goes back to 0 right away, before the animations end.
    */
   static void animateControlsOut(MediaPlayerActivity activity) {
      activity.upperLayout.clearAnimation();
      Animation anim = AnimationUtils.loadAnimation(activity, R.anim.option_leave_from_top);
      anim.setAnimationListener(new AnimationEndListener(activity, 0));
      activity.upperLayout.startAnimation(anim);
      activity.bottomLayout.clearAnimation();
      anim = AnimationUtils.loadAnimation(activity, R.anim.option_leave_from_bottom);
      anim.setAnimationListener(new AnimationEndListener(activity, 1));
      activity.bottomLayout.startAnimation(anim);
      activity.controlTicks = 0;
      activity.controlsHidden = true;
   }

   /**
    * Each bar is made visible before its entry animation starts so the animation can be seen. The
    * auto-hide thread is started only when none is alive. The block locks the activity, the same
    * lock used by startUiTimer and startProgressThread, so two callers cannot both start a thread.
    */
   static void animateControlsIn(MediaPlayerActivity activity) {
      activity.upperLayout.setVisibility(View.VISIBLE);
      activity.upperLayout.clearAnimation();
      Animation anim = AnimationUtils.loadAnimation(activity, R.anim.option_entry_from_top);
      activity.upperLayout.startAnimation(anim);
      activity.bottomLayout.setVisibility(View.VISIBLE);
      activity.bottomLayout.clearAnimation();
      anim = AnimationUtils.loadAnimation(activity, R.anim.option_entry_from_bottom);
      activity.bottomLayout.startAnimation(anim);
      activity.controlTicks = 0;
      activity.controlsHidden = false;
      synchronized (activity) {
         if (activity.autoHideThread == null || !activity.autoHideThread.isAlive()) {
            activity.autoHideThread = new MediaPlayerTimerThread(activity, 1);
            activity.autoHideThread.start();
         }
      }
   }

   // Accessors used by the helper classes of this activity.
   static void markControlsHidden(MediaPlayerActivity activity) {
      activity.controlsHidden = true;
   }

   static void clearPlayer(MediaPlayerActivity activity) {
      activity.player = null;
   }

   static void markProgressComplete(MediaPlayerActivity activity) {
      activity.progressPercent = 100L;
   }

   static void resetIdleCounter(MediaPlayerActivity activity) {
      activity.idleCounter = 0;
   }

   static void clearPositionRestored(MediaPlayerActivity activity) {
      activity.positionRestored = false;
   }

   static void clearSavedPosition(MediaPlayerActivity activity) {
      activity.savedPosition = 0L;
   }

   /**
    * Runs layoutTask (runnable selector 5), which onPostCreate posts 20 ms after creation.
    */
   Handler uiHandler = new Handler();
   Runnable layoutTask = new MediaPlayerRunnable(this, 5);
   /**
    * Set back to 0 by onPlayerReady, onNewIntent and resetIdleCounter.
    */
   int idleCounter = 0;
   private Thread autoHideThread;

   /**
    * Called from surfaceCreated once a surface exists. With a saved position it plays from there,
    * using the local path for downloaded files and the URL otherwise. Without one it marks the
    * player as user-paused, hides the play-status button, clears activityStopped and posts
    * UPDATA_VIOEW_VISIBLE. Either way it then broadcasts the pause command.
    */
   final void savePositionAndPause() {
      if (savedPosition > 0) {
         if (localFile) {
            player.playFrom(downloadFile.fileSavePath, savedPosition);
         } else
            player.playFrom(downloadFile.downLoadUrl, savedPosition);
      } else {
         userPaused = true;
         setControlsVisibility(View.GONE);
         activityStopped = false;
         messageHandler.sendEmptyMessage(UPDATA_VIOEW_VISIBLE);
      }
      // Ask other music players to pause
      Intent bd = new Intent("com.android.music.musicservicecommand");
      bd.putExtra("command", "pause");
      sendBroadcast(bd);
   }

   /**
    * An unprepared player is only prepared here, and nothing is resumed yet. A prepared player
    * hides the play-status button and resumes.
    */
   final void togglePlayPause() {
      if (!player.isPrepared()) {
         player.prepareMedia();
      } else {
         setControlsVisibility(View.GONE);
         player.resume2();
      }
   }

   /**
    * Uses only the first note in notesList. When the note is found in the StateStore list, the
    * stored copy replaces it and index becomes its 1-based position; a match at i = 2 gives
    * filePosition 3. The download entity prefers the m3u8 path and its size, and falls back to the
    * media path and length. The note is saved, the download is started, and then the stored record
    * decides which cache icon to show.
    */
   final void saveNoteToCache() {
      if (notesList != null && notesList.size() > 0) {
         int index = -1;
         NotesEntity noteEntity = (NotesEntity) notesList.get(0);

         List<NotesEntity> list = StateStore.getInstance().getList(noteEntity.prefix_code);
         for (int i = 0; i < list.size(); i++) {
            if (noteEntity.note_id.equals(list.get(i).note_id)) {
               noteEntity = list.get(i);
               index = i + 1;
               break;
            }
         }
         DownLoadFileEntity downloadEntity = new DownLoadFileEntity();
         downloadEntity.fileId = noteEntity.note_id;
         if (!TextUtils.isEmpty(noteEntity.m3u8_path)) {
            downloadEntity.downLoadUrl = noteEntity.m3u8_path;
            downloadEntity.fileSize = Integer.valueOf(noteEntity.m3u8_video_size);
         } else {
            downloadEntity.downLoadUrl = noteEntity.note_media_path;
            downloadEntity.fileSize = Long.valueOf(noteEntity.note_media_length);
         }
         downloadEntity.fileType = noteEntity.note_type;
         downloadEntity.bookId = noteEntity.book_id;
         downloadEntity.prefix_code = noteEntity.prefix_code;
         if (bookEntity != null) {
            downloadEntity.bookIcon = bookEntity.bookImage;
            downloadEntity.bookName = bookEntity.bookName;
            downloadEntity.bookAuthor = bookEntity.bookAuthor;
         }
         downloadEntity.version = noteEntity.versionCode;
         downloadEntity.versionName = noteEntity.versionName;
         // A file name and position are set only when the note was found in the StateStore list.
         if (index != -1) {
            downloadEntity.fileName = ToastUtils.getFileName(noteEntity);
            downloadEntity.filePosition = index;
         }
         DatabaseManager.getInstance().getDao5().saveNote(noteEntity);

         DownloadManager.getInstance().startDownload(downloadEntity);

         //判断缓存状态显示对应的图标
         DownLoadFileEntity entity1 = fileRepository.findByPrefixAndUrl(noteEntity.prefix_code, downloadEntity.downLoadUrl);
         if (entity1 != null) {
            if (entity1.fileDownLoadState.equals("2")) {
               saveIsliIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_cached_dark, 0, 0);
            } else {
               saveIsliIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_cacheing_dark, 0, 0);
            }
         } else {
            saveIsliIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_notcached_dark, 0, 0);
         }

         ToastUtils.show(R.string.save_isli_notice, Toast.LENGTH_SHORT);
      }
   }

   /**
    * Creates the formatter lazily. onCreate also creates one, and this path covers calls made
    * before that point.
    */
   private String formatTime(long millis) {
      if (timeFormatter == null) {
         timeFormatter = new DateFormatter(7);
      }
      return timeFormatter.format(millis);
   }

   /**
    * Runs from onCreate and onNewIntent, and fills the playback fields from the current intent. A
    * missing entity stops here with a toast. Otherwise a stored record for the same prefix and URL
    * whose state is "2" replaces the intent's entity, so a finished download is played from disk.
    * finish() only asks for the activity to close, so the steps after each finish() call below
    * still run.
    */
   private void loadIntentData() {
      final Intent intent = getIntent();
      if (intent != null) {
         downloadFile = (DownLoadFileEntity) intent.getSerializableExtra("mDownLoadFileEntity");
         notesList = (List) intent.getSerializableExtra("isliList");
         horizontalMode = intent.getBooleanExtra("isHorizontal", false);
         // A horizontal launch forces landscape right away and shows the landscape variant of the
         // full-screen icon.
         if (horizontalMode && !isLandscape()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            fullScreenButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_full_button, 0, 0);
         }
         // Obtained lazily. downloadStore and fileRepository both come from getSettingsDao.
         if (databaseManager == null)
            databaseManager = DatabaseManager.getInstance();
         if (downloadStore == null)
            downloadStore = databaseManager.getSettingsDao();
         if (downloadFile == null) {
            ToastUtils.show(R.string.no_datas_confimor, Toast.LENGTH_SHORT);
            finish();
            return;
         }
         DownLoadFileEntity entity = downloadStore.findByPrefixAndUrl(downloadFile.prefix_code,
               downloadFile.downLoadUrl);
         if (entity != null && "2".equals(entity.fileDownLoadState)) {// 下载完成的文件
            this.downloadFile = entity;
         }
         bookEntity = (BookEntity) intent.getSerializableExtra("bookentity");
         if (this.downloadFile == null) {
            ToastUtils.show(R.string.no_datas_confimor, Toast.LENGTH_SHORT);
            finish();
         }
         // The cache icon and the title bar's right image appear only when notes were passed. The
         // lookup uses the first note's m3u8 path, or its media path when that is empty.
         if (notesList != null && notesList.size() > 0) {
            DownLoadFileEntity entiti = fileRepository.findByPrefixAndUrl(((NotesEntity) notesList.get(0)).prefix_code, !TextUtils.isEmpty(((NotesEntity) notesList.get(0)).m3u8_path)
                  ? ((NotesEntity) notesList.get(0)).m3u8_path : ((NotesEntity) notesList.get(0)).note_media_path);
            if (entiti != null) {
               if (entiti.fileDownLoadState.equals("2")) {
                  saveIsliIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_cached_dark, 0, 0);
               } else {
                  saveIsliIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_cacheing_dark, 0, 0);
               }
            } else {
               saveIsliIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_notcached_dark, 0, 0);
            }
            titleBar.getRightImage().setVisibility(View.VISIBLE);
            saveIsliIcon.setVisibility(View.VISIBLE);
         } else {
            titleBar.getRightImage().setVisibility(View.GONE);
            saveIsliIcon.setVisibility(View.GONE);
         }
         if (!TextUtils.isEmpty(downloadFile.fileSavePath)) {
            this.localFile = true;
            String fileSavePath = downloadFile.fileSavePath;
            boolean mprFile;
            try {
               // Compares the text after the last '.' with "mpr": "clip.mpr" gives true and
               // "clip.mp4" gives false. A path with no '.' compares the whole path, because
               // lastIndexOf returns -1 and the substring starts at 0.
               mprFile = "mpr".equals(fileSavePath.substring(fileSavePath.lastIndexOf(".") + 1, fileSavePath.length()));
            } catch (Exception e) {
               e.printStackTrace();
               mprFile = false;
            }
            this.isMprFormat = mprFile;
            boolean sdOpen = intent.getBooleanExtra("isSdOpen", false);
            // A .mpr file opened with the isSdOpen extra is refused with a toast.
            if (sdOpen && this.isMprFormat) {
               ToastUtils.show(R.string.no_open_othre_fanmei, Toast.LENGTH_SHORT);
               finish();
            }
         } else {
            // A streamed entity needs a URL. Streams are marked as mpr, but every encryption-state
            // call also requires localFile, so those calls never run for streams.
            if (TextUtils.isEmpty(downloadFile.downLoadUrl)) {
               ToastUtils.show(R.string.no_datas_confimor, Toast.LENGTH_SHORT);
               finish();
            }
            this.localFile = false;
            this.isMprFormat = true;
         }

         // The key uses downLoadUrl even when a local file is played. A stored 0 reads as no saved
         // position.
         long progressV = progressStore.getTimestamp(downloadFile.downLoadUrl + PLAY_STATE);
         if (progressV != 0) {
            positionRestored = true;
            savedPosition = progressV;
         }

      } else {
         ToastUtils.show(R.string.no_datas_confimor, Toast.LENGTH_SHORT);
         finish();
      }
   }

   /**
    * Needs surfaceView, so it runs after the views are bound in onCreate. The holder is passed now
    * if one exists and again in surfaceCreated.
    */
   final void initPlayer() {

      surfaceView.requestFocus();
      surfaceView.setOnTouchListener(this);
      player = new VideoPlayer(this);
      if (surfaceHolder != null) {
         player.setSurfaceHolder(surfaceHolder);

      }
      player.setCallback(this);
   }

   /** Declining mobile data ends a streamed file's player: it can't go on without the network. */
   final boolean shouldFinish() {
      return !localFile;
   }

   final boolean isLandscape() {

      return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
   }

   /**
    * Fits the video inside the window while keeping its aspect ratio, and compares the two ratios
    * by cross-multiplying. For a 1920x1080 video in a 1080x1920 window, 1920*1920 > 1080*1080, so
    * the video takes the full width of 1080 and a height of 1080*1080/1920 = 607 (integer division
    * truncates). Otherwise it takes the full height and a scaled width.
    */
   private void updateVideoLayout() {
      WindowManager windowManager = getWindowManager();
      int windowWidth = windowManager.getDefaultDisplay().getWidth();
      int windowHeight = windowManager.getDefaultDisplay().getHeight();
      if (videoHeight > 0 && videoWidth > 0) {
         if (videoWidth * windowHeight > videoHeight * windowWidth) {
            videoLayoutParams = new RelativeLayout.LayoutParams(windowWidth, videoHeight * windowWidth / videoWidth);
         } else {
            videoLayoutParams = new RelativeLayout.LayoutParams(videoWidth * windowHeight / videoHeight, windowHeight);
         }
      }

      // If no video size has been reported yet, videoLayoutParams keeps whatever value it already
      // had. On the first call that value is null, and the views keep their current layout.
      if (videoLayoutParams != null) {
         surfaceView.setLayoutParams(videoLayoutParams);
         videoBackground.setLayoutParams(videoLayoutParams);
      }
      // The full-screen button's icon follows the current orientation.
      if (isLandscape()) {
         fullScreenButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_full_button, 0, 0);
      } else
         fullScreenButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_full_icon, 0, 0);

   }

   /**
    * Touches only the play-status button, and only when its visibility actually changes.
    */
   final void setControlsVisibility(int v) {
      if (playStatusButton.getVisibility() != v) {
         playStatusButton.setVisibility(v);
      }
   }

   /**
    * Set back to 0 whenever the controls are shown or hidden and when the player becomes ready.
    */
   int controlTicks = 0;
   Handler orientationHandler = new MediaPlayerHandler(this, 0);
   OrientationEventListener orientationListener;
   /**
    * Counts retries in retryOnNetworkLoss. Starting from 0, calls that see 0 through 4 retry and
    * increment the count, so the sixth call sees 5 and gives up.
    */
   private int retryCount2 = 0;

   /**
    * Synchronized on the activity. Starts timer selector 2 only when no such thread is alive, so
    * repeated buffering callbacks do not pile up threads.
    */
   private synchronized void startUiTimer() {
      if (timerThread == null || !timerThread.isAlive()) {
         timerThread = new MediaPlayerTimerThread(this, 2);
         timerThread.start();
      }
   }

   /**
    * Same guard for timer selector 0, which onNewIntent starts.
    */
   final synchronized void startProgressThread() {
      if (progressThread == null || !progressThread.isAlive()) {
         progressThread = new MediaPlayerTimerThread(this, 0);
         progressThread.start();
      }
   }

   /**
    * Skipped while the user drags the seek bar so the thumb is not overwritten. The labels and
    * percentage change only when both position and duration are positive, which also avoids
    * dividing by zero; position 30000 of 120000 gives 25. Once pendingSeek is armed and the
    * position reaches at least 1, MSG_PastePlay is posted, after 800 ms for a stream resumed after
    * onStop and after 200 ms otherwise.
    */
   final void updateProgressUi() {

      if (player != null && !seeking) {
         long progress = player.getCurrentPosition();
         long total = player.getDuration();
         if (progress > 0 && total > 0) {
            playTimeView.setText(formatTime(progress));
            totalTimeView.setText(formatTime(total));
            progressPercent = 100 * progress / total;
         }
         if (pendingSeek && progress >= 1) {
            if (resumeFromStop && !localFile) {
               messageHandler.sendEmptyMessageDelayed(MSG_PastePlay, 800);
               resumeFromStop = false;
            } else {
               messageHandler.sendEmptyMessageDelayed(MSG_PastePlay, 200);
            }
            pendingSeek = false;
         } else {
            // A position lower than the previous one on a stream shows the reload view. A steady
            // or advancing position hides both the reload view and the wait view. lastPosition is
            // tracked only while no pending seek is handled.
            if (lastPosition > progress) {
               if (reloadView.getVisibility() == View.GONE && !localFile) {
                  reloadView.setVisibility(View.VISIBLE);
               }
            } else {
               if (reloadView.getVisibility() == View.VISIBLE) {
                  reloadView.setVisibility(View.GONE);
                  waitDialogView.setVisibility(View.GONE);
               }
            }
            lastPosition = progress;
         }
      }
   }

   public final void updateSecondaryProgress(int progress) {
      seekBar.setSecondaryProgress(progress);
   }

   /**
    * Does nothing until the surface exists. With a local file or a live network it retries up to
    * five times: it posts runnable 2, records an event and posts runnable 3 one second later. Past
    * that limit, or with no network for a stream, it posts a runnable on the application handler
    * and closes.
    */
   public final void retryOnNetworkLoss() {
      if (surfaceReady) {
         int i;
         if (localFile || DisplayUtils.isNetworkAvailable(this)) {
            i = retryCount2;
            if (i > 4) {
               MPREpubReader.getInstance().getHandler().post(new MediaPlayerRunnable(this, 1));
               finish();

            } else {
               retryCount2 = i + 1;
               MPREpubReader.getInstance().getHandler().post(new MediaPlayerRunnable(this, 2));
               EventTracker.record();
               MPREpubReader.getInstance().getHandler().postDelayed(new MediaPlayerRunnable(this, 3), 1000);
            }

         } else {
            MPREpubReader.getInstance().getHandler().post(new MediaPlayerRunnable(this, 0));
            finish();
         }
      }
   }

   /**
    * Returns to portrait orientation and updates the controls.
    */
   public final void enterPortraitMode() {
      messageHandler.sendEmptyMessage(MSG_PastePlayDelay);
      if (isLandscape()) {
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
      fullScreenButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_full_icon, 0, 0);
      // arg1 1 is the same value the started and resumed callbacks send; pause paths send 2.
      Message m = new Message();
      m.what = MSG_SHOWTIME;
      m.arg1 = 1;
      messageHandler.sendMessage(m);
      activityStopped = true;
      controlsHidden = true;
   }

   /**
    * Playback finished: resets the seek bar.
    */
   public final void onPlaybackComplete() {

      // 加密模式处理
      if (localFile && isMprFormat == true) {
         // Only a local .mpr file has its encryption state changed. Completion sets it to false,
         // while onDestroy and surfaceDestroyed set it to true.
         progressStore.setEncryptionState(downloadFile.fileSavePath, false);
      }
      progressPercent = 0;
      // The bar is left alone while the user is dragging it.
      if (!seeking)
         seekBar.setProgress((int) progressPercent);
   }

   /**
    * Stores the current position under the URL plus PLAY_STATE for the next launch. A start at
    * position 0 stores 0, which loadIntentData reads as nothing saved.
    */
   public final void onPlaybackStarted() {
      long ts = player.getCurrentPosition();
      if (ts > 0)
         savedPosition = ts;
      if (player != null) {
         savedPosition = player.getCurrentPosition();
         progressStore.setTimestamp(downloadFile.downLoadUrl + PLAY_STATE, savedPosition);
      }
      Message m = new Message();
      m.what = MSG_SHOWTIME;
      m.arg1 = 1;
      messageHandler.sendMessage(m);
      userPaused = false;
   }

   public final void onPlaybackPaused() {
      Message m = new Message();
      m.what = MSG_SHOWTIME;
      m.arg1 = 2;
      messageHandler.sendMessage(m);
      activityStopped = false;
      userPaused = true;

   }

   /**
    * Every buffering change arms pendingSeek, so the next progress update posts MSG_PastePlay, and
    * it makes sure the UI timer runs. The wait view is hidden only when the state is false.
    */
   public final void onBufferingChanged(boolean state) {
      pendingSeek = true;
      startUiTimer();
      if (!state) {
         waitDialogView.setVisibility(View.GONE);

      }
   }

   public final void onPlaybackResumed() {
      Message m = new Message();
      m.what = MSG_SHOWTIME;
      m.arg1 = 1;
      messageHandler.sendMessage(m);
      userPaused = false;
   }

   /**
    * Clears every loading overlay and turns off autoPlay. A player that is paused and not playing
    * is resumed through togglePlayPause; otherwise only the UI timer is started.
    */
   public final void onPlayerReady() {
      activityStopped = false;
      userPaused = true;
      controlTicks = 0;
      setControlsVisibility(View.GONE);
      reloadView.setVisibility(View.GONE);
      videoBackground.setVisibility(View.GONE);
      waitDialogView.setVisibility(View.GONE);

      autoPlay = false;
      idleCounter = 0;
      playButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_btn_on, 0, 0);
      if (!player.isPlaying() && player.isPaused())
         togglePlayPause();
      else {
         startUiTimer();
      }
   }

   public final void onVideoSizeChanged(int width, int height) {
      videoWidth = width;
      videoHeight = height;
      updateVideoLayout();
   }

   @Override
   public final void onClick(View btn) {
      switch (btn.getId()) {

         // Taps are ignored while overlayBackground is visible, which onNewIntent turns on.
         // Otherwise the controls are shown when the top bar is hidden, and MSG_OPTIONS_SHOW_DELAY
         // is sent when it is visible.
         case R.id.main_layout: {
            if (overlayBackground.getVisibility() == View.GONE) {
               if (upperLayout.getVisibility() != View.VISIBLE) {
                  messageHandler.sendEmptyMessage(MSG_OPTIONS_SHOW);
               } else {
                  messageHandler.sendEmptyMessage(MediaPlayerActivity.MSG_OPTIONS_SHOW_DELAY);
               }
            }
            break;
         }
         case R.id.play_btn:
         case R.id.play_status: {
            // Play and pause are blocked while the reload view is up. A player that is playing and
            // not paused is paused; every other state goes through togglePlayPause.
            if (reloadView.getVisibility() == View.VISIBLE) {
               ToastUtils.show(R.string.load_wait, Toast.LENGTH_SHORT);
            } else if (player.isPlaying() && !player.isPaused()) {
               player.pause();
            } else
               togglePlayPause();
            break;
         }
         case R.id.back: {
            // In landscape without a horizontal launch, back rotates to portrait instead of
            // closing, the same rule as onKeyDown.
            if (!horizontalMode && isLandscape()) {
               this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
               fullScreenButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_full_icon, 0, 0);
            } else
               finish();
            break;
         }
         case R.id.save_isli_target: {
            // On Wi-Fi it caches right away: the first note without a horizontal launch, the
            // played file with one. On mobile data it asks first, with confirm and cancel handled
            // by listener selectors 0 and 1. If the device is connected but neither check passes,
            // nothing happens.
            if (FileUtils.isNetworkConnected()) {
               if (FileUtils.isWifiConnected(this)) {
                  if (!horizontalMode) {
                     saveNoteToCache();
                  } else {
                     DownloadManager.getInstance().startDownload(downloadFile);
                     DownLoadFileEntity entity = fileRepository.findByPrefixAndUrl(downloadFile.prefix_code, downloadFile.downLoadUrl);
                     //判断缓存状态显示对应的图标
                     if (entity != null) {
                        if (entity.fileDownLoadState.equals("2")) {
                           saveIsliIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_cached_dark, 0, 0);
                        } else {
                           saveIsliIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_cacheing_dark, 0, 0);
                        }
                     } else {
                        saveIsliIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.isli_notcached_dark, 0, 0);
                     }
                     ToastUtils.show(R.string.save_isli_notice, Toast.LENGTH_SHORT);
                  }
               } else if (FileUtils.isMobileConnected(this)) {
                  final String contentText = getString(R.string.save_isli_net_content);
                  final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                  final View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog_layout, null);
                  final TextView text = (TextView) dialogView.findViewById(R.id.content);
                  text.setText(contentText);
                  final TextView confirm = (TextView) dialogView.findViewById(R.id.confirm);
                  final TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
                  confirm.setText(getString(R.string.save_isli_net_continue));
                  cancel.setText(getString(R.string.save_isli_net_pause));
                  final AlertDialog dialog = builder.create();
                  confirm.setOnClickListener(new DialogClickListener2(this, dialog, 0));
                  cancel.setOnClickListener(new DialogClickListener2(this, dialog, 1));
                  dialog.show();
                  // The content view is set after show(), because an AlertDialog installs its own
                  // layout when it is first shown and would replace a view set earlier.
                  dialog.setContentView(dialogView);
                  dialog.setCancelable(false); // 不能由用户取消
               }
            } else {
               ToastUtils.show(R.string.network_error, Toast.LENGTH_SHORT);
            }
            break;
         }
         // Toggles between landscape and portrait and sends MSG_ORIENTATION_CHANGE to
         // orientationHandler two seconds later.
         case R.id.scros:
         case R.id.scro_layout:
            if (!isLandscape()) {
               this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
               fullScreenButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_full_button, 0, 0);
            } else {
               this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
               fullScreenButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_full_icon, 0, 0);
            }
            orientationHandler.sendEmptyMessageDelayed(MSG_ORIENTATION_CHANGE, 2000);
            break;
         // Opens the download popup at the bottom of mainLayout, using the first note's version,
         // prefix and isli codes.
         case R.id.titlebar_right_img:
            if (notesList != null && notesList.size() > 0) {
               String versionCode = ((NotesEntity) notesList.get(0)).versionCode;
               String prefix_code = ((NotesEntity) notesList.get(0)).prefix_code;
               String isli_code = ((NotesEntity) notesList.get(0)).isli_code;
               IsliDownloadPopup popupWindow = new IsliDownloadPopup(this, versionCode, prefix_code, isli_code, bookEntity);
               popupWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
            }
            break;
         default:
            break;
      }
   }

   @Override
   public final void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // The layout is recomputed only once the video size is known.
      if (videoWidth > 0 && videoHeight > 0) {
         updateVideoLayout();
      }
   }

   @Override
   protected final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.surface_voide_player);
      waitDialogView = findViewById(R.id.wait_dialog_view);
      surfaceView = (SurfaceView) findViewById(R.id.surface_view);
      surfaceHolder = surfaceView.getHolder();
      surfaceView.setFocusable(false);
      surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
      surfaceView.setZOrderMediaOverlay(true);
      surfaceHolder.addCallback(this);
      surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

      mainLayout = findViewById(R.id.main_layout);

      videoBackground = findViewById(R.id.video_bg);
      overlayBackground = findViewById(R.id.video_bgs);
      reloadView = findViewById(R.id.re_load);
      playStatusButton = (TextView) findViewById(R.id.play_status);
      playStatusButton.setOnClickListener(this);

      // Both this field and mainLayout refer to the view with id main_layout.
      mainLayoutOverlay = findViewById(R.id.main_layout);
      mainLayoutOverlay.setOnClickListener(this);
      playTimeView = (TextView) findViewById(R.id.play_time);
      totalTimeView = (TextView) findViewById(R.id.total_time);
      playButton = (TextView) findViewById(R.id.play_btn);
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      upperLayout = findViewById(R.id.upper_layout);
      bottomLayout = findViewById(R.id.bottom_layout);
      playButton.setOnClickListener(this);
      seekBar.setOnSeekBarChangeListener(this);

      fullScreenButton = (TextView) findViewById(R.id.scros);
      fullScreenButton.setOnClickListener(this);
      fullScreenButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_full_icon, 0, 0);
      findViewById(R.id.scro_layout).setOnClickListener(this);
      saveIsliIcon = (TextView) findViewById(R.id.save_isli_target);
      saveIsliIcon.setOnClickListener(this);
      titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
      titleBar.setup(View.VISIBLE, View.GONE, View.GONE, "");
      titleBar.setBackgroundRes(android.R.color.background_dark);
      titleBar.getBackButton().setBackground(getResources().getDrawable(R.drawable.bar_back));
      titleBar.getRightImage().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.save_all, 0, 0);
      titleBar.getRightImage().setText(R.string.cache_all);
      titleBar.getRightImage().setVisibility(View.VISIBLE);
      titleBar.getRightImage().setOnClickListener(this);
      titleBar.getBackButton().setOnClickListener(new MultiActionClickListener(this, 15));

      initPlayer();
      // Creation always starts in portrait; loadIntentData may then request landscape for
      // horizontal launches.
      if (isLandscape()) {
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
      layoutHelper = FullscreenController.create(this, mainLayout);

      layoutHelper.restoreLayoutFlags();
      orientationListener = new MediaOrientationListener(this, this);
      fileRepository = DatabaseManager.getInstance().getSettingsDao();
      progressStore = SecureFileCache.getInstance();
      cacheCenter = DownloadController.getInstance();
      timeFormatter = new DateFormatter(7);
      loadIntentData();
      Intent intent = new Intent("com.close.this.activitys");
      Intent intent2 = intent.putExtra("note_type", noteType);
      sendBroadcast(intent2);
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.close.this.activitys");
      FileUtils.registerReceiver(this, closeReceiver, filter);
   }

   @Override
   protected final void onDestroy() {
      if (localFile && isMprFormat == true) {
         progressStore.setEncryptionState(downloadFile.fileSavePath, true);
      }
      activityStopped = true;
      userPaused = false;
      if (surfaceView != null) {
         surfaceView.destroyDrawingCache();
         surfaceView = null;
      }
      if (player != null) {
         player.release();
         player = null;
      }
      if (closeReceiver != null) {
         unregisterReceiver(closeReceiver);
         closeReceiver = null;
      }
      super.onDestroy();
   }

   @Override
   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
         switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
               // Only a landscape screen in a non-horizontal launch consumes back to rotate; in
               // every other case the default handling closes the activity.
               if (!horizontalMode && isLandscape()) {
                  this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                  fullScreenButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_full_icon, 0, 0);
                  return true;
               }
         }
      }
      return super.onKeyDown(keyCode, event);
   }

   @Override
   protected final void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      setIntent(intent);
      loadIntentData();
      overlayBackground.setVisibility(View.VISIBLE);
      player.release();
      if (player != null) {
         if (isLandscape()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         }
         fullScreenButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_full_icon, 0, 0);
         Message m = new Message();
         m.what = MSG_SHOWTIME;
         m.arg1 = 2;
         messageHandler.sendMessage(m);
         activityStopped = false;
         userPaused = true;
      }
      autoPlay = true;
      idleCounter = 0;
      startProgressThread();
   }

   @Override
   protected final void onPause() {
      // pause
      if (player.isPlaying() && !player.isPaused()) {
         player.pause();
      }
      surfaceView.setBackgroundColor(Color.BLACK);
      super.onPause();

   }

   @Override
   protected final void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
      // Removing before posting leaves at most one pending layoutTask.
      uiHandler.removeCallbacks(layoutTask);
      uiHandler.postDelayed(layoutTask, 20);
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // user is draging the seekbar:
      // update time label
      if (player != null) {
         progressPercent = progress;
         long total = player.getDuration();
         long playTime = total * progress / 100;
         playTimeView.setText(formatTime(playTime));
      }
   }

   @Override
   protected final void onResume() {
      // The bar is restored from progressPercent only when the surface is ready, a player exists,
      // a position is saved and no drag is in progress.
      if (surfaceReady && player != null && savedPosition > 0 && seeking == false) {
         seekBar.setProgress((int) progressPercent);
      }
      surfaceView.setBackgroundResource(0);
      super.onResume();
   }

   @Override
   protected final void onStart() {
      activityStopped = false;
      super.onStart();
   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
      // While this is true, updateProgressUi and onPlaybackComplete leave the seek bar alone.
      seeking = true;

   }

   @Override
   protected final void onStop() {
      pendingSeek = false;
      // Marks that the next pending seek on a stream should use the longer 800 ms delay.
      resumeFromStop = true;
      activityStopped = true;
      super.onStop();
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {

      // UPDATA_POSITION is sent before the seek. seeking is cleared before the refresh so
      // updateProgressUi is not skipped.
      messageHandler.sendEmptyMessage(UPDATA_POSITION);
      // The seek bar range is a percentage: savedPosition is mapped back to milliseconds of the
      // duration, while the player's seekTo takes the percentage itself.
      savedPosition = player.getDuration() * seekBar.getProgress() / 100;
      player.seekTo(seekBar.getProgress());
      seeking = false;
      updateProgressUi();

   }

   @Override
   public final boolean onTouch(View v, MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_UP) {
         // Removing the pending message first means repeated taps leave a single
         // UPDATA_POSITION_DELAY, one second after the last lift. Only ACTION_UP is consumed.
         messageHandler.removeMessages(UPDATA_POSITION_DELAY);
         messageHandler.sendEmptyMessageDelayed(UPDATA_POSITION_DELAY, 1000);
         seeking = false;
         return true;
      }
      return false;
   }

   @Override
   public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

      // Lets the surface follow the layout params that updateVideoLayout assigns.
      holder.setSizeFromLayout();

   }

   @Override
   public final void surfaceCreated(SurfaceHolder holder) {
      player.setSurfaceHolder(holder);
      messageHandler.post(new MediaPlayerRunnable(this, 4));
      surfaceReady = true;
      savePositionAndPause();
   }


   @Override
   public final void surfaceDestroyed(SurfaceHolder holder) {
      // Clearing surfaceReady stops retries and the onResume seek bar restore until a new surface
      // is created.
      if (localFile && isMprFormat == true) {
         progressStore.setEncryptionState(downloadFile.fileSavePath, true);
      }
      surfaceReady = false;
      autoPlay = false;
   }

}
