/*
 * Receives the contact-list reply for ContactFragment and writes the result into the fragment's
 * views and fields. On success it parses the "status" array into contact entries, derives each
 * entry's pinyin and index letter, and sorts them with the fragment's comparator. It then caches
 * them under "contactList" and updates the count footer and the adapter. On failure it only
 * changes the screen for network errors, showing a retry message and emptying the list.
 */
package app.bookshelf;

import android.support.mdroid.cache.CachedList;
import android.view.View;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.ContactListAdapter;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.ContactEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.audio.StringUtils2;
import http.ResultCallback;

final class ContactListCallback implements ResultCallback {
    final ContactFragment fragment;

    ContactListCallback(ContactFragment ctx) {
        this.fragment = ctx;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onFail(String error) {
        // Any other failure message leaves the current list and views untouched.
        if (error.equals(MPREpubReader.getInstance().getString(R.string.no_aviliable_network)) || error.equals("connection error")) {
            this.fragment.emptyView.setMessage(this.fragment.getActivity().getString(R.string.net_exception), this.fragment.getActivity().getString(R.string.refresh));
            this.fragment.emptyView.setImage(R.drawable.icon_network_error);
            this.fragment.emptyView.setVisibility(View.VISIBLE);
            // Cleared in place because the adapter holds this same list; notifying the adapter
            // then empties the shown rows.
            this.fragment.contacts.clear();
            if (this.fragment.adapter != null) {
                this.fragment.adapter.notifyDataSetChanged();
            }
            this.fragment.countText.setText("");
        }
    }

    @Override
    public final void onSuccess(String response) {
        ArrayList contacts = new ArrayList();
        try {
            // A parse error midway discards the whole response and keeps what is already shown.
            JSONArray entries = new JSONObject(response).getJSONArray("status");
            for (int i = 0; i < entries.length(); i++) {
                // optJSONObject returns null for elements that are not objects, and those elements
                // are skipped without error.
                JSONObject optJSONObject = entries.optJSONObject(i);
                if (optJSONObject != null) {
                    ContactEntity contactEntity = new ContactEntity();
                    // getString throws on a missing key, so one incomplete entry discards the
                    // whole response.
                    contactEntity.setAccountId(optJSONObject.getString("target_user_id"));
                    contactEntity.setImgUrl(optJSONObject.getString("target_user_logo_path"));
                    contactEntity.setName(optJSONObject.getString("target_user_nickname"));
                    contactEntity.setRelation(optJSONObject.getString("target_relation"));
                    contactEntity.setInfo(optJSONObject.getString("target_user_states"));
                    contacts.add(contactEntity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // An empty "status" array still reaches this point and shows the no-contact message,
        // whereas a parse failure returns earlier and changes nothing.
        if (contacts.size() > 0) {
            this.fragment.emptyView.setVisibility(View.GONE);
        } else {
            this.fragment.emptyView.setMessage(this.fragment.getActivity().getString(R.string.no_contact), "");
            this.fragment.emptyView.setImage(R.drawable.icon_no_data);
            this.fragment.emptyView.setVisibility(View.VISIBLE);
        }
        this.fragment.contacts.clear();
        if (contacts.size() > 0) {
            Iterator it = contacts.iterator();
            while (it.hasNext()) {
                ContactEntity contact = (ContactEntity) it.next();
                String pinyin = this.fragment.contactManager.toPinyin(contact.getName());
                contact.setPinyin(pinyin);
                // The index letter is the first character of the pinyin. For example, "zhang"
                // gives "Z"; an empty pinyin or one that starts with a digit or symbol gives "#",
                // which sorts to the end.
                String upperCase = !StringUtils2.isNotEmpty(pinyin) ? "" : pinyin.substring(0, 1).toUpperCase();
                if (upperCase.matches("[A-Z]")) {
                    contact.setTvLetter(upperCase.toUpperCase());
                } else {
                    contact.setTvLetter("#");
                }
                this.fragment.contacts.add(contact);
            }
        }
        // Sorted before caching, so the cached list that ContactFragment shows on its next start
        // is already in order.
        Collections.sort(this.fragment.contacts, this.fragment.comparator);
        CachedList cachedList = new CachedList("contactList");
        cachedList.setList(this.fragment.contacts);
        cachedList.save(MPREpubReader.getInstance().getModelCache());
        // An existing adapter already holds fragment.contacts, so notifying it is enough to show
        // the new data.
        if (this.fragment.adapter != null) {
            if (this.fragment.contacts.size() > 0) {
                this.fragment.countText.setText(this.fragment.getActivity().getString(R.string.contact_count, new Object[]{Integer.valueOf(this.fragment.contacts.size())}));
            } else {
                this.fragment.countText.setText("");
            }
            this.fragment.adapter.notifyDataSetChanged();
            return;
        }
        if (this.fragment.contacts.size() > 0) {
            this.fragment.countText.setText(this.fragment.getActivity().getString(R.string.contact_count, new Object[]{Integer.valueOf(this.fragment.contacts.size())}));
        } else {
            this.fragment.countText.setText("");
        }
        // Reached when there was no cached list: the first successful reply builds and binds the
        // adapter here.
        this.fragment.adapter = new ContactListAdapter(this.fragment.getActivity(), this.fragment.contacts);
        this.fragment.listView.setAdapter(this.fragment.adapter);
    }
}
