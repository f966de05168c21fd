package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lorvolin.mprepubreader.book.bookdetail.BookDetailActivity;
import com.lorvolin.mprepubreader.entity.BookEntity;

import app.adapter.BookSelectedListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Selection and paging callbacks for ReadAllBooksActivity.
 */
final class ReadAllBooksCallback implements BookSelectedListener, PullToRefreshBase.OnRefreshListener2 {
    final ReadAllBooksActivity activity;

    public ReadAllBooksCallback(ReadAllBooksActivity readAllBooksActivity) {
        this.activity = readAllBooksActivity;
    }

    @Override
    public final void onBookSelected(BookEntity bookEntity) {
        // A null book is ignored instead of opening an empty detail page.
        if (bookEntity != null) {
            ReadAllBooksActivity readAllBooksActivity = this.activity;
            Intent intent = new Intent(readAllBooksActivity, BookDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("book", bookEntity);
            intent.putExtras(bundle);
            readAllBooksActivity.startActivity(intent);
        }
    }

    @Override
    public final void onPullDownToRefresh(PullToRefreshBase refreshView) {
        ReadAllBooksActivity readAllBooksActivity = this.activity;
        // Refresh clears the loading flag and load state first, so the reload below is not blocked
        // by an unfinished request.
        readAllBooksActivity.loading = false;
        readAllBooksActivity.pageIndex = 0;
        if (!readAllBooksActivity.books.isEmpty()) {
            readAllBooksActivity.books.clear();
        }
        // Reloads with the current pageIndex; that value is whatever resetLoadState left it at.
        readAllBooksActivity.loadBooks(readAllBooksActivity.pageIndex);
    }

    @Override
    public final void onPullUpToRefresh(PullToRefreshBase refreshView) {
        ReadAllBooksActivity readAllBooksActivity = this.activity;
        // The page index is advanced only when no load is running, so a busy period never skips a
        // page.
        if (!readAllBooksActivity.loading) {
            readAllBooksActivity.pageIndex++;
            readAllBooksActivity.loadBooks(readAllBooksActivity.pageIndex);
            return;
        }
        // A load is still running; try again shortly.
        new Handler().postDelayed(new PullRefreshRunnable(this), 50);
    }
}
