/*
 * Connects render controller callbacks to ReaderPreviewActivityNoMVP. Only page turns, background
 * changes and the book-info query reach the activity. The redraw, section, selection, note,
 * mirror, ISLI and toolbar hooks do nothing, and the two boolean hooks return false.
 */
package com.lorvolin.mprepubreader.reader.chapterpreview;

import android.graphics.Bitmap;

import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.epubreader.entity.SectionInfoEntity;
import com.lorvolin.epubreader.htmlrender.RenderController;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;
import viewutil.DisplayUtils;

final class NoMvpControlEventListener implements RenderController.ControlEventListener {
    final ReaderPreviewActivityNoMVP activity;

    NoMvpControlEventListener(ReaderPreviewActivityNoMVP activity) {
        this.activity = activity;
    }

    @Override
    public final void OnRedraw() {
    }

    @Override
    public final void OnRefresh() {
    }

    @Override
    public final void goPrePage() {
        // Page turns the renderer asks for are carried out by the activity's viewPager, not by the
        // renderer itself.
        activity.viewPager.prevPage();
    }

    @Override
    public final void goNextPage() {
        activity.viewPager.nextPage();
    }

    @Override
    public final void onSetViewBackGround(int resid) {
        // The background resource id chosen by the renderer is applied to the whole pager view.
        DisplayUtils.applyBackground(resid, activity.viewPager);
    }

    @Override
    public final void onGotoSection(SectionInfoEntity sectionInfoEntity) {
    }

    @Override
    public final void onShowSelectBar(int x, int y, int height, int width, int canvasHeight) {
    }

    @Override
    public final void onHideSelectBar() {
    }

    /**
     * Returning false leaves an underline tap unhandled in this preview.
     */
    @Override
    public final boolean onShowUnderlineClickedView(int x, int y, int upHeight, NoteBaseEntity noteBaseEntity) {
        return false;
    }

    @Override
    public final void onNotesTouched(int x, int y, int noteid, int index) {
    }

    @Override
    public final void onShowMirror(int x, int y, Bitmap bitmap, int type) {
    }

    @Override
    public final void onHideMirror() {
    }

    /**
     * Also false, so no ISLI target view is shown here.
     */
    @Override
    public final boolean onShowIsliTargetView(int x, int y, int iconX, int iconY, NoteMarkEntity noteMarkEntity) {
        return false;
    }

    @Override
    public final void onISLITouched(int x, int y, int index) {
    }

    @Override
    public final void onSwitchToolBar() {
    }

    @Override
    public final LicenseEntity getBookInfo() {
        // Returns whatever license the activity holds when it is called; the handler's what-4
        // branch fills in its author, name and content id.
        return activity.license;
    }
}
