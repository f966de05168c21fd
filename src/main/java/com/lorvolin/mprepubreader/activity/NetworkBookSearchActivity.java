/*
 * A search screen for books and shops that gets its results from the network. onCreate reads the
 * mode (pageType) and an optional shopId from the intent, then shows cached hot-search tags and
 * stored history before asking the server for fresh tags. A typed keyword goes through search(),
 * which builds JSON parameters and sends them with searchHandler. The reply reaches
 * parseSearchResult, which parses a page, highlights the keyword and then replaces or extends
 * resultData. saveSearchHistory then moves the keyword to the front of a ';'-joined history string
 * in AppPrefs, keyed by userId. isLoading, pageIndex, hasMore and the two group-header flags are
 * shared by these steps, and the DownloadCallback methods update result rows found by their tag.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.mdroid.cache.CachedList;
import android.support.mdroid.cache.CachedModel;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.adapter.SearchResultAdapter;
import app.bookclub.BookClubApi;
import app.database.DatabaseManager;
import app.database.FootprintDao;
import download.ui.BookDownloadManager;
import download.ui.DownloadCallback;
import app.settings.AppPrefs;
import viewutil.DisplayUtils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable.FileEntity;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.CPEntity;
import com.lorvolin.mprepubreader.entity.HotSearchBean;
import com.lorvolin.mprepubreader.entity.NetWorkSearchEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class NetworkBookSearchActivity extends BaseActivity implements View.OnClickListener, DownloadCallback {
	/* 输入搜索关键字的EditText */
	EditText searchInput;
	/**
	 * Read by highlightKeywords and saveSearchHistory. When it is empty, nothing is highlighted
	 * and nothing is saved to history.
	 */
	String keyword;
	/**
	 * Comes from the "shopId" intent extra. When it is non-empty, search() adds it as "shop_id",
	 * which limits the search to that shop.
	 */
	private String shopId;
	
	/**
	 * Holds the footer now attached to historyList. refreshHistoryView removes it before a new one
	 * is built, so the list only has one footer at a time.
	 */
	private LinearLayout historyFooter;
	ListView historyList;
	View mySearchView;
	View hostSearchView;
	private View searchLine;

	
	/**
	 * List of HotSearchBean tags. It is created in onCreate only when pageType is not 2, and
	 * parseHotSearch refills it.
	 */
	private ArrayList hotSearchData;
	/**
	 * readHistoryEntity, cpEntity and bookEntity are each one reused object. Every conversion
	 * overwrites the fields it sets on them.
	 */
	private ReadHistoryEntity readHistoryEntity;
	private CPEntity cpEntity;
	private BookEntity bookEntity;
	/**
	 * The BookDownloadManager singleton. It is set at the end of onCreate and set again in
	 * onResume if it is still null.
	 */
	private BookDownloadManager historyManager;
	/* 显示书籍内容的视图 */
	PullToRefreshListView resultList;
	/**
	 * Wraps the resultData list below. Every change to that list needs notifyDataSetChanged on
	 * this adapter.
	 */
	SearchResultAdapter resultAdapter;

	/* 数据ArrayList<NetWorkSearchEntity> */
	ArrayList resultData;

	/* EditText右部显示的清空按钮，点击清空EditText的内容 */
	TextView clearButton;

	/**
	 * Shown while the first page of a new search loads. It is hidden when results or a failure
	 * arrive.
	 */
	View loadView;
	FrameLayout searchInputContainer;

	/* 没有搜索到结果显示的视图 */
	DefaultView emptyView;

	FootprintDao bookManager;

	/* 是否正在加载 */
	boolean isLoading = false;

	/* 列表底部的加载更多视图 */
	private View loadMoreView;
	/**
	 * The spinner inside the load-more footer. It is hidden whenever a response or a failure
	 * arrives.
	 */
	View loadingStateLayout;
	/* 列表是否有更多数据 */
	boolean hasMore = true;

	/* 当前搜索结果页数 */
	private int pageIndex = 0;

	/* 每页显示的数目 */
	private int pageSize = 10;

	/**
	 * Filled from CommonUtils.getSessionValue in onCreate. It keys the stored history and is sent
	 * as "user_id" with each search.
	 */
	private String userId;

	/**
	 * Passed to BookClubApi.requestNetworkSearch as the target for search replies.
	 */
	private Handler searchHandler = new NetworkBookSearchHandler(this, 1);
	
	/**
	 * Passed to BookClubApi.requestNetworkHostSearch as the target for hot-search replies.
	 */
	private Handler hotSearchHandler = new NetworkBookSearchHandler(this, 0);
	
	/**
	 * Comes from the "indexPage" extra and defaults to 1. 2 hides hot search, opens books straight
	 * away and turns off pull-to-refresh. 5 keeps only book items.
	 */
	int pageType;

	/* 是否为新搜索（首个书籍结果需标记分组头） */
	boolean hasMoreBooks = true;

	/* 是否为新搜索（首个书店结果需标记分组头） */
	boolean hasMoreShops = true;

	/**
	 * Attached to searchInput in onCreate.
	 */
	private TextWatcher searchTextWatcher = new MultiTextWatcher(this, 10);

	/**
	 * 没有热搜内容时隐藏热搜视图
	 */
	static void hideHotSearchIfEmpty(NetworkBookSearchActivity activity) {
		// Both views are hidden only when the list is empty, so tags already shown stay visible.
		if (activity.hotSearchData.size() <= 0) {
			if (activity.hotSearchList.getVisibility() == View.VISIBLE) {
				activity.hotSearchList.setVisibility(View.GONE);
			}
			if (activity.hostSearchView.getVisibility() == View.VISIBLE) {
				activity.hostSearchView.setVisibility(View.GONE);
			}
		}
	}

	// Empties the result list before a pull-to-refresh searches again.
	static void clearResults(NetworkBookSearchActivity activity) {
		// The adapter is told right away, so the list never draws rows that are no longer in the
		// data.
		activity.resultData.clear();
		activity.resultAdapter.notifyDataSetChanged();
	}

	/**
	 * 清空搜索历史记录
	 */
	static void clearSearchHistory(NetworkBookSearchActivity activity) {
		// The stored string is split once to get the entries, and prefs are read again on each
		// pass.
		String[] strs = AppPrefs.getInstance().getSearchString(activity.userId).split(";");
		for (int i = 0; i < strs.length; i++) {
			String entry = strs[i];
			// The builder is rebuilt from prefs on each pass, so it already lacks the entries
			// deleted and saved on earlier passes.
			StringBuilder builder = new StringBuilder(AppPrefs.getInstance().getSearchString(activity.userId));
			try {
				// Entries are deleted in stored order, so each is found at the front; a later entry
				// that ends with this one is left alone. If an entry is not found, indexOf returns
				// -1 and delete throws. The catch skips that entry and goes on with the rest.
				int index = builder.indexOf(entry + ";");
				builder.delete(index, index + entry.length() + 1);
				AppPrefs.setSearchString(activity.userId, builder.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Redraws the history list, whose footer now shows the "no history" label.
		activity.refreshHistoryView();
	}

	/**
	 * 点击搜索结果：书籍打开详情或阅读，书店打开书店页面
	 */
	static void onResultItemClick(NetworkBookSearchActivity activity, NetWorkSearchEntity entity) {
		// A book opens in one of three ways. With pageType 2 it opens directly and the network is
		// not checked. A paper book opens its detail page only when online, and shows a toast
		// otherwise. Any other book opens locally when offline and shows its detail page when
		// online. A shop opens PublishStoreActivity.
		String isBook = entity.isBook;
		if ("book".equals(isBook)) {
			if (2 == activity.pageType) {
				// Java evaluates arguments left to right, so toReadHistoryEntity creates and fills
				// readHistoryEntity before its isLocal is read as the second argument.
				activity.openBook(activity.toReadHistoryEntity(entity), activity.readHistoryEntity.isLocal);
			} else if (entity.isPagerBook) {
				if (activity.hasNetwork()) {
					BookEntity book = activity.toBookEntity(entity);
					book.isPagerBook = true;
					Intent intent = new Intent(activity, BookDetailForWebView.class);
					intent.putExtra("book_entity", book);
					activity.startActivity(intent);
				} else {
					activity.showToast(R.string.not_notework);
				}
			} else if (!activity.hasNetwork()) {
				activity.openBook(activity.toReadHistoryEntity(entity), activity.readHistoryEntity.isLocal);
			} else {
				Intent intent = new Intent(activity, BookDetailForWebView.class);
				intent.putExtra("book_entity", activity.toBookEntity(entity));
				activity.startActivity(intent);
			}
		} else if ("shop".equals(isBook)) {
			Intent intent = new Intent(activity, PublishStoreActivity.class);
			// Created lazily the first time a shop is clicked, then reused and overwritten on
			// later clicks.
			if (activity.cpEntity == null) {
				activity.cpEntity = new CPEntity();
			}
			CPEntity cp = activity.cpEntity;
			cp.ownerId = entity.ownerId;
			cp.ownerName = entity.ownerName;
			cp.ownerImage = entity.ownerImage;
			intent.putExtra("cp", cp);
			activity.startActivity(intent);
		}
	}

	/**
	 * Sends p_version "1" and the user id from AppPrefs rather than the userId field. The reply
	 * goes to hotSearchHandler.
	 */
	private void requestHotSearch() {
		JSONObject params = new JSONObject();
		try {
			params.put("p_version", "1");
			params.put("user_id", AppPrefs.getInstance().getUserId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		BookClubApi.requestNetworkHostSearch(params, hotSearchHandler);
	}

	boolean searchEnabled;

	/**
	 * 根据关键字搜索图书
	 * 
	 */
	final void search(String key, boolean isNewSearch) {
		// An empty key sends nothing and only stops the footer spinner and the pull-to-refresh
		// indicator.
		if (!TextUtils.isEmpty(key)) {
			// A request already in flight makes this call do nothing. isLoading is cleared by
			// parseSearchResult, onRefreshFailed (when online) and onNetworkConnected.
			if (!isLoading) {
				// The history and hot-search panels give way to results once a search is sent.
				if (historyList.getVisibility() == View.VISIBLE) {
					historyList.setVisibility(View.GONE);
					mySearchView.setVisibility(View.GONE);
					hostSearchView.setVisibility(View.GONE);
					hotSearchList.setVisibility(View.GONE);
				}
				JSONObject params = new JSONObject();
				try {
					params.put("p_version", "1");
					params.put("user_id", userId);
					params.put("search_info", key);
					params.put("page_size", "" + pageSize);
					if (!TextUtils.isEmpty(shopId)) {
						params.put("shop_id", shopId);
					}
					// A new search restarts at page 0 and re-arms both header flags. A load-more
					// asks for pageIndex + 1 and clears the flags, so parseSearchResult marks no
					// new group headers. pageIndex only moves once that page comes back non-empty.
					// For example, after page 2 is stored, the next request asks for 3.
					if (isNewSearch) {
						hasMore = true;
						pageIndex = 0;
						params.put("page_index", "" + pageIndex);
						hasMoreBooks = true;
						hasMoreShops = true;
						if (loadView.getVisibility() == View.GONE) {
							loadView.setVisibility(View.VISIBLE);
						}
					} else {
						params.put("page_index", "" + (pageIndex + 1));
						hasMoreBooks = false;
						hasMoreShops = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				BookClubApi.requestNetworkSearch(params, searchHandler);
				// Set after the call returns, so the guard above blocks further calls until the
				// reply is handled.
				isLoading = true;
			}
		} else {
			loadingStateLayout.setVisibility(View.GONE);
	        if (resultList != null) {
	        	resultList.onRefreshComplete();
	        }
		}

	}

	/**
	 * Returns null when nothing is stored, so callers check for null as well as size. Each entry
	 * is URL-decoded, and an entry that fails to decode is added as null. For example, "a;b;"
	 * splits to [a, b], because split drops trailing empty strings.
	 */
	ArrayList getSearchHistory() {
		String searchHistory = AppPrefs.getInstance().getSearchString(userId);
		if (searchHistory.length() == 0) {
			return null;
		}
		String[] strs = searchHistory.split(";");
		ArrayList data = new ArrayList();
		for (int i = 0; i < strs.length; i++) {
			String urlEnString = null;
			try {
				urlEnString = URLDecoder.decode(strs[i], "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			data.add(urlEnString);
		}
		return data;
	}

	/**
	 * Fills the shared bookEntity, so a caller that keeps the returned object sees it change on
	 * the next conversion.
	 */
	private BookEntity toBookEntity(NetWorkSearchEntity searchEntity) {
		if (bookEntity == null) {
			bookEntity = new BookEntity();
		}
		bookEntity.bookId = searchEntity.bookId;
		bookEntity.bookName = searchEntity.bookName;
		bookEntity.bookAuthor = searchEntity.bookAuthor;
		bookEntity.bookImage = searchEntity.bookImage;
		bookEntity.bookDes = searchEntity.bookDes;
		bookEntity.isPagerBook = searchEntity.isPagerBook;
		bookEntity.bookType = searchEntity.bookType;
		bookEntity.isLocal = searchEntity.isLocal;
		bookEntity.localBookPath = searchEntity.local_path;
		return bookEntity;
	}
	
	/**
	 * The local path is copied into both localBookPath and book_local_path.
	 */
	private ReadHistoryEntity toReadHistoryEntity(NetWorkSearchEntity searchEntity) {
		if (readHistoryEntity == null) {
			readHistoryEntity = new ReadHistoryEntity();
		}
		readHistoryEntity.bookId = searchEntity.bookId;
		readHistoryEntity.bookName = searchEntity.bookName;
		readHistoryEntity.bookAuthor = searchEntity.bookAuthor;
		readHistoryEntity.bookImage = searchEntity.bookImage;
		readHistoryEntity.bookDes = searchEntity.bookDes;
		readHistoryEntity.isPagerBook = searchEntity.isPagerBook;
		readHistoryEntity.bookType = searchEntity.bookType;
		readHistoryEntity.isLocal = searchEntity.isLocal;
		readHistoryEntity.localBookPath = searchEntity.local_path;
		readHistoryEntity.book_local_path = readHistoryEntity.localBookPath;
		return readHistoryEntity;
	}
	
	/**
	 * Request start and failure need no change on this screen, so both are left empty.
	 */
	@Override
	public final void onRequestStart(ReadHistoryEntity book) {
		
	}

	@Override
	public final void onRequestFailed(ReadHistoryEntity book) {
		
	}

	/**
	 * Rows are tagged with the book id. A null file entity is passed for a download that is
	 * prepared but not yet started.
	 */
	@Override
	public final void onDownloadPrepared(ReadHistoryEntity book) {
		View bookItemView = resultList.findViewWithTag(book.bookId);
		resultAdapter.updateDownloadProgress(bookItemView, null);
	}
	
	@Override
	public final void onFailed(String bookId) {
		if (resultAdapter != null && resultList != null) {
			View bookItemView = resultList.findViewWithTag(bookId);
			SearchResultAdapter.hideProgressLayout(bookItemView);
		}
	}

	@Override
	public final void onDownloadStart(FileEntity downFile) {
		// findViewWithTag only finds rows that are on screen now. Rows scrolled away get their
		// state when the adapter binds them again.
		if (resultList != null && resultAdapter != null) {
			View bookItemView = resultList.findViewWithTag(downFile.fileId);
			resultAdapter.updateDownloadProgress(bookItemView, downFile);
		}
	}

	@Override
	public final void onDownloadPaused(FileEntity downFile) {
		if (resultList != null && resultAdapter != null) {
			// A row that is not on screen comes back null and is skipped.
			View bookItemView = resultList.findViewWithTag(downFile.fileId);
			if (bookItemView != null) {
				View progressLayout = bookItemView.findViewById(R.id.progress_layout);
				progressLayout.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public final void onDownloadCancelled(FileEntity downFile) {
		if (resultList != null && resultAdapter != null) {
			View bookItemView = resultList.findViewWithTag(downFile.fileId);
			if (bookItemView != null) {
				View progressLayout = bookItemView.findViewById(R.id.progress_layout);
				progressLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public final void onDownloadError(FileEntity downFile) {
		if (resultList != null && resultAdapter != null) {
			View bookItemView = resultList.findViewWithTag(downFile.fileId);
			resultAdapter.updateDownloadProgress(bookItemView, downFile);
		}
	}

	@Override
	public final void onDownloadComplete(FileEntity downFile) {
		if (resultList != null && resultAdapter != null) {
			View bookItemView = resultList.findViewWithTag(downFile.fileId);
			SearchResultAdapter.hideProgressLayout(bookItemView);
		}
	}

	@Override
	public final void onDownloadResumed(FileEntity downFile) {
		// Shows a toast with the file name in 《》 followed by the downed_over string. Nothing is
		// shown when the name is empty.
		if (!TextUtils.isEmpty(downFile.fileName)) {
			showToast("《" + downFile.fileName + "》" + MPREpubReader.getInstance().getString(R.string.downed_over));
		}

	}

	/**
	 * 保存搜索历史记录
	 * 
	 */
	final void saveSearchHistory(boolean isPullUpRefreshing) {
		// Runs after results are stored, so it also clears the empty and loading views and
		// refreshes the list. Only a new search scrolls back to the first row.
		emptyView.setVisibility(View.GONE);
		loadView.setVisibility(View.GONE);
		resultAdapter.notifyDataSetChanged();
		if (!isPullUpRefreshing) {
			resultList.getRefreshableView().setSelection(0);
		}
		if (!TextUtils.isEmpty(keyword)) {
			String orginalStr = AppPrefs.getInstance().getSearchString(userId);
			String[] strs = orginalStr.split(";");
			StringBuilder buider = new StringBuilder(orginalStr);
			String urlEnString = "";
			try {
				urlEnString = URLDecoder.decode(keyword, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Entries are matched with the separators on both sides, so "ab;" is not taken as a
			// match for "b". A keyword already in the list is cut out and put back at the front, so it is
			// never stored twice.
			if (!(";" + orginalStr).contains(";" + urlEnString + ";")) {
				int length = buider.length();
				// With fewer than five entries, the keyword just goes in front. Otherwise the
				// fifth entry is cut out at its last occurrence first: for example, a;b;c;d;e plus
				// f reads back as f;a;b;c;d.
				if (strs.length < 5) {
					buider.insert(0, urlEnString + ";");
				} else {
					String lastInfo = strs[4];
					int index = buider.lastIndexOf(lastInfo);
					buider.delete(index, length - 1);
					buider.insert(0, urlEnString + ";");
				}
				AppPrefs.setSearchString(userId, buider.toString());
			} else {
				try {
					// Adding ';' in front turns the match index into the start of the entry in the
					// real string. For example, "a;b;c;" with b searches ";a;b;c;", finds index 2,
					// deletes "b;" and gives "b;a;c;".
					int index = (";" + buider).lastIndexOf(";" + urlEnString + ";");
					buider.delete(index, index + urlEnString.length() + 1);
					buider.insert(0, urlEnString + ";");
					AppPrefs.setSearchString(userId, buider.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	final void highlightKeywords(ArrayList list) {
		// Matching ignores case, because both sides are upper-cased. The index found in the
		// upper-cased text is then used on the original text.
		if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(keyword.toString().trim())) {
			for (int i = 0; i < list.size(); i++) {
				NetWorkSearchEntity entity = (NetWorkSearchEntity) list.get(i);
				if ("book".equals(entity.isBook)) {
					String bookName = entity.bookName;
					String bookAutor = entity.bookAuthor;
					if (!TextUtils.isEmpty(bookName) && !TextUtils.isEmpty(bookName)) {
						if (bookName.toUpperCase().contains(keyword.toUpperCase())) {
							int beginIndex = bookName.toUpperCase().indexOf(keyword.toUpperCase());
							// Names longer than 18 characters are shortened to "..." plus the text
							// from the match onward, so the match starts at index 3. For example,
							// a 20-character name with the keyword at 10 becomes "..." +
							// name.substring(10), with range 3 to 3 + keyword length.
							if (bookName.length() > 18) {
								String newParseStr = bookName.substring(beginIndex, bookName.length());
								bookName = "..." + newParseStr;
								beginIndex = 3;
							}
							entity.book_BeginIndex = beginIndex;
							if (beginIndex > bookName.length()) {
								continue;
							}
							if (beginIndex == bookName.length()) {
								entity.book_EndIndex = beginIndex;
							} else {
								entity.book_EndIndex = beginIndex + keyword.length();
							}
							entity.book_EndIndex = beginIndex + keyword.length();
							// The shortened text replaces the entity's field, so the list shows
							// that text with the stored range.
							entity.bookName = bookName;
						}
					}

					if (!TextUtils.isEmpty(bookAutor) && !TextUtils.isEmpty(bookAutor)) {
						if (bookAutor.toUpperCase().contains(keyword.toUpperCase())) {
							// The author gets the same shortening and range as the title, stored
							// in the bookautor_ fields.
							int beginIndex = bookAutor.toUpperCase().indexOf(keyword.toUpperCase());
							if (bookAutor.length() > 18) {
								String newParseStr = bookAutor.substring(beginIndex, bookAutor.length());
								bookAutor = "..." + newParseStr;
								beginIndex = 3;
							}
							entity.bookautor_BeginIndex = beginIndex;
							if (beginIndex > bookAutor.length()) {
								continue;
							}
							if (beginIndex == bookAutor.length()) {
								entity.bookautor_EndIndex = beginIndex;
							} else {
								entity.bookautor_EndIndex = beginIndex + keyword.length();
							}
							entity.bookAuthor = bookAutor;
						}
					}

				} else {
					String wonerName = entity.ownerName;
					if (!TextUtils.isEmpty(wonerName) && !TextUtils.isEmpty(wonerName)) {
						if (wonerName.toUpperCase().contains(keyword.toUpperCase())) {
							// Shop names go through the same steps, and the range is stored in
							// woner_BeginIndex and woner_EndIndex.
							int beginIndex = wonerName.toUpperCase().indexOf(keyword.toUpperCase());
							if (wonerName.length() > 18) {
								String newParseStr = wonerName.substring(beginIndex, wonerName.length());
								wonerName = "..." + newParseStr;
								beginIndex = 3;
							}
							entity.woner_BeginIndex = beginIndex;
							if (beginIndex > wonerName.length()) {
								continue;
							}
							if (beginIndex == wonerName.length()) {
								entity.bookautor_EndIndex = beginIndex;
							} else {
								entity.bookautor_EndIndex = beginIndex + keyword.length();
							}
							entity.woner_EndIndex = beginIndex + keyword.length();
							entity.ownerName = wonerName;
						}
					}
				}

			}
		}
	}

	final void refreshHistoryView() {
		// The footer label follows the stored history: the "clean history" label when there are
		// entries, the "no history" label when there are none.
		if (getSearchHistory() == null || getSearchHistory().size() == 0) {
			if (historyFooter != null) {
				historyList.removeFooterView(historyFooter);
			}
			addHistoryFooter(R.string.no_search_history_record);
		} else {
			if (historyFooter != null) {
				historyList.removeFooterView(historyFooter);
			}
			addHistoryFooter(R.string.clean_search_history_record);
		}
		// Showing history hides the result list. Each call builds a new adapter from prefs read
		// fresh.
		historyList.setVisibility(View.VISIBLE);
		searchLine.setVisibility(View.VISIBLE);
		resultList.setVisibility(View.GONE);
		SearchHistoryAdapter adapter = new SearchHistoryAdapter(this, getSearchHistory());
		historyList.setAdapter(adapter);
	}

	private void addHistoryFooter(int labelId) {
		// Builds a centred label 150 px high over a 1 px grey divider. Only the "clean" footer is
		// enabled, and its click listener gets the label id.
		historyFooter = new LinearLayout(this);
		historyFooter.setGravity(Gravity.CENTER);
		historyFooter.setOrientation(LinearLayout.VERTICAL);
		historyFooter.setBackgroundResource(R.color.white);
		TextView label = new TextView(this);
		label.setText(labelId);
		label.setTextColor(Color.rgb(59, 173, 252));
		if (labelId != R.string.clean_search_history_record) {
			historyFooter.setEnabled(false);
			historyFooter.setFocusable(false);
		} else {
			historyFooter.setEnabled(true);
			historyFooter.setFocusable(false);
		}
		label.setTextSize(14);
		label.setGravity(Gravity.CENTER);
		label.setBackgroundResource(R.drawable.search_histor_selector);
		android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150);
		label.setLayoutParams(params);
		historyFooter.addView(label);
		View view = new View(this);
		view.setBackgroundColor(Color.rgb(222, 224, 226));
		android.view.ViewGroup.LayoutParams paramsview = new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		view.setLayoutParams(paramsview);
		view.setLeft(30);
		view.setRight(30);
		historyFooter.addView(view);
		// refreshHistoryView calls this before setAdapter, so the footer is in place when the
		// adapter is attached.
		historyList.addFooterView(historyFooter);
		historyFooter.setOnClickListener(new DeviceDeleteClickListener(labelId, this, 1));

	}
	
	/**
	 * params are the request parameters, so page_index tells whether this reply is a first page or
	 * a later page. isBook and isPerson copy the header flags, so only the first book and the
	 * first shop in this reply are marked. Each of those also gets the total count: book_length
	 * "12" plus shop_length "3" gives 15.
	 */
	protected final void parseSearchResult(JSONObject params, String result) {
		boolean isBook = hasMoreBooks;
		boolean isPerson = hasMoreShops;
		int pageType = this.pageType;
		ArrayList resultData = null;
	    if (!TextUtils.isEmpty(result)) {
	        try {
	        	// The list exists whenever a result string came back. A parse error keeps the
	        	// items added before it.
	        	resultData = new ArrayList();
	            JSONObject json = new JSONObject(result);
	            JSONObject status = json.getJSONObject("status");
	            if (status != null) {
	                String paper = status.optString("book_length");
	                String sser = status.optString("shop_length");
	                int searchSize = 0;
	                if (!TextUtils.isEmpty(paper)) {
	                    searchSize = Integer.valueOf(paper);
	                }
	                if (!TextUtils.isEmpty(sser)) {
	                    searchSize += Integer.valueOf(sser);
	                }
	                // Inside this block the JSONArray named resultList hides the list view field.
	                // After the block, the name means the field again.
	                JSONArray resultList = status.optJSONArray("list");
	                NetWorkSearchEntity searchEntity;
	                if (resultList != null) {
	                	// Mode 5 keeps only "book" items. Other modes keep books and shops and
	                	// skip any other type.
	                	if (5 == pageType) {
	                		 for (int i = 0; i < resultList.length(); i++) {
	                			 searchEntity = new NetWorkSearchEntity();
	                			 JSONObject item = resultList.optJSONObject(i);
	                			 String type = item.optString("type");
	                			 if ("book".equals(type)) {
	                				 if (isBook) {
	                					 searchEntity.bookIndex = 1;
	                					 searchEntity.searchBookAndWonerSize = searchSize;
	                					 isBook = false;
	                				 } else {
	                					 searchEntity.bookIndex = 0;
	                				 }
	                				 searchEntity.bookId = item.optString("id");
	                				 searchEntity.bookName = item.optString("book_name");
	                				 String bookType = item.optString("book_type");
	                				 if (!TextUtils.isEmpty(bookType)) {
	                					 if ("paperbook".equals(bookType)) {
	                						 searchEntity.isPagerBook = true;
	                					 } else {
	                						 searchEntity.isPagerBook = false;
	                					 }
	                				 }
	                				 searchEntity.bookType = bookType;
	                				 searchEntity.bookAuthor = item.optString("book_auth");
	                				 searchEntity.bookImage = item.optString("book_cover_path");
	                				 searchEntity.bookDes = item.optString("book_desc");
	                				 searchEntity.isBook = "book";
	                				 resultData.add(searchEntity);
	                			 }
	                		 }
	                	} else {
	                		for (int i = 0; i < resultList.length(); i++) {
	                			searchEntity = new NetWorkSearchEntity();
	                			JSONObject item = resultList.optJSONObject(i);
	                			String type = item.optString("type");
	                			if ("book".equals(type)) {
	                				if (isBook) {
	                					searchEntity.bookIndex = 1;
	                					searchEntity.searchBookAndWonerSize = searchSize;
	                					isBook = false;
	                				} else {
	                					searchEntity.bookIndex = 0;
	                				}
	                				searchEntity.bookId = item.optString("id");
	                				searchEntity.bookName = item.optString("book_name");
	                				String bookType = item.optString("book_type");
	                				if (!TextUtils.isEmpty(bookType)) {
	                					if ("paperbook".equals(bookType)) {
	                						searchEntity.isPagerBook = true;
	                					} else {
	                						searchEntity.isPagerBook = false;
	                					}
	                				}
	                				searchEntity.bookType = bookType;
	                				searchEntity.bookAuthor = item.optString("book_auth");
	                				searchEntity.bookImage = item.optString("book_cover_path");
	                				searchEntity.bookDes = item.optString("book_desc");
	                				searchEntity.isBook = "book";
	                				resultData.add(searchEntity);
	                			} else if ("shop".equals(type)) {
	                				if (isPerson) {
	                					searchEntity.wonerIndex = 1;
	                					searchEntity.searchBookAndWonerSize = searchSize;
	                					isPerson = false;
	                				} else {
	                					searchEntity.wonerIndex = 0;
	                				}
	                				searchEntity.ownerId = item.optString("shop_id");
	                				searchEntity.ownerName = item.optString("shop_name");
	                				searchEntity.ownerImage = item.optString("shop_logo_path");
	                				searchEntity.isBook = "shop";
	                				resultData.add(searchEntity);
	                			}
	                		}
	                	}
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
		isLoading = false;
		loadingStateLayout.setVisibility(View.GONE);
		if (resultList != null) {
			if (resultList.getVisibility() == View.GONE) {
				resultList.setVisibility(View.VISIBLE);
			}
			resultList.onRefreshComplete();
		}
		// A page shorter than pageSize ends paging. For example, 7 items against a page size of 10
		// sets hasMore to false.
		if (resultData == null || resultData.size() < pageSize) {
			hasMore = false;
		}
		if (resultData != null && resultData.size() > 0) {
			highlightKeywords(resultData);
			// Later pages are added after the current results and advance pageIndex. Page 0
			// replaces all results.
			if (params.optInt("page_index") > 0) {
				pageIndex = params.optInt("page_index");
				this.resultData.addAll(resultData);
				saveSearchHistory(true);
			} else {
				this.resultData.clear();
				this.resultData.addAll(resultData);
				saveSearchHistory(false);
			}
		} else {
			// The empty view appears only when a new search found nothing. An empty load-more page
			// only stops paging.
			if (hasMoreBooks) {
				if (emptyView.getVisibility() == View.GONE) {
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setMessage(getResources().getString(R.string.no_results),
							getResources().getString(R.string.no_results_rest));
					emptyView.setImage(R.drawable.icon_no_data);
					emptyView.setOnClickListener(new NetworkSearchClickListener(this, 3));
				}
				this.resultData.clear();
				resultAdapter.notifyDataSetChanged();
				if (loadView.getVisibility() == View.VISIBLE) {
					loadView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * 显示热搜内容
	 * 
	 */
    public void showHotSearchTags(ArrayList list) {
		// Lays tags out in at most three rows. Each tag counts as its text width plus 100 px. A
		// row keeps taking tags while the running total stays under the screen width minus 60. For
		// example, with 1020 px and tags of 300 px the totals are 400, 800 and 1200, so the third
		// tag starts the next row. Tags after the third row are not shown.
		float width = DisplayUtils.getScreenWidth(this) - 60;
		if(hotSearchList.getChildCount() != 0){
			hotSearchList.removeAllViews(); 
		}
		int record = 0;
		for (int j = 0; j < 3; j++) {
			LinearLayout horizontalLayout = new LinearLayout(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			horizontalLayout.setLayoutParams(params);
			horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
			float textsLengh = 0;
			while (textsLengh < width) {
				if (record < list.size()) {
					TextView textView = new TextView(this);
					LinearLayout.LayoutParams paramsed = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					paramsed.setMargins(0, 30, 38, 0);
					textView.setLayoutParams(paramsed);
					textView.setPadding(30, 10, 30, 10);
					textView.setGravity(Gravity.CENTER);
					textView.setBackground(ContextCompat.getDrawable(this, R.drawable.hot_search_bg_selector));
					textView.setTextColor(Color.rgb(51, 52, 52));
                    textView.setTextSize(12);
					String itemText = ((HotSearchBean) list.get(record)).hotSearch;
					textView.setText(itemText);
					Paint view_paint = textView.getPaint();
					textsLengh += view_paint.measureText(itemText) + 100;
					// a key that doesn't fit is left for the start of the next line
					if (textsLengh < width) {
						horizontalLayout.addView(textView);
						record++;
					}
					// The tag holds the keyword text, which the click listener passes on. This is
					// set even on a tag that did not fit, although only added views can be
					// clicked.
					textView.setTag(itemText);
					textView.setOnClickListener(new NetworkSearchClickListener(this, 2));
				} else {
					break;
				}
			}
			hotSearchList.addView(horizontalLayout);
		}
		// The hot-search header is made visible even when no tags were added.
		hostSearchView.setVisibility(View.VISIBLE);
	}
	
	LinearLayout hotSearchList;
	
	
	public void openBook(ReadHistoryEntity book, String isLocal) {
		// An empty bookType shows a toast and returns. An isLocal of "0" hands the book to
		// openBook, pdf registers this screen for callbacks and opens it as a readable, and any
		// other type opens the epub reader.
		String bookType = book.bookType;
		if (TextUtils.isEmpty(bookType)) {
			showToast(R.string.no_book_type);
			return;
		} else if ("0".equals(isLocal)) {
			historyManager.openBook(book);
		} else if (bookType.equalsIgnoreCase("pdf")) {
			if (historyManager != null) {
				historyManager.addCallback(book.bookId, this);
				historyManager.openReadable(book);
			}
		} else {
			if (historyManager != null) {
				historyManager.openEpubReader(book);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Cancel hides the keyboard and closes the screen. The clear button empties the input and
		// hides itself.
		switch (v.getId()) {
		case R.id.title_cancles:
			DisplayUtils.hideKeyboard(searchInputContainer);
			finish();
			break;
		case R.id.mCancle_text:
			searchInput.setText("");
			clearButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		// Stops download updates while the screen is in the background. onResume registers them
		// again.
		if (historyManager != null) {
			historyManager.detachListener(historyManager, "");
		}
		super.onPause();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. userId is set before refreshHistoryView reads history keyed by it,
		// and load-more footers are added before setAdapter. Hot-search tags come first from the
		// model cache, then from requestHotSearch.
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			pageType = intent.getIntExtra("indexPage", 1);
			shopId = intent.getStringExtra("shopId");
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setContentView(R.layout.notework_book_search);
		mySearchView = findViewById(R.id.mysearch);
		hostSearchView = findViewById(R.id.host_serarch);
		hotSearchList = (LinearLayout) findViewById(R.id.ll_hot_search_list);
		historyList = (ListView) findViewById(R.id.search_hostory_lists);
		searchLine = findViewById(R.id.search_line);
		emptyView = (DefaultView) findViewById(R.id.nosearch);
		searchInputContainer = (FrameLayout) findViewById(R.id.comment_input);
		loadView = findViewById(R.id.loadview);
		searchInput = (EditText) searchInputContainer.findViewById(R.id.comment_input_edittext);
		searchInput.addTextChangedListener(searchTextWatcher);
		clearButton = (TextView) findViewById(R.id.mCancle_text);
		clearButton.setOnClickListener(this);
		((TextView) findViewById(R.id.title_cancles)).setOnClickListener(this);
		resultList = (PullToRefreshListView) findViewById(R.id.notesearch_data);
		searchInput.requestFocus();
		searchInput.setText("");
		clearButton.setVisibility(View.GONE);
		resultList.setOnItemClickListener(new NetworkSearchItemClickListener(this, 0));
		searchInput.setOnEditorActionListener(new EnterKeyListener(0));
		resultList.setShowIndicator(false);
		resultList.getRefreshableView().setOnTouchListener(new TouchDispatchListener(this, 2));
		historyList.setOnItemClickListener(new NetworkSearchItemClickListener(this, 1));
		loadMoreView = LayoutInflater.from(this).inflate(R.layout.load_more_view, null);
		loadingStateLayout = loadMoreView.findViewById(R.id.loading_state_layout);
	    loadingStateLayout.setVisibility(View.GONE);
	    // The footer is not selectable and the divider above it is turned off, so the load-more
	    // row does not act as a result.
	    resultList.getRefreshableView().addFooterView(loadMoreView, null, false);
	    resultList.getRefreshableView().setFooterDividersEnabled(false);
		if (2 == pageType) {
			hostSearchView.setVisibility(View.GONE);
			hotSearchList.setVisibility(View.GONE);
		}
		// userId is needed by refreshHistoryView and search, both of which run later.
		if (TextUtils.isEmpty(userId)) {
			userId = CommonUtils.getSessionValue();
		}
		if (2 != pageType) {
			if (hotSearchData == null) {
				hotSearchData = new ArrayList();
			} else {
				hotSearchData.clear();
			}
			showHotSearchTags(hotSearchData);
		}
		resultData = new ArrayList();
		resultAdapter = new SearchResultAdapter(resultData, this);
		resultList.setAdapter(resultAdapter);
		resultList.setOnScrollListener(new LoadMoreListener(this, 8));
		if (2 != pageType) {
			resultList.setOnRefreshListener(new MultiCallbackHandler(this, 19));
		}
		refreshHistoryView();
		MPREpubReader.getInstance().addActivity(this);
		bookManager = DatabaseManager.getInstance().getBookDao();
		if (2 != pageType) {
			  // The cache key is the class's toString plus "_", the same key parseHotSearch saves
			  // under.
			  CachedList cacheList = CachedModel.find(MPREpubReader.getInstance().getModelCache(),
			                NetworkBookSearchActivity.class + "_", CachedList.class);
			         if (cacheList != null && cacheList.size() > 0) {
			             if (hotSearchData != null && hotSearchData.size() > 0) {
			                 hotSearchData.clear();
			                 hotSearchData.addAll(cacheList.getList());
			             } else {
			                 hotSearchData.addAll(cacheList.getList());
			             }
			             showHotSearchTags(hotSearchData);
			             if (hotSearchList.getVisibility() == View.GONE) {
			            	 hotSearchList.setVisibility(View.VISIBLE);
			             }
			             if (hostSearchView.getVisibility() == View.GONE) {
			            	 hostSearchView.setVisibility(View.VISIBLE);
			             }
			     }
		}
		if (2 == pageType) {
			searchInput.setHint(getString(R.string.only_foot));
		} else if (5 == pageType) {
			searchInput.setHint(getString(R.string.only_publish));
			requestHotSearch();
		} else {
			requestHotSearch();
		}
		historyManager = BookDownloadManager.getInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (historyManager == null) {
			historyManager = BookDownloadManager.getInstance();
		}
		// Registers this activity again for every book the manager is tracking, so rows for those
		// downloads get updates.
		for (String bookId : (Set<String>) historyManager.callbacks.keySet()) {
			if (bookId != null) {
				historyManager.addCallback(bookId, this);
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		MPREpubReader.getInstance().removeActivity(this);
		super.onDestroy();
	}

	protected final void onRefreshFailed() {
		// Stops every loading indicator. Results are cleared only when a load was running and
		// paging had already ended.
		loadingStateLayout.setVisibility(View.GONE);
		if (2 != pageType) {
			if (resultData != null && isLoading && !hasMore) {
				resultData.clear();
			}
		}
		if (resultList != null) {
			if (resultList.getVisibility() == View.GONE) {
				resultList.setVisibility(View.VISIBLE);
			}
			resultList.onRefreshComplete();
		}
		if (loadView.getVisibility() == View.VISIBLE) {
			loadView.setVisibility(View.GONE);
		}
		// When offline, isLoading stays true, so search() does nothing until onNetworkConnected
		// clears it.
		if (hasNetwork()) {
			isLoading = false;
		} else {
			isLoading = true;
		}
		if (2 != pageType) {
			if (emptyView.getVisibility() == View.GONE) {
				if (resultData != null && resultData.size() > 0) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
			// The empty view shows a network error or "no results" and gets a matching click
			// listener.
			if (!hasNetwork()) {
				emptyView.setMessage(getResources().getString(R.string.network_error),
						getResources().getString(R.string.refresh));
				emptyView.setImage(R.drawable.icon_network_error);
				emptyView.setOnClickListener(new NetworkSearchClickListener(this, 0));
			} else {
				emptyView.setMessage(getResources().getString(R.string.no_results),
						getResources().getString(R.string.no_results_rest));
				emptyView.setImage(R.drawable.icon_no_data);
				emptyView.setOnClickListener(new NetworkSearchClickListener(this, 1));
			}
		}
		resultAdapter.notifyDataSetChanged();
	}
	
	static void parseHotSearch(NetworkBookSearchActivity activity, String resultString) {
		// Keeps only entries whose hot_key is non-empty. An empty or failed reply leaves the list
		// null or empty.
		ArrayList list = null;
		 if (!TextUtils.isEmpty(resultString)) {
		     try {
		    	 list = new ArrayList();
		         JSONObject json_State = new JSONObject(resultString);
		         JSONArray status_Array = json_State.optJSONArray("status");
		         if (status_Array != null) {
		             for (int i = 0; i < status_Array.length(); i++) {
		                 JSONObject object = status_Array.optJSONObject(i);
		                 String hotSearch = object.optString("hot_key");
		                 if (!TextUtils.isEmpty(hotSearch)) {
		                	 HotSearchBean data = new HotSearchBean();
		                	 data.hotSearch = hotSearch;
		                     list.add(data);
		                 }
		             }
		         }
		     } catch (Exception e) {
		         e.printStackTrace();
		     }
		 }
		 // A non-empty reply replaces the tags, redraws them and caches them unless pageType is 2.
		 // Otherwise, cached tags stay shown and the panels are hidden only when no tags exist at
		 // all.
		 if (list != null && list.size() > 0) {
				if (activity.hotSearchData == null) {
					activity.hotSearchData = new ArrayList();
				} else {
					activity.hotSearchData.clear();
				}
				activity.hotSearchData.addAll(list);
				activity.showHotSearchTags(activity.hotSearchData);
				if (activity.hotSearchList.getVisibility() == View.GONE) {
					activity.hotSearchList.setVisibility(View.VISIBLE);
				}
				if (activity.hostSearchView.getVisibility() == View.GONE) {
					activity.hostSearchView.setVisibility(View.VISIBLE);
				}
				if (2 != activity.pageType) {
					CachedList cacheList = new CachedList<HotSearchBean>(NetworkBookSearchActivity.class + "_");
		             cacheList.setList(activity.hotSearchData);
		             cacheList.save(MPREpubReader.getInstance().getModelCache());
				}
			} else {
				if (activity.hotSearchData.size() <= 0) {
					if (activity.hotSearchList.getVisibility() == View.VISIBLE) {
						activity.hotSearchList.setVisibility(View.GONE);
					}
					if (activity.hostSearchView.getVisibility() == View.VISIBLE) {
						activity.hostSearchView.setVisibility(View.GONE);
					}
				}
			}
	}
	
	/**
	 * Clearing isLoading here also lifts the offline block that onRefreshFailed sets, so the retry
	 * below can be sent.
	 */
	@Override
	public void onNetworkConnected() {
		super.onNetworkConnected();
		// Retries only while the empty or error view is showing. It runs the current input again
		// as a new search.
		isLoading = false;
		if (emptyView.getVisibility() == View.VISIBLE) {
			search(searchInput.getText().toString(), true);
		}
	}
	
}
