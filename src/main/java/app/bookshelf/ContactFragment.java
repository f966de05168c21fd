/*
 * Shows the user's contact list sorted by index letter. When the view is created it shows any list
 * cached under "contactList" at once, then posts a network request. ContactListCallback later
 * refills the list, saves the cache again and either notifies the existing adapter or builds one.
 * A broadcast receiver registered here repeats the request when attention changes and is
 * unregistered in onDestroyView. The callback and the listeners read and write the package-private
 * fields directly, so those fields are state shared across these classes.
 */
package app.bookshelf;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.mdroid.cache.CachedList;
import android.support.mdroid.cache.CachedModel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.ContactListAdapter;
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.audio.FileUtils;
import app.note.parser.NoteJsonParser;
import app.settings.AppPrefs;
import http.ResultCallback;
import pinyin.PinyinConverter;

public class ContactFragment extends BaseFragment {
    /**
     * Stays null until the cache or the first successful reply supplies data; ContactListCallback
     * checks it to choose between notifying this adapter and creating a new one.
     */
    ContactListAdapter adapter;
    private View groupLayout;
    PinyinConverter contactManager;
    /**
     * This is the list instance handed to the adapter; the callback clears and refills it in
     * place, so the adapter sees each update.
     */
    ArrayList contacts;
    ListView listView;
    DefaultView emptyView;
    TextView countText;
    ContactComparator comparator;
    public BroadcastReceiver contactReceiver;
    /**
     * Created at field initialisation, so it already exists when onCreateView sends the first
     * request.
     */
    ResultCallback contactCallback = new ContactListCallback(this);

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = layoutInflater.inflate(R.layout.contact_fragment, null);
        this.groupLayout = inflate.findViewById(R.id.contact_group_layout);
        this.groupLayout.setOnClickListener(new ContactClickListener(this, 0));
        this.contactManager = PinyinConverter.getInstance();
        this.comparator = new ContactComparator();
        this.contacts = new ArrayList();
        // Reset on every view creation, so unless the cache fills the list below, the first
        // successful reply builds and binds a fresh adapter.
        this.adapter = null;
        (this.emptyView = (DefaultView) inflate.findViewById(R.id.recent_defualt_view)).actionText.setOnClickListener(new ContactClickListener(this, 1));
        this.listView = (ListView) inflate.findViewById(R.id.recent_list);
        final View footerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.contact_count_bottom, null);
        footerView.setClickable(false);
        this.countText = (TextView) footerView.findViewById(R.id.contact_count_text);
        // The footer carries the contact count text and is added before any setAdapter call, here
        // or in the callback.
        this.listView.addFooterView(footerView);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lorvolin.mprepubreader.ATTENTION_CHANGE");
        this.contactReceiver = new ContactBroadcastReceiver(this, 0);
        FileUtils.registerReceiver(this.getActivity(), this.contactReceiver, intentFilter);
        final CachedList list = CachedModel.find(MPREpubReader.getInstance().getModelCache(), "contactList", CachedList.class);
        if (list != null && list.getList().size() > 0) {
            this.contacts.addAll(list.getList());
            this.adapter = new ContactListAdapter(this.getActivity(), this.contacts);
            if (this.contacts.size() > 0) {
                this.countText.setText(this.getActivity().getString(R.string.contact_count, new Object[] { Integer.valueOf(this.contacts.size()) }));
            } else {
                this.countText.setText("");
            }
            this.listView.setAdapter(this.adapter);
        }
        // Sent even when the cache was shown, so cached contacts only stand until the reply
        // replaces them.
        try {
            final JSONObject jsonObject = new JSONObject();
            this.getActivity();
            AppPrefs.getInstance().getClass();
            jsonObject.put("user_id", AppPrefs.getUserId());
            jsonObject.put("p_version", "1");
            this.getActivity();
            NoteJsonParser.requestContactList(this.contactCallback, jsonObject);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return inflate;
    }

    @Override
    public final void onDestroyView() {
        // Pairs with the registration in onCreateView; without it the receiver stays registered
        // with the activity after the view is gone.
        this.getActivity().unregisterReceiver(this.contactReceiver);
        super.onDestroyView();
    }
}
