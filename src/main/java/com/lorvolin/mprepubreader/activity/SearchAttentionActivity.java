/*
 * Sets up the user search screen. It has a title bar whose middle image acts as the search button,
 * a search box that takes focus, and a result list with pull gestures off and a hidden loading
 * footer. The list shows results through RankSearchAdapter. Paging state (pageIndex, hasMore,
 * loading) lives in fields. Helper listeners built with this activity change that state through
 * the static clearHasMore and resetPageIndex methods. buildSearchParams produces the JSON body for
 * one page of a search.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import http.ResultCallback;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import app.adapter.RankSearchAdapter;
import app.settings.AppPrefs;

public class SearchAttentionActivity extends BaseActivity {


    private TitleBarView titleBar;
    EditText searchEdit;
    TextView searchResult;
    PullToRefreshListView resultList;
    String keyword;
    RankSearchAdapter adapter;
    /**
     * Reset to 0 by resetPageIndex; each page request carries it as page_index.
     */
    int pageIndex = 0;
    /**
     * Set to false by clearHasMore.
     */
    boolean hasMore = true;
    boolean loading = false;
    /**
     * The adapter is built over this list instance, so its contents must be changed in place for
     * the list to show them.
     */
    ArrayList results = new ArrayList();
    private View footerView;
    View loadingStateLayout;
    TextView searchShow;

    public ResultCallback textListener = new ActivityCallback(this, 25);


    /**
     * A static entry point so code holding only a reference to the activity can end paging.
     */
    static void clearHasMore(SearchAttentionActivity activity) {
        activity.hasMore = false;
    }

    /**
     * The page size is fixed at "20" here, independent of any field, and every number is sent as a
     * string. For example, page 2 with content "abc" gives page_index "2" and search_content
     * "abc". The method returns null only when put throws JSONException, so callers have to check
     * for null.
     */
    public static JSONObject buildSearchParams(int page, String content) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", AppPrefs.getInstance()
                    .getUserId());
            params.put("p_version", "1");
            params.put("search_content", content);
            params.put("page_size", "20");
            params.put("page_index", page + "");
            return params;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    static void resetPageIndex(SearchAttentionActivity activity) {
        activity.pageIndex = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_contact);
        InputMethodManager i_m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        titleBar = (TitleBarView) this.findViewById(R.id.title_bar_view);
        titleBar.setup(0, 0,
                       8, getString(R.string.search_user));
        titleBar.getBackButton().setOnClickListener(new SearchAttentionClickListener(this,
                                                                                     0));
        // The search button is the middle image that setup shows (as on AttentionActivity); the
        // right image stays hidden.
        titleBar.getMidImage().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.search_icon_selector, 0, 0);
        titleBar.getMidImage().setText(R.string.search);
        titleBar.getMidImage().setOnClickListener(new SearchAttentionClickListener(this, 1));
        searchEdit = (EditText) this.findViewById(R.id.search_edit);
        // Focuses the search box so typing can start at once.
        searchEdit.requestFocus();
        searchResult = (TextView) this.findViewById(R.id.search_result);
        searchShow = (TextView) this.findViewById(R.id.search_show);
        resultList = (PullToRefreshListView) this.findViewById(R.id.search_list);
        // Pull gestures are off, so the list itself never starts a refresh.
        resultList.setMode(PullToRefreshBase.Mode.DISABLED);
        footerView = LayoutInflater.from(this).inflate(R.layout.load_more_view, null);
        loadingStateLayout = footerView.findViewById(R.id.loading_state_layout);
        loadingStateLayout.setVisibility(View.GONE);
        // The footer is added before setAdapter below, as ListView requires on older platform
        // versions.
        resultList.getRefreshableView().addFooterView(footerView, null, false);
        resultList.setOnScrollListener(new LoadMoreListener(this,
                                          15));
        resultList
                .setOnItemClickListener(new ItemClickDispatcher(this, 23));
        adapter = new RankSearchAdapter(this, results, 1);
        resultList.setAdapter(adapter);
    }
}
