/*
 * Handles clicks on note and state rows for NoteListAdapter, NotesAdapter and StateListAdapter,
 * with the case picked by kind. Kind 0, kind 1 and the default measure the clicked view's screen
 * position and size. They store these with an image URL in the adapter's zoom entity and open the
 * large image viewer with no transition. Kind 2 hands off to NotesAdapter after a fast-click
 * check. Kind 3 opens either a book detail or the publish store for a state entry. What holder and
 * data hold depends on kind, and both are cast on click.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.lorvolin.mprepubreader.book.bookdetail.BookDetailActivity;
import com.lorvolin.mprepubreader.common.largeimage.ViewSingleLargeImageActivity;
import com.lorvolin.mprepubreader.entity.CollectionFormFriend;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.StateEntity;

import viewutil.DisplayUtils;

final class NoteItemClickListener implements View.OnClickListener {
    public final int kind;
    final BaseAdapter adapter;
    /**
     * A view holder for most kinds, but the StateEntity for kind 3.
     */
    final Object holder;

    /**
     * The entity whose image URL is shown for the image kinds. For kind 3 it is the view holder,
     * used only in the null check.
     */
    final Object data;

    public NoteItemClickListener(BaseAdapter adapter, Object holder, Object data, int kind) {
        this.kind = kind;

        this.adapter = adapter;

        this.holder = holder;

        this.data = data;

    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                NoteListAdapter noteListAdapter = (NoteListAdapter)this.adapter;
                Intent intent = new Intent(noteListAdapter.context, ViewSingleLargeImageActivity.class);
                NoteItemHolder5 imageHolder = (NoteItemHolder5)this.holder;
                // Fills the adapter's two-element location array with the view's x and y on
                // screen. These become the viewer's start bounds along with the view's width and
                // height.
                imageHolder.imageView.getLocationOnScreen(noteListAdapter.location);

                noteListAdapter.zoomImage.LocationX = noteListAdapter.location[0];
                noteListAdapter.zoomImage.LocationY = noteListAdapter.location[1];
                noteListAdapter.zoomImage.ViewWidth = imageHolder.imageView.getWidth();
                noteListAdapter.zoomImage.ViewHeight = imageHolder.imageView.getHeight();
                noteListAdapter.zoomImage.urlPath = ((CollectionFormFriend)this.data).note_mut_url;
                // The zoom entity belongs to the adapter and is overwritten on each click before
                // being put into the intent.
                intent.putExtra("mZoomImageEntity", noteListAdapter.zoomImage);
                noteListAdapter.context.startActivity(intent);
                // Passing 0 for both animations turns off the default activity transition.
                noteListAdapter.activity.overridePendingTransition(0, 0);
                return;
            }
            // Same flow as kind 0, measured on a note's media icon and using the NotesEntity's
            // media path as the URL.
            case 1: {
                NoteListAdapter noteListAdapter = (NoteListAdapter)this.adapter;
                Intent intent = new Intent(noteListAdapter.context, ViewSingleLargeImageActivity.class);
                NoteItemHolder3 mediaHolder = (NoteItemHolder3)this.holder;
                mediaHolder.mediaIcon.getLocationOnScreen(noteListAdapter.location);

                noteListAdapter.zoomImage.LocationX = noteListAdapter.location[0];
                noteListAdapter.zoomImage.LocationY = noteListAdapter.location[1];
                noteListAdapter.zoomImage.ViewWidth = mediaHolder.mediaIcon.getWidth();
                noteListAdapter.zoomImage.ViewHeight = mediaHolder.mediaIcon.getHeight();
                noteListAdapter.zoomImage.urlPath = ((NotesEntity)this.data).note_media_path;
                intent.putExtra("mZoomImageEntity", noteListAdapter.zoomImage);
                noteListAdapter.context.startActivity(intent);
                noteListAdapter.activity.overridePendingTransition(0, 0);
                return;
            }
            case 2: {
                // Opens the zoomed image only when DisplayUtils.isFastClick(500L) returns false.
                if (!DisplayUtils.isFastClick(500L)) {
                    NotesAdapter.openZoomImage((NotesAdapter)this.adapter, (NotesViewHolder)this.holder, ((NotesEntity)this.data).note_media_path);
                }
                return;
            }
            case 3: {
                // here holder carries the state entity and data the view holder
                StateEntity stateEntity = (StateEntity)this.holder;
                // Nothing opens if either the entity or the view holder is null.
                if (stateEntity != null && this.data != null) {
                    int contentType = stateEntity.contentType;
                    // Content types 2 and 3 open the book detail with the entity's book, and any
                    // other type opens the publish store. For example, contentType 1 goes to
                    // openPublishStore.
                    if (contentType != 2 && contentType != 3) {
                        StateListAdapter.openPublishStore((StateListAdapter)this.adapter, stateEntity);
                    } else {
                        StateListAdapter stateListAdapter = (StateListAdapter)this.adapter;
                        Intent intent = new Intent(stateListAdapter.context, BookDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("book", stateEntity.book);
                        intent.putExtras(bundle);
                        stateListAdapter.context.startActivity(intent);
                    }
                }
                return;
            }
            // Measures the right avatar of a chat message holder. It also sets isMainThread to
            // false on the zoom entity, which the other image kinds do not set.
            default: {
                StateListAdapter stateListAdapter = (StateListAdapter)this.adapter;
                Intent intent = new Intent(stateListAdapter.context, ViewSingleLargeImageActivity.class);
                ChatMessageViewHolder chatMessageViewHolder = (ChatMessageViewHolder)this.holder;
                chatMessageViewHolder.rightAvatar.getLocationOnScreen(stateListAdapter.location);

                stateListAdapter.zoomImage.LocationX = stateListAdapter.location[0];
                stateListAdapter.zoomImage.LocationY = stateListAdapter.location[1];
                stateListAdapter.zoomImage.ViewWidth = chatMessageViewHolder.rightAvatar.getWidth();
                stateListAdapter.zoomImage.ViewHeight = chatMessageViewHolder.rightAvatar.getHeight();
                stateListAdapter.zoomImage.urlPath = ((NotesEntity)this.data).note_media_path;
                stateListAdapter.zoomImage.isMainThread = false;
                intent.putExtra("mZoomImageEntity", stateListAdapter.zoomImage);
                stateListAdapter.context.startActivity(intent);
                stateListAdapter.activity.overridePendingTransition(0, 0);
                return;
            }
        }
    }

}
