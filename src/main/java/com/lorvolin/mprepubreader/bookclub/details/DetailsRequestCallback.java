/*
 * Receives the results of the details screen's network requests and routes each one by the type
 * fixed at construction. The holder is the presenter. Its viewRef is cast to
 * DynamicDetailsActivity for every UI update, and it owns the clubEntity, comments and readHistory
 * that these handlers change. The types cover these jobs: 0 syncs read history, 1 deletes the
 * entry, 2 and 3 load the entry, 4 refreshes and 5 appends comments, 6 posts a comment, 7 changes
 * praise, 8 adds a book, and any other value adds a note.
 */
package com.lorvolin.mprepubreader.bookclub.details;

import android.content.Intent;
import android.text.TextUtils;

import app.bookclub.BookClubApi;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import http.HttpClient2;
import http.ResultCallback;

import java.util.ArrayList;

import org.json.JSONObject;

final class DetailsRequestCallback implements ResultCallback
{
    public final int type;
    final BookClubDetailPresenter holder;
    
    public DetailsRequestCallback(BookClubDetailPresenter holder, int type)
    {
        super();
        this.type = type;
        this.holder = holder;
    }
    
    @Override
    public final void onCancel()
    {
        // Mirrors onFail with two differences: type 0 does nothing here, and type 7 shows a
        // different message string.
        switch(this.type) {
            case 0: {
                break;
            }
            case 1: {
                ((DynamicDetailsActivity)this.holder.viewRef).showToast(R.string.delete_fail);
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5: {
                ((DynamicDetailsActivity)this.holder.viewRef).stopListRefresh();
                return;
            }
            case 6: {
                ((DynamicDetailsActivity)this.holder.viewRef).showToast(R.string.comment_fail);
                return;
            }
            case 7: {
                ((DynamicDetailsActivity)this.holder.viewRef).showToast(R.string.unparise_fail);
                return;
            }
            case 8: {
                ((DynamicDetailsActivity)this.holder.viewRef).praiseListPopup.dismiss();
                ((DynamicDetailsActivity)this.holder.viewRef).showToast(R.string.get_book_fail);
                return;
            }
            default: {
                ((DynamicDetailsActivity)this.holder.viewRef).showToast(R.string.add_note_fail);
                return;
            }
        }
    }
    
    @Override
    public final void onFail(String result)
    {
        switch(this.type) {
            case 0: {
                // isUpdate is set to 1 on every failed or unsuccessful sync and to 0 on a
                // successful one. Here the history is also stored locally, and only an upsert
                // result above 0 sends the updateDb broadcast.
                this.holder.readHistory.isUpdate = 1;
                if(this.holder.clubListener.upsertEntity(this.holder.readHistory) > 0L) {
                    this.holder.context.sendBroadcast(new Intent("updateDb"));
                }

                return;
            }
            case 1: {
                ((DynamicDetailsActivity)this.holder.viewRef).showToast(R.string.delete_fail);
                return;
            }
            case 2:
            case 3:
            case 4:
            case 5: {
                ((DynamicDetailsActivity)this.holder.viewRef).stopListRefresh();
                return;
            }
            case 6: {
                ((DynamicDetailsActivity)this.holder.viewRef).showToast(R.string.comment_fail);
                return;
            }
            case 7: {
                ((DynamicDetailsActivity)this.holder.viewRef).showToast(R.string.parise_fail);
                return;
            }
            case 8: {
                ((DynamicDetailsActivity)this.holder.viewRef).praiseListPopup.dismiss();
                ((DynamicDetailsActivity)this.holder.viewRef).showToast(R.string.get_book_fail);
                return;
            }
            default: {
                ((DynamicDetailsActivity)this.holder.viewRef).showToast(R.string.add_note_fail);
                return;
            }
        }
    }
    
    @Override
    public final void onSuccess(String result)
    {
        switch(this.type) {
            case 0: {
                // A request can finish while its reply still reports failure. That case only sets
                // isUpdate to 1 and, unlike onFail, writes nothing locally. On success, an empty
                // result or a JSON error skips the local write even though isUpdate is already 0
                // in memory.
                if(HttpClient2.isSuccess(result)) {
                    this.holder.readHistory.isUpdate = 0;
                    if(!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String status = json.optString("status");
                            if(!TextUtils.isEmpty(status)) {
                                // A non-empty status from the reply becomes the history's id; an
                                // empty one leaves the old id in place.
                                this.holder.readHistory.readHostotyId = status;
                            }

                            // needUpdateService is a one-shot flag on the application object. It
                            // is cleared before updateService is broadcast, so only the first
                            // successful sync after it is set sends the broadcast.
                            if(MPREpubReader.getInstance().needUpdateService) {
                                MPREpubReader.getInstance().needUpdateService = false;
                                this.holder.context.sendBroadcast(new Intent("updateService"));
                            }

                            this.holder.clubListener.upsertEntity(this.holder.readHistory);
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    this.holder.readHistory.isUpdate = 1;
                }

                return;
            }
            case 1: {
                ((DynamicDetailsActivity)this.holder.viewRef).deleteItemAndFinish();
                return;
            }
            case 2: {
                if(HttpClient2.isSuccess(result)) {
                    this.holder.clubEntity = BookClubApi.parseBookClubEntry(result);
                    // contentType 0 loads book comments, and any other value loads share comments.
                    // The entity is bound after the comment request has started.
                    if(this.holder.clubEntity.contentType == 0) {
                        BookClubDetailPresenter.requestBookComments(this.holder);
                    }
                    else {
                        BookClubDetailPresenter.requestShareComments(this.holder);
                    }

                    ((DynamicDetailsActivity)this.holder.viewRef).bindEntity(this.holder.clubEntity);
                }

                ((DynamicDetailsActivity)this.holder.viewRef).stopListRefresh();
                return;
            }
            case 3: {
                // Unlike type 2, this skips the success check and binds only when parsing produced
                // an entity.
                this.holder.clubEntity = BookClubApi.parseBookClubEntry(result);
                if(this.holder.clubEntity != null) {
                    ((DynamicDetailsActivity)this.holder.viewRef).bindEntity(this.holder.clubEntity);
                }

                ((DynamicDetailsActivity)this.holder.viewRef).stopListRefresh();
                return;
            }
            case 4: {
                ArrayList list = BookClubApi.parseCommentList(result);
                // A refresh replaces the list. It is cleared even when the reply holds no
                // comments, which leaves it empty.
                this.holder.comments.clear();
                if(list != null && !list.isEmpty()) {
                    this.holder.comments.addAll(list);
                }

                ((DynamicDetailsActivity)this.holder.viewRef).onDataRefreshed();
                return;
            }
            case 5: {
                ArrayList list = BookClubApi.parseCommentList(result);
                // Loading more only appends; a null or empty page leaves the list unchanged but
                // still notifies the view.
                if(list != null && !list.isEmpty()) {
                    this.holder.comments.addAll(list);
                }

                ((DynamicDetailsActivity)this.holder.viewRef).onDataChanged();
                return;
            }
            case 6: {
                ((DynamicDetailsActivity)this.holder.viewRef).onCommentPosted();
                return;
            }
            case 7: {
                // On success the likers list is reloaded and other screens are told to refresh.
                this.holder.loadLikers();
                ((DynamicDetailsActivity)this.holder.viewRef).sendRefreshBroadcast();
                return;
            }
            case 8: {
                // The book is recorded only after the server accepts it.
                if(!HttpClient2.isSuccess(result)) {
                    // A reply that reports failure is routed through onFail, so it gets the same
                    // popup dismissal and toast as a network failure.
                    onFail(result);
                    return;
                }
                ((DynamicDetailsActivity)this.holder.viewRef).praiseListPopup.dismiss();
                ((DynamicDetailsActivity)this.holder.viewRef).showToast(R.string.get_add_book_success);
                ((DynamicDetailsActivity)this.holder.viewRef).sendRefreshBroadcast();
                this.holder.saveReadProgress();
                return;
            }
            default: {
                // Any type other than 0 to 8 lands here. A reply reporting failure shows nothing,
                // unlike onFail's add_note_fail toast.
                if(HttpClient2.isSuccess(result)) {
                    ((DynamicDetailsActivity)this.holder.viewRef).onNoteAdded();
                }

                return;
            }
        }
    }
}
