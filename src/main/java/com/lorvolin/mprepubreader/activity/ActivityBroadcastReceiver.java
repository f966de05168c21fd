/*
 * Routes broadcasts to whichever activity registered this receiver, using the integer type fixed
 * at construction to choose a branch and cast host to that activity's class. Most branches first
 * match the intent action, and sometimes extras, and then call back into the host. They may finish
 * it, reload lists from the database or network, turn PDF pages within purchase limits, jump to
 * bookmarks, sections or search hits in the EPUB reader, or adjust counters shown on screen. The
 * receiver keeps no state of its own and reads and writes host fields directly, so the type each
 * activity passes must match its class.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.epubreader.entity.BookMarkEntity;
import com.lorvolin.epubreader.entity.PageInfoEntity;
import com.lorvolin.epubreader.entity.SectionInfoEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.widgets.nomal.BookSizeDialog;
import com.lorvolin.mprepubreader.book.pagerconfir.PagerConfirEntity;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.entity.MessageEvent;
import com.lorvolin.mprepubreader.entity.NotePushEntity;
import com.lorvolin.pdf.entity.PdfMarkEntity;

import app.database.DatabaseManager;
import reader.popup.LicenseManager;
import reader.popup.SearchNavigator;
import app.bookshelf.RecentAttentionFragment;
import viewutil.DisplayUtils;
import app.pdf.BookPurchaseManager;
import app.pdf.IsliManager;
import app.audio.PlaylistCache;
import app.util.ToastUtils;

import java.util.ArrayList;

// Receiver shared by several activities; type selects which activity's handling runs.
final class ActivityBroadcastReceiver extends BroadcastReceiver {
    /**
     * Picks the branch in onReceive and must match the concrete class of host, because each branch
     * casts host without checking; any value above 22 goes to the default branch for
     * RequestAttentionActivity.
     */
    public final int type;
    /**
     * Activity that registered this receiver; branches read and write its fields directly rather
     * than through a callback interface.
     */
    final Activity host;

    public ActivityBroadcastReceiver(Activity host, int type) {
        this.type = type;
        this.host = host;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Every case ends in return, so no branch falls through into the next; cases 1 and 13
        // react to any broadcast delivered to them without looking at the action.
        switch(this.type) {
            case 0:
                String str;
                str = intent.getAction();
                // Only the close-activities action finishes the audio player; an empty or null
                // action is rejected before the comparison.
                if(!TextUtils.isEmpty(str) && "com.close.this.activitys".equals(str)) {
                    String note_type = intent.getStringExtra("note_type");
                    ((AudioPlayerActivity)this.host).finish();
                }

                return;
            case 1:
                // Whatever broadcast reaches this branch is treated as a login result, and
                // getStringExtra gives null when the token extra is absent.
                String token = intent.getStringExtra("token");
                ((BindManageActivity)this.host).bindThirdUser("weixin", null, token); // WeChat hands back only a token
                return;
            case 2:
                String action = intent.getAction();
                if("createfolder".equals(action)) {
                    // A folder-creation broadcast closes this folder screen only when its type
                    // extra is 4; other values leave it open.
                    if(4 == intent.getExtras().getInt("type")) {
                        ((BookShelfForderActivity)this.host).finish();
                    }
                }
                else if("updateDb".equals(action) || "updateService".equals(action)) {
                    // Rebuilds the folder's items in place: an existing list is cleared rather
                    // than replaced, so any other holder of that same list object sees the new
                    // contents.
                    BookShelfForderActivity shelfActivity = (BookShelfForderActivity)this.host;
                    if(shelfActivity.shelfItems == null) {
                        shelfActivity.shelfItems = new ArrayList<>();
                    }
                    else {
                        shelfActivity.shelfItems.clear();
                    }

                    // The books of folderId are read from the local database; the same list object
                    // goes to PlaylistCache and is also copied into shelfItems.
                    ArrayList list = DatabaseManager.getInstance().getBookDao().queryFolderBooks(shelfActivity.folderId);
                    shelfActivity.shelfItems.addAll(list);
                    PlaylistCache.getInstance().setList(list);
                    // With no adapter yet only shelfItems is updated and nothing is redrawn.
                    if(shelfActivity.adapter != null) {
                        shelfActivity.adapter.notifyDataSetChanged();
                    }
                }

                return;
            case 3:
                String bookAction = intent.getAction();
                // An empty action is ignored outright for the purchased-books screen.
                if(TextUtils.isEmpty(bookAction)) {
                    return;
                }

                // A local database change cancels the pending load task first and then reloads the
                // list from the database.
                if("updateDb".equals(bookAction)) {
                    BuyedBookActivity.clearLoadTask(((BuyedBookActivity)this.host));
                    ((BuyedBookActivity)this.host).loadBooks();
                }
                else if(("updateService".equals(bookAction) || "action_refresh_logininfo".equals(bookAction)) && DisplayUtils.isNetworkAvailable(MPREpubReader.getInstance())) {
                    // Server or login changes refetch only while the network is available; the
                    // loading view appears only when nothing has loaded yet, so an existing list
                    // stays visible during the refresh.
                    if(!((BuyedBookActivity)this.host).loaded) {
                        ((BuyedBookActivity)this.host).loadingView.setVisibility(View.VISIBLE);
                    }

                    // resetLoading runs before requestBookList so the request starts from the
                    // reset state.
                    BuyedBookActivity.resetLoading(((BuyedBookActivity)this.host));
                    BuyedBookActivity.requestBookList(((BuyedBookActivity)this.host));
                }

                return;
            case 4:
                str = intent.getAction();
                // A successful order closes the confirmation screen.
                if("confim.order.success".equals(str)) {
                    ((ConfirmOrderActivity)this.host).finish();
                }

                return;
            case 5:
                String stopAction = intent.getAction();
                if(!TextUtils.isEmpty(stopAction) && "com.filedownloadstatus.stopdownload".equals(stopAction)) {
                    DownLoadFileEntity mDownLoadFileEntity = (DownLoadFileEntity)intent.getSerializableExtra("mDownLoadFileEntity");
                }

                return;
            case 6:
                // Attention or group-membership changes reload the group detail; anything else is
                // ignored. The intent must carry an action because it is compared with equals
                // directly.
                if(!intent.getAction().equals("com.lorvolin.mprepubreader.ATTENTION_CHANGE") && !intent.getAction().equals("com.lorvolin.mprepubreader.GROUP_MEMBER_CHANGE")) {
                    return;
                }

                ((GroupDetailActivity)this.host).loadGroupDetail();
                return;
            case 7:
                // Same filter as the group detail branch, but reloads the whole group list
                // instead.
                if(!intent.getAction().equals("com.lorvolin.mprepubreader.ATTENTION_CHANGE") && !intent.getAction().equals("com.lorvolin.mprepubreader.GROUP_MEMBER_CHANGE")) {
                    return;
                }

                ((GroupManagerActivity)this.host).loadGroups();
                return;
            case 8:
                String isliAction = intent.getAction();
                // Only the close-activities action is handled here.
                if(TextUtils.isEmpty(isliAction) || !"com.close.this.activitys".equals(isliAction)) {
                    return;
                }

                String note_type = intent.getStringExtra("note_type");
                if(TextUtils.isEmpty(isliAction)) {
                    return;
                }

                // IsliShowActivity closes unless the broadcast's note_type equals its own
                // noteType, so a screen of the sender's note type stays open; a missing note_type
                // compares unequal and also closes it.
                if(!((IsliShowActivity)this.host).noteType.equals(note_type)) {
                    ((IsliShowActivity)this.host).finish();
                }

                return;
            case 9:
                String mediaAction = intent.getAction();
                if(TextUtils.isEmpty(mediaAction) || !"com.close.this.activitys".equals(mediaAction)) {
                    return;
                }

                String mNoteType = intent.getStringExtra("note_type");
                if(TextUtils.isEmpty(mediaAction)) {
                    return;
                }

                // Same rule as IsliShowActivity: the media player closes unless its noteType
                // equals the broadcast's note_type.
                if(!((MediaPlayerActivity)this.host).noteType.equals(mNoteType)) {
                    ((MediaPlayerActivity)this.host).finish();
                }

                return;
            case 10:
                // Attention changes are filtered by responseCode: 1001 and 1002 both refresh the
                // recent-attention fragment, but only when the session extra is true; any other
                // code, including the default -1, does nothing.
                if(intent.getAction().equals("com.lorvolin.mprepubreader.ATTENTION_CHANGE")) {
                    int miSeCode = intent.getIntExtra("responseCode", -1);
                    if(miSeCode == 1001) {
                        if(intent.getBooleanExtra("session", false)) {
                            // findFragmentByTag returns null while no fragment with this tag is
                            // attached, and then nothing is refreshed.
                            RecentAttentionFragment re_focus_fragment = (RecentAttentionFragment)((MessageActivity)this.host).getSupportFragmentManager().findFragmentByTag("android:switcher:1");
                            if(re_focus_fragment != null) {
                                re_focus_fragment.refreshList();
                                return;
                            }

                            return;
                        }

                        return;
                    }

                    boolean isLog = intent.getBooleanExtra("session", false);
                    if(miSeCode == 1002 && isLog) {
                        RecentAttentionFragment attention_fragment = (RecentAttentionFragment)((MessageActivity)this.host).getSupportFragmentManager().findFragmentByTag("android:switcher:1");
                        if(attention_fragment != null) {
                            attention_fragment.refreshList();
                            return;
                        }

                        return;
                    }

                    return;
                }

                // A message-change broadcast refreshes only tab 0 of the message screen.
                if(!intent.getAction().equals("com.lorvolin.mprepubreader.change.message")) {
                    return;
                }

                ((MessageActivity)this.host).refreshTab(0);
                return;
            case 11:
                // The work is posted to the settings screen's handler instead of running inside
                // onReceive, so it runs later as a message on that handler's thread.
                if(intent != null && !TextUtils.isEmpty(intent.getAction()) && "action_refresh_logininfo".equals(intent.getAction())) {
                    ((MyAppSettingActivity)this.host).handler.post(new MultiTaskRunnable(this, 3));
                }

                return;
            case 12:
                String downloadAction = intent.getAction();
                // Only the download-list update action reloads the list; any other action is
                // ignored.
                if(TextUtils.isEmpty(downloadAction) || !"com.update.MyDownLoadActivity".equals(downloadAction)) {
                    return;
                }

                ((MyDownLoadActivity)this.host).loadDownloadList();
                return;
            case 13:
                ((MyFocusActivity)this.host).requestFocusList(true);
                return;
            case 14:
                String post_url = intent.getAction();
                // Wallet refresh: a non-empty mili extra is shown directly via showMiliNumber;
                // without it the whole wallet is reloaded with loadWallet.
                if(TextUtils.isEmpty(post_url) || !"com.resh.mili".equals(post_url)) {
                    return;
                }

                String user_mmb = intent.getStringExtra("mili");
                if(!TextUtils.isEmpty(user_mmb)) {
                    MyWalletActivity.showMiliNumber(((MyWalletActivity)this.host), user_mmb);
                    return;
                }

                ((MyWalletActivity)this.host).loadWallet();
                return;
            case 15:
                // Only the refresh-notes action reloads notes; other actions are ignored.
                if(intent.getAction().equals("action_refrash_notes")) {
                    ((OtherReaderNotesActivity)this.host).loadNotes(true);
                }

                return;
            case 16:
                // Forward page turn for the PDF reader, checked in a fixed order: the time window
                // first, then the purchased page limit, then the end of the book.
                if(intent.getAction().equals("PDFPAGE_GO_NEXTPAGE_ACTION")) {
                    int currentPageIndex = ((PDFReadActivity)this.host).pdfView.getCurrentPage();
                    // Outside the purchase manager's valid time window every page turn is blocked
                    // and the limited-free popup opens; direct is 0 here and 1 in the
                    // previous-page branch.
                    if(!BookPurchaseManager.getInstance().isWithinValidTime()) {
                        MessageEvent messageEvent1 = new MessageEvent(4112);
                        messageEvent1.direct = 0;
                        ((PDFReadActivity)this.host).showLimiteFreePopwin(messageEvent1);
                        return;
                    }

                    // Last readable page of an unpurchased book: offer the purchase instead of turning.
                    if(currentPageIndex < ((PDFReadActivity)this.host).totalPages - 1 && currentPageIndex == ((PDFReadActivity)this.host).pageCount - 1) {
                        // Example: with totalPages 100 and pageCount 10, index 9 passes both tests
                        // (9 < 99 and 9 == 9), so the buy popup opens instead of turning; when
                        // pageCount equals totalPages the first test fails for the last page and
                        // paging continues normally.
                        MessageEvent messageEvent = new MessageEvent(4113);
                        messageEvent.direct = 0;
                        messageEvent.isReadEnd = false;
                        ((PDFReadActivity)this.host).showBuybookPopwin(messageEvent);
                        return;
                    }

                    // Page indexes are zero-based: index 4 of 100 jumps to 5 if the progress bar
                    // max is at least 5, and index 99 only shows the last-page toast.
                    if(currentPageIndex != ((PDFReadActivity)this.host).totalPages - 1) {
                        int pageIndexLess = currentPageIndex + 1;
                        // A read-time clip is recorded only when a jump actually happens, not when
                        // the cap stops it.
                        if(pageIndexLess <= ((PDFReadActivity)this.host).progressBar.getMax()) {
                            ((PDFReadActivity)this.host).pdfView.jumpTo(pageIndexLess);
                            ((PDFReadActivity)this.host).addReadtimeClip(new Object());
                            return;
                        }

                        return;
                    }

                    ToastUtils.show(R.string.reader_lastpage, Toast.LENGTH_SHORT);
                    return;
                }

                if(intent.getAction().equals("PDFPAGE_GO_PREPAGE_ACTION")) {
                    int currentPageIndex = ((PDFReadActivity)this.host).pdfView.getCurrentPage();
                    if(!BookPurchaseManager.getInstance().isWithinValidTime()) {
                        MessageEvent messageEvent2 = new MessageEvent(4112);
                        messageEvent2.direct = 1;
                        ((PDFReadActivity)this.host).showLimiteFreePopwin(messageEvent2);
                        return;
                    }

                    // Index 0 is the first page, so going back from it only shows a toast and
                    // records no read time.
                    if(currentPageIndex == 0) {
                        ToastUtils.show(R.string.reader_firstpage, Toast.LENGTH_SHORT);
                        return;
                    }

                    int pageIndexLess = currentPageIndex - 1;
                    if(pageIndexLess >= 0) {
                        ((PDFReadActivity)this.host).pdfView.jumpTo(pageIndexLess);
                        ((PDFReadActivity)this.host).addReadtimeClip(new Object());
                        return;
                    }

                    return;
                }

                if(intent.getAction().equals("PDFPAGE_SINGLE_TAP_EVENT_ACTION")) {
                    // In standard mode a tap toggles the bookmark popup and closes the settings
                    // popup; in preview mode it flips between fullscreen and toolbar; in any other
                    // mode it does nothing.
                    if(((PDFReadActivity)this.host).isStandardMode()) {
                        PDFReadActivity.toggleBookmarkPopup(((PDFReadActivity)this.host));
                        PDFReadActivity.toggleSettingPopup(((PDFReadActivity)this.host), false);
                        return;
                    }

                    if(!((PDFReadActivity)this.host).isPreviewMode()) {
                        return;
                    }

                    // toolbarVisible records the current state and each tap flips it: when true
                    // the bookmark icon is hidden, fullscreen is entered and topPopup is shown at
                    // the top of the root view; when false the popup is dismissed, fullscreen is
                    // exited and any centerDialog is closed.
                    if(((PDFReadActivity)this.host).toolbarVisible) {
                        // bookmarkIcon is looked up in topToolbar on first use and cached on the
                        // host for later taps.
                        if(((PDFReadActivity)this.host).bookmarkIcon == null) {
                            ((PDFReadActivity)this.host).bookmarkIcon = (TextView)((PDFReadActivity)this.host).topToolbar.findViewById(R.id.reader_top_toolbar_bookmark);
                        }

                        ((PDFReadActivity)this.host).bookmarkIcon.setVisibility(View.GONE);
                        ((PDFReadActivity)this.host).tapHelper.enterFullscreen();
                        ((PDFReadActivity)this.host).toolbarVisible = false;
                        ((PDFReadActivity)this.host).topPopup.showAtLocation(((PDFReadActivity)this.host).rootView.getRootView(), Gravity.TOP, 0, 0);
                        return;
                    }

                    ((PDFReadActivity)this.host).topPopup.dismiss();
                    ((PDFReadActivity)this.host).tapHelper.exitFullscreen();
                    ((PDFReadActivity)this.host).toolbarVisible = true;
                    if(((PDFReadActivity)this.host).centerDialog != null) {
                        ((PDFReadActivity)this.host).centerDialog.dismiss();
                        return;
                    }

                    return;
                }

                if(intent.getAction().equals("PDFPAGE_SHOW_ISLI_ACTION")) {
                    PdfMarkEntity mark = (PdfMarkEntity)intent.getExtras().getSerializable("mark");
                    if(((PDFReadActivity)this.host).initialized) {
                        ((PDFReadActivity)this.host).handleIsliMark(mark);
                        return;
                    }

                    ((PDFReadActivity)this.host).handleIsliMark(mark);
                    return;
                }

                if(intent.getAction().equals("PDFPAGE_REFRESH_ISLI_ACTION")) {
                    // A refresh request only clears IsliManager's cached data; nothing is redrawn
                    // here.
                    IsliManager.getInstance().clear();
                    return;
                }

                if("READER_BROADCASET_ACTION_GOTO_BOOKMARK".equals(intent.getAction())) {
                    // Bookmark jumps obey the same limits as paging: outside the valid time window
                    // the limited-free popup opens, and within it a page that isPageAllowed
                    // rejects opens the buy popup instead of jumping.
                    if(BookPurchaseManager.getInstance().isWithinValidTime()) {
                        // In the PDF reader the bookMark extra is an Integer page index, unlike
                        // the EPUB branch below where it is a BookMarkEntity.
                        Integer pageIndex = (Integer)intent.getExtras().get("bookMark");
                        if(!BookPurchaseManager.getInstance().isPageAllowed(pageIndex)) {
                            MessageEvent messageEvent3 = new MessageEvent(4113);
                            messageEvent3.direct = 0;
                            messageEvent3.isReadEnd = false;
                            ((PDFReadActivity)this.host).showBuybookPopwin(messageEvent3);
                            return;
                        }

                        ((PDFReadActivity)this.host).pdfView.jumpTo(pageIndex);
                        return;
                    }

                    MessageEvent messageEvent4 = new MessageEvent(4112);
                    messageEvent4.direct = 0;
                    ((PDFReadActivity)this.host).showLimiteFreePopwin(messageEvent4);
                    return;
                }

                if("READER_BROADCASET_ACTION_DELETE_BOOKMARK".equals(intent.getAction())) {
                    // licenseService holds the bookmark DAO and is created on first use; after a
                    // deletion the bookmarks for bookId are reloaded from it and replace the
                    // cleared list.
                    if(((PDFReadActivity)this.host).licenseService == null) {
                        ((PDFReadActivity)this.host).licenseService = DatabaseManager.getInstance().getBookMarkDao();
                    }

                    ((PDFReadActivity)this.host).bookmarks.clear();
                    ((PDFReadActivity)this.host).bookmarks = ((PDFReadActivity)this.host).licenseService.getBookMarksWithPage(((PDFReadActivity)this.host).bookId);
                    return;
                }

                // After a purchase the book is marked bought with "1" and the buy button updated;
                // the license is reloaded before limitPages computes the new readable count, which
                // is then pushed into the PDF view as its page limit.
                if(intent.getAction().equals("confim.order.success")) {
                    ((PDFReadActivity)this.host).book.isBuy = "1";
                    ((PDFReadActivity)this.host).updateBuyButtonVisibility(((PDFReadActivity)this.host).book);
                    BookPurchaseManager.getInstance().loadLicense(((PDFReadActivity)this.host).bookId);
                    ((PDFReadActivity)this.host).pageCount = BookPurchaseManager.getInstance().limitPages(((PDFReadActivity)this.host).totalPages);
                    ((PDFReadActivity)this.host).pdfView.setPageLimit(((PDFReadActivity)this.host).pageCount);
                    return;
                }

                if(intent.getAction().equals("PDFPAGE_SHOW_ISLI_PLAYER")) {
                    ((PDFReadActivity)this.host).checkPreviewStart();
                    return;
                }

                return;
            case 17:
                String str3 = intent.getAction();
                if(!TextUtils.isEmpty(str3)) {
                    // Writes the new count into the entity of the book being edited, whose id was
                    // stored by the edit-dialog broadcast below, then redraws and recomputes the
                    // selection; with no current book only the redraw and recompute happen.
                    if("com.updatedata.booksize".equals(str3)) {
                        String num = intent.getStringExtra("booksize");
                        if(!TextUtils.isEmpty(((RenveTecOrderActivity)this.host).currentBookId)) {
                            PagerConfirEntity currentEntity = RenveTecOrderActivity.findCurrentEntity(((RenveTecOrderActivity)this.host));
                            if(currentEntity != null) {
                                currentEntity.bookBuySize = num;
                            }
                        }

                        if(((RenveTecOrderActivity)this.host).adapter != null) {
                            ((RenveTecOrderActivity)this.host).adapter.notifyDataSetChanged();
                        }

                        RenveTecOrderActivity.refreshSelectedList(((RenveTecOrderActivity)this.host));
                        return;
                    }

                    // The book id is stored before the dialog opens so a later booksize broadcast
                    // updates that book; the dialog is built once with stockSize, reused
                    // afterwards, and has its initial size reset on every show.
                    if("com.show.booksize.eidt.dialog".equals(str3)) {
                        ((RenveTecOrderActivity)this.host).currentBookId = intent.getStringExtra("bookId");
                        String bookNumber = intent.getStringExtra("bookNumber");
                        if(((RenveTecOrderActivity)this.host).editDialog == null) {
                            ((RenveTecOrderActivity)this.host).editDialog = new BookSizeDialog(((RenveTecOrderActivity)this.host), ((RenveTecOrderActivity)this.host).stockSize);
                        }

                        ((RenveTecOrderActivity)this.host).editDialog.setInitialSize(bookNumber);
                        ((RenveTecOrderActivity)this.host).editDialog.show();
                        return;
                    }

                    if("com.updateonedata.booksize".equals(str3)) {
                        RenveTecOrderActivity.refreshSelectedList(((RenveTecOrderActivity)this.host));
                        return;
                    }

                    // A successful purchase broadcast closes the order screen.
                    if("pagerBook_onLinePlay_success".equals(str3)) {
                        ((RenveTecOrderActivity)this.host).finish();
                        return;
                    }

                    return;
                }

                return;
            case 18:
                // In the EPUB reader the bookMark extra is a BookMarkEntity, and its CFI gives the
                // position to jump to; a null entity is ignored.
                if(intent.getAction().equals("READER_BROADCASET_ACTION_GOTO_BOOKMARK")) {
                    BookMarkEntity bookmarkentity = (BookMarkEntity)intent.getExtras().get("bookMark");
                    if(bookmarkentity != null) {
                        ((ReaderActivity)this.host).gotoCfiChecked(bookmarkentity.bookMarkCfi);
                        return;
                    }

                    return;
                }

                // After a bookmark is deleted the current page is redrawn.
                if(intent.getAction().equals("READER_BROADCASET_ACTION_DELETE_BOOKMARK")) {
                    ((ReaderActivity)this.host).refreshPage();
                    return;
                }

                if(intent.getAction().equals("READER_BROADCASET_ACTION_GOTO_SECTION")) {
                    SectionInfoEntity sectionInfoEntity = (SectionInfoEntity)intent.getExtras().get("section");
                    if(sectionInfoEntity != null) {
                        ((ReaderActivity)this.host).gotoSection(sectionInfoEntity);
                        return;
                    }

                    return;
                }

                // Shows the search popup, moves to the start CFI of SearchNavigator's current
                // result and draws its highlight; this relies on a current result being set.
                if(intent.getAction().equals("READER_BROADCASET_ACTION_GOTO_SEARCH")) {
                    ((ReaderActivity)this.host).readerPresenter.showSearchPopup();
                    ((ReaderActivity)this.host).gotoCfiChecked(SearchNavigator.getInstance().getCurrentResult().startCFIStr);
                    ((ReaderActivity)this.host).renderController.drawSearchHight();
                    return;
                }

                // Same purchase handling as the PDF reader: marks the book bought, updates the buy
                // icon when a presenter exists, reloads the license for the book and whether it is
                // local, then redraws.
                if(intent.getAction().equals("confim.order.success")) {
                    ((ReaderActivity)this.host).book.isBuy = "1";
                    if(((ReaderActivity)this.host).readerPresenter != null) {
                        ((ReaderActivity)this.host).readerPresenter.updateBuyIcon();
                    }

                    LicenseManager.getInstance().loadLicense(((ReaderActivity)this.host).book, ((ReaderActivity)this.host).isLocal);
                    ((ReaderActivity)this.host).refreshPage();
                    return;
                }

                // A pushed note causes a redraw only if it belongs to the open book and its CFI
                // range falls on the page currently shown; notes for other books or pages change
                // nothing.
                if(intent.getAction().equals("com.lorvolin.mprepubreader.ACTION_NOTE_PUSH")) {
                    NotePushEntity notePush = (NotePushEntity)intent.getSerializableExtra("entity");
                    if(notePush != null && ((ReaderActivity)this.host).book.bookId.equals(notePush.getGoodsId()) && ((ReaderActivity)this.host).renderController != null) {
                        PageInfoEntity pageInfo = ((ReaderActivity)this.host).renderController.getLoopPageInfoBuffer().getCurrent();
                        if(pageInfo != null && pageInfo.isCFIAreaInthisPage(notePush.getStartCfi(), notePush.getEndCfi())) {
                            ((ReaderActivity)this.host).renderController.refresh();
                        }
                    }

                    return;
                }

                // The selection popup is dismissed only when both the render controller and the
                // presenter exist.
                if(intent.getAction().equals("READER_BROADCAST_ACTION_SHAREBOOKTEXT_TO_ADDLINE") && ((ReaderActivity)this.host).renderController != null && ((ReaderActivity)this.host).readerPresenter != null) {
                    ((ReaderActivity)this.host).readerPresenter.dismissSelectPopup();
                    return;
                }

                return;
            case 19:
                if(intent.getAction().equals("action_refrash_notes")) {
                    ((ReaderIsliActivity)this.host).loadNotes(true);
                }
                else if(intent.getAction().equals("action_refrash_notes_delete")) {
                    // A deleted note lowers selectedIndex by one and the total label is
                    // reformatted from R.string.isli_total, so 5 becomes 4 and the label shows 4.
                    --((ReaderIsliActivity)this.host).selectedIndex;
                    ((ReaderIsliActivity)this.host).totalText.setText(((ReaderIsliActivity)this.host).getString(R.string.isli_total, new Object[]{Integer.valueOf(((ReaderIsliActivity)this.host).selectedIndex)}));
                }

                return;
            case 20:
                if(intent.getAction().equals("action_refrash_notes")) {
                    ((ReaderNotesActivity)this.host).loadNotes(true);
                }

                return;
            case 21:
                String str7 = intent.getAction();
                // Only the recharge-success action checks the goods order.
                if(TextUtils.isEmpty(str7) || !"RechargeSuccess".equals(str7)) {
                    return;
                }

                RechargeActivity.checkGoodsOrder(((RechargeActivity)this.host));
                return;
            case 22:
                // num is the reply count held as a string; while it is null no broadcast changes
                // anything.
                if(((ReplayNoteListActivity)this.host).num == null) {
                    return;
                }

                // Integer.decode also accepts hex (0x) and leading-zero octal text, so "010" reads
                // as 8, and non-numeric text throws NumberFormatException.
                int replyNumInt = Integer.decode(((ReplayNoteListActivity)this.host).num).intValue();
                if(intent.getAction().equals("action_refrash_notes_delete")) {
                    // Deletion is floored at zero, so 0 stays 0 while 3 becomes 2; additions have
                    // no cap. The result is written back as decimal text and shown.
                    --replyNumInt;
                    if(replyNumInt < 0) {
                        replyNumInt = 0;
                    }
                }
                else if(intent.getAction().equals("action_refrash_notes_add")) {
                    ++replyNumInt;
                }

                ((ReplayNoteListActivity)this.host).num = Integer.toString(replyNumInt);
                ((ReplayNoteListActivity)this.host).replyNumView.setText(((ReplayNoteListActivity)this.host).num);
                return;
            default:
                // Types above 22 reach this branch, where only attention changes refresh the
                // attention requests.
                if(!intent.getAction().equals("com.lorvolin.mprepubreader.ATTENTION_CHANGE")) {
                    return;
                }

                ((RequestAttentionActivity)this.host).refreshAttentions();
        }
    }
}
