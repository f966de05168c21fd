package com.lorvolin.mprepubreader.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.note.parser.NoteJsonParser;
import app.settings.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reloads the contact list when someone is followed or unfollowed elsewhere in the app.
 */
final class AttentionReceiver extends BroadcastReceiver {
    final ContactFragment fragment;

    AttentionReceiver(ContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.lorvolin.mprepubreader.ATTENTION_CHANGE".equals(intent.getAction())) {
            try {
                JSONObject params = new JSONObject();
                params.put("user_id", AppPrefs.getInstance().getUserId());
                params.put("p_version", "1");
                NoteJsonParser.requestContactList(fragment.contactCallback, params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
