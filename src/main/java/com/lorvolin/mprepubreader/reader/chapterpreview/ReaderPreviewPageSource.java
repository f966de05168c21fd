/*
 * Supplies the MVP preview pager with current, previous and next page views from the presenter's
 * render controller, and redraws pages when the visible height changes. The getters return null
 * while the presenter has no controller yet.
 */
package com.lorvolin.mprepubreader.reader.chapterpreview;

import android.view.View;

import media.player.OnScrollChangeListener;
import media.player.ReaderPageNavigator;
import media.player.ReaderPageProvider;
import viewutil.DisplayUtils;

final class ReaderPreviewPageSource implements OnScrollChangeListener, ReaderPageProvider, ReaderPageNavigator {
    final ReaderPreviewActivity activity;

    public ReaderPreviewPageSource(ReaderPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final View currentView() {
        int flag = ReaderPreviewActivity.NO_VALUE;
        if (activity.presenter.renderController != null) {
            return activity.presenter.renderController.getCurrentPage();
        }
        return null;
    }

    @Override
    public final View previousView() {
        int flag = ReaderPreviewActivity.NO_VALUE;
        if (activity.presenter.renderController != null) {
            return activity.presenter.renderController.getPrevPage();
        }
        return null;
    }

    @Override
    public final View nextView() {
        int flag = ReaderPreviewActivity.NO_VALUE;
        if (activity.presenter.renderController != null) {
            return activity.presenter.renderController.getNextPage();
        }
        return null;
    }

    /**
     * Nothing is reset here, unlike the no-MVP page source, which clears the loop page buffer.
     */
    @Override
    public final void refresh() {
    }

    @Override
    public final void onProgress(int newHeight, int oldHeight) {
        ReaderPreviewActivity readerPreviewActivity = activity;
        ReaderPreviewPresenter presenter = readerPreviewActivity.presenter;
        DisplayUtils.getScreenWidth(readerPreviewActivity);
        // Width comes from the presenter's activity and height is the new scroll height. The
        // presenter's controller is not null-checked, so this must not run before openBook has
        // created it. The pager refreshes only when the redraw returns a result.
        if (presenter.renderController.redrawWithNewSize(DisplayUtils.getScreenWidth(presenter.getActivity()), newHeight) != null) {
            readerPreviewActivity.viewPager.notifyPageChanged();
        }
    }
}
