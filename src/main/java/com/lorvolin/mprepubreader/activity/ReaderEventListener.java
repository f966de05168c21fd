package com.lorvolin.mprepubreader.activity;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lorvolin.epubreader.htmlrender.RenderController;

final class ReaderEventListener extends DrawerLayout.SimpleDrawerListener
{
    final ReaderActivity activity;

    ReaderEventListener(ReaderActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onDrawerOpened(View drawerView)
    {
        activity.menuFragment.resetSelectedIndex();
        activity.menuFragment.markCurrentSection();
        activity.menuFragment.restoreCheckedPosition();
        activity.menuFragment.loadBookmarks(activity.getLicense().bookId);
        // The reader menus close before the null checks below, so readerPresenter must not
        // be null here.
        activity.readerPresenter.dismissReaderMenu();
        if(activity.readerPresenter != null && activity.renderController != null)
            activity.renderController.clearSelectedState();
    }

    @Override
    public final void onDrawerClosed(View drawerView)
    {
        // 77 jumps to a section, 66 to a bookmark
        if(activity.menuFragment.getSelectedIndex() == 77)
            activity.gotoSection(activity.menuFragment.getCurrentSection());
        else
        if(activity.menuFragment.getSelectedIndex() == 66)
            activity.gotoCfiChecked(activity.menuFragment.getBookmark().bookMarkCfi);
        // The bookmark delete popup is dismissed even when the selected type is neither a section
        // nor a bookmark.
        activity.menuFragment.getPopupWindow().dismiss();
    }
}
