/*
 * Handles clicks on an order row shown by OrderStatusViewHolder, with behaviour chosen by the code
 * fixed at construction. Code 0 sends a confirm-receipt request for the order, 1 opens its detail
 * screen, and any other value opens the shop's store screen. It mirrors OrderItemClickListener but
 * uses callback kind 2, which also shows a toast when confirming fails.
 */
package app.order.ui;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.activity.PagerBookOrderDetail;
import com.lorvolin.mprepubreader.entity.CPEntity;
import com.lorvolin.mprepubreader.entity.OrderEntity;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;

import org.json.JSONObject;

import app.pay.ShopApi;
import app.settings.AppPrefs;

final class PendingOrderClickListener implements View.OnClickListener {
    public final int kind;
    final OrderStatusViewHolder holder;
    final OrderEntity order;

    public PendingOrderClickListener(OrderStatusViewHolder orderStatusViewHolder, OrderEntity orderEntity, int i) {
        this.kind = i;
        this.holder = orderStatusViewHolder;
        this.order = orderEntity;
    }

    @Override
    public final void onClick(View view) {
        OrderEntity orderEntity = this.order;
        switch (this.kind) {
            case 0:
                JSONObject params = new JSONObject();
                try {
                    params.put("p_version", "1");
                    AppPrefs.getInstance();
                    params.put("user_id", AppPrefs.getUserId());
                    // The order is identified by its rechargeId, sent as order_id along with the
                    // protocol version and the current user id.
                    params.put("order_id", orderEntity.rechargeId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The callback keeps this listener as its target, so it can reach
                // holder.confirmButton and order once the reply arrives.
                OrderRequestCallback confirmReceiveListener = new OrderRequestCallback(this, 2);
                ShopApi.getInstance();
                ShopApi.confirmReceive(params.toString(), confirmReceiveListener);
                return;
            case 1:
                Intent intent = new Intent(this.holder.context, PagerBookOrderDetail.class);
                OrderEntity clickedOrder = this.order;
                intent.putExtra("order_id", clickedOrder.rechargeId);
                this.holder.context.startActivity(intent);
                return;
            default:
                Intent storeIntent = new Intent(this.holder.context, PublishStoreActivity.class);
                // The store screen receives the shop id, logo and name, packed into a CPEntity
                // under the key "cp".
                CPEntity cpEntity = new CPEntity();
                cpEntity.ownerId = this.order.publishId;
                cpEntity.ownerImage = this.order.pressImage;
                cpEntity.ownerName = this.order.orderName;
                storeIntent.putExtra("cp", cpEntity);
                this.holder.context.startActivity(storeIntent);
                return;
        }
    }
}
