package com.lorvolin.mprepubreader.activity;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lorvolin.epubreader.htmlrender.RenderController;

final class ReaderEventListener extends DrawerLayout.SimpleDrawerListener
{
    final ReaderActivity activity;

    ReaderEventListener(ReaderActivity readeractivity)
    {
        activity = readeractivity;
    }

    @Override
    public final void onDrawerOpened(View drawerView)
    {
        activity.menuFragment.resetSelection();
        activity.menuFragment.refreshCatalog();
        activity.menuFragment.loadBookMarks(activity.getLicense().bookId);
        // The reader view is refreshed before the null checks below, so readerPresenter must not
        // be null here.
        activity.readerPresenter.refreshView();
        if(activity.readerPresenter != null && activity.renderController != null)
            activity.renderController.clearSelectedState();
    }

    @Override
    public final void onDrawerClosed(View drawerView)
    {
        // 77 jumps to a section, 66 to a bookmark
        if(activity.menuFragment.getSelectedType() == 77)
            activity.gotoSection(activity.menuFragment.getSelectedChapter());
        else
        if(activity.menuFragment.getSelectedType() == 66)
            activity.gotoCfiChecked(activity.menuFragment.getSelectedBookMark().bookMarkCfi);
        // The menu is hidden even when the selected type is neither a section nor a bookmark.
        activity.menuFragment.hide();
    }
}
