/*
 * Supplies the no-MVP pager with its current, previous and next page views from the activity's
 * render controller, and redraws pages when the height changes. The page getters return null until
 * the controller exists.
 */
package com.lorvolin.mprepubreader.reader.chapterpreview;

import android.view.View;

import media.player.OnScrollChangeListener;
import media.player.ReaderPageNavigator;
import media.player.ReaderPageProvider;
import viewutil.DisplayUtils;

final class NoMvpPageSource implements OnScrollChangeListener, ReaderPageProvider, ReaderPageNavigator {
    final ReaderPreviewActivityNoMVP activity;

    public NoMvpPageSource(ReaderPreviewActivityNoMVP activity) {
        this.activity = activity;
    }

    @Override
    public final View currentView() {
        int flag = ReaderPreviewActivityNoMVP.DEFAULT_MODE;
        if (activity.renderController != null) {
            return activity.renderController.getCurrentPage();
        }
        return null;
    }

    @Override
    public final View previousView() {
        int flag = ReaderPreviewActivityNoMVP.DEFAULT_MODE;
        if (activity.renderController != null) {
            return activity.renderController.getPrevPage();
        }
        return null;
    }

    @Override
    public final View nextView() {
        int flag = ReaderPreviewActivityNoMVP.DEFAULT_MODE;
        if (activity.renderController != null) {
            return activity.renderController.getNextPage();
        }
        return null;
    }

    @Override
    public final void refresh() {
        // Unlike the getters this has no null check, so it may only run after the render
        // controller has been created; it clears the controller's loop page buffer.
        activity.renderController.getLoopPageInfoBuffer().reset();
    }

    @Override
    public final void onProgress(int newHeight, int oldHeight) {
        ReaderPreviewActivityNoMVP readerPreviewActivityNoMVP = activity;
        // The page is redrawn at full screen width and the new height, and the pager is told to
        // rebuild only when the redraw returns a result.
        if (readerPreviewActivityNoMVP.renderController != null
                && readerPreviewActivityNoMVP.renderController.redrawWithNewSize(DisplayUtils.getScreenWidth(readerPreviewActivityNoMVP), newHeight) != null) {
            readerPreviewActivityNoMVP.viewPager.notifyPageChanged();
        }
    }
}
