/*
 * Shows the publishers the user follows as a pull-to-refresh list, grouped and sorted by the first
 * pinyin letter of each name, and fetched page by page from the book-club service.
 * requestFocusList sends a page request through BookClubApi with requestHandler and sets loading.
 * onFocusLoaded parses a response and merges it, and onFocusLoadFailed shows a network error; both
 * clear loading, which is what lets the next request through. focusEntities keeps the raw pages in
 * server order, while SourceDataList holds the sorted SortModel rows the adapter draws; each
 * successful load rebuilds the second from the first.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.FocusBookmarkAdapter;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.FocusEntity;
import com.lorvolin.mprepubreader.widgets.countrysort.SortModel;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import app.audio.FileUtils;
import app.audio.StringUtils2;
import app.bookclub.BookClubApi;
import app.bookclub.ReaderRequests;
import app.settings.AppPrefs;
import pinyin.PinyinComparator;
import pinyin.PinyinConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFocusActivity extends BaseActivity {
    /**
     * Orders SortModel rows by their sort key when SourceDataList is re-sorted after each load.
     */
    private PinyinComparator pinyinComparator;
    /**
     * Turns a publisher nickname into a spelling whose first character becomes the row's index
     * letter.
     */
    private PinyinConverter pinyinConverter;
    /**
     * Every entity merged so far across pages, in server order; a page-0 response clears it before
     * filling it again.
     */
    private ArrayList<FocusEntity> focusEntities = new ArrayList<FocusEntity>();
    private View loadMoreView;
    private String userId;
    /**
     * Sent as page_size on each request; a response with fewer entries than this marks the last
     * page.
     */
    private int pageSize = 20;
    /**
     * Index of the last page merged; a load-more request asks for pageIndex + 1 and a refresh
     * resets it to 0.
     */
    private int pageIndex = 0;
    /**
     * Set to false once a page comes back shorter than pageSize.
     */
    boolean hasMore = true;
    /**
     * Guard checked by requestFocusList so only one request is in flight; cleared by both the
     * success and failure paths.
     */
    boolean loading = false;
    /**
     * Progress area inside the list footer, hidden whenever a response arrives.
     */
    View loadingStateLayout;
    FocusBookmarkAdapter focusAdapter;
    /**
     * Passed to FocusBookmarkAdapter in onCreate.
     */
    public Handler dataHandler = new MyFocusHandler(this, 0);
    private Handler requestHandler = new MyFocusHandler(this, 1);
    private DefaultView defaultView;
    PullToRefreshListView focusListView;
    private BroadcastReceiver updateReceiver = new ActivityBroadcastReceiver(this, 13);
    /**
     * The same list instance the adapter was built with, so it is cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList SourceDataList;
    private ReaderRequests dataRepository;

    /**
     * Parses the response for the given request and merges it, using request's page_index to
     * decide between appending and replacing. After that it rebuilds the sorted display rows from
     * all of focusEntities and refreshes the adapter.
     */
    static void onFocusLoaded(MyFocusActivity activity, JSONObject request, String data) {
        activity.dataRepository.getClass();
        List entities;
        if (data == null) {
            entities = null;
        } else {
            ArrayList parsed = new ArrayList();

            try {
                // Each element of the "status" array holds an "owner" object giving logo_url,
                // nickname and id; getJSONObject throws when "owner" is missing, and the catch
                // below then keeps the entries parsed before that element.
                JSONArray status = (new JSONObject(data)).optJSONArray("status");

                for (int index = 0; index < status.length(); ++index) {
                    JSONObject owner = status.optJSONObject(index).getJSONObject("owner");
                    FocusEntity entity = new FocusEntity();
                    String value = owner.optString("logo_url");
                    entity.cp_logo = value;
                    value = owner.optString("nickname");
                    entity.cp_name = value;
                    value = owner.optString("id");
                    entity.cp_id = value;
                    parsed.add(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            entities = parsed;
        }

        activity.loading = false;
        if (activity.loadingStateLayout != null) {
            activity.loadingStateLayout.setVisibility(View.GONE);
        }

        if (activity.focusListView != null) {
            activity.focusListView.onRefreshComplete();
        }

        if (entities.size() > 0 && activity.defaultView != null) {
            activity.defaultView.setVisibility(View.GONE);
        }

        // With pageSize 20, a page of 13 entries sets hasMore to false, while a full page of 20
        // leaves it unchanged.
        if (entities.size() < activity.pageSize) {
            activity.hasMore = false;
        }

        // page_index was sent as a string such as "3"; optInt converts it to 3, and any page after
        // the first is appended to what is already loaded.
        if (request.optInt("page_index") > 0) {
            activity.pageIndex = request.optInt("page_index");
            activity.focusEntities.addAll(entities);
        } else {
            // A page-0 response replaces the whole list, and when it is empty the empty-state view
            // explains that nothing is followed.
            activity.pageIndex = 0;
            activity.focusEntities.clear();
            if (entities.size() > 0) {
                activity.focusEntities.addAll(entities);
            } else {
                DefaultView emptyView = activity.defaultView;
                if (emptyView != null) {
                    String message = activity.getString(R.string.no_focus);
                    emptyView.setMessage(message, "");
                    activity.defaultView.setImage(R.drawable.icon_no_data);
                    activity.defaultView.setVisibility(View.VISIBLE);
                }
            }
        }

        if (activity.focusAdapter != null) {
            // The rows are rebuilt from focusEntities rather than appended, so every entry is
            // grouped and sorted again on each load.
            activity.SourceDataList.clear();
            ArrayList models = new ArrayList();

            for (FocusEntity entity : activity.focusEntities) {
                SortModel model = new SortModel();
                // SortModel fields are reused to carry the publisher: address holds the id, region
                // the logo URL and remark the nickname.
                model.address = entity.cp_id;
                model.region = entity.cp_logo;
                String name = entity.cp_name;
                model.remark = name;
                PinyinConverter converter = activity.pinyinConverter;
                String spelling = converter.toPinyin(name);
                String letter;
                if (StringUtils2.isNotEmpty(spelling)) {
                    // Only the first character of the spelling is kept, uppercased; a spelling
                    // starting with "z" gives "Z".
                    letter = spelling.substring(0, 1).toUpperCase();
                } else {
                    letter = "";
                }

                // entries whose name does not start with a latin letter are grouped under "#"
                if (letter.matches("[A-Z]")) {
                    model.setSortKey(letter.toUpperCase());
                } else {
                    model.setSortKey("#");
                }

                models.add(model);
            }

            activity.SourceDataList.addAll(models);
            // Sorting after the full rebuild puts rows from newly appended pages into their letter
            // groups as well.
            Collections.sort(activity.SourceDataList, activity.pinyinComparator);
            activity.focusAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Builds the page request. A refresh asks for page "0" and shows the pull spinner, and a
     * load-more asks for the next page, so pageIndex 2 sends "3". The call is dropped without
     * effect while loading is true.
     */
    final void requestFocusList(boolean refresh) {
        if (!this.loading) {
            JSONObject params = new JSONObject();

            try {
                params.put("user_id", this.userId);
                params.put("p_version", "1");
                params.put("page_size", this.pageSize + "");
                if (refresh) {
                    params.put("page_index", "0");
                    this.focusListView.setRefreshing(true);
                } else {
                    params.put("page_index", this.pageIndex + 1 + "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            BookClubApi.requestFocusList(params, this.requestHandler);
            // Set only after the request is handed off; it stays true until onFocusLoaded or
            // onFocusLoadFailed runs.
            this.loading = true;
        }
    }

    /**
     * Shows the network-error view with a refresh action and empties the displayed rows.
     * focusEntities and pageIndex are left as they were.
     */
    public final void onFocusLoadFailed() {
        this.loading = false;
        if (this.focusListView != null) {
            this.focusListView.onRefreshComplete();
        }

        DefaultView emptyView = this.defaultView;
        if (emptyView != null) {
            String message = this.getString(R.string.net_exception);
            String action = this.getString(R.string.refresh);
            emptyView.setMessage(message, action);
            this.defaultView.setImage(R.drawable.icon_network_error);
            this.defaultView.setVisibility(View.VISIBLE);
        }

        this.SourceDataList.clear();
        if (this.focusAdapter != null) {
            this.focusAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MPREpubReader.getInstance().addActivity(this);
        this.setContentView(R.layout.activity_focus);
        // The user id is read once here and then sent with every page request.
        AppPrefs.getInstance().getClass();
        this.userId = AppPrefs.getUserId();
        TitleBarView titleBar = (TitleBarView) this.findViewById(R.id.title_bar_view);
        titleBar.setup(View.VISIBLE, View.GONE, View.GONE, this.getString(R.string.publisher));
        titleBar.getMidImage().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.titlebar_search_selector, 0, 0);
        titleBar.getMidImage().setText(R.string.search);
        titleBar.getBackButton().setOnClickListener(new MultiActionClickListener(this, 17));
        PinyinConverter converter = PinyinConverter.getInstance();
        this.pinyinConverter = converter;
        this.pinyinComparator = new PinyinComparator(0);
        this.dataRepository = ReaderRequests.getInstance();
        this.focusListView = (PullToRefreshListView) this.findViewById(R.id.focus_listView);
        this.defaultView = (DefaultView) this.findViewById(R.id.recent_defualt_view);
        this.focusListView.setShowIndicator(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The footer is inflated without a parent and added as a non-selectable footer, so taps on
        // it are not item clicks.
        View footer = inflater.inflate(R.layout.load_more_view, null);
        this.loadMoreView = footer;
        this.loadingStateLayout = footer.findViewById(R.id.loading_state_layout);
        this.loadingStateLayout.setVisibility(View.GONE);
        ListView listView = this.focusListView.getRefreshableView();
        // The footer is added to the inner ListView before the adapter is set at the end of this
        // setup.
        listView.addFooterView(this.loadMoreView, null, false);
        LoadMoreListener loadMoreListener = new LoadMoreListener(this, 6);
        this.focusListView.setOnScrollListener(loadMoreListener);
        MultiCallbackHandler callbackHandler = new MultiCallbackHandler(this, 17);
        this.focusListView.setOnRefreshListener(callbackHandler);
        // SourceDataList must exist before the adapter is built, because the adapter receives this
        // exact instance.
        this.SourceDataList = new ArrayList();
        FocusBookmarkAdapter adapter = new FocusBookmarkAdapter(this, this.SourceDataList, this.dataHandler);
        this.focusAdapter = adapter;
        this.focusListView.setAdapter(this.focusAdapter);
        // The first page is requested before the update receiver below is registered.
        this.requestFocusList(true);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_focus");
        BroadcastReceiver receiver = this.updateReceiver;
        // Registered through the FileUtils helper; onDestroy unregisters the same receiver
        // instance.
        FileUtils.registerReceiver(this, receiver, filter);
    }

    @Override
    public final void onDestroy() {
        BroadcastReceiver receiver = this.updateReceiver;
        this.unregisterReceiver(receiver);
        super.onDestroy();
    }
}
