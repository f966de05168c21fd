/*
 * Click handling for the PDF reader's controls: one class, with the action code fixed at
 * construction choosing the behaviour. Purchase paths first send two special user ids to login or
 * phone binding. Page turns are gated by BookPurchaseManager's validity window, and past it the
 * buy or limited-free popups are shown. Bookmarks are read and written through the activity's
 * licenseService and mirrored in its in-memory bookmarks list. Popups are opened and closed
 * through PDFReadActivity's static toggle helpers, which act on the activity's own fields.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.MessageEvent;
import com.lorvolin.mprepubreader.login.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;

import app.pdf.BookPurchaseManager;
import app.util.ToastUtils;

final class PdfReadClickListener implements View.OnClickListener {
    public final int action;
    final PDFReadActivity activity;

    public PdfReadClickListener(PDFReadActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // Two specific current user ids are routed to login (request code 4145) or phone
                // binding (4369) before the buy popup is offered. These codes let the activity
                // recognise the returning result.
                if (CommonUtils.isCurrentUserId("3")) {
                    activity.startActivityForResult(new Intent(activity, LoginActivity.class), 4145);
                } else if (CommonUtils.isCurrentUserId("5")) {
                    activity.startActivityForResult(new Intent(activity, BindingPhoneOtherActivity.class), 4369);
                } else {
                    MessageEvent intent;
                    // Offline only replaces the buy popup with a toast. The bookmark popup toggle
                    // and the settings dismissal below run in both cases.
                    if (viewutil.DisplayUtils.isNetworkAvailable(activity)) {
                        intent = new MessageEvent(4113);
                        intent.direct = 0;
                        intent.isReadEnd = true;
                        activity.showBuybookPopwin(intent);
                    } else {
                        ToastUtils.show(R.string.not_notework, 0);
                    }
                    // This toggles rather than closes, so the outcome depends on the popup's
                    // current state.
                    PDFReadActivity.toggleBookmarkPopup(activity);
                    if (activity.settingPopup != null && activity.settingPopup.isShowing()) {
                        activity.settingPopup.dismiss();
                    }
                }
                return;
            case 1:
                activity.toggleCenterDialog();
                return;
            case 2:
                if (CommonUtils.isCurrentUserId("3")) {
                    activity.startActivityForResult(new Intent(activity, LoginActivity.class), 4145);
                } else if (CommonUtils.isCurrentUserId("5")) {
                    activity.startActivityForResult(new Intent(activity, BindingPhoneOtherActivity.class), 4369);
                } else {
                    Intent intent = new Intent(activity, ConfirmOrderActivity.class);
                    Bundle bundle = new Bundle();
                    // The order screen receives the book wrapped in a one-element list under
                    // "mBookEntity". isReader_order marks that the order starts from the reader.
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(activity.book);
                    bundle.putSerializable("mBookEntity", arrayList);
                    intent.putExtras(bundle);
                    intent.putExtra("isReader_order", true);
                    activity.startActivity(intent);
                    if (activity.buyPopup != null) {
                        activity.buyPopup.dismiss();
                    }
                }
                return;
            case 3:
                // The buy popup is dismissed right after buy info is requested, if the popup
                // exists.
                PDFReadActivity.requestBuyInfo(activity);
                if (activity.buyPopup != null) {
                    activity.buyPopup.dismiss();
                }
                return;
            case 4:
                return;
            case 5:
                Intent intent = new Intent(activity, ReaderIsliActivity.class);
                intent.putExtra("bookinfo", activity.license);
                // The cast means currentNote must implement Parcelable, or the click throws
                // ClassCastException.
                intent.putExtra("noteMark", (Parcelable) activity.currentNote);
                activity.startActivity(intent);
                activity.dismissIsliWidget();
                return;
            case 6:
                int curPage = activity.pdfView.getCurrentPage();
                if (BookPurchaseManager.getInstance().isWithinValidTime()) {
                    // Page 0 shows the first-page toast. Otherwise the view and progress bar both
                    // move back one page, for example from 5 to 4.
                    if (curPage == 0) {
                        ToastUtils.show(R.string.reader_firstpage, Toast.LENGTH_SHORT);
                    } else {
                        int prePage = curPage - 1;
                        if (prePage >= 0) {
                            activity.pdfView.jumpTo(prePage);
                            activity.progressBar.setProgress(prePage);
                        }
                    }
                } else {
                    // Outside the validity window, a backward turn shows the buy popup with direct
                    // 1 instead of turning.
                    MessageEvent intent1 = new MessageEvent(4113);
                    intent1.direct = 1;
                    intent1.isReadEnd = true;
                    activity.showBuybookPopwin(intent1);
                }
                return;
            case 7:
                int cur = activity.pdfView.getCurrentPage();
                if (BookPurchaseManager.getInstance().isWithinValidTime()) {
                    // Stops at the end of the readable range before the real end. With totalPages
                    // 100 and pageCount 10, page 9 shows the buy popup, page 99 shows the
                    // last-page toast, and page 50 advances. When pageCount equals totalPages the
                    // first test can never hold.
                    if (cur < (activity.totalPages - 1) && cur == activity.pageCount - 1) {
                        MessageEvent publishEvent = new MessageEvent(4113);
                        publishEvent.direct = 0;
                        publishEvent.isReadEnd = false;
                        activity.showBuybookPopwin(publishEvent);
                    } else if (cur == activity.totalPages - 1) {
                        ToastUtils.show(R.string.reader_lastpage, Toast.LENGTH_SHORT);
                    } else {
                        int nextPage = cur + 1;
                        // The next page is only applied when it stays within the progress bar's
                        // maximum, keeping the bar and view in step.
                        if (nextPage <= activity.progressBar.getMax()) {
                            activity.pdfView.jumpTo(nextPage);
                            activity.progressBar.setProgress(nextPage);
                        }
                    }
                } else {
                    // Outside the validity window, a forward turn shows the limited-free popup
                    // with event 4112 instead.
                    MessageEvent event = new MessageEvent(4112);
                    event.direct = 0;
                    activity.showLimiteFreePopwin(event);
                }
                return;
            case 8:
                PDFReadActivity.toggleBookmarkPopup(activity);
                // The setting popup is shown when hidden and hidden when shown. settingPopup is
                // dereferenced without a check here, so it must already exist.
                PDFReadActivity.toggleSettingPopup(activity, !activity.settingPopup.isShowing());
                return;
            case 9:
                PDFReadActivity.toggleSettingPopup(activity, false);
                PDFReadActivity.toggleBookmarkPopup(activity);
                PDFReadActivity.toggleCatalogPopup(activity);
                return;
            case 10:
                activity.toggleNoteVisibility();
                return;
            case 11:
                // Same order launch as the purchase branch, but without the user id checks, and it
                // closes the limited-free popup instead of the buy popup.
                Intent intent2 = new Intent(activity, ConfirmOrderActivity.class);
                Bundle bundle2 = new Bundle();
                ArrayList arrayList2 = new ArrayList();
                arrayList2.add(activity.book);
                bundle2.putSerializable("mBookEntity", arrayList2);
                intent2.putExtras(bundle2);
                intent2.putExtra("isReader_order", true);
                activity.startActivity(intent2);
                if (activity.limitFreePopup != null) {
                    activity.limitFreePopup.dismiss();
                }
                return;
            case 12:
                activity.finish();
                return;
            case 13:
                activity.finish();
                return;
            case 14:
                return;
            default:
                // Any unlisted action toggles the bookmark on the current page. The page number as
                // text plus bookId keys the stored row, and a result above 0 counts as success.
                if (activity.isCurrentPageBookmarked()) {
                    long result = activity.licenseService.deleteBookmark(String.valueOf(activity.pdfView.getCurrentPage()), activity.bookId);
                    if (result > 0) {
                        // The icon and the in-memory list change only after the store reports
                        // success, so a failed delete leaves both as they were.
                        activity.bookmarkIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.read_bookmark_selector, 0, 0);
                        activity.bookmarks.remove(activity.currentBookmark);
                    }
                } else {
                    // One map object is both inserted into storage and added to the in-memory
                    // list.
                    HashMap book = PDFReadActivity.createBookmarkMap(activity);
                    long result2 = activity.licenseService.insertBookmark(book);
                    if (result2 > 0) {
                        activity.bookmarkIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.reading__shared__bookmark_highlight, 0, 0);
                        activity.bookmarks.add(book);
                    }
                }
                // After either outcome, the bookmark popup is toggled and the setting popup
                // closed.
                PDFReadActivity.toggleBookmarkPopup(activity);
                PDFReadActivity.toggleSettingPopup(activity, false);
        }
    }
}
