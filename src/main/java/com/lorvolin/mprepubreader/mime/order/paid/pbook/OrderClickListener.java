/*
 * Opens PagerBookOrderDetail for the order a tapped row belongs to, passing the order's rechargeId
 * as the extra "order_id". Every type value takes the same path, so the type does not change
 * behaviour.
 */
package com.lorvolin.mprepubreader.mime.order.paid.pbook;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.activity.PagerBookOrderDetail;
import com.lorvolin.mprepubreader.entity.OrderEntity;

final class OrderClickListener implements View.OnClickListener {
    public final int type;
    final PaperOrderItemLayout layout;
    final OrderEntity order;

    public OrderClickListener(PaperOrderItemLayout layout, OrderEntity order, final int type)
    {
        this.type = type;
        this.layout = layout;
        this.order = order;
    }

    @Override
    public final void onClick(View view) {
        switch(this.type)
        {
            // Types 0, 1 and any other value all start the same activity with the same extra.
            case 0:
            default:
                Intent intent = new Intent(layout.getContext(), PagerBookOrderDetail.class);
                intent.putExtra("order_id", order.rechargeId);
                layout.getContext().startActivity(intent);
            break;

            case 1:
                // This reuses the intent variable declared in the first case, since a switch body
                // is a single scope in Java.
                intent = new Intent(layout.getContext(), PagerBookOrderDetail.class);
                intent.putExtra("order_id", order.rechargeId);
                layout.getContext().startActivity(intent);
            break;
        }
    }
}
