/*
 * Fills one order row from an OrderEntity in the same way as OrderBookViewHolder. It shows the
 * press icon and name, a BigDecimal total, the freight text and the book rows. The confirm
 * button's text, color and clickability are chosen from order_status. Clicks go to
 * PendingOrderClickListener with action numbers 0, 1 and 2. Unlike OrderBookViewHolder, the book
 * rows are cleared and rebuilt on every bind, and status "2" uses white text.
 */
package app.order.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.OrderEntity;
import com.lorvolin.mprepubreader.mime.order.paid.pbook.PaperOrderItemLayout;
import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import viewutil.DisplayUtils;

public final class OrderStatusViewHolder extends RecyclerView.ViewHolder {

    Context context;
    public View rootView;

    public CircleImageView publishIcon;
    public TextView publishName;
    public TextView orderDetail;
    public TextView totalPrice;
    public TextView confirmButton;

    private PaperOrderItemLayout contentLayout;
    private TextView freightPrice;

    private ImageLoader imageLoader;

    public OrderStatusViewHolder(Context context, View itemView) {
        super(itemView);

        rootView = itemView;
        this.context = context;
        this.publishIcon = (CircleImageView) itemView.findViewById(R.id.iv_paid_pbook_publish_icon);
        this.publishName = (TextView) itemView.findViewById(R.id.tv_paid_pbook_publish_name);
        this.orderDetail = (TextView) itemView.findViewById(R.id.tv_paid_pbook_order_detail);
        this.totalPrice = (TextView) itemView.findViewById(R.id.total_price);
        TextView orderStatus = (TextView) itemView.findViewById(R.id.tv_paid_pbook_order_status);
        this.confirmButton = (TextView) itemView.findViewById(R.id.tv_paid_pbook_order_confirm);
        this.freightPrice = (TextView) itemView.findViewById(R.id.freight_price);
        this.contentLayout = (PaperOrderItemLayout) itemView.findViewById(R.id.content_layout);

        // Each holder builds its own loader, with image size 100 and the press icon placeholder.
        this.imageLoader = new ImageLoader(this.context, 0, 0);
        this.imageLoader.setImageSize(100);
        this.imageLoader.setDefaultImage(R.drawable.default_pressicon);
    }

    /**
     * 将数据与控件绑定
     *
     * @param data 数据实体类
     */
    public final void bind(OrderEntity data) {
        // The bound order is stored as the button's tag and replaced on each bind.
        this.confirmButton.setTag(data);
        // 显示出版社图标和订单名称
        this.imageLoader.displayImage(DisplayUtils.getImageUrl(data.pressImage), this.publishIcon, null);
        this.publishName.setText(data.orderName);
        // A non-numeric price, amount or freight throws here and stops the bind.
        this.totalPrice.setText(String.valueOf(countTotalPrice(data)));
        this.freightPrice.setText(String.format(this.context.getString(R.string.freight), data.freight));
        // Every bind removes all rows and repopulates them, even if the book count is unchanged.
        this.contentLayout.removeAllViews();
        this.contentLayout.populateItems(data);

        // order_status must be non-null; the three known values are compared as strings.
        if (data.order_status.equals("1")) {
            this.confirmButton.setBackgroundResource(0);
            this.confirmButton.setTextColor(Color.parseColor("#3badf4"));
            this.confirmButton.setText(R.string.to_be_deliver);
            this.confirmButton.setClickable(false);
        } else if (data.order_status.equals("2")) {
            this.confirmButton.setText(R.string.confirm_order_text);
            this.confirmButton.setTextColor(Color.parseColor("#ffffff"));
            this.confirmButton.setBackgroundResource(R.drawable.paid_pbook_order_confirm_shape);
            this.confirmButton.setClickable(true);
            // Action 0 is attached only for status "2"; other statuses attach no new button
            // listener.
            this.confirmButton.setOnClickListener(new PendingOrderClickListener(this, data, 0));
        } else if (data.order_status.equals("3")) {
            this.confirmButton.setText(R.string.received);
            this.confirmButton.setTextColor(Color.parseColor("#333434"));
            this.confirmButton.setBackgroundResource(0);
            this.confirmButton.setClickable(false);
        } else {
            // Any other status blanks the button and its background and makes it unclickable, but
            // leaves color and any earlier listener as they were.
            this.confirmButton.setText("");
            this.confirmButton.setBackgroundResource(0);
            this.confirmButton.setClickable(false);
        }

        // Action 1 goes on the detail text on every bind, so it always refers to the current
        // order.
        this.orderDetail.setOnClickListener(new PendingOrderClickListener(this, data, 1));
        // The same action 2 instance serves both the press icon and the name.
        PendingOrderClickListener pendingOrderClickListener = new PendingOrderClickListener(this, data, 2);
        this.publishIcon.setOnClickListener(pendingOrderClickListener);
        this.publishName.setOnClickListener(pendingOrderClickListener);
    }

    /**
     * Sum of price times amount for each book plus freight, e.g. "12.5"x"2" + "30"x"1" + freight
     * "8" = "63.00". Non-numeric strings throw NumberFormatException.
     */
    private String countTotalPrice(OrderEntity data) {
        BigDecimal sum = BigDecimal.ZERO;
        for (BookEntity p : data.mBookList) {
            // Amount goes through Integer.valueOf untrimmed, while price is trimmed before
            // parsing.
            sum = sum.add(new BigDecimal(p.bookPrice.trim()).multiply(BigDecimal.valueOf(Integer.valueOf(p.bookAmount))));
        }
        // Freight is added after the loop and the sum is rounded half-up to two decimals. For
        // example, an empty list with freight "5" gives "5.00".
        return sum.add(new BigDecimal(data.freight.trim())).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
