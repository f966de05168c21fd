/*
 * Turns gestures in ReaderActivity into page turns, popups and menu toggles. Flings and edge taps
 * check the license first, then whether the reader is at a paging boundary, and only then show a
 * buy popup, the end page or a first-page toast, or turn the page. A long press starts text
 * selection in the renderer. onFling returns true only when the license check fails, and
 * onSingleTapUp only when it toggles speech; every other path returns false.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lorvolin.epubreader.htmlrender.RenderController;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import reader.popup.LicenseManager;
import viewutil.DisplayUtils;

final class ReaderGestureListener implements GestureDetector.OnGestureListener {
    final ReaderActivity activity;

    ReaderGestureListener(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        // The posted task runs 350 ms later, so it executes after the dismiss calls that follow.
        MPREpubReader.getInstance().getHandler().postDelayed(new MultiTaskRunnable(this, 6), 350L);
        activity.readerPresenter.dismissNotesPopup();
        activity.readerPresenter.dismissFontPopup();
        activity.readerPresenter.dismissMorePopup();
        activity.readerPresenter.dismissSettingPopup();
        activity.readerPresenter.getClass();
        // The selection is cleared only when no audio view is attached; with audio attached, the
        // selected state is kept.
        if (!activity.readerPresenter.isAudioViewAttached()) {
            RenderController renderController = activity.renderController;
            if (renderController != null) {
                renderController.clearSelectedState();
            }
        }
        // Direction comes only from comparing x coordinates, so a fling with equal x, or with a
        // null event, does nothing beyond the dismissals above.
        if (start != null && end != null) {
            // swipe to the left
            if (end.getX() < start.getX()) {
                // Both directions check the license before any boundary test; in this class,
                // argument 0 goes with forward moves and 1 with backward ones.
                if (!LicenseManager.getInstance().isLicenseValidNow()) {
                    activity.readerPresenter.showLimitedFreePopup(0);
                    return true;
                }
                // This fling path never calls nextPage or prevPage; it only shows a buy popup or
                // the end page when a boundary test passes.
                if (activity.canScrollNext()) {
                    activity.readerPresenter.showBuyPopup(0);
                } else if (activity.canTurnPage(activity.canRecordProgress)) {
                    activity.readerPresenter.showEndPage();
                }
            }
            // swipe to the right
            if (end.getX() > start.getX()) {
                if (!LicenseManager.getInstance().isLicenseValidNow()) {
                    activity.readerPresenter.showLimitedFreePopup(1);
                    return true;
                }
                if (ReaderActivity.isAtPageBoundary(activity)) {
                    activity.readerPresenter.showBuyPopup(1);
                } else if (ReaderActivity.isAtFirstPage(activity)) {
                    activity.showToast(R.string.reader_read_firstpage);
                }
            }
        }
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
        // Long presses are ignored while an audio view is attached or before the renderer exists.
        if (!activity.readerPresenter.isAudioViewAttached()) {
            RenderController renderController = activity.renderController;
            if (renderController != null) {
                renderController.onLongPress((int) event.getX(), (int) event.getY());
                if (activity.readerPresenter.isTopBarShowing()) {
                    activity.readerPresenter.dismissReaderMenu();
                }
                activity.readerPresenter.dismissNotesPopup();
                activity.readerPresenter.dismissFontPopup();
                activity.readerPresenter.dismissMorePopup();
                activity.readerPresenter.dismissSettingPopup();
                activity.readerPresenter.getClass();
            }
        }
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        // Taps are ignored while the audio view is attached, and while text-to-speech plays a tap
        // only toggles pause, so no page can turn.
        if (activity.readerPresenter.isAudioViewAttached()) {
            return false;
        }
        if (activity.readerPresenter.isTtsPlaying()) {
            activity.readerPresenter.toggleVoicePause();
            return true;
        }
        // The tap is offered in order to the selection check, onSingleTap, onUnderLineClicked and
        // onIsliSrcClicked, and each is consulted only if the previous one declined. Only a tap
        // that none of them claims reaches the menu and paging logic.
        if (activity.renderController.getCurrentSelectedSource() == null && !activity.renderController.onSingleTap((int) event.getX(), (int) event.getY())
                && !activity.renderController.onUnderLineClicked((int) event.getX(), (int) event.getY())
                && !activity.renderController.onIsliSrcClicked((int) event.getX(), (int) event.getY())) {
            // Taps away from both edges toggle the menu unless a popup is already open.
            if (!ReaderActivity.isLeftEdge(activity, (int) event.getX()) && !ReaderActivity.isRightEdge(activity, (int) event.getX())) {
                if (!activity.readerPresenter.isAnyPopupShowing()) {
                    activity.readerPresenter.toggleReaderMenu();
                }
            } else {
                // An edge tap that closes a notes popup does nothing else.
                if (!activity.readerPresenter.dismissNotesPopup()) {
                    if (ReaderActivity.isLeftEdge(activity, (int) event.getX())) {
                        // isFastClick(550L) gates repeated edge taps with a 550 ms window before
                        // any paging is done.
                        if (!DisplayUtils.isFastClick(550L)) {
                            if (LicenseManager.getInstance().isLicenseValidNow()) {
                                // For local books (isLocal true) the buy popup is skipped, so at a
                                // boundary the tap falls through to the first-page toast or
                                // prevPage.
                                if (ReaderActivity.isAtPageBoundary(activity) && !activity.isLocal) {
                                    activity.readerPresenter.showBuyPopup(1);
                                } else if (ReaderActivity.isAtFirstPage(activity)) {
                                    activity.showToast(R.string.reader_read_firstpage);
                                } else {
                                    activity.pagerSlide.prevPage();
                                }
                            } else {
                                activity.readerPresenter.showLimitedFreePopup(1);
                            }
                        }
                    } else if (ReaderActivity.isRightEdge(activity, (int) event.getX()) && !DisplayUtils.isFastClick(550L)) {
                        if (LicenseManager.getInstance().isLicenseValidNow()) {
                            // Works like the left edge: a buy popup for non-local books at a
                            // boundary, the end page when canTurnPage holds, otherwise nextPage.
                            if (activity.canScrollNext() && !activity.isLocal) {
                                activity.readerPresenter.showBuyPopup(0);
                            } else if (activity.canTurnPage(activity.canRecordProgress)) {
                                activity.readerPresenter.showEndPage();
                            } else {
                                activity.pagerSlide.nextPage();
                            }
                        } else {
                            activity.readerPresenter.showLimitedFreePopup(0);
                        }
                    }
                }
                activity.readerPresenter.dismissReaderMenu();
            }
            activity.readerPresenter.dismissNotesPopup();
            activity.renderController.clearSelectedState();
            activity.readerPresenter.getClass();
        }
        // Runs on every path past the two early returns, including after the paging logic, so each
        // such tap ends with the selection cleared and these four popups dismissed.
        activity.renderController.clearSelectedState();
        activity.readerPresenter.dismissNotesPopup();
        activity.readerPresenter.dismissFontPopup();
        activity.readerPresenter.dismissMorePopup();
        activity.readerPresenter.dismissSettingPopup();
        return false;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent event) {}
}
