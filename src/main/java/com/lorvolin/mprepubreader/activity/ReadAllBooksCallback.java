/*
 * Links ReadAllBooksActivity's list to navigation and paging. A selected book opens
 * BookDetailActivity. Pull-down resets paging to page 0 and reloads. Pull-up loads the next page,
 * or waits 50 ms and retries while a load is still marked as running.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lorvolin.mprepubreader.book.bookdetail.BookDetailActivity;
import com.lorvolin.mprepubreader.entity.BookEntity;

import app.adapter.BookSelectedListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class ReadAllBooksCallback implements BookSelectedListener, PullToRefreshBase.OnRefreshListener2 {
    final ReadAllBooksActivity activity;

    public ReadAllBooksCallback(ReadAllBooksActivity readAllBooksActivity) {
        this.activity = readAllBooksActivity;
    }

    @Override
    public final void onBookSelected(BookEntity bookEntity) {
        // A null selection is ignored.
        if (bookEntity != null) {
            Intent intent = new Intent(activity, BookDetailActivity.class);
            Bundle bundle = new Bundle();
            // The book goes into a Bundle as a Serializable under "book", so BookDetailActivity
            // must read it with the same key.
            bundle.putSerializable("book", bookEntity);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    @Override
    public final void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // loading is cleared here, so a pull-up that follows is not held back by an earlier load.
        activity.loading = false;
        activity.pageIndex = 0;
        if (!activity.books.isEmpty()) {
            activity.books.clear();
            // The grid is told at once, so it lays out no position of the books just dropped.
            activity.adapter.notifyDataSetChanged();
        }
        activity.loadBooks(activity.pageIndex);
    }

    @Override
    public final void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (!activity.loading) {
            activity.pageIndex++;
            activity.loadBooks(activity.pageIndex);
            return;
        }
        // A load is still running; try again shortly.
        new Handler().postDelayed(new PullRefreshRunnable(this), 50);
    }
}
