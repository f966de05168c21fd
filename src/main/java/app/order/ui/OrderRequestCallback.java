/*
 * Applies server replies for the order screens to the target object, with kind choosing both the
 * target's type and the handling. Kind 0 is one page of orders for OrderListFragment: a success is
 * parsed into OrderEntity objects that replace or extend the fragment's items. A failure, a cancel
 * or a non-success reply for kind 0 hides the footer and steps page back. Every other kind is a
 * confirm-receipt reply for a row button; success turns that button into a received label, and
 * kind 2 also shows a toast on failure.
 */
package app.order.ui;

import app.audio.StringUtils2;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.OrderEntity;

import java.util.ArrayList;

import http.HttpClient2;
import http.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ToastUtils;

import app.pay.ShopApi;

final class OrderRequestCallback implements ResultCallback {
    /**
     * 0 is an order page, 1 is OrderItemClickListener, 2 is PendingOrderClickListener, and any
     * other value is PaidOrderRefreshClickListener. The target must match its kind, or the cast
     * throws ClassCastException.
     */
    public final int kind;
    final Object target;

    public OrderRequestCallback(Object target, int i) {
        this.kind = i;
        this.target = target;
    }

    @Override
    public final void onSuccess(String response) {
        int kind = this.kind;

        Object target = this.target;
        boolean success;
        switch (kind) {
            case 0:
                success = HttpClient2.isSuccess(response);
                if (success) {
                    OrderListFragment orderListFragment = (OrderListFragment) target;
                    // The adapter is null until the first successful page. Once it exists, the
                    // footer at position items.size() is hidden because loading has ended.
                    if (orderListFragment.adapter != null) {
                        orderListFragment.adapter.editMode = false;
                        orderListFragment.adapter.notifyItemChanged(orderListFragment.items.size());
                    }
                    ShopApi.getInstance();
                    ArrayList orders = new ArrayList();

                    boolean empty = StringUtils2.isEmpty(response);
                    if (!empty) {
                        try {
                            // Orders are read from the "status" array. Text that is not valid JSON
                            // or has no such array leaves orders empty, which page 0 then shows as
                            // no data.
                            JSONArray jsonArray = new JSONObject(response).optJSONArray("status");
                            if (jsonArray != null) {
                                for (int orderIndex = 0; orderIndex < jsonArray.length(); orderIndex++) {
                                    OrderEntity orderEntity = new OrderEntity();
                                    JSONObject orderObject = jsonArray.optJSONObject(orderIndex);
                                    if (orderObject != null) {
                                        // optString returns an empty string for a missing key, so
                                        // absent fields become "" rather than null.
                                        orderEntity.rechargeId = orderObject.optString("order_id");
                                        orderEntity.publishId = orderObject.optString("shop_id");
                                        orderEntity.orderName = orderObject.optString("shop_name");
                                        orderEntity.pressImage = orderObject.optString("shop_logo");
                                        orderEntity.freight = orderObject.optString("freight");
                                        orderEntity.order_status = orderObject.optString("order_status");
                                        orderEntity.mBookList = new ArrayList<>();
                                        JSONArray goodsArray = orderObject.optJSONArray("goods_list");
                                        if (goodsArray != null) {
                                            for (int bookIndex = 0; bookIndex < goodsArray.length(); bookIndex++) {
                                                BookEntity bookEntity = new BookEntity();
                                                JSONObject bookObject = goodsArray.optJSONObject(bookIndex);
                                                if (bookObject != null) {
                                                    bookEntity.bookId = bookObject.optString("goods_id");
                                                    bookEntity.bookName = bookObject.optString("book_name");
                                                    bookEntity.bookImage = bookObject.optString("book_cover_path");
                                                    bookEntity.bookPrice = bookObject.optString("book_price");
                                                    bookEntity.bookAmount = bookObject.optString("amount");
                                                }
                                                // Each goods slot yields one BookEntity, so the size
                                                // of mBookList, which the adapter uses to pick the
                                                // row type, matches the length of goods_list.
                                                orderEntity.mBookList.add(bookEntity);
                                            }
                                        }
                                    }
                                    orders.add(orderEntity);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // An empty first page ends paging and shows the no-data message and image;
                    // items and the adapter are left unchanged.
                    if (orderListFragment.page == 0 && orders.size() == 0) {
                        orderListFragment.emptyView.setVisibility(View.VISIBLE);
                        orderListFragment.emptyView.setMessage(orderListFragment.emptyView.getContext().getString(R.string.no_byu_messages), null);
                        orderListFragment.emptyView.setImage(R.drawable.icon_no_data);
                        orderListFragment.hasMore = false;
                        return;
                    }
                    // a short page means there is nothing more to load
                    if (orders.size() < Integer.valueOf("20").intValue()) {
                        // For example, with pages of 20, 20 and 7 orders, hasMore stays true after
                        // the first two and turns false after the third, leaving 47 items.
                        orderListFragment.hasMore = false;
                    }
                    orderListFragment.emptyView.setVisibility(View.GONE);
                    // Page 0 replaces the list, so reloading from the start drops the older rows;
                    // later pages are appended after them.
                    if (orderListFragment.page == 0) {
                        orderListFragment.items.clear();
                        orderListFragment.items.addAll(orders);
                    } else {
                        orderListFragment.items.addAll(orders);
                    }
                    // The first successful page creates the adapter on the fragment's items and
                    // sets a vertical LinearLayoutManager; later pages only notify the existing
                    // adapter.
                    if (orderListFragment.adapter == null) {
                        orderListFragment.adapter = new OrderListAdapter(orderListFragment.getContext(), orderListFragment.items);
                        RecyclerView recyclerView = orderListFragment.recycleView;
                        orderListFragment.getActivity();
                        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
                        orderListFragment.recycleView.setAdapter(orderListFragment.adapter);
                        return;
                    }
                    orderListFragment.adapter.notifyDataSetChanged();
                    return;
                }
                // A reply that is not a success is handled as a failure, so the footer and the
                // loading message do not stay.
                onFail(response);
                return;
            case 1:
                success = HttpClient2.isSuccess(response);
                if (success) {
                    OrderItemClickListener orderItemClickListener = (OrderItemClickListener) target;
                    // A row rebound to another order meanwhile keeps that order's button.
                    if (orderItemClickListener.holder.confirmView.getTag() != orderItemClickListener.order) {
                        return;
                    }
                    // The button takes the same state that PaidOrderViewHolder.bind gives status
                    // "3": received text, dark grey, no background, not clickable.
                    orderItemClickListener.holder.confirmView.setText(R.string.received);
                    orderItemClickListener.holder.confirmView.setTextColor(Color.parseColor("#333434"));
                    orderItemClickListener.holder.confirmView.setBackgroundResource(0);
                    orderItemClickListener.holder.confirmView.setClickable(false);

                    return;
                }
                // A non-success kind-1 reply changes nothing on screen.
                return;
            case 2:

                success = HttpClient2.isSuccess(response);
                if (success) {
                    PendingOrderClickListener pendingOrderClickListener = (PendingOrderClickListener) target;
                    // Same identity check as kind 1, made on the tag of the status holder's
                    // confirmButton.
                    if (pendingOrderClickListener.holder.confirmButton.getTag() != pendingOrderClickListener.order) {
                        return;
                    }
                    pendingOrderClickListener.holder.confirmButton.setText(R.string.received);
                    pendingOrderClickListener.holder.confirmButton.setTextColor(Color.parseColor("#333434"));
                    pendingOrderClickListener.holder.confirmButton.setBackgroundResource(0);
                    pendingOrderClickListener.holder.confirmButton.setClickable(false);

                    return;
                }
                // Kind 2 alone tells the user that confirming failed, here for non-success replies
                // and again in onFail and onCancel.
                ToastUtils.show(R.string.confirm_order_receive_fail, Toast.LENGTH_SHORT);
                return;

            default:
                success = HttpClient2.isSuccess(response);
                if (success) {
                    // Any other kind is cast to PaidOrderRefreshClickListener and, on success, its
                    // button gets the same received state; a failure shows nothing.
                    PaidOrderRefreshClickListener orderBookClickListener = (PaidOrderRefreshClickListener) target;
                    if (orderBookClickListener.holder.confirmButton.getTag() != orderBookClickListener.order) {
                        return;
                    }
                    orderBookClickListener.holder.confirmButton.setText(R.string.received);

                    orderBookClickListener.holder.confirmButton.setTextColor(Color.parseColor("#333434"));
                    orderBookClickListener.holder.confirmButton.setBackgroundResource(0);
                    orderBookClickListener.holder.confirmButton.setClickable(false);
                }
        }

    }

    @Override
    public final void onFail(String response) {
        switch (this.kind) {
            case 0:
                OrderListFragment fragment = (OrderListFragment) this.target;
                // A failed page is asked for again on the next load-more.
                if (fragment.page > 0) fragment.page--;
                // For example, if page 3 fails, page returns to 2, so the next RefreshTask asks
                // for page 3 again; page 0 stays at 0.
                OrderListAdapter adapter = fragment.adapter;
                if (adapter != null) {
                    adapter.editMode = false;
                    fragment.adapter.notifyItemChanged(fragment.items.size());
                }
                // Only the message and image change here; emptyView's visibility is left as it
                // was.
                fragment.emptyView.setMessage(fragment.emptyView.getContext().getString(R.string.no_byu_messages), null);
                fragment.emptyView.setImage(R.drawable.icon_no_data);
                return;
            case 2:
                ToastUtils.show(R.string.confirm_order_receive_fail, Toast.LENGTH_SHORT);
                return;
            default:
                break;
        }
    }

    @Override
    public final void onCancel() {
        switch (this.kind) {
            case 0:
                OrderListFragment orderListFragment = (OrderListFragment) this.target;
                if (orderListFragment.page > 0) orderListFragment.page--;
                OrderListAdapter orderListAdapter = orderListFragment.adapter;
                if (orderListAdapter != null) {
                    orderListAdapter.editMode = false;
                    orderListFragment.adapter.notifyItemChanged(orderListFragment.items.size());
                }
                orderListFragment.emptyView.setMessage(orderListFragment.emptyView.getContext().getString(R.string.no_byu_messages), null);
                orderListFragment.emptyView.setImage(R.drawable.icon_no_data);
                return;
            case 2:
                ToastUtils.show(R.string.confirm_order_receive_fail, Toast.LENGTH_SHORT);
                return;
            default:
                return;
        }
    }
}
