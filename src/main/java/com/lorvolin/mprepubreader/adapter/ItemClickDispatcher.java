/*
 * One click listener serves several list adapters. The kind chosen at construction decides which
 * adapter, holder and entity types onClick casts its stored objects to. For kinds 0, 1, 2 and
 * every other value, a click records the row position on the adapter and toggles audio through the
 * adapter's audioPlayer, passing the holder's audio bubble, the entity's media address and the
 * position. Kind 3 instead opens a login or phone-binding screen for a result, or saves the note
 * once the network check passes.
 */
package com.lorvolin.mprepubreader.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.mdroid.cache.CachedModel;
import android.view.View;
import android.widget.BaseAdapter;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.activity.BindingPhoneOtherActivity;
import com.lorvolin.mprepubreader.entity.CollectionFormFriend;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;

/**
 * Keeps one row's references, so each click acts on the row, holder and entity that were current
 * when the listener was made.
 */
final class ItemClickDispatcher implements View.OnClickListener {
    // Selects which adapter and view holder type this listener was created for.
    public final int kind;
    /**
     * Held as BaseAdapter and cast per kind; a kind that does not match the adapter's class throws
     * ClassCastException on click.
     */
    final BaseAdapter adapter;
    final int position;
    /**
     * View holder of the clicked row, typed only at use according to kind.
     */
    final Object item;
    /**
     * Note entity of the row; kind 0 reads it as CollectionFormFriend, the other audio kinds as
     * NotesEntity.
     */
    final CachedModel model;

    public ItemClickDispatcher(BaseAdapter adapter, int position, Object item, CachedModel model, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.position = position;
        this.item = item;
        this.model = model;
    }

    @Override
    public final void onClick(View v) {
        int kind = this.kind;
        CachedModel model = this.model;
        Object item = this.item;
        int position = this.position;
        BaseAdapter adapter = this.adapter;
        // Only 0 to 3 have their own cases; any other kind falls to default and is treated as a
        // StateListAdapter row.
        switch (kind) {
            case 0:
                {
                    NoteListAdapter noteAdapter = (NoteListAdapter) adapter;
                    // The position is stored before togglePlay runs, so the adapter already names
                    // this row as the one playing when playback is toggled.
                    noteAdapter.position = position;
                    noteAdapter.audioPlayer.togglePlay(((NoteItemHolder5) item).audioBubble, ((CollectionFormFriend) model).note_mut_url, position);
                    return;
                }
            case 1:
                {
                    NoteListAdapter noteAdapter = (NoteListAdapter) adapter;
                    noteAdapter.position = position;
                    noteAdapter.audioPlayer.togglePlay(((NoteItemHolder3) item).audioBubble, ((NotesEntity) model).note_media_path, position);
                    return;
                }
            case 2:
                {
                    NotesAdapter notesAdapter = (NotesAdapter) adapter;
                    notesAdapter.playingPosition = position;
                    notesAdapter.audioPlayer.togglePlay(((NotesViewHolder) item).audioBubble, ((NotesEntity) model).note_media_path, position);
                    return;
                }
            case 3:
                {
                    NoteListAdapter2 listAdapter = (NoteListAdapter2) adapter;
                    Activity activity = listAdapter.activity;
                    // The two user checks run in order, and only when neither holds does the
                    // network check run.
                    if (CommonUtils.isCurrentUserId("3")) {
                        Intent intent = new Intent(listAdapter.activity, LoginActivity.class);
                        listAdapter.activity.startActivityForResult(intent, 4145);
                    } else {
                        Activity currentActivity = listAdapter.activity;
                        if (CommonUtils.isCurrentUserId("5")) {
                            Intent intent = new Intent(listAdapter.activity, BindingPhoneOtherActivity.class);
                            listAdapter.activity.startActivityForResult(intent, 4369);
                        } else if (NoteListAdapter2.checkNetwork(listAdapter)) {
                            NoteListAdapter2.saveNote(listAdapter, position, (NoteItemHolder) item, (NotesEntity) model);
                        }
                    }
                    return;
                }
            default:
                {
                    StateListAdapter stateAdapter = (StateListAdapter) adapter;
                    stateAdapter.playingPosition = position;
                    stateAdapter.audioPlayer.togglePlay(((ChatMessageViewHolder) item).audioBubble, ((NotesEntity) model).note_media_path, position);
                    return;
                }
        }
    }
}
