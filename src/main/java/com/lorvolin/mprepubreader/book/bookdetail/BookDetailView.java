/*
 * Lists the callbacks through which BookDetailPresenter, its handler, its observers and
 * ThirdPartyCallback push book data, comments, reply results and operation outcomes back to a
 * screen.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import com.lorvolin.mprepubreader.entity.BookClubEntity;

import java.util.ArrayList;

public interface BookDetailView {

    void showBook(BookClubEntity bookclubentity);

    void showComments(ArrayList arraylist);

    void onCommentSucceeded();

    void showMessage(int i);

    void onLoadingFinished();

    void onMessageShown(String s);

    void onNetworkError();

    void onOperationCancelled();

    void onOperationFailed();

    void onOperationSucceeded();

    void onPaymentFailed(String s);

    void onRefreshSuccess();

    void onReplyPosted(BookDetailForWebView.ReplyEntity replyentity);
}
