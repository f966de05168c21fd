/*
 * Holds the views of one paid order row and fills them from an OrderEntity. bind shows the shop
 * icon and name, the total price including freight, and the book items. It also sets up a confirm
 * view whose look and click handling follow order_status. It attaches OrderItemClickListener
 * instances for confirming, opening details and opening the store. The confirm view is tagged with
 * the bound order, so a confirm reply that arrives after the row has been rebound can be ignored.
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
import java.util.ArrayList;
import java.util.Iterator;

import viewutil.DisplayUtils;

public final class PaidOrderViewHolder extends RecyclerView.ViewHolder {
    /**
     * Shadows RecyclerView.ViewHolder.itemView; the constructor points both fields at the same
     * view.
     */
    public View itemView;
    Context context;
    public CircleImageView iconView;
    public TextView nameView;
    public TextView detailView;
    public TextView priceView;
    public TextView confirmView;
    private TextView freightView;
    private PaperOrderItemLayout contentLayout;
    private ImageLoader imageLoader;

    public PaidOrderViewHolder(Context context, View view) {
        super(view);
        this.itemView = view;
        this.context = context;
        this.iconView = (CircleImageView) view.findViewById(R.id.iv_paid_pbook_publish_icon);
        this.nameView = (TextView) view.findViewById(R.id.tv_paid_pbook_publish_name);
        this.detailView = (TextView) view.findViewById(R.id.tv_paid_pbook_order_detail);
        this.priceView = (TextView) view.findViewById(R.id.total_price);
        TextView statusView = (TextView) view.findViewById(R.id.tv_paid_pbook_order_status);
        this.confirmView = (TextView) view.findViewById(R.id.tv_paid_pbook_order_confirm);
        this.freightView = (TextView) view.findViewById(R.id.freight_price);
        this.contentLayout = (PaperOrderItemLayout) view.findViewById(R.id.content_layout);
        // Each holder gets its own loader, with size 100 and the press icon as the default image.
        this.imageLoader = new ImageLoader(this.context, 0, 0);
        this.imageLoader.setImageSize(100);
        this.imageLoader.setDefaultImage(R.drawable.default_pressicon);
    }

    public final void bind(OrderEntity orderEntity) {
        // OrderRequestCallback compares against this tag by identity before it changes this view.
        this.confirmView.setTag(orderEntity);
        this.imageLoader.displayImage(DisplayUtils.getImageUrl(orderEntity.pressImage), this.iconView, null);
        this.nameView.setText(orderEntity.orderName);
        TextView textView = this.priceView;
        ArrayList books = orderEntity.mBookList;
        String freight = orderEntity.freight;
        BigDecimal bookTotal = BigDecimal.ZERO;
        BookEntity bookEntity;
        // Adds price times amount for each book; for example, price "12.5" with amount "2" adds
        // 25.0. With no books the total stays at zero, and a price or amount that is not a number
        // throws NumberFormatException.
        for (Iterator it = books.iterator(); it.hasNext(); bookTotal = bookTotal.add(new BigDecimal(bookEntity.bookPrice.trim()).multiply(BigDecimal.valueOf(Integer.valueOf(bookEntity.bookAmount).intValue())))) {
            bookEntity = (BookEntity) it.next();
        }
        // Freight is added to the book total; e.g. 35.0 plus freight 5 shows "40.00".
        textView.setText(bookTotal.add(new BigDecimal(freight.trim())).setScale(2, RoundingMode.HALF_UP).toPlainString());
        this.freightView.setText(String.format(this.context.getString(R.string.freight), new Object[]{orderEntity.freight}));
        // Cleared first so a recycled row does not keep the previous order's book views.
        this.contentLayout.removeAllViews();
        this.contentLayout.populateItems(orderEntity);
        // Status "1" shows the to-be-delivered label, "2" the active confirm button, and "3" the
        // received label; any other value blanks the view.
        if (orderEntity.order_status.equals("1")) {
            this.confirmView.setBackgroundResource(0);
            this.confirmView.setTextColor(Color.parseColor("#3badf4"));
            this.confirmView.setText(R.string.to_be_deliver);
            this.confirmView.setClickable(false);
        } else if (orderEntity.order_status.equals("2")) {
            this.confirmView.setText(R.string.confirm_order_text);
            this.confirmView.setTextColor(Color.parseColor("#ffffff"));
            this.confirmView.setBackgroundResource(R.drawable.paid_pbook_order_confirm_shape);
            this.confirmView.setClickable(true);
            // Only status "2" attaches a confirm listener; it uses action 0, which sends the
            // confirm request.
            this.confirmView.setOnClickListener(new OrderItemClickListener(this, orderEntity, 0));
        } else if (orderEntity.order_status.equals("3")) {
            this.confirmView.setText(R.string.received);
            this.confirmView.setTextColor(Color.parseColor("#333434"));
            this.confirmView.setBackgroundResource(0);
            this.confirmView.setClickable(false);
        } else {
            // This branch clears clickability and any earlier listener from a recycled row.
            this.confirmView.setText("");
            this.confirmView.setBackgroundResource(0);
            this.confirmView.setOnClickListener(null);
            this.confirmView.setClickable(false);
        }
        // Every bind replaces these listeners, so clicks act on the order currently shown.
        this.detailView.setOnClickListener(new OrderItemClickListener(this, orderEntity, 1));
        OrderItemClickListener orderItemClickListener = new OrderItemClickListener(this, orderEntity, 2);
        this.iconView.setOnClickListener(orderItemClickListener);
        this.nameView.setOnClickListener(orderItemClickListener);
    }
}
