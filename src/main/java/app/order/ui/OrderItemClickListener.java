/*
 * Handles clicks on a paid order row, with behaviour chosen by the action code fixed at
 * construction. Code 0 sends a confirm-receipt request for the order, 1 opens the order detail
 * screen, and any other value opens the shop's store screen. The confirm reply goes to an
 * OrderRequestCallback of kind 1, which updates the holder's confirm view.
 */
package app.order.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorvolin.mprepubreader.activity.PagerBookOrderDetail;
import com.lorvolin.mprepubreader.entity.CPEntity;
import com.lorvolin.mprepubreader.entity.OrderEntity;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;

import org.json.JSONObject;

import app.pay.ShopApi;
import app.settings.AppPrefs;

final class OrderItemClickListener implements View.OnClickListener {
    /**
     * PaidOrderViewHolder creates separate listeners with codes 0, 1 and 2 for the confirm view,
     * the detail view, and the icon and name views.
     */
    public final int action;
    final PaidOrderViewHolder holder;
    final OrderEntity order;

    public OrderItemClickListener(PaidOrderViewHolder paidOrderViewHolder, OrderEntity orderEntity, int i) {
        this.action = i;
        this.holder = paidOrderViewHolder;
        this.order = orderEntity;
    }

    @Override
    public final void onClick(View view) {

        OrderEntity orderEntity = this.order;
        switch (this.action) {
            case 0:
                JSONObject params = new JSONObject();
                try {
                    // The body carries the protocol version, the current user id, and the order's
                    // rechargeId as order_id. If an exception occurs it is printed, and the
                    // request still goes out with whatever fields were already added.
                    params.put("p_version", "1");
                    AppPrefs.getInstance();
                    params.put("user_id", AppPrefs.getUserId());
                    params.put("order_id", orderEntity.rechargeId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ShopApi instance = ShopApi.getInstance();
                Context context = this.holder.context;
                String body = params.toString();
                // Kind 1 makes the callback take this listener as its target and read holder and
                // order from it when the reply arrives.
                OrderRequestCallback confirmReceiveListener = new OrderRequestCallback(this, 1);
                instance.getClass();
                ShopApi.confirmReceive(body, confirmReceiveListener);
                return;
            case 1:
                Intent intent = new Intent(this.holder.context, PagerBookOrderDetail.class);
                OrderEntity clickedOrder = this.order;
                intent.putExtra("order_id", clickedOrder.rechargeId);
                this.holder.context.startActivity(intent);
                return;
            default:
                Intent storeIntent = new Intent(this.holder.context, PublishStoreActivity.class);
                Bundle bundle = new Bundle();
                // The store screen receives the order's shop id, shop name and logo, packed into a
                // CPEntity under the key "cp".
                CPEntity cpEntity = new CPEntity();
                cpEntity.ownerId = this.order.publishId;
                cpEntity.ownerName = this.order.orderName;
                cpEntity.ownerImage = this.order.pressImage;
                storeIntent.putExtra("cp", cpEntity);
                storeIntent.putExtras(bundle);
                this.holder.context.startActivity(storeIntent);
                return;
        }
    }
}
