package com.lorvolin.mprepubreader.reader.chapterpreview;

import android.view.View;

import pager.OnScrollChangeListener;
import pager.ReaderPageNavigator;
import pager.ReaderPageProvider;
import viewutil.DisplayUtils;

/**
 * Same role as ReaderPreviewPageSource, but reads the renderer held directly by the non-MVP
 * activity.
 */
final class NoMvpPageSource implements OnScrollChangeListener, ReaderPageProvider, ReaderPageNavigator {
    final ReaderPreviewActivityNoMVP activity;

    public NoMvpPageSource(ReaderPreviewActivityNoMVP activity) {
        this.activity = activity;
    }

    @Override
    public final View getCurrentPage() {
        int flag = ReaderPreviewActivityNoMVP.DEFAULT_FLAG;
        if (activity.renderController != null) {
            return activity.renderController.getCurrentPage();
        }
        return null;
    }

    @Override
    public final View getPrevPage() {
        int flag = ReaderPreviewActivityNoMVP.DEFAULT_FLAG;
        if (activity.renderController != null) {
            return activity.renderController.getPrevPage();
        }
        return null;
    }

    @Override
    public final View getNextPage() {
        int flag = ReaderPreviewActivityNoMVP.DEFAULT_FLAG;
        if (activity.renderController != null) {
            return activity.renderController.getNextPage();
        }
        return null;
    }

    /**
     * There is no null check here, unlike the page getters, so this must not be called before the
     * renderer exists.
     */
    @Override
    public final void resetPageBuffer() {
        activity.renderController.getLoopPageInfoBuffer().reset();
    }

    @Override
    public final void onSizeChanged(int i, int i2) {
        ReaderPreviewActivityNoMVP readerPreviewActivityNoMVP = activity;
        if (readerPreviewActivityNoMVP.renderController != null
                && readerPreviewActivityNoMVP.renderController.redrawWithNewSize(DisplayUtils.getScreenWidth(readerPreviewActivityNoMVP), i) != null) {
            readerPreviewActivityNoMVP.viewPager.refreshPages();
        }
    }
}
