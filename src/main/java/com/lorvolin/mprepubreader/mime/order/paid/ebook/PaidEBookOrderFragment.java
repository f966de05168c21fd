/*
 * Fetches the user's paid e-book orders from the shop API, twenty per page, and shows them in a
 * recycler view with a loading and empty placeholder. The first request is sent from
 * onActivityCreated when no orders are held. Later pages come from the list's load-more callback,
 * which adds one to page and shows the adapter footer. One shared ResultCallback handles every
 * reply. On success it replaces the orders (page 0) or appends to them, creates the adapter when
 * the first data arrives, and clears hasMore when a page comes back short. On failure or cancel it
 * steps page back and hides the footer. The root view, orders list, page and adapter are kept in
 * fields, so a returning fragment shows what it already loaded.
 */
package com.lorvolin.mprepubreader.mime.order.paid.ebook;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvolin.mprepubreader.R;
import app.settings.AppPrefs;
import http.HttpClient2;
import http.ResultCallback;
import com.lorvolin.mprepubreader.entity.OrderEntity;
import app.pay.ShopApi;
import com.lorvolin.mprepubreader.widgets.nomal.CommonRecycleView;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.ActionCallback2;

import java.util.ArrayList;

import org.json.JSONObject;

/**************************************************************************
 * 获取已支付电子教辅的订单列表
 ***************************************************************************/

public class PaidEBookOrderFragment extends Fragment {
    /**
     * The list handed to the adapter; it is cleared and refilled in place so the adapter's
     * reference stays current.
     */
    ArrayList<OrderEntity> orders;
    PaidEBookOrderAdapter adapter;
    CommonRecycleView recyclerView;
    DefaultView defaultView;
    /**
     * Cleared when page 0 comes back empty or any reply holds fewer than 20 orders; after that,
     * load-more does nothing.
     */
    boolean hasMore = true;
    /**
     * Zero-based page index sent as page_index. It goes up before each load-more request and down
     * when that request fails or is cancelled.
     */
    int page;
    private ResultCallback requestCallback;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An existing rootView is reused, so the view lookups and the load-more listener are set
        // up only once.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.book_order_layout, null);

            recyclerView = (CommonRecycleView) rootView.findViewById(R.id.recycleview);
            recyclerView.setLoadMoreListener(new ActionCallback2() {
                @Override
                public void onResult() {
                    // The adapter stays null until the first page with data arrives, so load-more
                    // does nothing before then.
                    if (adapter != null && hasMore) {


                        // The page increment, the request and the footer update run 20 ms later on
                        // the view's thread, not inside the listener call.
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                page++;
                                requestPage(page);
                                adapter.showFooterLoading = true;
                                // Position orders.size() is the adapter's footer row, so only the
                                // footer is rebound to show loading.
                                adapter.notifyItemChanged(orders.size());

                            }
                        }, 20);

                    }
                }
            });
            defaultView = (DefaultView) rootView.findViewById(R.id.defaultview);
        }//end if rootview == null

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (orders == null)
            orders = new ArrayList<>();

        // A new callback is built each time this runs, and requestPage passes whichever instance
        // is current.
        requestCallback = new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (HttpClient2.isSuccess(result)) {

                    if (adapter != null) {
                        // The footer is hidden before parsing, so it clears on every successful
                        // reply, even an empty one.
                        adapter.showFooterLoading = false;
                        adapter.notifyItemChanged(orders.size());
                    }

                    ShopApi.getInstance();
                    ArrayList<OrderEntity> ordersPage = (ArrayList) ShopApi.parseOrderBooks(result);
                    /*
                      当没有数据加载默认，当前页面索引0，切页面元素大小为0的时候为默认加载
                     */
                    if (page == 0 && ordersPage.size() == 0) {
                        defaultView.setVisibility(View.VISIBLE);
                        defaultView.setMessage(defaultView.getContext().getString(R.string.no_byu_messages), null);
                        defaultView.setImage(R.drawable.icon_no_data);
                        hasMore = false;
                    } else {
                        // Compared with the page_size of 20 sent in requestPage. A final page of
                        // exactly 20 leaves hasMore true; the next request then returns 0 rows
                        // with page above 0, and that empty reply clears hasMore here.
                        if (ordersPage.size() < Integer.valueOf("20")) {
                            hasMore = false;
                        }
                        defaultView.setVisibility(View.GONE);
                        // Page 0 replaces the list, so a repeated first load does not duplicate
                        // rows; later pages append.
                        if (page == 0) {
                            orders.clear();
                            orders.addAll(ordersPage);
                        } else {
                            orders.addAll(ordersPage);
                        }
                        //添加适配
                        if (adapter == null) {
                            adapter = new PaidEBookOrderAdapter(getContext(), orders);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // A reply the server marks as failed is handled as a failed load, so the
                    // footer is hidden and a failed load-more is asked for again.
                    onFail(result);
                }
            }

            @Override
            public void onFail(String result) {
                // A failed load-more steps page back, so the next load-more asks for the same page
                // again.
                if (page > 0) {
                    page--;
                }
                if (adapter != null) {
                    adapter.showFooterLoading = false;
                    adapter.notifyItemChanged(orders.size());
                }
                // The placeholder text and image are reset, but its visibility is left as it was.
                defaultView.setMessage(defaultView.getContext().getString(R.string.no_byu_messages), null);
                defaultView.setImage(R.drawable.icon_no_data);
            }

            @Override
            public void onCancel() {
                // The same rollback as onFail, so a cancelled load-more is asked for again on the
                // next trigger.
                if (page > 0) {
                    page--;
                }
                if (adapter != null) {
                    adapter.showFooterLoading = false;
                    adapter.notifyItemChanged(orders.size());
                }
                defaultView.setMessage(defaultView.getContext().getString(R.string.no_byu_messages), null);
                defaultView.setImage(R.drawable.icon_no_data);
            }
        };

        // A placeholder shows and the first page is asked for only while no orders are held; a
        // kept list is shown as it is.
        if (orders == null || orders.size() == 0) {
            // The loading message and image stay while the first request is pending; the success
            // handler hides the view or swaps in the empty message.
            defaultView.setMessage(getString(R.string.loading), null);
            defaultView.setImage(R.drawable.pdf_default_pagebg);
            // Uses the page field, which is 0 unless an earlier load-more has moved it.
            requestPage(page);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * request data from server.
     */
    public final void requestPage(int page) {
        JSONObject messageObj = new JSONObject();
        try {
            messageObj.put("p_version", "1");
            AppPrefs.getInstance();
            messageObj.put("user_id", AppPrefs.getUserId());
            // Sent as the string "20", the same count the success handler compares each reply
            // against.
            messageObj.put("page_size", "20");
            // This uses the parameter, but the callback reads the field page to choose between
            // replace and append; load-more keeps the two equal by passing the field after adding
            // one to it.
            messageObj.put("page_index", String.valueOf(page));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ShopApi.getInstance();
        getContext();
        // The reply arrives on requestCallback, so onActivityCreated must have run before any call
        // here.
        ShopApi.getOrderBought(messageObj, requestCallback);
    }


}
