package com.lorvolin.mprepubreader.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.mdroid.cache.CachedList;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.analytics.agent.PageStatistics;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.RecommendAdapter;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.service.ContactDao;
import com.lorvolin.mprepubreader.entity.RecommendEntity;
import app.settings.AppPrefs;
import viewutil.DisplayUtils;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐列表
 */
public final class RecommendFragment extends Fragment {

    /**
     * rootview 避免重复创建
     */
    private View rootView;

    private List<RecommendEntity> recommendList = new ArrayList<RecommendEntity>();

    private RecommendAdapter adapter;
    private boolean loaded = false;
    public int pageIndex = 0;
    private int pageSize = 10;
    private String userId;
    private boolean firstLoad;


    PullToRefreshListView listView;
    private View loadMoreView;
    View loadingStateLayout;
    boolean loading = false;
    boolean hasMore = true;
    DefaultView emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recomment, container,
                    false);
        }



        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup runs only while loaded is false; loaded turns true on the first successful page
        // and false again in onDestroyView, so a recreated view runs this block again.
        if (!loaded) {
            listView = (PullToRefreshListView) rootView.findViewById(R.id.fragment_recomm_content_listview);
            emptyView = (DefaultView) rootView.findViewById(R.id.recent_defualt_view);
            loadMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.load_more_view, null);
            loadingStateLayout = loadMoreView.findViewById(R.id.loading_state_layout);
            loadingStateLayout.setVisibility(View.GONE);

            listView.getRefreshableView().addFooterView(loadMoreView, null, false);
            adapter = new RecommendAdapter(getActivity(), recommendList);
            listView.setAdapter(adapter);
            AppPrefs.getInstance();
            userId = AppPrefs.getUserId();

            listView.setShowIndicator(false);

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                public final void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Paging starts only when the last visible row is the final row, no request is
                    // in flight and the last page was full; the footer row counts in getCount.
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && !loading && hasMore) {
                        if (DisplayUtils.isNetworkAvailable(getActivity())) {
                            loadingStateLayout.setVisibility(View.VISIBLE);
                            listView.getRefreshableView().setSelection(adapter.getCount());
                            loadData(false);
                        }
                    }
                }

                @Override
                public final void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                }
            });

            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    loadData(true);
                }
            });


            IntentFilter filter = new IntentFilter();
            filter.addAction("com.servciedata.canclfllowsuccess");
            filter.addAction("com.servicedata.updatefllow");
            getActivity().registerReceiver(followReceiver, filter);

            // Cached entries from the last successful load fill the list at once; firstLoad then
            // tells the request whether anything is already on screen.
            CachedList list = CachedList.find(MPREpubReader.getInstance().getModelCache(), "recommend", CachedList.class);
            List<RecommendEntity> array = null;
            if (null != list) {
                array = list.getList();
            }

            if (null != array && array.size() > 0) {
                recommendList.clear();
                recommendList.addAll(array);
                firstLoad = false;
                listView.getRefreshableView();
            } else {
                firstLoad = true;
            }
            // A network refresh always follows, even when the cache filled the list.
            loadData(true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        PageStatistics.onPageStart("RecommendFragment");
        PageStatistics.onPageResume(getActivity(), "RecommendFragment");

    }

    @Override
    public final void onPause() {
        super.onPause();

        PageStatistics.onPageEnd("RecommendFragment");

    }

    /**
     * refresh resets paging to page 0; otherwise the next page after pageIndex is asked for, e.g.
     * pageIndex 2 requests "3". Calls made while a request is outstanding are dropped.
     */
    public final void loadData(boolean refresh) {
        if (loading) return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("p_version", "1");
            jsonObject.put("page_size", "" + pageSize);
            if (refresh) {
                hasMore = true;
                pageIndex = 0;
                jsonObject.put("page_index", "" + pageIndex);
            } else {
                jsonObject.put("page_index", "" + (pageIndex + 1));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ContactDao.requestRecommendList(this, firstLoad, jsonObject, handler);
        // Set after the request is issued; every path back through the handler or onLoadFailed
        // clears it again.
        loading = true;
    }

    /**
     * what 0 carries the request and response JSON strings; -1 and -2 are both treated as a failed
     * load.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 0:
                    if (bundle != null) {
                        try {
                            String request = (String) bundle.get("request");
                            String result = (String) bundle.get("result");
                            // Parsed before return_code is checked, so the list size is also known
                            // on the error path.
                            List<RecommendEntity> list = ContactDao.parseRecommendList(result);
                            JSONObject jsonObject = new JSONObject(result);

                            // A response without return_code is treated as a failed load.
                            if (!jsonObject.isNull("return_code")) {
                                int returnCode = jsonObject.optInt("return_code");
                                if (returnCode == 0) {
                                    // The echoed request tells onDataLoaded which page this
                                    // response answers.
                                    JSONObject json = new JSONObject(request);
                                    onDataLoaded(json, list);
                                } else {
                                    loading = false;
                                    if (loadingStateLayout != null) {
                                        loadingStateLayout.setVisibility(View.GONE);
                                    }
                                    if (listView != null) {
                                        listView.onRefreshComplete();
                                    }
                                    if (list.size() == 0 && emptyView != null) {
                                        emptyView.setMessage(MPREpubReader.getInstance().getString(R.string.no_goods), "");
                                        emptyView.setImage(R.drawable.icon_no_data);
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                onLoadFailed();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            onLoadFailed();
                        }
                    }
                    break;
                case -1:
                    onLoadFailed();
                    break;
                case -2:
                    onLoadFailed();
                    break;
            }
        }
    };

    /**
     * Any follow change from elsewhere reloads from page 0.
     */
    private BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData(true);
        }
    };

    /**
     * A page shorter than pageSize ends paging, e.g. 7 items with pageSize 10. Pages above 0 are
     * appended and advance pageIndex; page 0 replaces the list, and the empty view shows only when
     * page 0 came back empty.
     */
    public final void onDataLoaded(JSONObject json, List<RecommendEntity> list) {
        loading = false;
        loaded = true;
        if (loadingStateLayout != null) {
            loadingStateLayout.setVisibility(View.GONE);
        }

        if (listView != null) {
            listView.onRefreshComplete();
        }

        if (list.size() > 0 && emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        if (list.size() < pageSize) {
            hasMore = false;
        }

        // Local shadow of the field; the field changes only for pages above 0.
        int pageIndex = json.optInt("page_index");
        if (pageIndex > 0) {
            this.pageIndex = json.optInt("page_index");
            recommendList.addAll(list);
        } else {
            recommendList.clear();
            if (list.size() > 0) {
                recommendList.addAll(list);
            } else if (recommendList.size() == 0 && emptyView != null) {
                emptyView.setMessage(MPREpubReader.getInstance().getString(R.string.no_goods), "");
                emptyView.setImage(R.drawable.icon_no_data);
                emptyView.setVisibility(View.VISIBLE);
            }

        }
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        // The whole list shown so far is cached, starting from the first page.
        CachedList cachedList = new CachedList<RecommendEntity>("recommend");
        cachedList.setList(new ArrayList<RecommendEntity>(recommendList));
        cachedList.save(MPREpubReader.getInstance().getModelCache());
        firstLoad = false;
    }

    public final void onLoadFailed() {
        loading = false;
        if (loadingStateLayout != null) {
            loadingStateLayout.setVisibility(View.GONE);
        }
        if (listView != null) {
            listView.onRefreshComplete();
        }
        // The network error view is shown only when nothing is listed, so rows already on screen
        // stay visible after a failed refresh or page.
        if (recommendList.size() == 0 && emptyView != null) {
            emptyView.setMessage(MPREpubReader.getInstance().getString(R.string.net_exception), MPREpubReader.getInstance().getString(R.string.refresh));
            emptyView.setImage(R.drawable.icon_network_error);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * All view references are dropped here; the rest of the class null-checks them because
     * responses can arrive after the view is gone.
     */
    @Override
    public final void onDestroyView() {
        loaded = false;
        recommendList.clear();
        rootView = null;
        emptyView = null;
        loadMoreView = null;
        loadingStateLayout = null;
        listView = null;
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        loaded = false;
        // Paired with the registration made while loaded was false.
        getActivity().unregisterReceiver(followReceiver);
        super.onDestroy();
    }
}
