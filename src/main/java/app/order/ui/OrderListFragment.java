/*
 * Shows the user's orders in a paged list. onCreateView builds and caches the view and hooks up
 * LoadMoreListener. onActivityCreated creates the item list and the kind-0 OrderRequestCallback,
 * then requests the current page. That callback fills items and creates the adapter on the first
 * success. After that, each load-more raises page and requests the next page through RefreshTask.
 */
package app.order.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.widgets.nomal.CommonRecycleView;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import http.ResultCallback;

import org.json.JSONObject;

import app.pay.ShopApi;
import app.settings.AppPrefs;

public class OrderListFragment extends Fragment {
    OrderListAdapter adapter;

    CommonRecycleView recycleView;
    DefaultView emptyView;

    private View rootView;

    /**
     * Zero-based index of the last page requested; RefreshTask raises it, and a failed or
     * cancelled request lowers it again.
     */
    int page;
    ArrayList items;

    private ResultCallback listener;

    /**
     * Cleared when a reply holds fewer than 20 orders or page 0 comes back empty; from then on
     * LoadMoreListener stops requesting pages.
     */
    boolean hasMore = true;

    public OrderListFragment() {
    }

    /**
     * Requests 20 orders at pageIndex. The reply goes to the listener field, which stays null
     * until onActivityCreated assigns it.
     */
    public final void loadPage(int pageIndex) {
        JSONObject params = new JSONObject();
        try {
            params.put("p_version", "1");
            AppPrefs.getInstance();
            params.put("user_id", AppPrefs.getUserId());
            params.put("page_size", "20");
            params.put("page_index", String.valueOf(pageIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ShopApi instance = ShopApi.getInstance();
        Context context = getContext();
        ResultCallback resultCallback = (ResultCallback) new WeakReference(this.listener).get();
        instance.getClass();
        ShopApi.getPaidPbookOrder(params, resultCallback);
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (this.items == null) {
            this.items = new ArrayList();
        }
        this.listener = new OrderRequestCallback(this, 0);
        if (this.items == null || this.items.size() == 0) {
            this.emptyView.setMessage(getString(R.string.loading), null);
            this.emptyView.setImage(R.drawable.pdf_default_pagebg);
        }
        loadPage(this.page);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // The root view is built once and reused, so a recreated view keeps its list view, footer
        // listener and empty view.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.book_order_layout, null);
            this.recycleView = (CommonRecycleView) this.rootView.findViewById(R.id.recycleview);
            this.recycleView.setLoadMoreListener(new LoadMoreListener(this));
            this.emptyView = (DefaultView) this.rootView.findViewById(R.id.defaultview);
        }
        return this.rootView;
    }
}
