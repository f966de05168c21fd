/*
 * Reacts to app-wide broadcasts for one of two fragments, chosen by the kind passed at
 * construction. Kind 0 serves the contact list: an attention-change broadcast makes it post a
 * fresh contact-list request, and the reply goes to the fragment's own callback. Any other kind
 * serves the recent-attention list and asks it to redraw when the message-change action arrives.
 */
package app.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import app.note.parser.NoteJsonParser;
import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.application.BaseFragment;

final class ContactBroadcastReceiver extends BroadcastReceiver {
    /**
     * Selects the branch in onReceive, so the host must be the matching fragment type or the cast
     * there fails.
     */
    public final int kind;
    final BaseFragment host;

    public ContactBroadcastReceiver(final BaseFragment fragment, final int kind) {
        this.kind = kind;
        this.host = fragment;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        switch (this.kind) {
            case 0: {
                if (intent.getAction().equals("com.lorvolin.mprepubreader.ATTENTION_CHANGE")) {
                    try {
                        final ContactFragment contactFragment = (ContactFragment) this.host;
                        final JSONObject jsonObject = new JSONObject();
                        contactFragment.getActivity();
                        AppPrefs.getInstance().getClass();
                        jsonObject.put("user_id", AppPrefs.getUserId());
                        jsonObject.put("p_version", "1");
                        contactFragment.getActivity();
                        // Sends the same request body as the fragment's first load, so the reply
                        // flows through the shared callback and replaces the shown list in place.
                        NoteJsonParser.requestContactList(contactFragment.contactCallback, jsonObject);
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                return;
            }
            default: {
                if (intent.getAction().equals("com.lorvolin.mprepubreader.change.message")) {
                    ((RecentAttentionFragment) this.host).refreshList();
                }
                return;
            }
        }
    }
}
