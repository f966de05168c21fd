/*
 * Runs the click actions for an order row bound by OrderBookViewHolder, using the holder's context
 * to start screens. Action 0 builds a JSON body with user and order id and sends a confirm-receive
 * request through ShopApi. Action 1 opens the order detail screen for the order id. Any other
 * action opens the press store page with a CPEntity filled from the order.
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

final class PaidOrderRefreshClickListener implements View.OnClickListener {

    final OrderBookViewHolder holder;
    final OrderEntity order;
    public final int action;

    public PaidOrderRefreshClickListener(OrderBookViewHolder holder, OrderEntity order, int action) {
        this.action = action;
        this.holder = holder;
        this.order = order;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0: {
                // 确认收货
                JSONObject params = new JSONObject();
                // A failure while building the JSON is only printed, and the request is still sent
                // with the fields that were added.
                try {
                    params.put("p_version", "1");
                    params.put("user_id", AppPrefs.getInstance().getUserId());
                    params.put("order_id", this.order.rechargeId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The response goes to an OrderRequestCallback that is given this listener and the
                // code 3.
                ShopApi.getInstance()
                        .confirmReceive(params.toString(), new OrderRequestCallback(this, 3));
                break;
            }
            case 1: {
                // 订单详情
                Intent intent = new Intent(holder.context, PagerBookOrderDetail.class);
                // The detail screen receives the order's rechargeId under the key "order_id".
                intent.putExtra("order_id", this.order.rechargeId);
                this.holder.context.startActivity(intent);
                break;
            }
            default: {
                // 出版社主页
                Intent intent = new Intent(holder.context, PublishStoreActivity.class);
                // Press page data is built from the order: publishId, pressImage and orderName
                // stand in for the owner fields.
                CPEntity entity = new CPEntity();
                entity.ownerId = this.order.publishId;
                entity.ownerImage = this.order.pressImage;
                entity.ownerName = this.order.orderName;
                // The entity travels as an intent extra under "cp", so CPEntity has to be
                // Serializable or Parcelable to be accepted here.
                intent.putExtra("cp", entity);
                this.holder.context.startActivity(intent);
                break;
            }
        }
    }
}
