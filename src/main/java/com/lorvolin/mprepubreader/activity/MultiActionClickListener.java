/*
 * One click handler is shared by many screens: the action number picks the screen, and target is
 * cast to that screen's type. The constructor pair must therefore match, or the cast throws
 * ClassCastException. Most actions just close the screen. Others dismiss a dialog, toggle an edit
 * or reply mode, step back in a web view, leave landscape, clear unread-message flags, or open a
 * user profile. Action 19 does nothing, and every number above 25 is handled as the
 * terms-of-service screen.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.ReplayNoteEntity;
import com.lorvolin.mprepubreader.mime.userinfo.UserInfoActivity;

import viewutil.DisplayUtils;

final class MultiActionClickListener implements View.OnClickListener
{
    public final int action;

    /**
     * This is the screen or listener the action works on. Its runtime type must be the one the
     * action's case casts to, e.g. AudioPlayerActivity for 4 or ListLongClickListener for 11.
     */
    final Object target;

    public MultiActionClickListener( Object task, int action )
    {
        this.action = action;
        this.target = task;
    }

    @Override
    public final void onClick( View view )
    {
        switch (action) {
			case 0: 
				// 关于
				((AboutActivity)target).finish();
				break;
			case 1:
				// 账号安全
				((AccountSafeActivity) target).finish();
				break;
			case 2:
				{
                    AllIsliTarget allIsliTarget = (AllIsliTarget) target;
                    // While the loading view is showing, the tap only produces a toast and
                    // returns, so nothing else runs until loading ends.
                    if (allIsliTarget.loadingView.getVisibility() == View.VISIBLE) {
                        allIsliTarget.showToast(R.string.load_catch);
                        return;
                    }
					boolean result = true;
					// Without the manage-external-storage permission, a dialog asks for it and the
					// network check and download are skipped. The dialog's two buttons get
					// StoragePermissionDialogListener in modes 0 and 1.
					if (!XXPermissions.isGrantedPermission(allIsliTarget, PermissionLists.getManageExternalStoragePermission())) {
						result = false;
						AlertDialog.Builder builder = new AlertDialog.Builder(allIsliTarget);
						builder.setTitle(R.string.permission_request_title);
						builder.setMessage(R.string.rw_permission_request_msg);
						builder.setPositiveButton(R.string.enter,
								new StoragePermissionDialogListener(allIsliTarget, 0));
						builder.setNegativeButton(R.string.reject,
								new StoragePermissionDialogListener(allIsliTarget, 1));
						AlertDialog alert = builder.show();
						// AlertDialog.getButton returns the buttons only once the dialog is shown,
						// so the colors are set after show().
						Button posBtn = alert.getButton(DialogInterface.BUTTON_POSITIVE);
						posBtn.setTextColor(Color.BLUE);

						Button negBtn = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
						negBtn.setTextColor(Color.DKGRAY);
					}
					if (result){
						AllIsliTarget.checkNetworkAndDownload(allIsliTarget);
					}
				}
				break;
			case 3:
				// 关注申请
				((AttentionRequestActivity)target).addGroupDialog.dismiss();
				break;
			case 4:
				{
					// 音频播放器结束
					AudioPlayerActivity activity = (AudioPlayerActivity) target;
					activity.finish();
					// In ebook mode (a transparent overlay), overridePendingTransition(0, 0) after finish
					// suppresses the exit animation.
					if (activity.ebook) {
						activity.overridePendingTransition(0, 0);
					}
				}
				break;
			case 5:
				// 绑定管理
				((BindManageActivity)target).finish();
				break;
			case 6:
				{
					// 子分类
					BookCategorySubBrowseActivity activity = (BookCategorySubBrowseActivity) target;
					// A disabled back flag, a null web view or an empty history all close the
					// screen.
					if (activity.backEnabled && activity.webView != null && activity.webView.canGoBack()) {
						activity.webView.goBack();
					} else {
						activity.finish();
					}
				}
				break;
			case 7:
				// 选择书籍
				((BookChooseActivity)target).finish();
				break;
			case 8:
				// 选择文件夹
				((BookShelfForderActivity)target).folderNameInput.setCursorVisible(true);
				break;
			case 9:
				// 国家选择
				((CountryChooseActivity)target).finish();
				break;
			case 10:
				((CpDetailActivity) target).finish();
				break;
			case 11:
				// 设备列表
				((DeviceListActivity) ((ListLongClickListener) target).activity).dialog.dismiss();
				break;
			case 12:
				{
					// 文件下载状态
                    FileDownLoadStatusActivity activity = (FileDownLoadStatusActivity) target;
                    // Entering edit mode shows the bottom bar, sets the right title text to the
                    // complete label and puts the adapter in mode 1. Leaving reverses this and
                    // uses mode 2.
                    if (!activity.editMode) {
                        activity.editMode = true;
                        activity.titleBarView.getRightText().setText(R.string.set_complete);
                        activity.bottomLayout.setVisibility(View.VISIBLE);

                        activity.downLoadAdapter.setViewMode(1);
                    } else {
                        activity.editMode = false;
                        activity.bottomLayout.setVisibility(View.GONE);
                        activity.titleBarView.getRightText().setText(R.string.edit);

                        activity.downLoadAdapter.setViewMode(2);
                    }
                }
				break;
			case 13:
				// 重置密码
				((ForgetPasswordActivity) target).finish();
				break;
			case 14:
				((IsLIIntroduceActivity) target).finish();
				break;
			case 15:
				{
					// 全屏播放器
					MediaPlayerActivity activity = (MediaPlayerActivity) target;
					// The screen finishes when horizontal mode is set or it is already portrait.
					// Otherwise the press only rotates to portrait and restores the full-screen
					// icon.
					if (activity.horizontalMode || !activity.isLandscape()) {
						activity.finish();
					} else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						activity.fullScreenButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play_full_icon, 0, 0);
					}
				}
				break;
			case 16:
				{
					MessageActivity activity = (MessageActivity)target;
                    // Clears the new-message flag for the current tab: 0 is system, 1 is state and
                    // 2 is private. Any other tab value clears nothing.
                    switch (activity.currentTab) {
                        case 0:
                            if (activity.appPrefs.hasNewSystemMsg()) {
                                activity.appPrefs.setNewSystemMsg(false);
                            }
                            break;
                        case 1:
                            if (activity.appPrefs.hasNewStateMsg()) {
                                activity.appPrefs.setNewStateMsg(false);
                            }
                            break;
                        case 2:
                            if (activity.appPrefs.hasNewPrivateMsg()) {
                                activity.appPrefs.setNewPrivateMsg(false);
                            }
                            break;
                    }

                    // If the main screen is running, this one just closes. Otherwise the main
                    // screen is started with CLEAR_TOP, and this screen is not finished here.
                    if (MPREpubReader.getInstance().isActivityRunning(MainActivity.class.getName())) {
                        activity.finish();
                    } else {
                        Intent mainIntent = new Intent(activity,
                                MainActivity.class);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(mainIntent);
                    }
				}
				break;
			case 17:
				// 我的关注
				((MyFocusActivity) target).finish();
				break;
			case 18:
				{
					// 我的等级
					MyLevelActivity activity = (MyLevelActivity) target;
					// Opens the ranked user's profile for a result with request code 0, passing
					// the id boxed as a Long under "userId".
					Intent intent = new Intent(activity, UserInfoActivity.class);
					intent.putExtra("userId", Long.valueOf(activity.rankingEntity.userId));
					activity.startActivityForResult(intent, 0);
				}
				break;
			case 19:
				break;
			case 20:
				// 隐私政策
				((PrivacyWebActivity) target).finish();
				break;
			case 21:
				{
					// 排行榜
					RankingListActivity rankingListActivity = (RankingListActivity) target;
					Intent intent = new Intent(rankingListActivity, UserInfoActivity.class);
					intent.putExtra("userId", CommonUtils.getSessionValue());
					rankingListActivity.startActivity(intent);
				}
				break;
			case 22:
				{
					// 阅读笔记
					((ReaderActivity) target).showNotesList();
				}
				break;
			case 23: 
				// 注册活动
                ((RegisterActivity) target).finish();
				break;
			case 24:
				{
					// 笔记列表
					ReplayNoteListActivity activity = (ReplayNoteListActivity) target;
					// Toggles the reply box. When opening, the view tag must be a
					// ReplayNoteEntity, and the adapter stays in replying mode while the box is open.
					if (activity.replyLayout.getVisibility() == View.VISIBLE) {
                        activity.replyLayout.setVisibility(View.GONE);
                        DisplayUtils.hideKeyboard(activity.replyLayout);
                        activity.adapter.setReplying(false);
                    } else {
                        activity.replyLayout.setVisibility(View.VISIBLE);
                        ReplayNoteEntity entity = (ReplayNoteEntity) view.getTag();
                        // The hint is the reply label, then the note author's name, then a colon,
                        // with no space added. For example, label "L" and name "N" give "LN:".
                        String hintStr = activity
                                .getString(R.string.replay)
                                + entity.name
                                + ":";
                        activity.replyEdit.setHint(hintStr);
                        activity.replyEdit.setText("");
                        activity.replyEdit.requestFocus();

                        //弹出键盘
                        DisplayUtils.showKeyboard();

                        // Stores the tapped note as the activity's reply target while the box is
                        // open.
                        activity.replyTarget = entity;
                        activity.adapter.setReplying(true);
                    }
				}
				break;
			case 25:
				((SweepRecordActivity) target).finish();
				break;
			// Any action above 25, or below 0, lands here, so target must be a
			// TermOfServiceActivity.
			default:
				// 服务条款
				((TermOfServiceActivity) target).finish();
				break;
		}
    }
}
