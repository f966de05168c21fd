/*
 * Shows a paged list of people who praised either a book or a share, chosen by the "type" extra: 0
 * for a book, anything else for a share. loadData builds one page request, sends it through
 * BookClubApi with handler, and sets loading so that no second request starts until onDataLoaded
 * or showNetworkError clears it. onDataLoaded replaces the list for page 0 and appends any later
 * page, and it stops paging when a page comes back short.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.PraiseListAdapter;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.bookclub.BookClubApi;
import app.settings.AppPrefs;

public class BookPraiseListActivity extends BaseActivity implements View.OnClickListener {

	PullToRefreshListView listView;
	PraiseListAdapter adapter;
	private ImageLoader imageLoader;
	private String userId;
	private String bookId;
	private String mpId;
	private int type; // 0图书赞 1分享赞
	/**
	 * Also the end-of-list threshold: a page with fewer than 20 rows is taken as the last one.
	 */
	private int pageSize=20;
	/**
	 * Zero-based index of the last page received, read back from the request params in
	 * onDataLoaded.
	 */
	private int pageIndex=0;
	View loadingStateLayout;
	Boolean loading=false;
	Boolean hasMore=true;
	private DefaultView defaultView;
	private ArrayList praises=new ArrayList();
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parise_list);
		
		TextView back = (TextView) findViewById(R.id.back_view);
		back.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText(getString(R.string.title_praise));

		imageLoader = new ImageLoader(this, 0, 0);
		imageLoader.setDefaultImage(R.drawable.default_people_img);
		int width = getResources().getDimensionPixelSize(R.dimen.icon_width);
		imageLoader.setImageSize(width, width);

		AppPrefs prefs = AppPrefs.getInstance();
		userId = prefs.getUserId();
		bookId = getIntent().getStringExtra("bookid");
		mpId =getIntent().getStringExtra("mpid");
		
		type =getIntent().getIntExtra("type", 0);

		listView=(PullToRefreshListView) findViewById(R.id.parise_listView);
		defaultView = (DefaultView) findViewById(R.id.recent_defualt_view);
		listView.setShowIndicator(false);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The footer is inflated without a parent and added as non-selectable; its
		// loading_state_layout starts hidden and is hidden again on every result or error.
		View loadingView = inflater.inflate(R.layout.load_more_view, null);
		loadingStateLayout = loadingView.findViewById(R.id.loading_state_layout);
		loadingStateLayout.setVisibility(View.GONE);
		ListView stateListView = listView.getRefreshableView();
		stateListView.addFooterView(loadingView, null, false);

		adapter = new PraiseListAdapter(BookPraiseListActivity.this, praises);
		listView.setAdapter(adapter);
		listView.setShowIndicator(false);

		listView.setOnScrollListener(new LoadMoreListener(this, 2));

		listView.setOnRefreshListener(new MultiCallbackHandler(this, 6));

		// refresh=true asks for page_index 0 and resets hasMore.
		loadData(true);
		
		MPREpubReader.getInstance().addActivity(this);

	}
	
	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing while a request is outstanding, so a refresh pulled during a load-more is
	 * dropped rather than queued.
	 */
	final void loadData(boolean refresh) {
		if (!loading) {
			//0图书赞 1分享赞
			if (type==0) {
				JSONObject request=new JSONObject();
				try {
				
					request.put("user_id", userId);
					request.put("goods_id", bookId);
					request.put("page_size", "" + pageSize);
					request.put("p_version", "1");

					if (refresh) {
						hasMore=true;
						request.put("page_index", "0");

					} else {
						// The next page is pageIndex+1: after page 2 has arrived, a load-more asks
						// for "3", sent as a string like page_size.
						request.put("page_index", "" + (pageIndex+1));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				BookClubApi.requestBookPraiseList(request,handler);
				// Set even when building the JSON failed, because the request is sent either way.
				loading=true;
			}else{
				JSONObject request=new JSONObject();
				try {
				
					request.put("user_id", userId);
					request.put("mp_id", mpId);
					request.put("page_size", "" + pageSize);
					request.put("p_version", "1");

					if (refresh) {
						hasMore=true;

						request.put("page_index", "0");

					} else {
						request.put("page_index", "" + (pageIndex+1));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				BookClubApi.requestSharePraiseList(request,handler);
				loading=true;
			}

		}
	}
	/**
	 * A field initialiser runs when the instance is constructed, before onCreate, so handler
	 * already exists at the first loadData call.
	 */
	private Handler handler = new ActivityMessageHandler(this, 6);
	/**
	 * Clears the list and shows the network-error placeholder even when earlier pages were on
	 * screen; the null checks let it run before onCreate has found the views.
	 */
	public final void showNetworkError() {
		loading = false;
		if (loadingStateLayout != null) {
			loadingStateLayout.setVisibility(View.GONE);
		}
		if (listView != null) {
			listView.onRefreshComplete();
		}
		
		if (defaultView != null) {
			defaultView.setMessage(getString(R.string.net_exception), getString(R.string.refresh));
			defaultView.setImage(R.drawable.icon_network_error);
			defaultView.setVisibility(View.VISIBLE);
		
		}
		praises.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * page_index is read with optInt, which also converts the string form sent by loadData and
	 * gives 0 when the key is absent.
	 */
	public final void onDataLoaded(JSONObject params, ArrayList datas) {
		loading = false;
		if (loadingStateLayout != null) {
			loadingStateLayout.setVisibility(View.GONE);
		}
		if (listView != null) {
			listView.onRefreshComplete();
		}
		// The placeholder is hidden only for a non-empty page; an empty later page leaves it as it
		// was.
		if (datas.size() > 0) {
			if (defaultView != null) {
				defaultView.setVisibility(View.GONE);
			}
		}
		pageIndex = params.optInt("page_index");
		// With pageSize 20, a full reply of 20 rows keeps hasMore true, so one more request may
		// return 0 rows before paging stops.
		if (datas.size() < pageSize) {
			hasMore = false;
		}

		// Page 0 replaces the list, and any later page is appended even when it is empty.
		if (pageIndex > 0) {
			pageIndex = params.optInt("page_index");
			praises.addAll(datas);

		} else {
			if (datas.size() > 0) {
				praises.clear();
				praises.addAll(datas);

			} else {
				if (datas.size() == 0) {
					praises.clear();
					if (defaultView != null) {
						defaultView.setMessage(getString(R.string.no_parise), "");
						defaultView.setImage(R.drawable.icon_no_data);
						defaultView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
