/*
 * Deletes one attention entry when the dialog's remove button is pressed. It takes the entry out
 * of the activity's list, refreshes the adapter, deletes the stored record by its id, broadcasts a
 * message-change intent and closes the dialog.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.entity.MessageEntity;

final class RequestAttentionRemoveListener implements View.OnClickListener {
    final Dialog dialog;
    final int position;
    final ListLongClickListener outer;

    RequestAttentionRemoveListener(ListLongClickListener deviceListHolder, int i, Dialog dialog) {
        this.outer = deviceListHolder;
        this.position = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        ListLongClickListener deviceListHolder = this.outer;
        // position must still be a valid index into attentions. remove shifts later entries down,
        // so running this listener twice would remove a different entry.
        MessageEntity messageEntity = ((RequestAttentionActivity) deviceListHolder.activity).attentions.remove(this.position);
        Activity activity = deviceListHolder.activity;
        ((RequestAttentionActivity) activity).adapter.notifyDataSetChanged();
        ((RequestAttentionActivity) activity).attentionStore.deleteById(messageEntity.get_id());
        ((RequestAttentionActivity) activity).sendBroadcast(new Intent("com.lorvolin.mprepubreader.change.message"));
        this.dialog.dismiss();
    }
}
