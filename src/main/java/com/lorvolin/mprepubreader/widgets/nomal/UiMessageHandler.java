/*
 * Routes messages for many different widgets through one Handler subclass. The mode number given
 * at construction decides which class target is cast to and how each Message's what, arg1, obj and
 * data are read. Modes 0 to 10 are handled in handleMessage, and mode 11 is handled in
 * dispatchMessage after the standard dispatch has run. Branches cast target without a check, so
 * the mode and the target's class must match or a ClassCastException is thrown. In most modes a
 * message whose what has no case is ignored.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.epubreader.view.RecordManager;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.OrderEntity;

import app.audio.StringUtils2;
import app.download2.DownloadManager;
import app.util.ToastUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UiMessageHandler
  extends Handler
{
  /**
   * Widget the messages act on; its real class must match the mode held in what.
   */
  final Object target;
  /**
   * Mode: 0 AudioTempWidget, 1 AudioView, 2 AudioWidget, 3 BookShelfBaseGridView, 5
   * CommentPopupWindow, 6 HtmlWidget, 7 IsliAudioWidget, 8 IslsPlayBubble, 9
   * RechargeRecordsDialog, 10 IsliDownloadPopup, 11 VideoPlayBubble. Because it is public and not
   * final, a change takes effect with the next message handled.
   */
  public int what;

  public UiMessageHandler(Object target, int what)
  {
    super();
    this.what = what;
    this.target = target;
  }

  /**
   * Fixes the mode at 11, so every message goes to the VideoPlayBubble branch of dispatchMessage.
   */
  public UiMessageHandler(VideoPlayBubble bubble)
  {
    this(bubble, 11);
  }

  /**
   * Only mode 11 adds work here; other modes use the standard dispatch, which calls handleMessage
   * for messages that carry no callback.
   */
  public final void dispatchMessage(Message msg) {
      switch(what) {
      case 11: {
          // Standard dispatch runs first. In mode 11 handleMessage falls to its default branch, so
          // only a posted callback does any work before the bubble is updated below.
          super.dispatchMessage(msg);
          switch(msg.what) {
          case 0: {
              // Messages 0 and 3 post a BubbleUpdater, with argument 1 or 0, to the application's
              // shared handler, so that update runs later from its queue; messages 1 and 2 change
              // the bubble at once.
              MPREpubReader.getInstance().getHandler().post(new BubbleUpdater((VideoPlayBubble)target, 1));
              break;
          }
          case 1: {
              ((VideoPlayBubble)target).showPlaying();
              break;
          }
          case 2: {
              ((VideoPlayBubble)target).showStopped();
              break;
          }
          case 3: {
              MPREpubReader.getInstance().getHandler().post(new BubbleUpdater((VideoPlayBubble)target, 0));
              break;
          }
          }
          break;
      }
      default: {
          super.dispatchMessage(msg);
      }
      }
  }

  public final void handleMessage(Message msg) {
      switch(what) {
      case 0: {
          switch(msg.what) {
          // Message 0 stops the back image's animation and shows the play button; message 1 starts
          // it, clears completeFlag and shows pause. isPlaying follows the same two states.
          case 0: {
              AudioTempWidget tempWidget = (AudioTempWidget)target;
              tempWidget.backImg.clearAnimation();
              tempWidget.playImg.setVisibility(View.VISIBLE);
              tempWidget.pauseImg.setVisibility(View.GONE);
              tempWidget.isPlaying = false;
              break;
          }
          case 1: {
              AudioTempWidget tempWidget = (AudioTempWidget)target;
              tempWidget.backImg.startAnimation(tempWidget.animator);
              tempWidget.completeFlag = false;
              tempWidget.playImg.setVisibility(View.GONE);
              tempWidget.pauseImg.setVisibility(View.VISIBLE);
              tempWidget.isPlaying = true;
              break;
          }
          }
          break;
      }
      case 1: {
          switch(msg.what) {
          case 0: {
              // Acts only while RecordManager.state is 1 and moves it to 2 first, so a second
              // message 0 for the same recording does nothing.
              if(RecordManager.state == 1) {
                  RecordManager.state = 2;
                  // A recording under one second, for example 0.6 elapsed seconds, is discarded:
                  // the file at the recorder's path is deleted and the play and send buttons are
                  // left as they were.
                  if(RecordManager.elapsedSeconds < 1.0F) {
                      AudioView audioView = (AudioView)target;
                      audioView.startImage.setImageResource(R.drawable.audio_record__selector);
                      ToastUtils.show(R.string.record_undersize, Toast.LENGTH_SHORT);
                      RecordManager recorder = audioView.recorder;
                      String filePath = audioView.recorder.getFilePath();
                      recorder.getClass();
                      RecordManager.deleteFile(filePath);
                  }
                  else {
                      // Long enough: play and send become clickable, the record button is hidden
                      // behind the rerecord text and the duration is shown.
                      AudioView audioView = (AudioView)target;
                      audioView.startImage.setImageResource(R.drawable.audio_record__selector);
                      audioView.playImage.setBackgroundResource(R.drawable.audio_play_btn_selector);
                      audioView.playImage.setClickable(true);
                      TextView lengthText = ((AudioView)target).lengthText;
                      ((AudioView)target).recorder.getClass();
                      lengthText.setText(StringUtils2.formatDuration(RecordManager.getDuration()));
                      audioView.startImage.setVisibility(View.GONE);
                      audioView.rerecordText.setVisibility(View.VISIBLE);
                      audioView.sendImage.setClickable(true);
                      audioView.sendImage.setBackgroundResource(R.drawable.audio_send_selector);
                  }
                  // Runs after both branches whenever the state was 1.
                  ToastUtils.show(R.string.record_longsize, Toast.LENGTH_SHORT);
              }
              break;
          }
          // Stores the recorder's duration as mediaLength, shows it formatted and uses it, cast to
          // int, as the seek bar's secondary progress.
          case 2: {
              ((AudioView)target).recorder.getClass();
              ((AudioView)target).mediaLength = RecordManager.getDuration();
              ((AudioView)target).lengthText.setText(StringUtils2.formatDuration(((AudioView)target).mediaLength));
              ((AudioView)target).seekBar.setSecondaryProgress((int)((AudioView)target).mediaLength);
              break;
          }
          case 3: {
              // A recording error sets the state to 2 whatever it was and deletes the file at the
              // recorder's path.
              RecordManager.state = 2;

              AudioView audioView = (AudioView)target;
              audioView.startImage.setImageResource(R.drawable.audio_record__selector);
              ToastUtils.show(R.string.record_error, Toast.LENGTH_SHORT);
              RecordManager recorder = audioView.recorder;
              String filePath = audioView.recorder.getFilePath();
              recorder.getClass();
              RecordManager.deleteFile(filePath);
              break;
          }
          case 4: {
              // Same state and length check as message 0, but only the duration is updated and the
              // buttons are left alone; any exception is logged and the message is dropped.
              try {
                  if(RecordManager.state == 1) {
                      RecordManager.state = 2;
                      if(RecordManager.elapsedSeconds < 1.0F) {
                          ToastUtils.show(R.string.record_undersize, Toast.LENGTH_SHORT);
                          RecordManager recorder = ((AudioView)target).recorder;
                          String filePath = ((AudioView)target).recorder.getFilePath();
                          recorder.getClass();
                          RecordManager.deleteFile(filePath);
                      }
                      else {
                          ((AudioView)target).recorder.getClass();
                          ((AudioView)target).mediaLength = RecordManager.getDuration();
                          TextView lengthText = ((AudioView)target).lengthText;
                          ((AudioView)target).recorder.getClass();
                          lengthText.setText(StringUtils2.formatDuration(RecordManager.getDuration()));
                      }
                  }
              }
              catch(Exception e) {
                  e.printStackTrace();
              }
              break;
          }
          case 7: {
              // Unlike message 3, this error path keeps the recorded file and only resets the
              // button and the state.
              try {
                  ((AudioView)target).startImage.setImageResource(R.drawable.audio_record__selector);
                  ToastUtils.show(R.string.record_error, Toast.LENGTH_SHORT);
                  RecordManager.state = 2;
                  ((AudioView)target).recorder.getClass();
              }
              catch(Exception e) {
                  e.printStackTrace();
              }

              break;
          }
          case 8: {
              // Starts a new recording: progress is cleared and stopped, and the record button
              // shows its animation. Send and play are disabled, and any playback is stopped
              // before startRecording is called.
              AudioView audioView = (AudioView)target;
              audioView.seekBar.setSecondaryProgress(0);
              audioView.seekBar.setProgress(0);
              AudioView.stopProgress(audioView);
              AudioView.resetProgress(audioView);
              audioView.startImage.setImageResource(R.drawable.audio_recording_animation);
              audioView.startImage.setVisibility(View.VISIBLE);
              audioView.rerecordText.setVisibility(View.GONE);
              audioView.sendImage.setClickable(false);
              audioView.sendImage.setBackgroundResource(R.drawable.audio_unsend);
              if((audioView.startImage.getDrawable() instanceof AnimationDrawable)) {
                  ((AnimationDrawable)audioView.startImage.getDrawable()).start();
              }

              if(audioView.player.isPlaying()) {
                  audioView.player.stop();
              }

              audioView.playImage.setBackgroundResource(R.drawable.audio_unplay);
              audioView.playImage.setClickable(false);
              audioView.startRecording();
              break;
          }
          case 16: {
              // Playback finished: progress updates stop and the play button returns to its normal
              // look.
              AudioView audioView = (AudioView)target;
              AudioView.stopProgress(audioView);
              audioView.playImage.setBackgroundResource(R.drawable.audio_play_btn_selector);
              break;
          }
          case 101: {
              ((AudioView)target).seekBar.setProgress(msg.arg1);
              break;
          }
          }
          break;
      }
      case 2: {
          switch(msg.what) {
          case 0: {
              // Message 0 shows play and clears looping; message 1 shows pause and sets looping.
              AudioWidget audioWidget = (AudioWidget)target;
              audioWidget.playImage.setVisibility(View.VISIBLE);
              audioWidget.pauseImage.setVisibility(View.GONE);
              audioWidget.looping = false;
              break;
          }
          case 1: {
              AudioWidget audioWidget = (AudioWidget)target;
              audioWidget.playImage.setVisibility(View.GONE);
              audioWidget.pauseImage.setVisibility(View.VISIBLE);
              audioWidget.looping = true;
          }
          }
          break;
      }
      case 3: {
          super.handleMessage(msg);
          // msg.obj must be an Integer, since a null or another type throws here. Only the value 0
          // is acted on, and msg.what is never read.
          if(((Integer)msg.obj).intValue() == 0) {
              BookShelfBaseGridView gridView = (BookShelfBaseGridView)target;
              gridView.touchActive = Boolean.valueOf(true);
              // pointToPosition gives the grid position under the touch, or
              // AdapterView.INVALID_POSITION (-1) when no item is there.
              int grid_view_position = gridView.pointToPosition(gridView.touchX, gridView.touchY);
              // Example: viewWidth 300 and itemWidth 100 give centerX = 200/2 + 100 = 200 and
              // rangeX = 200/4 = 50, so only a touchX strictly between 150 and 250 counts. The Y
              // bounds follow the same rule.
              int centerX = (gridView.viewWidth-gridView.itemWidth)/2 + gridView.itemWidth;
              int centerY = (gridView.viewHeight-gridView.itemHeight)/2 + gridView.itemHeight;
              int rangeX = (gridView.viewWidth-gridView.itemWidth)/4;
              int rangeY = (gridView.viewHeight-gridView.itemHeight)/4;

              // Touch point inside the central area of the item: enter merge mode
              if(centerX-rangeX < gridView.touchX && gridView.touchX < centerX+rangeX && centerY-rangeY < gridView.touchY && gridView.touchY < centerY+rangeY) {
                  // Entry happens once per drag. The current matrix is saved before the drag
                  // matrix replaces it, and the merge text is read from resources only the first
                  // time.
                  if(!gridView.dragging) {
                      gridView.dragging = true;
                      gridView.dragPosition = grid_view_position;
                      if(gridView.dragImage != null) {
                          gridView.savedMatrix = gridView.dragImage.getMatrix();
                          gridView.dragImage.setImageMatrix(BookShelfBaseGridView.createDragMatrix(gridView));
                          if(TextUtils.isEmpty(gridView.mergeText)) {
                              gridView.mergeText = gridView.context.getResources().getString(R.string.merge);
                          }
                      }

                      if(!gridView.mergeMode) {
                          gridView.mergeMode = true;
                      }

                      gridView.showTip(gridView.mergeText);
                  }
              }
              else if(gridView.dragging) {
                  // Leaving the central area undoes the entry: merge mode and dragging end,
                  // dragPosition goes back to -1 and the saved matrix is restored.
                  if(gridView.mergeMode) {
                      gridView.mergeMode = false;
                  }

                  gridView.dragging = false;
                  gridView.dragPosition = -1;
                  if(gridView.dragImage != null) {
                      gridView.dragImage.setImageMatrix(gridView.savedMatrix);
                      if(TextUtils.isEmpty(gridView.cancelMergeText)) {
                          gridView.cancelMergeText = gridView.context.getResources().getString(R.string.cancl_merge);
                      }

                      gridView.showTip(gridView.cancelMergeText);
                  }
              }
          }

          break;
      }
      case 5: {
          // Messages -1 and -2 both end in the same failure toast; message 0 reads the server
          // reply from the data bundle.
          Bundle data = msg.getData();
          switch(msg.what) {
          case -2: {
              CommentPopupWindow comment_popup_window_1 = (CommentPopupWindow)target;
              comment_popup_window_1.getClass();
              ToastUtils.show(R.string.comment_fail, Toast.LENGTH_SHORT);

              break;
          }
          case -1: {
              CommentPopupWindow comment_popup_window = (CommentPopupWindow)target;
              comment_popup_window.getClass();
              ToastUtils.show(R.string.comment_fail, Toast.LENGTH_SHORT);
              break;
          }
          case 0: {
              if(data == null) {
                  break;
              }

              try {
                  // The reply is JSON under the result key. Comments are refreshed only when
                  // return_code is present and 0, and a parse error is logged.
                  String result = (String) (data.get("result"));
                  JSONObject response = new JSONObject(result);
                  if(!response.isNull("return_code") && response.optInt("return_code") == 0) {
                      ((CommentPopupWindow)target).refreshComments();
                      break;
                  }

                  break;
              }
              catch(JSONException e) {
                  e.printStackTrace();
              }

              break;
          }
          }
          break;
      }
      case 6: {
          switch(msg.what) {
          case 0: {
              // Message 0 carries a File in obj; pageTitle is overwritten with htmlCacheDir before
              // both are handed to a new LocalPathThread.
              File file = (File)msg.obj;
              HtmlWidget html_webview_widget = (HtmlWidget)target;
              html_webview_widget.pageTitle = html_webview_widget.htmlCacheDir;
              new LocalPathThread(html_webview_widget, file, html_webview_widget.pageTitle).start();
              break;
          }
          case 1: {
              String s = (String)msg.obj;
              HtmlWidget webview_widget = (HtmlWidget)target;
              webview_widget.getClass();
              webview_widget.loadUrl("file://" + s);
          }
          }
          break;
      }
      case 7: {
          // The cast happens before msg.what is checked, so every message in this mode needs an
          // IsliAudioWidget target.
          IsliAudioWidget isli_audio_widget = (IsliAudioWidget)target;
          switch(msg.what) {
          case 0: {
              // Message 0 shows the play image with playing false; message 1 shows pause with
              // playing true.
              isli_audio_widget.playButton.setBackgroundResource(R.drawable.isli_audio_play);
              isli_audio_widget.playing = false;
              break;
          }
          case 1: {
              isli_audio_widget.playButton.setBackgroundResource(R.drawable.isli_audio_pause);
              isli_audio_widget.playing = true;
          }
          }
          break;
      }
      case 8: {
          switch(msg.what) {
          // Messages 0, 1 and 2 show the stop icon, the play icon and the loading view; any other
          // value is ignored.
          case 0: {
              ((IslsPlayBubble)target).showStopIcon();
              break;
          }
          case 1: {
              ((IslsPlayBubble)target).showPlayIcon();
              break;
          }
          case 2: {
              ((IslsPlayBubble)target).showLoading();
          }
          }
          break;
      }
      case 9: {
          // Message 0 carries the JSON reply under result and the original request JSON under
          // request; the request is needed to read page_index.
          Bundle data = msg.getData();
          switch(msg.what) {
          case 0: {
              if(data == null) {
                  break;
              }

              String result = (String)data.get("result");
              String request = (String)data.get("request");
              try {
                  JSONObject response = new JSONObject(result);
                  // Only a reply with return_code present and 0 is parsed. Any exception while
                  // parsing is logged and the dialog is left as it was.
                  if (!response.isNull("return_code") && response.optInt("return_code") == 0) {
                      parseOrderResponse(new JSONObject(request), result);
                  }
              }
              catch(Exception e) {
                  e.printStackTrace();
              }
              break;
          }
          // Both error codes go to the empty-state handling, which keeps records that are already
          // loaded.
          case -1:
          case -2: {
              updateEmptyState();
              break;
          }
          }
          break;
      }
      case 10: {
          super.handleMessage(msg);
          // The message content is not read. Any message re-enables the three controls, starts the
          // pending downloads and refreshes the list and its status.
          IsliDownloadPopup isli_download_window = (IsliDownloadPopup)target;
          isli_download_window.allButton.setEnabled(true);
          isli_download_window.manageButton.setEnabled(true);
          isli_download_window.manageLayout.setEnabled(true);
          DownloadManager.getInstance().startDownloads(isli_download_window.pendingList);
          isli_download_window.adapter.notifyDataSetChanged();
          isli_download_window.refreshStatus();
          break;
      }
      default: {
          super.handleMessage(msg);
      }
      }
  }

	/**
	 * Turns the reply's status array into OrderEntity rows and merges them into the dialog;
	 * request supplies page_index.
	 */
	private void parseOrderResponse(JSONObject request, String result) {
		RechargeRecordsDialog dialog = (RechargeRecordsDialog) target;
		ArrayList<OrderEntity> list;
		// An empty reply gives no list, which falls through to the empty state below.
		if (TextUtils.isEmpty(result)) {
			list = null;
		} else {
			list = new ArrayList<>();
			try {
				// A missing status array leaves the list empty, with the same empty-state result.
				JSONArray array = new JSONObject(result).optJSONArray("status");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						OrderEntity entity = new OrderEntity();
						JSONObject item = array.getJSONObject(i);
						if (item != null) {
							entity.rechargeId = item.optString("id");
							entity.rechargeMenory = item.optString("charge_amount");
							// optString gives an empty string for a missing time, which fails to
							// parse and also yields an empty rechargeTime.
							String time = item.optString("time");
							String formattedTime;
							try {
								// The time is parsed with the first pattern and reformatted with
								// the second; a value that does not match keeps the row with an
								// empty time.
								formattedTime = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5")
										.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
							} catch (ParseException e) {
								e.printStackTrace();
								formattedTime = "";
							}
							entity.rechargeTime = formattedTime;
						}
						list.add(entity);
					}
				}
			} catch (Exception e) {
				// An error part-way through keeps the rows already added, so a partial page is
				// still shown.
				e.printStackTrace();
			}
		}
		if (list == null || list.size() <=0) {
			updateEmptyState();
		} else {
			if (dialog.defaultView.getVisibility() == View.VISIBLE) {
				dialog.defaultView.setVisibility(View.GONE);
			}
			dialog.footerLoadingState.setVisibility(View.GONE);
			if (dialog.listView != null) {
				dialog.listView.onRefreshComplete();
			}
			// A short page ends paging: with a pageSize of 20, a reply of 12 rows sets hasMore to
			// false. hasMore is never set back to true here.
			if (list.size() < dialog.pageSize) {
				dialog.hasMore = false;
			}
			// A positive page_index appends the rows and records that index. A page_index of 0, or
			// a missing key, for which optInt gives 0, replaces all records as on a refresh.
			if (request.optInt("page_index") > 0) {
				dialog.pageIndex = request.optInt("page_index");
				dialog.records.addAll(list);
			} else {
				dialog.records.clear();
				dialog.records.addAll(list);
			}
			dialog.adapter.notifyDataSetChanged();
			// Only this page's rows are passed to the cache, not the merged records.
			RechargeRecordsDialog.saveRecordsToCache(dialog, list);
		}
	}

	/**
	 * Shows the placeholder only when no records are loaded and it is currently GONE, so rows from
	 * earlier pages stay visible after a failed request. The footer is hidden and the
	 * pull-to-refresh is finished either way.
	 */
	private void updateEmptyState() {
		RechargeRecordsDialog dialog = (RechargeRecordsDialog) target;
		if (dialog.records.size() == 0 && dialog.defaultView.getVisibility() == View.GONE) {
			dialog.defaultView.setVisibility(View.VISIBLE);
		}
		dialog.footerLoadingState.setVisibility(View.GONE);
		if (dialog.listView != null) {
			dialog.listView.onRefreshComplete();
		}
		dialog.adapter.notifyDataSetChanged();
	}
}
