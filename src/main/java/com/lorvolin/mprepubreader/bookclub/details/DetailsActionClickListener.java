/*
 * One click handler serving many of the details screen's controls. It dispatches on the type fixed
 * at construction: each value from 0 to 20 has its own case, and any other value falls to default.
 * The cases open user homes, the reader, book detail pages or the store, drive the report, confirm
 * and praise-list popups, and send comments. Several cases read the activity's shared
 * bookClubEntity and write fields into its book before passing that book in an intent. Cases 18 to
 * 20 and default first check the current user and only then run their action.
 */
package com.lorvolin.mprepubreader.bookclub.details;

import reader.ReaderOpenGuard;
import app.audio.FileUtils;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import app.audio.StringUtils2;
import viewutil.DisplayUtils;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.BindingPhoneOtherActivity;
import com.lorvolin.mprepubreader.activity.ReaderActivity;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;
import com.lorvolin.mprepubreader.widgets.nomal.WifiDownloadDialog;

final class DetailsActionClickListener implements View.OnClickListener
{
    /**
     * Fixed per instance, so each control needs its own listener built with its own type.
     */
    public final int type;
    final DynamicDetailsActivity activity;
    
    public DetailsActionClickListener(DynamicDetailsActivity activity, int type)
    {
        super();
        this.type = type;
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view)
    {
        switch(this.type) {
            case 0: {
                // Cases 0 and 6 behave identically; both open the home of the user in fwdUserId.
                this.activity.openUserHome(this.activity.bookClubEntity.fwdUserId);
                break;
            }
            case 1: {
                this.activity.openUserHome(this.activity.bookClubEntity.note.original_user_id);
                break;
            }
            case 2: {
                // The reader opens only when both the book's and the note's take-off flags are
                // "0". Otherwise the click does nothing and shows no message.
                if("0".equals(this.activity.bookClubEntity.book.takeOffFlag) 
                    && "0".equals(this.activity.bookClubEntity.note.take_off_flag)) {
                    Intent intent = new Intent(this.activity.context, ReaderActivity.class);
                    // The note's source and its start and end CFI are copied into the book before
                    // the book goes into the intent. This way the book given to the reader carries
                    // the note's range in its last-read fields. This writes to the shared entity,
                    // so later uses of the book see these values too.
                    this.activity.bookClubEntity.book.note_source = this.activity.bookClubEntity.note.note_source_content;
                    this.activity.bookClubEntity.book.last_read_cfi = this.activity.bookClubEntity.note.note_start_cfi;
                    this.activity.bookClubEntity.book.last_read_cfi_end = this.activity.bookClubEntity.note.note_end_cfi;
                    intent.putExtra("mBookEntity", this.activity.bookClubEntity.book);
                    intent.putExtra("fromType", 8);
                    BookEntity book = this.activity.bookClubEntity.book;
                    // With no network, a WifiDownloadDialog is shown instead. With a network,
                    // ReaderOpenGuard.interceptOpen gets the first say, and the reader starts only
                    // when it returns false.
                    if(!FileUtils.isNetworkConnected()) {
                        new WifiDownloadDialog(this.activity.context).show();
                    }
                    else if(!ReaderOpenGuard.interceptOpen(this.activity, this.activity.bookClubEntity.book)) {
                        this.activity.startActivity(intent);
                    }
                }

                break;
            }
            case 3: {
                Intent intent = new Intent(this.activity.context, BookDetailForWebView.class);
                // Cases 3 and 5 are the same: the owner's id is written into the book's publishId
                // before the book is sent to the web detail page.
                this.activity.bookClubEntity.book.publishId = this.activity.bookClubEntity.owner.ownerId;
                intent.putExtra("book_entity", this.activity.bookClubEntity.book);
                this.activity.startActivity(intent);
                break;
            }
            case 4: {
                Intent intent = new Intent(this.activity, PublishStoreActivity.class);
                intent.putExtra("cp", this.activity.bookClubEntity.owner);
                this.activity.startActivity(intent);
                break;
            }
            case 5: {
                Intent intent = new Intent(this.activity.context, BookDetailForWebView.class);
                this.activity.bookClubEntity.book.publishId = this.activity.bookClubEntity.owner.ownerId;
                intent.putExtra("book_entity", this.activity.bookClubEntity.book);
                this.activity.startActivity(intent);
                break;
            }
            case 6: {
                this.activity.openUserHome(this.activity.bookClubEntity.fwdUserId);
                break;
            }
            case 7: {
                // Unlike cases 3 and 5, this checks takeOffFlag first and shows a toast instead of
                // opening the page when the flag is not "0".
                if("0".equals(this.activity.bookClubEntity.book.takeOffFlag)) {
                    Intent intent = new Intent(this.activity.context, BookDetailForWebView.class);
                    this.activity.bookClubEntity.book.publishId = this.activity.bookClubEntity.owner.ownerId;
                    intent.putExtra("book_entity", this.activity.bookClubEntity.book);
                    this.activity.startActivity(intent);
                }
                else {
                    this.activity.showToast(R.string.book_off_the_shelf);
                }

                break;
            }
            case 8: {
                // Binds report type 3 and the entry's mpId to the loading dialog, shows the
                // dialog, then closes the report popup.
                this.activity.loadingDialog.bindReportTarget(3, this.activity.bookClubEntity.mpId, null);
                this.activity.loadingDialog.show();
                this.activity.reportPopup.dismiss();
                break;
            }
            case 9: {
                this.activity.showConfirmDialog();
                break;
            }
            case 10: {
                this.activity.confirmDialog.dismiss();
                break;
            }
            case 11: {
                this.activity.presenter.loadClubMembers();
                break;
            }
            case 12: {
                // Only text that StringUtils2.isNotEmpty accepts is sent, addressed to the
                // activity's current replyTarget; empty input gets a toast instead.
                if(StringUtils2.isNotEmpty(this.activity.commentEditText.getText().toString())) {
                    this.activity.presenter.sendComment(this.activity.replyTarget, this.activity.commentEditText.getText().toString());
                }
                else {
                    this.activity.showToast(R.string.pinglun_zan_noempty);
                }

                break;
            }
            case 13: {
                this.activity.finish();
                break;
            }
            case 14: {
                // Cases 14 and 15 both just close the praise-list popup. Case 16 queries goods
                // info before closing it.
                this.activity.praiseListPopup.dismiss();
                break;
            }
            case 15: {
                this.activity.praiseListPopup.dismiss();
                break;
            }
            case 16: {
                this.activity.presenter.queryGoodsInfo();
                this.activity.praiseListPopup.dismiss();
                break;
            }
            case 17: {
                // The popup's content depends on ownership: the entry's own author sees the delete
                // option, and others see the report choices. Both branches toggle the popup: a
                // showing popup is closed; otherwise it is placed with x set to the screen width
                // and y 52dp below the title bar's top on screen. For example, at density 3 with
                // the bar's top at 75px, y is about 75 + 156 = 231.
                if(this.activity.currentUserId.equals(this.activity.bookClubEntity.fwdUserId)) {
                    this.activity.deleteText.setVisibility(View.VISIBLE);
                    this.activity.selectReportView.setVisibility(View.GONE);
                    if(this.activity.reportPopup == null) {
                        // With no popup, the visibility changes made above remain but nothing is
                        // shown, and return leaves onClick directly.
                        return;
                    }

                    if(this.activity.reportPopup.isShowing()) {
                        this.activity.reportPopup.dismiss();
                    }
                    else {
                        this.activity.titleBar.getLocationOnScreen(this.activity.location);
                        this.activity.reportPopup.showAtLocation(this.activity.titleBar, Gravity.NO_GRAVITY, DisplayUtils.getScreenWidth(this.activity.context), this.activity.location[1] + DisplayUtils.dip2px(this.activity.context, 52f));
                    }

                    break;
                }

                this.activity.deleteText.setVisibility(View.GONE);
                this.activity.selectReportView.setVisibility(View.VISIBLE);
                if(this.activity.reportPopup == null) {
                    return;
                }

                if(this.activity.reportPopup.isShowing()) {
                    this.activity.reportPopup.dismiss();
                    break;
                }

                this.activity.titleBar.getLocationOnScreen(this.activity.location);
                this.activity.reportPopup.showAtLocation(this.activity.titleBar, Gravity.NO_GRAVITY, DisplayUtils.getScreenWidth(this.activity.context), this.activity.location[1] + DisplayUtils.dip2px(this.activity.context, 52f));
                break;
            }
            case 18: {
                // Cases 18, 19, 20 and default share one gate. The "3" check starts login with
                // request 4145, and the "5" check starts phone binding with 4369. Only when
                // neither holds does the action itself run.
                if(CommonUtils.isCurrentUserId("3")) {
                    this.activity.startActivityForResult(new Intent(this.activity, LoginActivity.class), 4145);
                }
                else if(CommonUtils.isCurrentUserId("5")) {
                    this.activity.startActivityForResult(new Intent(this.activity, BindingPhoneOtherActivity.class), 4369);
                }
                else {
                    this.activity.openShare();
                }

                break;
            }
            case 19: {
                if(CommonUtils.isCurrentUserId("3")) {
                    this.activity.startActivityForResult(new Intent(this.activity, LoginActivity.class), 4145);
                }
                else if(CommonUtils.isCurrentUserId("5")) {
                    this.activity.startActivityForResult(new Intent(this.activity, BindingPhoneOtherActivity.class), 4369);
                }
                else {
                    // Passes null here, where a tap on a comment row passes that comment.
                    this.activity.showReplyInput(null);
                }

                break;
            }
            case 20: {
                if(CommonUtils.isCurrentUserId("3")) {
                    this.activity.startActivityForResult(new Intent(this.activity, LoginActivity.class), 4145);
                }
                else if(CommonUtils.isCurrentUserId("5")) {
                    this.activity.startActivityForResult(new Intent(this.activity, BindingPhoneOtherActivity.class), 4369);
                }
                else {
                    this.activity.presenter.toggleBookClubMark();
                }

                break;
            }
            default: {
                if(CommonUtils.isCurrentUserId("3")) {
                    this.activity.startActivityForResult(new Intent(this.activity, LoginActivity.class), 4145);
                    return;
                }

                if(CommonUtils.isCurrentUserId("5")) {
                    this.activity.startActivityForResult(new Intent(this.activity, BindingPhoneOtherActivity.class), 4369);
                    return;
                }

                // Any type above 20, or a negative one, reaches here and reloads the book club
                // data after the same user gate.
                this.activity.presenter.loadBookClub();
                return;
            }
        }
    }
}
