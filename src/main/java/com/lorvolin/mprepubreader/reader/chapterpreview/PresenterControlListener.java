/*
 * Bridges renderer callbacks to the chapter preview. It serves the presenter's license as book
 * info and forwards background changes and page turns to the host ReaderPreviewActivity. Every
 * other event is ignored, and both click-view callbacks return false.
 */
package com.lorvolin.mprepubreader.reader.chapterpreview;

import android.graphics.Bitmap;

import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.epubreader.entity.SectionInfoEntity;
import com.lorvolin.epubreader.htmlrender.RenderController;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;

final class PresenterControlListener implements RenderController.ControlEventListener {

    final ReaderPreviewPresenter presenter;

    PresenterControlListener(ReaderPreviewPresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public LicenseEntity getBookInfo()
    {

        // May return null while no license has been received yet.
        return presenter.license;
    }

    @Override
    public void onSetViewBackGround(int resid)
    {
        ((ReaderPreviewActivity)presenter.getHost()).applyReaderSetting(resid);
    }



    /**
     * Next and previous page requests from the renderer are passed straight to the activity's
     * page-turn methods.
     */
    @Override
    public void goNextPage()
    {
        ((ReaderPreviewActivity)presenter.getHost()).turnToNextPage();
    }

    @Override
    public void goPrePage()
    {
        ((ReaderPreviewActivity)presenter.getHost()).turnToPreviousPage();
    }



    /**
     * Always returns false, declining to show a view for the tapped mark.
     */
    @Override
    public boolean onShowIsliTargetView(int x, int y, int iconX, int iconY, NoteMarkEntity entity)
    {
        return false;

    }

    @Override
    public void onNotesTouched(int x, int y, int noteid, int index)
    {

    }

    @Override
    public void onHideSelectBar()
    {

    }

    /**
     * Always returns false, so no view is shown for a clicked underline.
     */
    @Override
    public boolean onShowUnderlineClickedView(int x, int y,int upHeight, NoteBaseEntity entity)
    {
		return false;


    }

    @Override
    public void onISLITouched(int x, int y, int index)
    {
    }

    @Override
    public void OnRedraw()
    {
    }

    @Override
    public void OnRefresh()
    {
    }

    @Override
    public void onGotoSection(SectionInfoEntity section)
    {

    }

    @Override
    public void onSwitchToolBar()
    {

    }

    @Override
    public void onShowSelectBar(int x, int y, int height, int width,int canvasHeight)
    {

    }

    @Override
    public void onShowMirror(int x, int y, Bitmap bitmap, int type)
    {

    }

    @Override
    public void onHideMirror()
    {

    }




}
