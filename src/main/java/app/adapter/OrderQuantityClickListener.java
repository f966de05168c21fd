/*
 * Handles the plus and minus buttons beside an order's quantity: mode 0 adds one and any other
 * mode takes one away. Each tap parses quantityText and computes the new value. The value must
 * stay between 1 and 20, and below the adapter's selectedPosition unless that is -1. An accepted
 * value is written to both quantityText and order.bookBuySize, the buttons are restyled to show a
 * reached limit, and the adapter's refreshIntent is broadcast. A refused step only marks the field
 * or shows a toast, with no broadcast.
 */
package app.adapter;

import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.book.pagerconfir.PagerConfirEntity;
import app.util.ToastUtils;

final class OrderQuantityClickListener implements View.OnClickListener {

    public final int mode;
    final PagerConfirEntity order;
    final PagerConfirAdapter config;
    final OrderViewHolder views;


    public OrderQuantityClickListener(PagerConfirAdapter pagerConfirAdapter, OrderViewHolder orderViewHolder, PagerConfirEntity pagerConfirEntity, int i) {
        mode = i;
        config = pagerConfirAdapter;
        views = orderViewHolder;
        order = pagerConfirEntity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // A tap is ignored while quantityText does not hold an integer.
                int i;
                try {
                    i = Integer.valueOf(views.quantityText.getText().toString()).intValue() + 1;
                } catch (NumberFormatException e) {
                    return;
                }
                // selectedPosition works as the stock ceiling here, and -1 turns the check off.
                // Above it the quantity stays unchanged and the field turns red.
                if (-1 != config.selectedPosition && i > config.selectedPosition) {
                    views.quantityText.setBackgroundResource(R.drawable.red_order_operator_shape);
                    ToastUtils.show(R.string.not_stock, Toast.LENGTH_SHORT);
                } else if (i >= 20) {
                    views.quantityText.setText("20");
                    order.bookBuySize = "20";
                    if (i == 20) {
                        views.increaseButton.setBackgroundResource(R.drawable.gray_order_operator_shape);
                        views.decreaseButton.setBackgroundResource(R.drawable.base_order_operator_shape);
                        config.context.sendBroadcast(config.refreshIntent);
                    } else {
                        views.quantityText.setBackgroundResource(R.drawable.red_order_operator_shape);
                        ToastUtils.show(R.string.max_buy_size, Toast.LENGTH_SHORT);
                    }
                } else {
                    // Restores the minus button in case an earlier tap greyed it at 1.
                    views.quantityText.setText(new StringBuilder().append(i).toString());
                    views.decreaseButton.setBackgroundResource(R.drawable.base_order_operator_shape);
                    order.bookBuySize = new StringBuilder().append(i).toString();
                    config.context.sendBroadcast(config.refreshIntent);
                }
                return;
            default:
                int quantity;
                try {
                    quantity = Integer.valueOf(views.quantityText.getText().toString()).intValue() - 1;
                } catch (NumberFormatException e) {
                    return;
                }
                // From 2 the result is 1, which is written and greys the minus button. From 1 or
                // less nothing changes except a toast.
                if (quantity <= 1) {
                    if (quantity == 1) {
                        views.quantityText.setText("1");
                        order.bookBuySize = "1";
                        views.decreaseButton.setBackgroundResource(R.drawable.gray_order_operator_shape);
                        views.increaseButton.setBackgroundResource(R.drawable.base_order_operator_shape);
                        config.context.sendBroadcast(config.refreshIntent);
                        return;
                    }
                    config.getClass();
                    ToastUtils.show(R.string.min_buy_size, Toast.LENGTH_SHORT);
                    return;
                }
                // A normal step also clears the red marking and any grey limit styling left by
                // earlier taps.
                views.quantityText.setText(new StringBuilder().append(quantity).toString());
                views.decreaseButton.setBackgroundResource(R.drawable.base_order_operator_shape);
                views.increaseButton.setBackgroundResource(R.drawable.base_order_operator_shape);
                views.quantityText.setBackgroundResource(R.drawable.base_order_operator_shape);
                order.bookBuySize = new StringBuilder().append(quantity).toString();
                config.context.sendBroadcast(config.refreshIntent);
        }
    }

}
