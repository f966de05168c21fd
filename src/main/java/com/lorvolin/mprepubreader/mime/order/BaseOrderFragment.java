/*
 * An abstract fragment that holds a pull-to-refresh list with a load-more footer and an
 * empty-state view, and keeps the page number for subclasses. Pulling down sets the page to 0 and
 * calls the subclass's loadData. It also asks the host OrderActivity to refresh and hides the
 * empty view. Stopping a scroll on the last row adds one to the page and calls loadData.
 * Subclasses read getPage inside loadData to pick the page to fetch, and call finishRefreshDelayed
 * and setDefaultViewVisible when results arrive. Views are found in onCreateView and wired in
 * onActivityCreated, so the listeners exist only after both have run.
 */
package com.lorvolin.mprepubreader.mime.order;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

public abstract class BaseOrderFragment extends BaseFragment {
    /**
     * Zero-based page index, set by resetPage and loadNextPage and read by subclasses through
     * getPage.
     */
    protected int page = 0;
    PullToRefreshListView listView;
    View loadingStateLayout;
    private View loadMoreView;

    /**
     * Set only when the host activity is an OrderActivity; otherwise it stays null and resetPage
     * skips the refresh call.
     */
    private OrderActivity orderCallback;

    private DefaultView defaultView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_order, null, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.lv_base_order_list);
        defaultView = (DefaultView) view.findViewById(R.id.dv_base_order_default_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadMoreView = LayoutInflater.from(getContext()).inflate(
                R.layout.load_more_view, null);
        loadingStateLayout = loadMoreView
                .findViewById(R.id.loading_state_layout);
        loadingStateLayout.setVisibility(View.GONE);
        defaultView.setMessage(getContext().getString(R.string.no_byu_messages), null);
        defaultView.setImage(R.drawable.icon_no_data);
        listView.setShowIndicator(false);
        listView.getRefreshableView()
                .setHeaderDividersEnabled(false);
        listView.getRefreshableView()
                .setFooterDividersEnabled(false);
        // The footer counts as a row in getCount, so reaching the last visible position means the
        // footer row is on screen.
        listView.getRefreshableView()
                .addFooterView(loadMoreView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                resetPage();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling comes to rest with the last row visible, so one stop at
                // the bottom requests one page.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadingStateLayout.setVisibility(View.GONE);
                    listView
                            .getRefreshableView().setSelection(view.getCount());
                    loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OrderActivity) {
            orderCallback = (OrderActivity) activity;
        }
    }

    protected final PullToRefreshListView getListView() {
        return listView;
    }

    public final DefaultView getDefaultView() {
        return defaultView;
    }

    /**
     * Runs after resetPage or loadNextPage has set page, so implementations fetch the page
     * returned by getPage.
     */
    public abstract void loadData();

    public final int getPage() {
        return page;
    }

    /**
     * 功能: 刷新控件时重置page为0，并且刷新数据
     */
    protected final void resetPage() {
        // Page is set before loadData so the subclass fetches from the first page.
        page = 0;
        loadData();
        if (orderCallback != null) {
            orderCallback.refresh();
        }
        // onDestroy sets defaultView to null, so this check keeps a refresh that arrives later
        // from dereferencing it.
        if (defaultView != null) {
            defaultView.setVisibility(View.GONE);
        }
    }

    protected final void loadNextPage() {
        // The page goes up before loadData, so after page 0 the first stop at the bottom loads
        // page 1. This method never steps the page back.
        page++;
        loadData();
    }

    public final void finishRefreshDelayed() {
        // The Handler uses the calling thread's Looper, so this must be called from a thread that
        // has one. The list's refresh indicator is cleared 500 ms later on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 500);
    }

    public final void setDefaultViewVisible(int visible) {
        // Any value other than VISIBLE, INVISIBLE included, hides the view with GONE.
        if (visible == View.VISIBLE) {
            defaultView.setVisibility(View.VISIBLE);
        } else {
            defaultView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, getDefaultView returns null.
        defaultView = null;
    }
}
