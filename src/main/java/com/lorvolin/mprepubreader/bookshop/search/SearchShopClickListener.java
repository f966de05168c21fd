/*
 * Click handler for the history footer's clear button; it asks the activity's presenter to clear
 * the stored search history.
 */
package com.lorvolin.mprepubreader.bookshop.search;

import android.view.View;

final class SearchShopClickListener implements View.OnClickListener
{
    final SearchShopActivity activity;

    SearchShopClickListener(SearchShopActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.presenter.clearHistory();
    }

}
