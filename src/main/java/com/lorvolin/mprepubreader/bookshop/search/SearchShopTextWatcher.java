/*
 * Forwards each edit of the search box to the presenter: after every change, the full text goes to
 * searchBooks, which chooses between searching and showing the loading hint.
 */
package com.lorvolin.mprepubreader.bookshop.search;

import android.text.Editable;
import android.text.TextWatcher;

import viewutil.DisplayUtils;

/**
 * 搜索店中店文本输入监听器
 */
final class SearchShopTextWatcher implements TextWatcher
{
    final SearchShopActivity activity;

    SearchShopTextWatcher(SearchShopActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        // Runs after deletions too, so clearing the box passes an empty string.
        activity.presenter.searchBooks(editable.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        String inputStr = s.toString();
        if(!inputStr.equals(DisplayUtils.filterText(inputStr.toString()))){

        }
    }

}
