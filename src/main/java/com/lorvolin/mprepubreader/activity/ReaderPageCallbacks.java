/*
 * Connects the RenderController of ReaderActivity to the page slider and popups. It supplies the
 * current, previous and next page views, reflows the text when notes change, and does bookkeeping
 * after each page refresh or size change. Each view getter returns null until renderController
 * exists. Whether sliding is locked depends on canRecordProgress and on LicenseManager.canShowPage
 * for the current page in the loop buffer.
 */
package com.lorvolin.mprepubreader.activity;

import android.text.TextUtils;
import android.view.View;

import com.lorvolin.epubreader.entity.PageInfoEntity;
import com.lorvolin.epubreader.htmlrender.RenderController;
import com.lorvolin.epubreader.htmlrender.UserEventHandler;

import app.audio.VoicePlayer;
import media.player.OnScrollChangeListener;
import media.player.ReaderPageNavigator;
import media.player.ReaderPageProvider;
import reader.popup.LicenseManager;
import reader.popup.NoteChangeListener;
import reader.popup.ReaderMenuController;
import reader.popup.SelectionHighlighter;
import viewutil.DisplayUtils;

final class ReaderPageCallbacks implements ReaderPageProvider, ReaderPageNavigator, NoteChangeListener, OnScrollChangeListener {
    final ReaderActivity readerActivity;

    public ReaderPageCallbacks(ReaderActivity activity) {
        readerActivity = activity;
    }

    @Override
    public final View currentView() {
        int initialPage = ReaderActivity.INITIAL_PAGE;
        RenderController renderController = readerActivity.renderController;
        if (renderController != null) {
            return renderController.getCurrentPage();
        }
        return null;
    }

    @Override
    public final View previousView() {
        int initialPage = ReaderActivity.INITIAL_PAGE;
        RenderController renderController = readerActivity.renderController;
        if (renderController != null) {
            return renderController.getPrevPage();
        }
        return null;
    }

    @Override
    public final void onNotesChanged() {
        ReaderActivity activity = this.readerActivity;
        if (activity.renderController != null) {
            ReaderMenuController presenter = activity.readerPresenter;
            if (presenter != null) {
                presenter.removeMirror();
            }
            activity.renderController.clearSelectedState();
            UserEventHandler.reflow();
            // With a saved CFI and a presenter the position is restored after the reflow; otherwise
            // the current page is simply redrawn.
            if (presenter != null && !TextUtils.isEmpty(activity.book.last_read_cfi)) {
                presenter.restoreReadPosition(activity.book.last_read_cfi, activity.shouldSyncProgress, activity.canRecordProgress);
            } else {
                activity.refreshPage();
            }
        }
    }

    @Override
    public final View nextView() {
        int initialPage = ReaderActivity.INITIAL_PAGE;
        ReaderActivity activity = this.readerActivity;
        RenderController renderController = activity.renderController;
        if (renderController != null) {
            // The lock is decided from the page now shown, before the next page is fetched, so
            // sliding stops when the license does not allow the current page.
            PageInfoEntity entity = renderController.getLoopPageInfoBuffer().getCurrent();
            if (entity != null && activity.canRecordProgress && !LicenseManager.getInstance().canShowPage(entity)) {
                activity.pagerSlide.lockSlide();
            }
            return activity.renderController.getNextPage();
        }
        return null;
    }

    @Override
    public final void refresh() {
        ReaderActivity activity = this.readerActivity;
        // Read once at the start so the lock check and the highlight redraw below use the same
        // page.
        PageInfoEntity entity = activity.renderController != null ? activity.renderController.getLoopPageInfoBuffer().getCurrent() : null;
        if (activity.renderController != null) {
            // With progress recording, a page the license does not allow locks sliding. Without
            // it, only the first refresh after opening checks for the last page, switching to fast
            // scroll and locking; isFirstOpen is then cleared so later refreshes skip this check.
            if (activity.canRecordProgress) {
                if (entity != null && !LicenseManager.getInstance().canShowPage(entity)) {
                    activity.pagerSlide.lockSlide();
                }
            } else if (activity.isFirstOpen) {
                if (activity.renderController.isLastPage()) {
                    activity.pagerSlide.useFastScroll();
                    activity.pagerSlide.lockSlide();
                }
                activity.isFirstOpen = false;
            }
        }
        ReaderMenuController presenter = activity.readerPresenter;
        if (presenter != null) {
            presenter.removeMirror();
        }
        ReaderMenuController presenter1 = activity.readerPresenter;
        // Highlights are redrawn only while the audio view is attached and a current page is
        // known.
        if (presenter1 != null && presenter1.isAudioViewAttached() && entity != null) {
            SelectionHighlighter.getInstance().drawHighlights(activity.getApplicationContext(), activity.renderController, entity);
        }
        // Every refresh stops all voice playback, whichever branch ran above, and then calls
        // addReadTime.
        VoicePlayer.getInstance().stopAll();
        activity.addReadTime();
    }

    @Override
    public final void onProgress(int width, int height) {
        ReaderActivity activity = this.readerActivity;
        ReaderMenuController presenter = activity.readerPresenter;
        if (presenter != null) {
            // The selection popup is closed before the page is redrawn at the new size.
            presenter.dismissSelectPopup();
        }
        RenderController renderController = activity.renderController;
        if (renderController != null) {
            // The renderer receives the screen width and the width argument. currentView and the
            // pager are updated only when a view comes back, so a null return keeps the old view.
            View view = renderController.redrawWithNewSize(DisplayUtils.getScreenWidth(activity.getApplicationContext()), width);
            if (view != null) {
                activity.currentView = view;
                activity.pagerSlide.notifyPageChanged();
            }
        }
    }
}
