/*
 * Shows a book's table of contents in a pull-to-refresh list, using the book id taken from the
 * launching intent. onCreate wires up the title bar, empty view and list, binds the adapter to
 * catalogItems, then calls requestCatalog, which sends a JSON request to BookClubApi along with
 * the handler field. The static parseCatalogResponse and fallbackToCache take the activity as an
 * argument and update its views and list. A non-empty parsed catalog is saved to the model cache
 * under the class name plus book id, and getCachedCatalogs reads that key back when the response
 * gives nothing usable.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.mdroid.cache.CachedList;
import android.support.mdroid.cache.CachedModel;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.MultiTypeListAdapter;
import app.bookclub.BookClubApi;
import app.settings.AppPrefs;
import app.util.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.CatalogEntity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 目录页面
 */
public class CatalogActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * RefreshListView(下拉刷新列表)
	 */
	private PullToRefreshListView refreshListView;

	/**
	 * 当前目录列表
	 */
	private ArrayList catalogItems;

	/**
	 * 多类型列表适配器
	 */
	private MultiTypeListAdapter catalogAdapter;

	/**
	 * 书籍的ID
	 */
	private String bookId;

	/**
	 * 空view
	 */
	private DefaultView emptyView;

	/**
	 * 加载中view
	 */
	private View loadingView;

	Handler handler = new ActivityMessageHandler(this,
			Looper.getMainLooper(), 8);

	@Override
	public final void onClick(View v) {
		// Only the title-bar back button is handled, and it is the only view this listener is
		// registered on.
		if (v.getId() == R.id.titlebar_back) {
			finish();
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catalog_layout);

		// 设置标题栏
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		View backView = titleBarView.findViewById(R.id.titlebar_back);
		backView.setOnClickListener(this);
		TextView title = (TextView) titleBarView.findViewById(R.id.titlebar_text);
		title.setText(R.string.reader_catalog);

		titleBarView.setMidImageVisibility(View.GONE);
		titleBarView.setRightTextVisibility(View.GONE);

		refreshListView = (PullToRefreshListView) findViewById(R.id.catalog_list);
		refreshListView.setShowIndicator(false);

		loadingView = findViewById(R.id.loading);

		emptyView = (DefaultView) findViewById(R.id.catalog_defualt_view);
		emptyView.titleText.setText(R.string.detroy_empty);
		emptyView.actionText.setVisibility(View.GONE);
		emptyView.iconView.setBackgroundResource(R.drawable.icon_no_data);

		refreshListView.setOnRefreshListener(new MultiCallbackHandler(this, 8));

		bookId = getIntent().getStringExtra("bookId");

		// finish() does not return from onCreate, so return here to skip the adapter setup and
		// the request.
		if (TextUtils.isEmpty(bookId)) {
			ToastUtils.show(R.string.no_datas_confimor, Toast.LENGTH_SHORT);
			finish();
			return;
		}

		// The list is created here once and later refilled in place rather than replaced.
		if (catalogItems == null) {
			catalogItems = new ArrayList();
		} else {
			catalogItems.clear();
		}
		catalogAdapter = new MultiTypeListAdapter(0,
				this, catalogItems);

		refreshListView.setAdapter(catalogAdapter);

		requestCatalog();
	}

	/**
	 * Builds the request body from the protocol version, the current user id and the book id sent
	 * as goods_id. A failure while adding a field is only printed, so the request is still sent
	 * with whatever fields were set.
	 */
	final void requestCatalog() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("p_version", "1");
			jsonObj.put("user_id",
					AppPrefs.getInstance().getUserId());
			jsonObj.put("goods_id", bookId);

		} catch (Exception e) {
			e.printStackTrace();
		}

		BookClubApi.requestCatalogInfo(jsonObj, handler);
	}

	/**
	 * Expects a JSON object whose "status" object holds a "book_catalog" array. Each element
	 * becomes a CatalogEntity, with "href" stored as src and "level" parsed as an integer. A
	 * missing "status" or array throws, leaving catalogList null.
	 */
	static void parseCatalogResponse(CatalogActivity requestObj, String result) {
		ArrayList<CatalogEntity> catalogList = null;

		if (result != null) {
			try {
				JSONObject obj = new JSONObject(result);
				obj = obj.getJSONObject("status");

				JSONArray array = obj.getJSONArray("book_catalog");
				if (array != null) {
					catalogList = new ArrayList<>();

					for (int i = 0; i < array.length(); i++) {
						obj = array.getJSONObject(i);

						if (obj != null) {
							CatalogEntity bookEntity = new CatalogEntity();
							bookEntity.title = obj.optString("title");
							bookEntity.src = obj.optString("href");
							// optString returns an empty string for a missing key, and
							// Integer.valueOf rejects it, which jumps to the catch and ends the
							// loop. Entries added before that stay in catalogList, so if the third
							// entry fails, the first two are still shown and cached.
							bookEntity.level = Integer.valueOf(obj
									.optString("level"));
							bookEntity.section_index = obj
									.optString("section_index");
							catalogList.add(bookEntity);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The refresh indicator and loading view are closed whether parsing succeeded or not.
		requestObj.refreshListView.onRefreshComplete();
		requestObj.loadingView.setVisibility(View.GONE);
		// Only a non-empty parsed list replaces the items and overwrites the cache. A null result,
		// bad JSON or an empty array leaves the cache untouched and falls back to it.
		if (catalogList != null && catalogList.size() > 0) {
			requestObj.emptyView.setVisibility(View.GONE);
			// Clearing and refilling keeps the field pointing at the same list that was handed to
			// the adapter in onCreate.
			requestObj.catalogItems.clear();
			requestObj.catalogItems.addAll(catalogList);
			// The adapter is null only when onCreate returned early because the book id was
			// missing.
			if (requestObj.catalogAdapter != null) {
				requestObj.catalogAdapter.notifyDataSetChanged();
			}

			// 添加到缓存
			CachedList cacheObj = new CachedList<>(CatalogActivity.class.getName() + requestObj.bookId);
			cacheObj.setList(catalogList);
			cacheObj.save(MPREpubReader.getInstance().getModelCache());
		} else {
			requestObj.catalogItems.clear();
			catalogList = requestObj.getCachedCatalogs();
			if (catalogList != null && catalogList.size() > 0) {
				requestObj.catalogItems.addAll(catalogList);
			}

			if (requestObj.catalogItems.size() == 0) {
				// 若item为空则显示emptyview
				requestObj.emptyView.setVisibility(View.VISIBLE);
			} else {
				if (requestObj.catalogAdapter != null) {
					requestObj.catalogAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 服务器请求失败，使用缓存数据
	 */
	static void fallbackToCache(CatalogActivity requestObj) {
		requestObj.loadingView.setVisibility(View.GONE);
		requestObj.catalogItems.clear();
		requestObj.refreshListView.onRefreshComplete();
		ArrayList<CatalogEntity> catalogList = requestObj.getCachedCatalogs();

		if (catalogList != null) {
			requestObj.catalogItems.addAll(catalogList);
		}

		if (requestObj.catalogItems.size() == 0) {
			// 若item为空则显示emptyview
			requestObj.emptyView.setVisibility(View.VISIBLE);
		} else {
			if (requestObj.catalogAdapter != null) {
				requestObj.catalogAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 从缓存中获取目录item
	 */
	private ArrayList getCachedCatalogs() {
		CachedList cachyObj = CachedModel.find(MPREpubReader
				.getInstance().getModelCache(), CatalogActivity.class.getName() + bookId,
				CachedList.class);

		// A cached entry with no items is treated like a missing one, and callers get null in both
		// cases.
		if (cachyObj != null && cachyObj.size() > 0) {
			return cachyObj.getList();
		}

		return null;
	}
}
