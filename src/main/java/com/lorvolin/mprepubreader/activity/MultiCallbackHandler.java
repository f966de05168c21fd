/*
 * Serves as one callback object for many screens: the int mode fixed at construction selects which
 * type target is cast to and which action each callback runs. Letter-index taps scroll a country
 * or contact list, and pull-to-refresh reloads the data of the matching list screen. Permission
 * results either open a settings dialog or go on to image picking or downloading, and apply reads
 * a network response into a string for TextPlayerActivity. A mode paired with a target of the
 * wrong type fails with a ClassCastException at the cast.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;

import androidx.activity.ComponentActivity;

import app.audio.StringUtils2;
import app.audio.VoicePlayer;
import app.bookclub.PrivacyAgreeListener;

import callback.ActionCallback;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.hjq.permissions.OnPermissionCallback;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.NoteListAdapter2;
import com.lorvolin.mprepubreader.adapter.NoteListAdapter4;
import com.lorvolin.mprepubreader.adapter.NotesAdapter;
import com.lorvolin.mprepubreader.imagechooser.ImageChooseGridActivity;
import com.lorvolin.mprepubreader.widgets.nomal.ProgressListener;
import com.lorvolin.mprepubreader.widgets.nomal.ReportCallback;

import io.reactivex.functions.Function;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import app.resource.LoadCallback;

import okhttp3.ResponseBody;

final class MultiCallbackHandler extends Object implements LoadCallback, PullToRefreshBase.OnRefreshListener, OnPermissionCallback, ActionCallback, ReportCallback, ProgressListener, PrivacyAgreeListener, Function {
    /**
     * mode selects the branch in onTouchingLetterChanged, onRefresh and onResult; the other
     * callbacks ignore it and rely on the target type alone.
     */
    public final int mode;
    /**
     * target is held as Object and cast inside each callback, so its runtime type must match the
     * mode the caller chose.
     */
    final Object target;

    public MultiCallbackHandler(final Object target, final int mode) {
        super();
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onTouchingLetterChanged(final String letter) {
        int positionForSection = -1;
        switch (this.mode) {
            case 10: {
                final CountryChooseActivity countryChooseActivity = (CountryChooseActivity)this.target;
                // Mode 10 looks up the first row of the tapped letter's section. Only the first
                // character is used, so an empty letter string would throw
                // StringIndexOutOfBoundsException.
                final int sectionPosition = countryChooseActivity.adapter.getPositionForSection(letter.charAt(0));
                // -1 means no row starts with that letter, and the list stays where it is.
                if (sectionPosition != -1) {
                    countryChooseActivity.countryListView.setSelection(sectionPosition);
                    return;
                }
                break;
            }
            default: {
                // Every mode other than 10 treats target as the member-adding screen.
                final GroupAddMemberActivity groupAddMemberActivity = (GroupAddMemberActivity)this.target;
                // contacts holds every loaded contact, the list the adapter shows, so the jump
                // is skipped only while no contacts are loaded.
                if (groupAddMemberActivity.contacts != null && groupAddMemberActivity.contacts.size() > 0) {
                    positionForSection = groupAddMemberActivity.contactAdapter.findPositionForLetter(letter.charAt(0));
                    // As above, -1 leaves the list unscrolled.
                    if (positionForSection != -1) {
                        groupAddMemberActivity.memberListView.setSelection(positionForSection);
                        return;
                    }
                    break;
                }
                break;
            }
        }
    }

    // Reads the response body until it ends or exceeds the maximum size, decoding it with the detected charset.
    @Override
    public final Object apply(final Object o) {
        final ResponseBody responseBody = (ResponseBody)o;
        // Each read fills at most bufferSize bytes of this chunk array, with bufferSize taken from
        // the activity.
        final byte[] array = new byte[((TextPlayerActivity) target).bufferSize];
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream);
        final BufferedInputStream bufferedInputStream = new BufferedInputStream(responseBody.byteStream());
        try {
            int n = 0;
            while (true) {
                final int read = bufferedInputStream.read(array);
                // read returns -1 at end of stream and returns 0 only for a zero-length array, so
                // a bufferSize of 0 yields an empty string.
                if (read <= 0) {
                    break;
                }
                bufferedOutputStream.write(array, 0, read);
                n += read;
                // The cap is checked after writing, so the last chunk is kept whole. With
                // bufferSize 1024, maxBufferSize 2048 and full reads, the total goes 1024, 2048
                // (not over), then 3072, and all 3072 bytes are decoded.
                if (n > ((TextPlayerActivity) target).maxBufferSize) {
                    break;
                }
            }
            // The BufferedOutputStream may still hold bytes, so it is flushed before the byte
            // array is used for charset detection and decoding.
            bufferedOutputStream.flush();
            return byteArrayOutputStream.toString(StringUtils2.detectCharset(byteArrayOutputStream));
        }
        catch (final Exception ex2) {
            ex2.printStackTrace();
            // Any read or decoding error returns an empty string instead of throwing.
            return "";
        }
        finally {
            // Closing bufferedInputStream also closes the response body's byte stream it wraps.
            try {
                byteArrayOutputStream.close();
                bufferedOutputStream.close();
                bufferedInputStream.close();
            }
            catch (final IOException ex4) {
                ex4.printStackTrace();
            }
        }
    }

    @Override
    public final void onRefresh(PullToRefreshBase refreshView) {
        // Each mode maps to one screen's reload. Any mode not listed, such as 1, 3 or 10, falls to
        // default and treats target as a ReplayNoteListActivity.
        switch (this.mode) {
            default: {
                ((ReplayNoteListActivity)this.target).loadNotes(true);
                return;
            }
            case 0: {
                ((ActiveValueActivity)this.target).requestActiveData();
                return;
            }
            case 2: {
                ((AllBookActivity)this.target).loadBooks(true);
                return;
            }
            case 7: {
                onBuyedRefresh();
                return;
            }
            case 4: {
                ((AssetListActivity)this.target).fetchIsliTarget();
                return;
            }
            case 5: {
                ((BooKCommentListActivity)this.target).loadComments(true);
                return;
            }
            case 6: {
                ((BookPraiseListActivity)this.target).loadData(true);
                return;
            }
            case 14: {
                final MainNotesActivity mainNotesActivity = (MainNotesActivity)this.target;
                mainNotesActivity.requestNotes(true);
                mainNotesActivity.adapter.resetPlayState();
                return;
            }
            case 15: {
                final MessageDetailActivity messageDetailActivity = (MessageDetailActivity)this.target;
                // The first non-null id among noteId, mpId and goodsId picks which detail and
                // comment list reload. With all three null, the refresh does nothing.
                if (messageDetailActivity.noteId != null) {
                    messageDetailActivity.loadNoteDetail();
                    messageDetailActivity.loadNoteComments(true);
                }
                else if (messageDetailActivity.mpId != null) {
                    messageDetailActivity.loadMpDetail();
                    messageDetailActivity.loadMpComments(true);
                }
                else if (messageDetailActivity.goodsId != null) {
                    messageDetailActivity.loadGoodsDetail();
                    messageDetailActivity.loadGoodsComments(true);
                }
                return;
            }
            case 8: {
                ((CatalogActivity)this.target).requestCatalog();
                return;
            }
            case 9: {
                ((ContentDetailActivity)this.target).loadContent();
                return;
            }
            case 17: {
                ((MyFocusActivity)this.target).requestFocusList(true);
                return;
            }
            case 20: {
                final NotesListActivity notesListActivity = (NotesListActivity)this.target;
                notesListActivity.requestNotes(true);
                final NotesAdapter notesAdapter = notesListActivity.notesAdapter;
                // Modes 20, 21, 24 and 25 share this pattern: reload, then, only while the shared
                // VoicePlayer is playing, set the adapter's playingPosition to -1 and stop all
                // playback.
                if (VoicePlayer.getInstance().mediaPlayer.isPlaying()) {
                    notesAdapter.playingPosition = -1;
                    VoicePlayer.getInstance().stopAll();
                }
                return;
            }
            case 21: {
                final OtherReaderNotesActivity otherReaderNotesActivity = (OtherReaderNotesActivity)this.target;
                otherReaderNotesActivity.loadNotes(true);
                final NoteListAdapter2 notesAdapter2 = otherReaderNotesActivity.notesAdapter;
                if (VoicePlayer.getInstance().mediaPlayer.isPlaying()) {
                    notesAdapter2.playingPosition = -1;
                    notesAdapter2.playingPath = "3";
                    VoicePlayer.getInstance().stopAll();
                }
                return;
            }
            case 25: {
                final ReaderNotesActivity readerNotesActivity = (ReaderNotesActivity)this.target;
                readerNotesActivity.loadNotes(true);
                final NoteListAdapter2 adapter = readerNotesActivity.adapter;
                if (VoicePlayer.getInstance().mediaPlayer.isPlaying()) {
                    adapter.playingPosition = -1;
                    adapter.playingPath = "3";
                    VoicePlayer.getInstance().stopAll();
                }
                return;
            }
            case 24: {
                final ReaderIsliActivity readerIsliActivity = (ReaderIsliActivity)this.target;
                readerIsliActivity.loadNotes(true);
                final NoteListAdapter4 adapter2 = readerIsliActivity.adapter;
                if (VoicePlayer.getInstance().mediaPlayer.isPlaying()) {
                    adapter2.playingPosition = -1;
                    adapter2.audioNoteType = "3";
                    VoicePlayer.getInstance().stopAll();
                }
                return;
            }
            case 23: {
                final RankingListActivity rankingListActivity = (RankingListActivity)this.target;
                rankingListActivity.loadMyRank();
                rankingListActivity.loadRankList();
                return;
            }
            case 22: {
                final PagerBookOrderDetail pagerBookOrderDetail = (PagerBookOrderDetail)this.target;
                // The reload reuses the orderId the screen already holds.
                pagerBookOrderDetail.presenter.loadOrderDetail(pagerBookOrderDetail.orderId);
                return;
            }
            case 19: {
                final NetworkBookSearchActivity networkBookSearchActivity = (NetworkBookSearchActivity)this.target;
                // Results are cleared before searching again with the current text of the search
                // box.
                NetworkBookSearchActivity.clearResults(networkBookSearchActivity);
                networkBookSearchActivity.search(networkBookSearchActivity.searchInput.getText().toString(), true);
                return;
            }
            case 18: {
                final MyNotesActivity myNotesActivity = (MyNotesActivity)this.target;
                // Existing notes are cleared first, then the list is loaded anew.
                MyNotesActivity.clearNotes(myNotesActivity);
                myNotesActivity.loadNotes(true);
                return;
            }
        }
    }

    /**
     * target must be a MutilPicPagerAdapter here. This closes the adapter's owning activity rather
     * than reloading anything.
     */
    public final void refresh() {
        ((MutilPicPagerAdapter)this.target).activity.finish();
    }

    public final void onIdle() {
    }

    /**
     * Like refresh and onAgreed, this callback ignores mode and only works when target is a
     * ForgetPasswordActivity.
     */
    @Override
    public final void onConfirm() {
        ((ForgetPasswordActivity)this.target).finish();
    }

    @Override
    public final void onAgreed() {
        ((SplashActivity)this.target).checkLogin();
    }

    /**
     * Called from onRefresh for mode 7. The static helper resetLoading runs on the activity before
     * requestBookList.
     */
    public final void onBuyedRefresh() {
        final BuyedBookActivity buyedBookActivity = (BuyedBookActivity)this.target;
        BuyedBookActivity.resetLoading(buyedBookActivity);
        BuyedBookActivity.requestBookList(buyedBookActivity);
    }

    @Override
    public final void onResult(final List grantedList, final List deniedList) {
        // Mode 1 serves AftermarketIssuesActivity and mode 3 serves AllIsliTarget. Every other
        // mode serves a FeedBackClickListener, whose activity hosts the dialog and the picker.
        switch (this.mode) {
            default: {
                // A single denied permission is enough to show a dialog that back or an outside
                // touch cannot dismiss. Its only button is the settings one, handled by
                // DialogButtonListener with mode 2.
                if (!deniedList.isEmpty()) {
                    final FeedBackActivity feedBackActivity = ((FeedBackClickListener)this.target).activity;
                    final AlertDialog.Builder builder = new AlertDialog.Builder(feedBackActivity);
                    builder.setTitle(R.string.rw_permission_ungranted);
                    builder.setMessage(R.string.goto_setting_rw_permission);
                    builder.setPositiveButton(R.string.goto_seeting, new DialogButtonListener(feedBackActivity, 2));
                    builder.setCancelable(false);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    // getButton returns null until the dialog is shown, so the text colour is set
                    // after show().
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
                    return;
                }
                final ComponentActivity componentActivity = ((FeedBackClickListener)this.target).activity;
                // With nothing denied, the image picker opens. The extra names the calling screen,
                // and the result comes back under request code 34969, the same code mode 1 uses.
                final Intent intent = new Intent(componentActivity, ImageChooseGridActivity.class);
                intent.putExtra("activity", "FeedBackActivity");
                componentActivity.startActivityForResult(intent, 34969);
                return;
            }
            case 1: {
                if (!deniedList.isEmpty()) {
                    final AftermarketIssuesActivity aftermarketIssuesActivity = (AftermarketIssuesActivity)this.target;
                    final AlertDialog.Builder builder2 = new AlertDialog.Builder(aftermarketIssuesActivity);
                    builder2.setTitle(R.string.rw_permission_ungranted);
                    builder2.setMessage(R.string.goto_setting_rw_permission);
                    builder2.setPositiveButton(R.string.goto_seeting, new AftermarketDialogClickListener(aftermarketIssuesActivity, 0));
                    builder2.setCancelable(false);
                    final AlertDialog dialog = builder2.create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
                    return;
                }
                final AftermarketIssuesActivity aftermarketIssuesActivity2 = (AftermarketIssuesActivity)this.target;
                final Intent intent2 = new Intent(aftermarketIssuesActivity2, ImageChooseGridActivity.class);
                intent2.putExtra("activity", "AftermarketIssuesActivity");
                aftermarketIssuesActivity2.startActivityForResult(intent2, 34969);
                return;
            }
            case 3: {
                if (!deniedList.isEmpty()) {
                    final AllIsliTarget allIsliTarget = (AllIsliTarget)this.target;
                    final AlertDialog.Builder builder3 = new AlertDialog.Builder(allIsliTarget);
                    builder3.setTitle(R.string.rw_permission_ungranted);
                    builder3.setMessage(R.string.goto_setting_rw_permission);
                    builder3.setPositiveButton(R.string.goto_seeting, new StoragePermissionDialogListener(allIsliTarget, 2));
                    builder3.setCancelable(false);
                    final AlertDialog dialog = builder3.create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
                    return;
                }
                // Mode 3 goes on to the network check and download instead of image picking.
                AllIsliTarget.checkNetworkAndDownload((AllIsliTarget)this.target);
                return;
            }
        }
    }
}
