/*
 * Shows the user's contact list. onCreateView builds the list with a count footer and, when the
 * model cache under key "contactList" is not empty, fills the list from it at once. It then sends
 * a contact-list request, and the callback replaces the data. A successful reply is tagged with
 * pinyin and an index letter, sorted, written back to the same cache key and shown. A network
 * failure clears the list and shows a retry message, and a broadcast receiver for an
 * attention-change action lives from view creation to onDestroyView.
 */
package com.lorvolin.mprepubreader.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.mdroid.cache.CachedList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.GroupManagerActivity;
import com.lorvolin.mprepubreader.adapter.ContactListAdapter;
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import app.settings.AppPrefs;
import app.bookclub.BookClubApi;
import app.note.parser.NoteJsonParser;
import http.ResultCallback;
import com.lorvolin.mprepubreader.entity.ContactEntity;
import app.audio.StringUtils2;
import pinyin.PinyinConverter;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends BaseFragment {
	public int sortMode = 1;
	public int selectedIndex = -1;
	ListView listView;
	ContactListAdapter adapter;
	DefaultView defaultView;
	TextView countText;
	private View groupLayout;
	/**
	 * Order used by Collections.sort on each successful reply; it is built with this fragment.
	 */
	PinyinComparator pinyinComparator;
	PinyinConverter pinyinHelper;
	/**
	 * One list shared by the adapter, the cache loader and the callback; the callback clears and
	 * refills it in place rather than assigning a new list.
	 */
	List<ContactEntity> contacts;
	private TextView emptyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.contact_fragment, null);

		groupLayout = view.findViewById(R.id.contact_group_layout);
		groupLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				Intent intent = new Intent(getActivity(),
						GroupManagerActivity.class);
				startActivity(intent);
			}
		});

		pinyinHelper = PinyinConverter.getInstance();
		pinyinComparator = new PinyinComparator(this);
		contacts = new ArrayList<ContactEntity>();

		defaultView = (DefaultView) view.findViewById(R.id.recent_defualt_view);
		// The default view's action text acts as a retry button: it sends the same request as
		// onCreateView, which is why the network-failure message labels it with the refresh
		// string.
		emptyText = defaultView.actionText;
		emptyText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					JSONObject params = new JSONObject();
					params.put("user_id", AppPrefs.getInstance().getUserId());

					params.put("p_version", "1");
					NoteJsonParser.requestContactList(contactCallback, params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		listView = (ListView) view.findViewById(R.id.recent_list);

		// Count footer, rewritten by every path that changes contacts and blanked when the list is
		// empty.
		View bottomView = LayoutInflater.from(this.getActivity()).inflate(
				R.layout.contact_count_bottom, null);
		bottomView.setClickable(false);
		countText = (TextView) bottomView.findViewById(R.id.contact_count_text);
		listView.addFooterView(bottomView);
		// 注册广播接收
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lorvolin.mprepubreader.ATTENTION_CHANGE");
		attentionReceiver = new AttentionReceiver(this);
		// Registered here and unregistered in onDestroyView, so the two calls must stay paired for
		// each view creation.
		getActivity().registerReceiver(attentionReceiver, filter);
		// 获取缓存
		CachedList<ContactEntity> list = CachedList
				.find(MPREpubReader.getInstance().getModelCache(),
						"contactList", CachedList.class);
		// Cached entries are shown before the reply arrives; with no cache, or an empty one,
		// adapter stays null until onSuccess creates it.
		if (list != null && list.getList().size() > 0) {
			contacts.addAll(list.getList());
			adapter = new ContactListAdapter(this.getActivity(), contacts);
			if (contacts.size() > 0) {
				countText.setText(getActivity().getString(R.string.contact_count, contacts.size()));
			} else {
				countText.setText("");
			}
			listView.setAdapter(adapter);
		}
		try {
			JSONObject params = new JSONObject();
			params.put("user_id", AppPrefs.getInstance().getUserId());

			params.put("p_version", "1");
			// Sent on every view creation, even when cached data is already on screen.
			NoteJsonParser.requestContactList(contactCallback, params);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	ResultCallback contactCallback = new ResultCallback() {
		@Override
		public void onCancel() {

		}

		@Override
		public void onFail(String msg) {
			// Only a no-network message or "connection error" changes the screen; any other
			// failure message leaves the current list and views as they are.
			if (msg.equals(MPREpubReader.getInstance().getString(
					R.string.no_aviliable_network))
					|| msg.equals("connection error")) {

				defaultView.setMessage(MPREpubReader.getInstance().getString(R.string.net_exception), MPREpubReader.getInstance().getString(R.string.refresh));
				defaultView.setImage(R.drawable.icon_network_error);
				defaultView.setVisibility(View.VISIBLE);
				// The list is emptied so cached rows are not shown beside the error message.
				contacts.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				countText.setText("");
			}
		}

		@Override
		public void onSuccess(String json) {
			List<ContactEntity> serverList = BookClubApi.parseContactList(json);
			// An empty reply shows the no-contact message with empty action text, so no retry is
			// offered for it.
			if (serverList.size() > 0) {
				defaultView.setVisibility(View.GONE);
			} else {

				defaultView.setMessage(
						MPREpubReader.getInstance().getString(R.string.no_contact), "");
				defaultView.setImage(R.drawable.icon_no_data);
				defaultView.setVisibility(View.VISIBLE);
			}
			contacts.clear();
			if (serverList.size() > 0) {
				for (ContactEntity entity : serverList) {
					String pinyin = pinyinHelper.toPinyin(entity.getName());
					entity.setPinyin(pinyin);
					String letter = "";
					// The index letter is the upper-cased first character of the pinyin: "zhang"
					// gives "Z", while "8ball" gives "8", which fails the A-Z test and becomes
					// "#"; an empty pinyin leaves letter empty, which also maps to "#".
					if (StringUtils2.isNotEmpty(pinyin)) {
						letter = pinyin.substring(0, 1).toUpperCase();
					}

					// 正则表达式，判断首字母是否是英文字母
					if (letter.matches("[A-Z]")) {
						entity.setTvLetter(letter.toUpperCase());
					} else {
						entity.setTvLetter("#");
					}
					contacts.add(entity);
				}
			}

			// Sorting happens before saving, so the cache read in onCreateView is already in
			// display order.
			Collections.sort(contacts, pinyinComparator);
			CachedList<ContactEntity> list = new CachedList<ContactEntity>(
					"contactList");
			list.setList(contacts);
			list.save(MPREpubReader.getInstance().getModelCache());

			// The cache is written even if the fragment is detached; only the UI update, which
			// needs the activity for getString and the adapter, is skipped.
			if (getActivity() == null) {
				return;
			}
			// An adapter exists here only if the cache path created one; either way the count text
			// is set, and a new adapter is made only on the first data shown.
			if (adapter != null) {
				if (contacts.size() > 0) {
					countText.setText(getActivity().getString(R.string.contact_count, contacts.size()));
				} else {
					countText.setText("");
				}
				adapter.notifyDataSetChanged();
			} else {
				if (contacts.size() > 0) {
					countText.setText(getActivity().getString(R.string.contact_count, contacts.size()));
				} else {
					countText.setText("");
				}
				adapter = new ContactListAdapter(ContactFragment.this
						.getActivity(), contacts);
				listView.setAdapter(adapter);
			}

		}
	};
	public BroadcastReceiver attentionReceiver;

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(attentionReceiver);
		super.onDestroyView();
	}
}
