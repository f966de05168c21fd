/*
 * Shows a full-screen dialog of the user's recharge records. onCreate builds the list and first
 * fills it from a per-user cache entry keyed "RecordsDialog" plus the user id. It then requests
 * page 0 through ShopApi.postRecord with the dialog's handler. saveRecordsToCache writes a list
 * back under the same key. loadRecords tracks pageIndex, hasMore and a loading flag that blocks a
 * second request while one is pending.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.mdroid.cache.CachedList;
import android.support.mdroid.cache.CachedModel;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.pay.ShopApi;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.MultiTypeListAdapter;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import java.util.ArrayList;

import org.json.JSONObject;

public final class RechargeRecordsDialog extends Dialog implements
		View.OnClickListener
{
	private Context context;

	ArrayList records;
	PullToRefreshListView listView;

	ShopApi api;
	MultiTypeListAdapter adapter;
	private View footerView;
	View footerLoadingState;
	boolean loading = false;
	boolean hasMore = true;
	public int pageIndex = 0;
	int pageSize = 10;
	DefaultView defaultView;
	private Handler handler = new UiMessageHandler(this, 9);
	
	
	/**
	 * An empty list is not written, so an earlier cached list stays in place for the next time the
	 * dialog opens.
	 */
	final static void saveRecordsToCache(RechargeRecordsDialog dialog, ArrayList records)
	{
		if (records.size() > 0)
		{
			app.settings.AppPrefs.getInstance();
			CachedList cachedList = new CachedList("RecordsDialog".concat(app.settings.AppPrefs.getUserId()));
			cachedList.setList(records);
			cachedList.save(MPREpubReader.getInstance().getModelCache());
		}
	}

	public RechargeRecordsDialog(Context context)
	{
		super(context, R.style.Dialog_Fullscreen);
		this.context = context;
	}

	@Override
	public void onClick(View v)
	{
		// Only the title bar's back button falls out of the switch to dismiss; every other id
		// returns.
		switch (v.getId())
		{
		default:
			return;
		case R.id.titlebar_back:
		}
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.recordsdialog_view, null);
		setContentView(contentView);
		listView = ((PullToRefreshListView) contentView
				.findViewById(R.id.record_list));
		listView.getRefreshableView().setHeaderDividersEnabled(false);
		listView.getRefreshableView().setFooterDividersEnabled(false);
		defaultView = ((DefaultView) contentView.findViewById(R.id.defaultview));
		defaultView.setMessage(context.getResources().getString(
				R.string.no_recode_messages), null);
		defaultView.setImage(R.drawable.icon_no_data);
		TitleBarView titleBarView = (TitleBarView) contentView
				.findViewById(R.id.title_bar_view);
		titleBarView.findViewById(R.id.titlebar_back).setOnClickListener(this);
		((TextView) titleBarView.findViewById(R.id.titlebar_text))
				.setText(R.string.recharge_records);
		titleBarView
				.setMidImageVisibility(View.GONE);
		titleBarView
				.setRightTextVisibility(View.GONE);
		listView.getRefreshableView().setHeaderDividersEnabled(false);
		// The list is created only when absent, so the adapter and the cache load below share this
		// one list.
		if (null == records)
		{
			records = new ArrayList();
		}
		api = ShopApi.getInstance();
		adapter = new MultiTypeListAdapter(records, context);
		listView.setAdapter(adapter);
		android.support.mdroid.cache.CacheStore cacheStore = MPREpubReader.getInstance().getModelCache();
		app.settings.AppPrefs.getInstance();
		String cacheKey = "RecordsDialog".concat(app.settings.AppPrefs.getUserId());
		CachedList cachedList = CachedModel.find(
				cacheStore, cacheKey, CachedList.class);
		if ((cachedList != null) && (cachedList.size() > 0))
		{
			// Cached rows are shown at once, before any network answer, and the list is put into
			// its refreshing state.
			records.addAll(cachedList.getList());
			listView.setRefreshing(true);
			// The empty-state view is hidden because cached rows exist.
			if (defaultView.getVisibility() == View.VISIBLE)
			{
				defaultView.setVisibility(View.GONE);
			}
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
		// The footer loading row is added hidden, as a non-selectable item, before the first
		// request.
		footerView = LayoutInflater.from(context).inflate(R.layout.load_more_view, null);
		footerLoadingState = footerView.findViewById(R.id.loading_state_layout);
		footerLoadingState.setVisibility(View.GONE);
		listView.getRefreshableView().addFooterView(footerView, null, false);
		// The first request always starts from page 0, whether or not cached rows were loaded.
		loadRecords(true);
		listView.setShowIndicator(false);
		listView.setOnScrollListener(new LoadMoreScrollListener(this, 1));
		listView.setOnRefreshListener(new ResponseToStringFunction(this, 1));
	}

	/**
	 * Sends one page request unless one is already pending. With reset, it sets pageIndex to 0 and
	 * hasMore to true and asks for "0". Otherwise it asks for pageIndex plus one, e.g. "4" when
	 * pageIndex is 3. Numbers are sent as strings, and the request goes out even if a put failed.
	 */
	final void loadRecords(boolean reset)
	{
		if (!loading) {
			JSONObject request = new JSONObject();
			try {
				request.put("p_version", "1");
				app.settings.AppPrefs.getInstance();
				request.put("user_id", app.settings.AppPrefs.getUserId());
				request.put("page_size", "" + pageSize);
				request.put("platform", "android");
				if (reset) {
					hasMore = true;
					pageIndex = 0;
					request.put("page_index", "" + pageIndex);
				} else {
					request.put("page_index", "" + (1 + pageIndex));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			api.postRecord(request, handler);
			// loading stays true until other code clears it, and until then every call sends
			// nothing.
			loading = true;
		}
	}
}
