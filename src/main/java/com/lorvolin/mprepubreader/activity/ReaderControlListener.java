/*
 * Passes render-controller events from the EPUB renderer on to ReaderActivity. Redraw, refresh,
 * page turns through pagerSlide, section jumps, the background color and the license lookup go to
 * the activity. Mirror, selection bar, underline, ISLI and note touches go through
 * readerPresenter. Most presenter callbacks do nothing when the presenter is null, but the two
 * selection bar callbacks need a non-null presenter.
 */
package com.lorvolin.mprepubreader.activity;

import android.graphics.Bitmap;

import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.epubreader.entity.SectionInfoEntity;
import com.lorvolin.epubreader.htmlrender.RenderController;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;

import reader.popup.ReaderMenuController;
import viewutil.DisplayUtils;

final class ReaderControlListener implements RenderController.ControlEventListener {
    final ReaderActivity activity;

    ReaderControlListener(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override // com.lorvolin.epubreader.htmlrender.RenderController.ControlEventListener
    public final void OnRedraw() {
        this.activity.refreshPage();
    }

    @Override // com.lorvolin.epubreader.htmlrender.RenderController.ControlEventListener
    public final void OnRefresh() {
        this.activity.refreshRenderer();
    }

    @Override // com.lorvolin.epubreader.htmlrender.RenderController.ControlEventListener
    public final LicenseEntity getBookInfo() {
        return this.activity.license;
    }

    @Override // com.lorvolin.epubreader.htmlrender.RenderController.ControlEventListener
    public final void goNextPage() {
        this.activity.pagerSlide.nextPage();
    }

    @Override // com.lorvolin.epubreader.htmlrender.RenderController.ControlEventListener
    public final void goPrePage() {
        this.activity.pagerSlide.prevPage();
    }

    @Override // com.lorvolin.epubreader.htmlrender.RenderController.ControlEventListener
    public final void onGotoSection(SectionInfoEntity sectionInfoEntity) {
        this.activity.gotoSection(sectionInfoEntity);
    }

    @Override // com.lorvolin.epubreader.htmlrender.RenderController.ControlEventListener
    public final void onHideMirror() {
        ReaderMenuController presenter = this.activity.readerPresenter;
        if (presenter != null) {
            presenter.removeMirror();
        }
    }

    @Override // com.lorvolin.epubreader.htmlrender.RenderController.ControlEventListener
    public final void onHideSelectBar() {
        // Closes both the selection popup and the underline popup, so readerPresenter must be
        // non-null here.
        activity.readerPresenter.dismissSelectPopup();
        activity.readerPresenter.dismissUnderlinePopup();
    }

    @Override // com.lorvolin.epubreader.htmlrender.RenderController.ControlEventListener
    public final void onSetViewBackGround(int color) {
        DisplayUtils.applyBackground(color, this.activity.pagerSlide);
    }

    @Override // com.lorvolin.epubreader.htmlrender.RenderController.ControlEventListener
    public final void onShowMirror(int x, int y, Bitmap bitmap, int direction) {
        ReaderMenuController presenter = this.activity.readerPresenter;
        if (presenter != null) {
            presenter.showMirrorAt(x, y, direction);
        }
    }

    @Override // com.lorvolin.epubreader.htmlrender.RenderController.ControlEventListener
    public final void onShowSelectBar(int x, int y, int width, int height, int direction) {
        // Only x, y and width are passed on, and readerPresenter must be non-null.
        this.activity.readerPresenter.showSelectPopup(x, y, width);
    }

    @Override // com.lorvolin.epubreader.htmlrender.RenderController.ControlEventListener
    public final void onSwitchToolBar() {
        // Toggles the reader menu; like the mirror callbacks, this does nothing without a
        // presenter.
        ReaderMenuController presenter = this.activity.readerPresenter;
        if (presenter != null) {
            presenter.toggleReaderMenu();
        }
    }

    @Override // com.lorvolin.epubreader.htmlrender.RenderController.ControlEventListener
    public final boolean onShowIsliTargetView(int x, int y, int size, int radius, NoteMarkEntity note) {
        // Returns true only when a presenter exists and its top bar is hidden, after asking it to
        // look up the ISLI source for the note. While the top bar shows, the touch is reported as
        // not handled.
        ReaderMenuController presenter = activity.readerPresenter;
        boolean shown = false;
        if (presenter != null && !presenter.isTopBarShowing()) {
            activity.readerPresenter.queryIsliSource(note);
            shown = true;
        }
        return shown;
    }

    @Override // com.lorvolin.epubreader.htmlrender.RenderController.ControlEventListener
    public final boolean onShowUnderlineClickedView(int x, int y, int radius, NoteBaseEntity note) {
        ReaderMenuController presenter = activity.readerPresenter;
        // Same gating as the ISLI case, but the result also depends on showUnderlinePopup's own
        // return. Short-circuiting means that popup is never requested while the top bar is
        // showing.
        return presenter != null && !presenter.isTopBarShowing() && activity.readerPresenter.showUnderlinePopup(x, y, radius, note);
    }

    @Override
    public final void onNotesTouched(int x, int y, int width, int height) {
        // Passes the touched area to the presenter as a note-info request; ignored when there is
        // no presenter.
        ReaderMenuController presenter = this.activity.readerPresenter;
        if (presenter != null) {
            presenter.requestNoteInfo(x, y, width, height);
        }
    }

    @Override
    public final void onISLITouched(int x, int y, int value) {
    }
}
