package com.lorvolin.mprepubreader.reader.chapterpreview;

import android.graphics.Bitmap;

import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.epubreader.entity.SectionInfoEntity;
import com.lorvolin.epubreader.htmlrender.RenderController;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;
import viewutil.DisplayUtils;

/**
 * Renderer callbacks for the preview. Only page turns, background and license lookup are handled;
 * selection, notes, mirror and toolbar events are ignored in preview.
 */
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
        activity.viewPager.prevPage();
    }

    @Override
    public final void goNextPage() {
        activity.viewPager.nextPage();
    }

    @Override
    public final void onSetViewBackGround(int i) {
        DisplayUtils.applyBackground(i, activity.viewPager);
    }

    @Override
    public final void onGotoSection(SectionInfoEntity sectionInfoEntity) {
    }

    @Override
    public final void onShowSelectBar(int i, int i2, int i3, int i4, int i5) {
    }

    @Override
    public final void onHideSelectBar() {
    }

    @Override
    public final boolean onShowUnderlineClickedView(int i, int i2, int i3, NoteBaseEntity noteBaseEntity) {
        return false;
    }

    @Override
    public final void onNotesTouched(int i, int i2, int i3, int i4) {
    }

    @Override
    public final void onShowMirror(int i, int i2, Bitmap bitmap, int i3) {
    }

    @Override
    public final void onHideMirror() {
    }

    @Override
    public final boolean onShowIsliTargetView(int i, int i2, int i3, int i4, NoteMarkEntity noteMarkEntity) {
        return false;
    }

    @Override
    public final void onISLITouched(int i, int i2, int i3) {
    }

    @Override
    public final void onSwitchToolBar() {
    }

    /**
     * May return null before the license is loaded.
     */
    @Override
    public final LicenseEntity getBookInfo() {
        return activity.license;
    }
}
