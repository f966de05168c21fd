/*
 * Shows a paged, filterable book list for the shop and class passed in the launching intent. A
 * header of filter tabs sets three string filters: book type, price and time range. Each tab click
 * refreshes the tab highlighting and reloads from page zero, and loadBooks posts those filters
 * with the page index to the server. Paging state lives in pageIndex, hasMore and isLoading. The
 * response, scrolling, pull-to-refresh, item taps and title-bar buttons go to separate listener
 * objects, each built with this activity and an integer code, and the list and its adapter share
 * bookList.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailForWebView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import app.adapter.BookAdapter;
import http.HttpClient2;
import app.settings.AppEnvironment;
import app.pay.packet.StatusBarUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AllBookActivity extends Activity implements View.OnClickListener{

	private TitleBarView titleBar;
	
	PullToRefreshListView listView;
	View loadView;
	RelativeLayout defaultLayout;

	private TextView gotoRecomFragment;
	
	//初始化加载标记变量
	boolean isLoading = false;
	//是否有更多标记变量
	boolean hasMore = true;
	//列表数据集合
	ArrayList bookList = new ArrayList();
	
	String shopId;
	private String classId;
	private String type;
	/**
	 * The three filter fields start at "all" and are sent as they are in book_type, price_type and
	 * time_type; onClick replaces one at a time, so the other two keep their last choice.
	 */
	private String bookType = "all";
	private String priceType = "all";
	private String timeType = "all";
	private View headerView;
	/**
	 * Zero-based page number sent as page_index; loadBooks either resets it to 0 or advances it by
	 * one before each request.
	 */
	int pageIndex ;
	BookAdapter adapter;
	/**
	 * Built once in onCreate and kept for opening the book detail page.
	 */
	Intent detailIntent;
	View loadingStateLayout;
	
	private TextView allClassTab;
	private TextView paperBookTab;
	private TextView eBookTab;
	private TextView allPriceTab;
	private TextView paidTab;
	private TextView freeTab;
	private TextView allTimeTab;
	private TextView sevenDaysTab;
	private TextView fifteenDaysTab;
	private TextView thirtyDaysTab;
	private TextView moreDaysTab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_book);
		
		StatusBarUtils.setStatusBar(this);
		loadView = findViewById(R.id.loadview);
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		
		titleBar.setup(View.VISIBLE, View.GONE, View.GONE,getString(R.string.book_classification));
		listView = (PullToRefreshListView) findViewById(R.id.cpmain_content_mullistview);

		defaultLayout = (RelativeLayout) findViewById(R.id.default_layout);
		gotoRecomFragment = (TextView) findViewById(R.id.goto_recomfragment);
		
        // The footer's loading indicator starts hidden, so nothing shows under the list before a
        // next-page load.
        View bookLoadMore = LayoutInflater.from(AllBookActivity.this).inflate(R.layout.load_more_view,null);
        loadingStateLayout = bookLoadMore.findViewById(R.id.loading_state_layout);
        loadingStateLayout.setVisibility(View.GONE);
        
        //添加headerview
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.book_class_layout, null);

        // Footer and header are added before setAdapter, which older ListView versions require;
        // the footer is added as not selectable, so taps on it are not treated as item clicks.
        listView.getRefreshableView().addFooterView(bookLoadMore, null, false);
        listView.getRefreshableView().addHeaderView(headerView);
        
        allClassTab = (TextView) headerView.findViewById(R.id.all_class);
        allClassTab.setOnClickListener(this);
        
        paperBookTab = (TextView) headerView.findViewById(R.id.page_book);
        paperBookTab.setOnClickListener(this);
        eBookTab = (TextView) headerView.findViewById(R.id.e_book);
        eBookTab.setOnClickListener(this);
        
        allPriceTab = (TextView) headerView.findViewById(R.id.all_data_price);
        allPriceTab.setOnClickListener(this);
        paidTab = (TextView) headerView.findViewById(R.id.need_payer);
        paidTab.setOnClickListener(this);
        freeTab = (TextView) headerView.findViewById(R.id.free_books);
        freeTab.setOnClickListener(this);
        
        allTimeTab = (TextView) headerView.findViewById(R.id.all_data_time);
        allTimeTab.setOnClickListener(this);
        sevenDaysTab = (TextView) headerView.findViewById(R.id.seven_days);
        sevenDaysTab.setOnClickListener(this);
        fifteenDaysTab = (TextView) headerView.findViewById(R.id.shiwu_days);
        fifteenDaysTab.setOnClickListener(this);
        thirtyDaysTab = (TextView) headerView.findViewById(R.id.mouth_days);
        thirtyDaysTab.setOnClickListener(this);
        moreDaysTab = (TextView) headerView.findViewById(R.id.mors_days);
        moreDaysTab.setOnClickListener(this);
        // Highlights the tabs for the default "all" filters before any data arrives.
        updateFilterState();
        
        // The adapter wraps bookList itself, so code that fills bookList only has to notify the
        // adapter.
        adapter = new BookAdapter(AllBookActivity.this, bookList);
		listView.setAdapter(adapter);
        
		//返回监听
		titleBar.getBackButton().setOnClickListener(new AllBookClickListener(this, 0));
		
		gotoRecomFragment.setOnClickListener(new AllBookClickListener(this, 1));
		
		listView.setShowIndicator(false);
		listView.setOnScrollListener(new LoadMoreListener(this, 0));
        
        listView.setOnRefreshListener(new MultiCallbackHandler(this, 2));
        
        listView.setOnItemClickListener(new ItemClickDispatcher(this, 1));
        
		// These extras feed the request fields shop_id, class_id and type, and the "title" extra
		// replaces the title set earlier in onCreate.
		Intent intent = this.getIntent();
		shopId = intent.getStringExtra("shopId");
		classId = intent.getStringExtra("classId");
		type = intent.getStringExtra("type");
		String presstext = intent.getStringExtra("title");
		titleBar.setup(View.VISIBLE, View.GONE, View.GONE, presstext);
		
		detailIntent = new Intent(AllBookActivity.this, BookDetailForWebView.class);
		// The first load starts at page 0.
		loadBooks(true);
	}
	
    /**
     * Load books.
     *
     * @param setStartIndex the set start index
     */
    final void loadBooks(boolean setStartIndex) {
		
		// The whole request is skipped while isLoading is true; updateFilterState sets it back to
		// false.
		if (!isLoading) {
			
			String userId = CommonUtils.getSessionValue();
			JSONObject json = new JSONObject();
			try {
				json.put("p_version", "1");
				json.put("user_id", userId);
				json.put("shop_id", shopId);
				json.put("class_id",classId);
				// Every value is sent as a string, including the fixed page size of ten items.
				json.put("page_size", "10");
				json.put("type",type);
				json.put("book_type", bookType);
				json.put("price_type",  priceType);
				json.put("time_type", timeType);
			
				// A fresh load resets paging and hasMore; otherwise the index advances before
				// sending, so after the first page (index 0) the next calls ask for "1", then "2".
				if(setStartIndex) {
					hasMore = true;
					pageIndex = 0;
					json.put("page_index", pageIndex + "");
				}else {
					pageIndex++;
					json.put("page_index", pageIndex + "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
			// 执行请求
			ActivityCallback callback = new ActivityCallback(this, 0);

			// The endpoint URL is built from the configured server base URL and the named endpoint
			// key, then the JSON body is posted with the callback created above.
			StringBuilder sb = new StringBuilder();
			String url = CommonUtils.appendEncoded(sb,AppEnvironment.serverUrl,
					"url_killer_get_book_classification_list");
			
			HttpClient2.post(true, false, url, json.toString(), callback);
		
		}
		
	}

	@Override
	public void onClick(View view) {
		// Each tab changes exactly one filter dimension, refreshes the highlighting and reloads
		// from page zero. For example, tapping paper book, then free, then seven days sends
		// book_type "paper_book", price_type "free" and time_type "7day" together.
		switch (view.getId()) {
		case R.id.all_class://全部
			bookType = "all";
			updateFilterState();
			loadBooks(true);
			break;

		case R.id.page_book://纸书
			bookType = "paper_book";
			updateFilterState();
			loadBooks(true);
			break;
			
		case R.id.e_book://电子书
			bookType = "e_book";
			updateFilterState();
			loadBooks(true);
			break;
			
		case R.id.all_data_price://全部
			priceType = "all";
			updateFilterState();
			loadBooks(true);
			break;
			
		case R.id.need_payer://需付费
			priceType = "paid";
			updateFilterState();
			loadBooks(true);
			break;
			
		case R.id.free_books://免费
			priceType = "free";
			updateFilterState();
			loadBooks(true);
			break;

			
		case R.id.all_data_time://全部
			timeType = "all";
			updateFilterState();
			loadBooks(true);
			break;
			
		case R.id.seven_days://近7天
			timeType = "7day";
			updateFilterState();
			loadBooks(true);
			break;
		
		case R.id.shiwu_days://近15日
			timeType = "15day";
			updateFilterState();
			loadBooks(true);
			break;
			
		case R.id.mouth_days://占一月
			timeType = "30day";
			updateFilterState();
			loadBooks(true);
			break;
			
		case R.id.mors_days://一月以上
			timeType = "more";
			updateFilterState();
			loadBooks(true);
			break;
		}
	}
	
	/**
	 * Keeps one highlighted tab per group, the one matching the current filter string; a value not
	 * listed here leaves that group's highlighting unchanged.
	 */
	private void updateFilterState() {
		if(bookType.equals("all")) {
			allClassTab.setSelected(true);
			eBookTab.setSelected(false);
			paperBookTab.setSelected(false);
		}else if(bookType.equals("e_book")) {
			allClassTab.setSelected(false);
			eBookTab.setSelected(true);
			paperBookTab.setSelected(false);
		}else if(bookType.equals("paper_book")) {
			allClassTab.setSelected(false);
			eBookTab.setSelected(false);
			paperBookTab.setSelected(true);
		}
		
		if(priceType.equals("all")) {
			allPriceTab.setSelected(true);
			paidTab.setSelected(false);
			freeTab.setSelected(false);
		}else if(priceType.equals("paid")) {
			allPriceTab.setSelected(false);
			paidTab.setSelected(true);
			freeTab.setSelected(false);
		}else if(priceType.equals("free")) {
			allPriceTab.setSelected(false);
			paidTab.setSelected(false);
			freeTab.setSelected(true);
		}
		
		if(timeType.equals("all")) {
			allTimeTab.setSelected(true);
			sevenDaysTab.setSelected(false);
			fifteenDaysTab.setSelected(false);
			thirtyDaysTab.setSelected(false);
			moreDaysTab.setSelected(false);
		}else if(timeType.equals("7day")) {
			allTimeTab.setSelected(false);
			sevenDaysTab.setSelected(true);
			fifteenDaysTab.setSelected(false);
			thirtyDaysTab.setSelected(false);
			moreDaysTab.setSelected(false);
		}else if(timeType.equals("15day")) {
			allTimeTab.setSelected(false);
			sevenDaysTab.setSelected(false);
			fifteenDaysTab.setSelected(true);
			thirtyDaysTab.setSelected(false);
			moreDaysTab.setSelected(false);
		}else if(timeType.equals("30day")) {
			allTimeTab.setSelected(false);
			sevenDaysTab.setSelected(false);
			fifteenDaysTab.setSelected(false);
			thirtyDaysTab.setSelected(true);
			moreDaysTab.setSelected(false);
		}else if(timeType.equals("more")) {
			allTimeTab.setSelected(false);
			sevenDaysTab.setSelected(false);
			fifteenDaysTab.setSelected(false);
			thirtyDaysTab.setSelected(false);
			moreDaysTab.setSelected(true);
		}
		
		// Clearing isLoading here lets the loadBooks(true) call that follows every filter change
		// go through.
		isLoading = false;
	}


}
