/*
 * Opens the sender's profile when a headline-type request is tapped, and marks that entry as read.
 * Marking it read saves the session, refreshes the list, and broadcasts a message-change intent.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.MessageEntity;

import org.jivesoftware.smack.packet.Message;

/** Listens for item clicks in requests list, sends user to user's profile page */
final class RequestAttentionItemListener implements AdapterView.OnItemClickListener {
    final RequestAttentionActivity activity;

    RequestAttentionItemListener(RequestAttentionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RequestAttentionActivity current = this.activity;
        // The type is compared case-insensitively with Smack's headline type name; taps on any
        // other entry type are ignored.
        if (current.attentions.get(position).getType().equalsIgnoreCase(Message.Type.headline.toString())) {
            Intent intent = new Intent(this.activity, ContactInfoActivity.class);
            intent.putExtra("userId", this.activity.attentions.get(position).getFromId());
            intent.putExtra("comefrom", 1004);
            // The clicked user is kept in selectedId so the result for request 1003 can be
            // matched to them.
            this.activity.startActivityForResult(intent, 1003);
            MessageEntity entity = this.activity.attentions.get(position);
            this.activity.selectedId = entity.getFromId();
            // Only entries with an unread count above zero are saved and broadcast, so tapping an
            // already-read entry writes nothing.
            if (entity.getUnread() > 0) {
                entity.setUnread(0);
                current = this.activity;
                current.attentionStore.saveSession(entity);
                this.activity.adapter.notifyDataSetChanged();
                current = this.activity;
                // The broadcast is sent only after the store save and list refresh, so receivers
                // see the updated unread state.
                current.sendBroadcast(new Intent("com.lorvolin.mprepubreader.change.message"));
            }
        }
    }
}
