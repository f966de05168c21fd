package com.lorvolin.mprepubreader.reader.chapterpreview;

import android.view.View;

import pager.OnScrollChangeListener;
import pager.ReaderPageNavigator;
import pager.ReaderPageProvider;
import viewutil.DisplayUtils;

/**
 * Pager adapter that forwards page requests to the presenter's renderer and returns null pages
 * until that renderer exists.
 */
final class ReaderPreviewPageSource implements OnScrollChangeListener, ReaderPageProvider, ReaderPageNavigator {
    final ReaderPreviewActivity activity;

    public ReaderPreviewPageSource(ReaderPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final View getCurrentPage() {
        int flag = ReaderPreviewActivity.NO_VALUE;
        if (activity.presenter.renderController != null) {
            return activity.presenter.renderController.getCurrentPage();
        }
        return null;
    }

    @Override
    public final View getPrevPage() {
        int flag = ReaderPreviewActivity.NO_VALUE;
        if (activity.presenter.renderController != null) {
            return activity.presenter.renderController.getPrevPage();
        }
        return null;
    }

    @Override
    public final View getNextPage() {
        int flag = ReaderPreviewActivity.NO_VALUE;
        if (activity.presenter.renderController != null) {
            return activity.presenter.renderController.getNextPage();
        }
        return null;
    }

    @Override
    public final void resetPageBuffer() {
    }

    /**
     * Unlike the getters, this assumes renderController is non-null. Pages are refreshed only when
     * the redraw returns a non-null result.
     */
    @Override
    public final void onSizeChanged(int i, int i2) {
        ReaderPreviewActivity readerPreviewActivity = activity;
        ReaderPreviewPresenter presenter = readerPreviewActivity.presenter;
        DisplayUtils.getScreenWidth(readerPreviewActivity);
        if (presenter.renderController.redrawWithNewSize(DisplayUtils.getScreenWidth(presenter.getActivity()), i) != null) {
            readerPreviewActivity.viewPager.refreshPages();
        }
    }
}
