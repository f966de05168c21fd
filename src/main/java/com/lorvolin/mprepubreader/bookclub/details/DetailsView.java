/*
 * The post-detail screen implements these callbacks. The presenter uses them to push loaded data,
 * the results of posts and deletes, and refresh state to the screen without touching its views.
 */
package com.lorvolin.mprepubreader.bookclub.details;

import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.entity.CommentEntity;

/**
 * What the detail presenter asks of the post-detail screen.
 */
interface DetailsView {
    void bindEntity(BookClubEntity entity);
    void onNoteAdded();
    void onCommentPosted();
    void onDataChanged();
    void onDataRefreshed();
    void deleteItemAndFinish();
    void stopListRefresh();
    void showReplyInput(CommentEntity entity);
}
