/*
 * Applies a page of the all-books reply to ReadAllBooksActivity. On what 0 with return_code 0, it
 * parses the books, replaces the list when pageIndex is 0 or appends to it otherwise, refreshes
 * the grid and sets the pull-to-refresh mode from the counts. Any other outcome lowers pageIndex
 * by one, never below 0, and ends the refresh.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.json.JSONObject;

import app.bookclub.BookClubApi;

final class ReadAllBooksHandler extends Handler {
    final ReadAllBooksActivity activity;

    ReadAllBooksHandler(ReadAllBooksActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        BaseBundle bundle;
        // done becomes true only once the parsed items are in the list. Any failure before that,
        // including a parse exception, leaves it false and triggers the rollback at the end.
        boolean done = false;
        ReadAllBooksActivity activity = this.activity;
        bundle = message.getData();
        if (message.what == 0 && bundle != null) {
            String requestText = (String) bundle.get("request");
            String resultText = (String) bundle.get("result");
            try {
                JSONObject json = new JSONObject(resultText);
                if (!json.isNull("return_code") && json.optInt("return_code") == 0) {
                    ArrayList items = BookClubApi.parseBookList(resultText);
                    if (activity.pageIndex == 0) {
                        activity.books.clear();
                    }
                    activity.books.addAll(items);
                    done = true;
                    activity.adapter.notifyDataSetChanged();
                    if (activity.bookGrid != null) {
                        activity.bookGrid.onRefreshComplete();
                    }
                    int count = activity.books.size();
                    try {
                        // Fewer than 9 books in total allows only pull from start; otherwise both
                        // directions are allowed. A page of under 50 items also limits it to pull
                        // from start, and both limiting cases set loading to true. For example, 60
                        // books with a 10-item page gives PULL_FROM_START, and a full 50-item page
                        // gives BOTH.
                        if (count < 9) {
                            activity.loading = true;
                            activity.bookGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            activity.bookGrid.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        if (items.size() < 50) {
                            activity.loading = true;
                            activity.bookGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!done) {
            if (activity.pageIndex > 0) {
                activity.pageIndex--;
            }
            if (activity.bookGrid != null) {
                activity.bookGrid.onRefreshComplete();
            }
        }
    }
}
