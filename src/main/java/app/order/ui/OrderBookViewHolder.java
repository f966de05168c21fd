/*
 * Fills one paid paper-book order row from an OrderEntity. The constructor looks up the views and
 * sets up a per-holder ImageLoader. bind() then shows the press icon and name, a total computed
 * with BigDecimal, the freight text and the book rows. It also sets a confirm button whose text,
 * color and clickability depend on order_status. Every click goes to a
 * PaidOrderRefreshClickListener, and its action number picks what happens: 0 confirms receipt, 1
 * opens order details, 2 opens the press page. Book rows are rebuilt only when their count
 * changes, so a reused holder keeps its existing child views.
 */
package app.order.ui;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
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

import viewutil.DisplayUtils;

public final class OrderBookViewHolder extends RecyclerView.ViewHolder {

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

    public OrderBookViewHolder(Context context, View itemView) {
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

        // Each holder has its own loader, set to image size 100 with the press icon as
        // placeholder.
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
        // The tag is replaced on every bind, so it always holds the order currently shown.
        this.confirmButton.setTag(data);
        // 显示出版社图标和订单名称
        this.imageLoader.displayImage(DisplayUtils.getImageUrl(data.pressImage), this.publishIcon, null);
        this.publishName.setText(data.orderName);
        // If any price, amount or freight is not numeric, this throws and the rest of bind does
        // not run.
        this.totalPrice.setText(String.valueOf(countTotalPrice(data)));
        // Freight is shown as its raw string inside the freight resource format, not rounded like
        // the total.
        this.freightPrice.setText(String.format(this.context.getString(R.string.freight), data.freight));

        // 书目数量不变时只更新已有条目
        if (data.mBookList.size() != contentLayout.getChildCount()) {
            this.contentLayout.removeAllViews();
            this.contentLayout.populateItems(data);
        } else {
            this.contentLayout.updateItems(data);
        }

        // Status is compared as a string, and a null order_status throws here.
        if (data.order_status.equals("1")) {
            this.confirmButton.setBackgroundResource(0);
            this.confirmButton.setTextColor(Color.parseColor("#3badfc"));
            this.confirmButton.setText(R.string.to_be_deliver);
            this.confirmButton.setClickable(false);
        } else if (data.order_status.equals("2")) {
            this.confirmButton.setText(R.string.confirm_order_text);
            this.confirmButton.setTextColor(Color.parseColor("#3badfc"));
            this.confirmButton.setBackgroundResource(R.drawable.paid_pbook_order_confirm_shape);
            this.confirmButton.setClickable(true);
            // Only status "2" attaches the action 0 listener, which confirms receipt for this
            // order.
            this.confirmButton.setOnClickListener(new PaidOrderRefreshClickListener(this, data, 0));
        } else if (data.order_status.equals("3")) {
            this.confirmButton.setText(R.string.received);
            this.confirmButton.setTextColor(Color.parseColor("#333434"));
            this.confirmButton.setBackgroundResource(0);
            this.confirmButton.setClickable(false);
        } else {
            // Unknown status clears the text and background and disables clicks; color and listener
            // are left as before.
            this.confirmButton.setText("");
            this.confirmButton.setBackgroundResource(0);
            this.confirmButton.setClickable(false);
        }

        // New listeners are made on every bind so that they capture the order now shown, not one
        // from an earlier position.
        this.orderDetail.setOnClickListener(new PaidOrderRefreshClickListener(this, data, 1));
        // One instance is shared by icon and name, so both lead to the same press page.
        PaidOrderRefreshClickListener pendingOrderClickListener = new PaidOrderRefreshClickListener(this, data, 2);
        this.publishIcon.setOnClickListener(pendingOrderClickListener);
        this.publishName.setOnClickListener(pendingOrderClickListener);
    }

    /**
     * Example: two books "12.5"x"2" and "30"x"1" with freight "8" gives "63.00". Unparseable values
     * throw.
     */
    private String countTotalPrice(OrderEntity data) {
        BigDecimal sum = BigDecimal.ZERO;
        for (BookEntity p : data.mBookList) {
            // Amount is parsed with Integer.valueOf without trimming, while price is trimmed. A
            // decimal amount such as "1.5" therefore throws.
            sum = sum.add(new BigDecimal(p.bookPrice.trim()).multiply(BigDecimal.valueOf(Integer.valueOf(p.bookAmount))));
        }
        // Freight is added once and the sum is rounded half-up to two places. With an empty book
        // list the result is just the freight, so "8" becomes "8.00".
        return sum.add(new BigDecimal(data.freight.trim())).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
