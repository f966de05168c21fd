/*
 * Reacts to order-confirmed and online-payment broadcasts by updating the book screen it was built
 * for. Mode 0 expects a BookDetailActivity and any other mode a BookDetailForWebView. The activity
 * is cast on each receive, so a mismatched pair fails with ClassCastException. On a confirmed
 * order the screen shows the item as bought and marks the book's isBuy as "1". On online payment
 * it flags the book as a paper book and asks the presenter to reload.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;

final class BookDetailReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (mode) {
        case 0:
            String s1 = intent.getAction();
            BookDetailActivity bookdetailactivity;
            if ("confim.order.success".equals(s1)) {
                bookdetailactivity = (BookDetailActivity) activity;
                // The read label changes only when a book with a non-empty bookType is loaded; the
                // buy label and the bought flag change regardless.
                if (bookdetailactivity.book != null && !TextUtils.isEmpty(bookdetailactivity.book.bookType))
                    bookdetailactivity.readButtonText.setText(MPREpubReader.getInstance().getResources().getString(R.string.begin_reads));
                bookdetailactivity.buyButtonText.setText(bookdetailactivity.getResources().getString(R.string.buy_prices));
                bookdetailactivity.bought = true;
                // book may not be loaded yet, so it is marked bought only when set.
                if (bookdetailactivity.book != null)
                    bookdetailactivity.book.isBuy = "1";
                // The free-get label switches to its success text and colour only while that view
                // is showing.
                if (bookdetailactivity.freeGetView.getVisibility() == View.VISIBLE) {
                    bookdetailactivity.freeGetText.setText(bookdetailactivity.getResources().getString(R.string.free_success));
                    bookdetailactivity.freeGetText.setTextColor(bookdetailactivity.getResources().getColor(R.color.free_success));
                }
            } else if ("pagerBook_onLinePlay_success".equals(s1)) {
                bookdetailactivity = (BookDetailActivity) activity;
                // Paying online is for paper books only.
                bookdetailactivity.pagerBook = true;
                if (bookdetailactivity.presenter != null) {
                    // Args are updated before loadData so that the reload uses this activity's
                    // bookId with the flag set to true.
                    bookdetailactivity.presenter.updateArgs(bookdetailactivity.bookId, true);
                    bookdetailactivity.presenter.loadData(true);
                }
            }
            break;

        default:
            String s = intent.getAction();
            BookDetailForWebView bookdetailforwebview;
            if ("confim.order.success".equals(s)) {
                bookdetailforwebview = (BookDetailForWebView) activity;
                // showPurchased handles the visible change; isBuy is then set on the book only if
                // one is loaded.
                bookdetailforwebview.showPurchased();
                if (bookdetailforwebview.book != null)
                    bookdetailforwebview.book.isBuy = "1";
            } else if ("pagerBook_onLinePlay_success".equals(s)) {
                bookdetailforwebview = (BookDetailForWebView) activity;
                bookdetailforwebview.pagerBook = true;
                if (bookdetailforwebview.book != null)
                    bookdetailforwebview.book.isPagerBook = bookdetailforwebview.pagerBook;
                if (bookdetailforwebview.presenter != null) {
                    // This uses book.bookId, so it runs only when book is set.
                    if (bookdetailforwebview.book != null)
                        bookdetailforwebview.presenter.updateArgs(bookdetailforwebview.book.bookId, true);
                    // loadData(false) runs even when book is null. In that case updateArgs is
                    // skipped, and the reload uses whatever args the presenter already holds.
                    bookdetailforwebview.presenter.loadData(false);
                }
            }
            break;
        }
    }

    /**
     * 0 selects BookDetailActivity handling; any other value selects BookDetailForWebView
     * handling.
     */
    public final int mode;
    final Activity activity;

    public BookDetailReceiver(Activity activity, int i) {
        super();
        mode = i;
        this.activity = activity;
    }
}
