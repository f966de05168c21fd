/*
 * Shows a paged list of the user's paid paper-book orders, fetched 20 at a time. onCreateView
 * builds the view once and sets up the load-more listener. onActivityCreated creates the shared
 * request callback and loads page 0 when no orders are held yet. Each response either replaces
 * (page 0) or extends the orderList that the adapter reads by reference. The page, hasMore and
 * orderList fields are shared between the scroll listener and the callback, and the callback must
 * exist before any scroll-triggered load.
 */
package com.lorvolin.mprepubreader.mime.order.paid.pbook;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvolin.mprepubreader.R;
import app.settings.AppPrefs;
import http.ResultCallback;
import http.HttpClient2;
import com.lorvolin.mprepubreader.entity.OrderEntity;
import app.pay.ShopApi;
import com.lorvolin.mprepubreader.widgets.nomal.CommonRecycleView;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.ActionCallback2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PBookOrderFragment extends Fragment {

    /**
     * Kept across view recreation so the view tree is inflated and the listener wired only once
     * for this fragment instance.
     */
    private View rootView;
    CommonRecycleView recycleView;
    DefaultView defaultView;
    PaidPBookOrderItemAdapter adapter;
    /**
     * Zero-based page index sent as page_index; starts at 0 by field default.
     */
    int page;
    private ResultCallback requestCallback;
    /**
     * The same list object is handed to the adapter, so changing it and then notifying the adapter
     * is what updates the rows.
     */
    List<OrderEntity> orderList;
    /**
     * Cleared when the first page is empty or any page returns fewer than 20 orders; after that,
     * load-more scrolls do nothing.
     */
    boolean hasMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView== null){
            rootView = inflater.inflate(R.layout.book_order_layout, null);
            recycleView = (CommonRecycleView) rootView.findViewById(R.id.recycleview);
            recycleView.setLoadMoreListener(new ActionCallback2() {
                @Override
                public final void onResult() {
                    // The adapter exists only after a first non-empty page, so scrolling before
                    // that starts no request.
                    if (adapter!=null&&hasMore){
                            recycleView.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    // The page index is bumped before the request. A failed or
                                    // cancelled request steps it back, so the next scroll asks
                                    // for the same page again.
                                    page++;
                                    loadOrders(page);
                                    // The footer is the extra row after the last order, so its
                                    // position equals orderList.size(), for example position 20
                                    // when 20 orders are shown.
                                    adapter.footerVisible = true;
                                    adapter.notifyItemChanged(orderList.size());
                                }
                            }, 20L);
                    }
                }
            });
            defaultView = (DefaultView) rootView.findViewById(R.id.defaultview);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (orderList == null) {
            orderList = new ArrayList<>();
        }
        requestCallback = new ResultCallback(){
            @Override
            public final void onSuccess(String str) {
                if (HttpClient2.isSuccess(str)) {
                    if (adapter!=null){
                        adapter.footerVisible = false;
                        adapter.notifyItemChanged(orderList.size());
                    }
                    ShopApi.getInstance();
                    ArrayList<OrderEntity> parseObjects = ShopApi.parsePaperOrders(str);
                    // An empty first page shows the empty-state placeholder and stops paging
                    // without creating an adapter.
                    if (page==0&&parseObjects.size()==0){
                        defaultView.setVisibility(View.VISIBLE);
                        defaultView.setMessage(defaultView.getContext().getString(R.string.no_byu_messages), null);
                        defaultView.setImage(R.drawable.icon_no_data);
                        hasMore = false;
                    }else {
                        // Compared with the page size sent in loadOrders: 12 results set hasMore
                        // to false, while exactly 20 leave it true and the next scroll asks for
                        // another page.
                        if (parseObjects.size()<Integer.valueOf("20")){
                            hasMore = false;
                        }
                        defaultView.setVisibility(View.GONE);
                        // Page 0 replaces the contents rather than appending, so a reload of the
                        // first page does not duplicate orders.
                        if (page==0){
                            orderList.clear();
                            orderList.addAll(parseObjects);
                        }else {
                            orderList.addAll(parseObjects);
                        }
                        // The adapter is created once, on the first non-empty result; later pages
                        // only notify it.
                        if (adapter==null){
                            adapter = new PaidPBookOrderItemAdapter(recycleView.getContext(), orderList);
                            recycleView.setLayoutManager(new LinearLayoutManager(recycleView.getContext()));
                            recycleView.setAdapter(adapter);
                        }else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public final void onFail(String str) {
                if (page > 0) page--;
                if (adapter!=null){
                    adapter.footerVisible = false;
                    adapter.notifyItemChanged(orderList.size());
                }
                // Only the placeholder's text and image change here, not its visibility, so they
                // appear only where it is already showing, as during the first load.
                defaultView.setMessage(defaultView.getContext().getString(R.string.no_byu_messages), null);
                defaultView.setImage(R.drawable.icon_no_data);
            }

            @Override
            public final void onCancel() {
                if (page > 0) page--;
                if (adapter!=null){
                    adapter.footerVisible = false;
                    adapter.notifyItemChanged(orderList.size());
                }
                defaultView.setMessage(defaultView.getContext().getString(R.string.no_byu_messages), null);
                defaultView.setImage(R.drawable.icon_no_data);
            }
        };
        // Shows a loading placeholder and loads only when no orders are held yet, for example on
        // a first visit rather than a return to the fragment.
        if (orderList==null||orderList.size()==0){
            defaultView.setMessage(getString(R.string.loading), null);
            defaultView.setImage(R.drawable.pdf_default_pagebg);
            loadOrders( page);
        }
    }

    /**
     * The page parameter shadows the field, so callers pass the index to fetch. If building the
     * JSON throws, the request is still sent with whatever keys were put before the failure.
     */
    public final void loadOrders(int page) {
        JSONObject params = new JSONObject();
        try {
            params.put("p_version", "1");
            AppPrefs.getInstance();
            params.put("user_id", AppPrefs.getUserId());
            // Must match the 20 that onSuccess compares against when deciding whether more pages
            // exist.
            params.put("page_size", "20");
            params.put("page_index", String.valueOf(page));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ShopApi.getInstance();
        ShopApi.getPaidPbookOrder(params, (ResultCallback) new WeakReference(requestCallback).get());
    }
}
