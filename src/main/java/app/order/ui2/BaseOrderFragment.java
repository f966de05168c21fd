/*
 * Base for paged order lists shown in a pull-to-refresh list with a load-more footer and an
 * empty-state view. Subclasses implement loadData and read page to know which page to fetch.
 * Pulling down resets page to 0 and reloads, while scrolling to the bottom increments page and
 * loads the next one. Views are found in onCreateView and configured in onActivityCreated, which
 * must both have run before any listener fires.
 */
package app.order.ui2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.mime.order.OrderActivity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

public abstract class BaseOrderFragment extends BaseFragment {

    /**
     * Set only when the host is an OrderActivity; otherwise it stays null and reset skips the
     * activity refresh.
     */
    private OrderActivity activity;
    PullToRefreshListView listView;
    private DefaultView defaultView;

    protected int page = 0;

    /**
     * Package-visible so the scroll listener can hide the footer's loading indicator.
     */
    View loadingStateLayout;
    private View loadMoreView;

    public abstract void loadData();

    protected final PullToRefreshListView getListView() {
        return listView;
    }

    public final int getPage() {
        return page;
    }

    protected final void reset() {
        // page is zeroed before loadData so the subclass fetches the first page.
        page = 0;
        loadData();
        if (activity != null) {
            activity.refresh();
        }
        if (defaultView != null) {
            defaultView.setVisibility(View.GONE);
        }
    }

    public final void scheduleRefresh() {
        // Handler() binds to the calling thread's looper, so this must be called on a thread that
        // has one. After 500 ms the pull-to-refresh indicator is closed.
        new Handler().postDelayed(new RefreshRunnable(this), 500L);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_base_order, null, false);

        listView = (PullToRefreshListView) view.findViewById(R.id.lv_base_order_list);
        defaultView = (DefaultView) view.findViewById(R.id.dv_base_order_default_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadMoreView = LayoutInflater.from(getContext()).inflate(R.layout.load_more_view, null);
        loadingStateLayout = loadMoreView.findViewById(R.id.loading_state_layout);
        loadingStateLayout.setVisibility(View.GONE);

        defaultView.setMessage(getContext().getString(R.string.no_byu_messages), null);
        defaultView.setImage(R.drawable.icon_no_data);

        listView.setShowIndicator(false);
        listView.getRefreshableView().setHeaderDividersEnabled(false);
        listView.getRefreshableView().setFooterDividersEnabled(false);
        listView.getRefreshableView().addFooterView(loadMoreView);
        listView.setOnRefreshListener(new OrderRefreshListener(this));
        listView.setOnScrollListener(new LoadMoreScrollListener(this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Only reset checks for this null; setDefaultViewVisible dereferences the field directly.
        defaultView = null;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        
        if (activity instanceof OrderActivity) {
            this.activity = (OrderActivity) activity;
        }
    }

    public final void setDefaultViewVisible(int visible) {
        // Any value other than VISIBLE, including INVISIBLE, hides the view with GONE.
        if (visible == View.VISIBLE) {
            defaultView.setVisibility(View.VISIBLE);

        } else {
            defaultView.setVisibility(View.GONE);
        }
    }

    public final DefaultView getDefaultView() {
        return defaultView;
    }
}
