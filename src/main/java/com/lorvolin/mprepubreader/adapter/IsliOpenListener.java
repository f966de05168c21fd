/*
 * Opens IsliShowActivity when a note row is clicked. It passes the adapter's whole notes list, its
 * listKey as isliCode, the clicked position and the adapter's sourceType as from. Only the adapter
 * and position are fixed at construction; the notes, key and source are read from the adapter when
 * the click happens.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.activity.IsliShowActivity;

import java.io.Serializable;

final class IsliOpenListener implements View.OnClickListener {

    /**
     * Supplies the activity, notes, listKey and sourceType at click time.
     */
    final NoteListAdapter3 adapter;
    final int position;
    /**
     * Picks the branch in onClick; any value other than 0, 1 or 2 falls to default.
     */
    public final int type;

    public IsliOpenListener(NoteListAdapter3 adapter, int position, int type) {
        this.type = type;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // Every branch sends the same extras; type 0 alone adds FLAG_ACTIVITY_BROUGHT_TO_FRONT, and
        // the other types behave identically.
        switch (type) {
            case 0: {
                Intent intent = new Intent(adapter.activity, IsliShowActivity.class);
                // notes is cast to Serializable, so it must be a serializable list or the click
                // throws ClassCastException.
                intent.putExtra("isliList", (Serializable) adapter.notes);
                intent.putExtra("isliCode", adapter.listKey);
                intent.putExtra("position", position);
                intent.putExtra("from", adapter.sourceType);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                adapter.activity.startActivity(intent);
                // overridePendingTransition must come right after startActivity to apply to this
                // launch; every branch passes the same two animation ids.
                adapter.activity.overridePendingTransition(0x10a0000, 0x10a0001);
                return;
            }
            case 1: {
                Intent intent = new Intent(adapter.activity, IsliShowActivity.class);
                intent.putExtra("isliList", (Serializable) adapter.notes);
                intent.putExtra("isliCode", adapter.listKey);
                intent.putExtra("position", position);
                intent.putExtra("from", adapter.sourceType);
                adapter.activity.startActivity(intent);
                adapter.activity.overridePendingTransition(0x10a0000, 0x10a0001);
                return;
            }
            case 2: {
                Intent intent = new Intent(adapter.activity, IsliShowActivity.class);
                intent.putExtra("isliList", (Serializable) adapter.notes);
                intent.putExtra("isliCode", adapter.listKey);
                intent.putExtra("position", position);
                intent.putExtra("from", adapter.sourceType);
                adapter.activity.startActivity(intent);
                adapter.activity.overridePendingTransition(0x10a0000, 0x10a0001);
                return;
            }
            default: {
                Intent intent = new Intent(adapter.activity, IsliShowActivity.class);
                intent.putExtra("isliList", (Serializable) adapter.notes);
                intent.putExtra("isliCode", adapter.listKey);
                intent.putExtra("position", position);
                intent.putExtra("from", adapter.sourceType);
                adapter.activity.startActivity(intent);
                adapter.activity.overridePendingTransition(0x10a0000, 0x10a0001);
                return;
            }
        }
    }
}
