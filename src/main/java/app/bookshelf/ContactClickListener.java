/*
 * Handles taps on the contact screen, with kind picking the action: 0 opens the group manager
 * screen, and any other value re-sends the contact-list request that the fragment also sends when
 * its view is created.
 */
package app.bookshelf;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.activity.GroupManagerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.note.parser.NoteJsonParser;
import app.settings.AppPrefs;

final class ContactClickListener implements View.OnClickListener {
    public final int kind;
    final ContactFragment fragment;

    public ContactClickListener(final ContactFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            case 0: {
                // Kind 0 is attached to the group layout row in ContactFragment.
                this.fragment.startActivity(new Intent(this.fragment.getActivity(), GroupManagerActivity.class));
                return;
            }
            default: {
                // This branch is attached to the empty view's action text, so after a network
                // failure the refresh button retries the request, and the reply lands in the
                // fragment's contactCallback.
                try {
                    final ContactFragment contactFragment = this.fragment;
                    final JSONObject jsonObject = new JSONObject();
                    contactFragment.getActivity();
                    AppPrefs.getInstance().getClass();
                    jsonObject.put("user_id", AppPrefs.getUserId());
                    jsonObject.put("p_version", "1");
                    contactFragment.getActivity();
                    NoteJsonParser.requestContactList(contactFragment.contactCallback, jsonObject);
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
                return;
            }
        }
    }
}
