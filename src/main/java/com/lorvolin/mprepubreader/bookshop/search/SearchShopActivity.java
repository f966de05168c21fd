/*
 * Shows the in-shop search screen: a search box, a history list ending in a clear footer, rows of
 * hot search entries and a loading area. onCreate finds the views, builds the presenter and calls
 * loadSearchHistory. The presenter then calls back into the public show and hide methods by
 * casting its view to this class. Typing goes through SearchShopTextWatcher to searchBooks, and
 * the cancel button ends the screen through closeSearch.
 */
package com.lorvolin.mprepubreader.bookshop.search;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.entity.HotSearchBean;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import com.lorvolin.mprepubreader.activity.SearchHistoryAdapter;
import viewutil.DisplayUtils;

import java.util.ArrayList;

/******************************************************************************
 * 类名: SearchShopActivity
 * 功能: 店中店搜索
 ******************************************************************************/
public class SearchShopActivity extends BaseActivity
        implements SearchShopView, View.OnClickListener{

    private PullToRefreshListView resultList;

    private EditText searchInput;

    private TextView resultCount;

    private TextView cancelButton;

    private LinearLayout hotSearchLayout;

    private LinearLayout hotSearchList;

    private View historyFooter;

    private TextView clearHistoryButton;

    private LinearLayout loadingLayout;

    private TextWatcher textWatcher;

    private String userId;

    /**
     * Package-visible so the text watcher and the footer click listener can reach it.
     */
    SearchShopPresenter presenter;

    public void hideHotSearch() {
        hotSearchLayout.setVisibility(View.GONE);
    }

    public void showLoadingHint() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the footer and adapter. showEmptyHistory calls this before re-adding the footer, so
     * that path never attaches the footer twice.
     */
    public void clearHistoryList() {
        resultList.getRefreshableView().removeFooterView(historyFooter);
        resultList.setAdapter(null);
    }

    public void showEmptyHistory() {
        clearHistoryList();
        resultList.getRefreshableView().addFooterView(historyFooter);
        // An adapter over an empty list leaves the footer as the only row.
        resultList.setAdapter(new SearchHistoryAdapter(this, new ArrayList()));
        clearHistoryButton.setText(getString(R.string.no_search_history_record));
        // In this state the footer only shows the no-history text, and clicking it does nothing.
        clearHistoryButton.setClickable(false);
        clearHistoryButton.setOnClickListener(null);
    }

    public void showSearchHistory(ArrayList history) {
        if(resultList.getRefreshableView().getCount() != 0){
            resultList.getRefreshableView().removeAllViews();
        }
        SearchHistoryAdapter adapter = new SearchHistoryAdapter(this,history);
        resultList.setAdapter(adapter);
        resultList.getRefreshableView().addFooterView(historyFooter);
        clearHistoryButton.setText(getString(R.string.clean_search_history_record));
        clearHistoryButton.setClickable(true);
        // With history present, the footer becomes the clear button, and clicking it runs
        // presenter.clearHistory.
        clearHistoryButton.setOnClickListener(new SearchShopClickListener(this));
    }

    public void hideResultCount() {
        resultCount.setVisibility(View.GONE);
    }

    /**
     * Hides everything except the loading area while a search request is out.
     */
    public void showLoadingState() {
        resultCount.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        hotSearchLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void showHotSearch(ArrayList hotSearch) {

        // Widths are in pixels, from the screen width and measureText; each row may use the screen
        // width minus 60.
        float screenWidth = DisplayUtils.getScreenWidth(this);

        float fontWidth = 0;

        float itemWidth = screenWidth - 60;

        if (hotSearchList.getChildCount() != 0) {
            hotSearchList.removeAllViews();

        }
        int index = 0;
        // Always builds exactly 3 rows, each entry shown once in order until the entries run out.
        for (int j = 0;j<3;j++) {
            TextView searchBtn = null;

            LinearLayout ll = new LinearLayout(this);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setLayoutParams(linearParams);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            // fontWidth 在每行开始时重置
            fontWidth = 0;
            while (fontWidth < itemWidth && index < hotSearch.size()){
                searchBtn = new TextView(this);

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                searchBtn.setLayoutParams(params);
                //左 上 右 下 边距
                searchBtn.setPadding(15, 5, 15, 5);
                searchBtn.setRight(38);
                searchBtn.setGravity(Gravity.CENTER);
                Drawable drawable = getDrawable(R.drawable.hot_search_bg_selector);
                searchBtn.setBackground(drawable);
                searchBtn.setTextColor(Color.rgb(51, 52, 52));
                searchBtn.setTextSize(12);
                searchBtn.setText(((HotSearchBean)hotSearch.get(index)).hotSearch);
                Paint mPaint = searchBtn.getPaint();
                // Each entry costs its text width plus 100. Example with itemWidth 1020 and texts
                // measuring 200, 250 and 300: running totals 300 and 650 fit, but 1050 does not,
                // so the row ends and the third entry opens the next row. An entry whose own cost
                // reaches itemWidth is never added, which leaves each remaining row empty.
                fontWidth += mPaint.measureText(((HotSearchBean)hotSearch.get(index)).hotSearch) + 100;

                this.getLocalClassName();
                // An entry that does not fit leaves index unchanged, and the while condition then
                // ends the row.
                if(fontWidth < itemWidth) {
                    ll.addView(searchBtn);
                    index++;
                }
            }
            // Rows are added even when empty, so three row views are always present.
            hotSearchList.addView(ll);
        }

        hotSearchLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View view) {
        // Only the cancel button uses this listener, and it closes the screen.
        if (view.getId() == R.id.iv_search_cancel) {
            presenter.closeSearch();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_search_shop);
        cancelButton = (TextView) findViewById(R.id.iv_search_cancel);
        searchInput = (EditText) findViewById(R.id.et_search_input);
        resultCount = (TextView) findViewById(R.id.tv_search_result_count);
        resultList = (PullToRefreshListView) findViewById(R.id.lv_search_list);
        hotSearchLayout = (LinearLayout) findViewById(R.id.ll_hot_search);
        hotSearchList = (LinearLayout) findViewById(R.id.ll_hot_search_list);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_load);
        TextView textView = (TextView) findViewById(R.id.tv_load_text);
        DefaultView defaultView = (DefaultView) findViewById(R.id.dv_no_search);
        // The footer is inflated once here and reused by both history states.
        historyFooter = LayoutInflater.from(this).inflate(R.layout.search_shop_history_footer,null);
        clearHistoryButton = (TextView) historyFooter.findViewById(R.id.tv_history_record);
        // The session value serves as the user id that keys stored search history.
        userId = CommonUtils.getSessionValue();
        resultList.setShowIndicator(false);
        resultList.setRefreshing(false);

        textWatcher = new SearchShopTextWatcher(this);
        // Created after every view is found, because loadSearchHistory below at once calls the
        // show and hide methods that use those views.
        presenter = new SearchShopPresenter(this, this, userId);
        cancelButton.setOnClickListener(this);
        searchInput.addTextChangedListener(textWatcher);
        presenter.loadSearchHistory();
    }

}
