/*
 * Routes a click on a list row to one of several actions, chosen by the kind given at
 * construction. Kind 0 toggles a group checkbox and the group's id in the adapter's selection
 * list. Kind 1 marks an image folder as selected and reports it. Kind 2 toggles a contact in a
 * multi-mode adapter's list. Kind 3 opens a login, binding or share screen for a note, and any
 * other kind opens a state item's content detail. The owner and payload are cast on each click to
 * the types that kind implies, so a mismatch throws ClassCastException only when the row is
 * clicked.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.activity.BindingPhoneOtherActivity;
import com.lorvolin.mprepubreader.common.share.ShareActivity;
import com.lorvolin.mprepubreader.entity.ContactEntity;
import com.lorvolin.mprepubreader.entity.GroupEntity;
import com.lorvolin.mprepubreader.entity.ImageFolder;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.StateEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;

import app.adapter.ResultListener;

import java.io.Serializable;
import java.util.ArrayList;

final class AdapterClickListener implements View.OnClickListener {
    // selects which adapter and payload types this listener works with
    public final int kind;
    /**
     * Adapter that built this listener. On click it is cast to SelectableListAdapter,
     * ImageFolderAdapter, MultiModeListAdapter, NoteListAdapter2 or StateListAdapter, depending on
     * kind.
     */
    final Object owner;

    /**
     * A view holder for kinds 0 and 2, and an entity for kind 1, kind 3 and the default.
     */
    final Object payload;

    /**
     * Row position, used to look the item up in the adapter's list and passed on to the share
     * screen.
     */
    final int index;

    public AdapterClickListener(BaseAdapter adapter, Object holder, int position, int kind) {
        this.kind = kind;

        this.owner = adapter;

        this.payload = holder;

        this.index = position;

    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            // The id removed or added is the groupId of the item at index, so the adapter's id
            // list stays in step with the checked rows that getView later restores.
            case 0: {
                GroupViewHolder holder = (GroupViewHolder) this.payload;
                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                    SelectableListAdapter adapter = (SelectableListAdapter) this.owner;
                    SelectableListAdapter.access$5200(adapter).remove(((GroupEntity) SelectableListAdapter.access$5100(adapter).get(this.index)).groupId);
                } else {
                    holder.checkBox.setChecked(true);
                    SelectableListAdapter adapter = (SelectableListAdapter) this.owner;
                    SelectableListAdapter.access$5200(adapter).add(((GroupEntity) SelectableListAdapter.access$5100(adapter).get(this.index)).groupId);
                }
                return;
            }
            case 1: {
                ImageFolderAdapter adapter = (ImageFolderAdapter) this.owner;
                // Without a listener nothing happens, not even the selection highlight.
                if (adapter.listener != null) {
                    adapter.selectedPosition = this.index;
                    // Redraws so the selected mark moves to this row before the listener receives
                    // the folder's name and image list.
                    adapter.notifyDataSetChanged();
                    ResultListener listener = adapter.listener;
                    ImageFolder folder = (ImageFolder) this.payload;
                    listener.onFolderSelected(folder.getName(), folder.getList());
                }
                return;
            }
            case 2: {
                AddMemberHolder holder = (AddMemberHolder) this.payload;
                // Same toggle as kind 0, but it stores the ContactEntity itself in auxData rather
                // than an id.
                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                    MultiModeListAdapter adapter = (MultiModeListAdapter) this.owner;
                    ((ArrayList) adapter.auxData).remove(adapter.items.get(this.index));
                } else {
                    holder.checkBox.setChecked(true);
                    MultiModeListAdapter adapter = (MultiModeListAdapter) this.owner;
                    ((ArrayList) adapter.auxData).add((ContactEntity) adapter.items.get(this.index));
                }
                return;
            }
            case 3: {
                NoteListAdapter2 adapter = (NoteListAdapter2) this.owner;
                // The user id checks pick one of three screens. Each uses its own request code so
                // the activity can tell the results apart.
                if (CommonUtils.isCurrentUserId("3")) {
                    Intent intent = new Intent(adapter.activity, LoginActivity.class);
                    adapter.activity.startActivityForResult(intent, 4145);
                } else if (CommonUtils.isCurrentUserId("5")) {
                    Intent intent = new Intent(adapter.activity, BindingPhoneOtherActivity.class);
                    adapter.activity.startActivityForResult(intent, 4369);
                } else {
                    Intent intent = new Intent(adapter.activity, ShareActivity.class);
                    Bundle bundle = new Bundle();
                    // The note goes as a Serializable extra, together with share type 2 and the
                    // row position.
                    bundle.putSerializable("mNotesEntity", (NotesEntity) this.payload);
                    intent.putExtra("sharetype", 2);
                    intent.putExtra("position", this.index);
                    intent.putExtras(bundle);
                    adapter.activity.startActivityForResult(intent, 5);
                }
                return;
            }
            default: {
                // Any other kind hands the row and the entity's mpId to StateListAdapter.
                StateListAdapter.openContentDetail((StateListAdapter) this.owner, this.index, ((StateEntity) this.payload).mpId);
                return;
            }
        }
    }

    /**
     * Sets the same fields as the first constructor, with the arguments in a different order, and
     * takes the payload as a Serializable item.
     */
    public AdapterClickListener(Object owner, int position, Serializable item, int kind) {
        this.kind = kind;

        this.owner = owner;

        this.index = position;

        this.payload = item;

    }
}
