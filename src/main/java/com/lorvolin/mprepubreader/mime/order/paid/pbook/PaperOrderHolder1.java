/*
 * Binds one order to its row and wires the row's actions. It shows the press icon and name, a
 * total computed from book prices, amounts and freight, and the freight text, and it hands the
 * book rows to PaperOrderItemLayout. The status button's text, colour and clickability depend on
 * order_status. For status "2", pressing the button sends a confirm-receive request and, on
 * success, switches the button to the received style. Tapping the detail text opens the order
 * detail, and tapping the press icon or name opens that press's store. Listeners are rebuilt on
 * every bind so a recycled holder acts on the order it currently shows.
 */
package com.lorvolin.mprepubreader.mime.order.paid.pbook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.activity.PagerBookOrderDetail;
import com.lorvolin.mprepubreader.application.ImageLoader;
import http.ResultCallback;
import http.HttpClient2;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.CPEntity;
import com.lorvolin.mprepubreader.entity.OrderEntity;
import viewutil.DisplayUtils;
import app.pay.ShopApi;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class PaperOrderHolder1 extends RecyclerView.ViewHolder {

    public View rootView;
    Context context;
    private PaperOrderItemLayout contentLayout;
    private ImageLoader imageLoader;
    public CircleImageView publishIcon;
    public TextView publishName;
    private TextView freightPrice;
    public TextView orderDetail;
    public TextView totalPrice;
    public TextView orderStatus;
    public TextView confirmButton;

    public PaperOrderHolder1(View view, Context activity) {
        super(view);
        rootView = view;
        context = activity;
        publishIcon = (CircleImageView) view.findViewById(R.id.iv_paid_pbook_publish_icon);
        publishName = (TextView) view.findViewById(R.id.tv_paid_pbook_publish_name);
        orderDetail = (TextView) view.findViewById(R.id.tv_paid_pbook_order_detail);
        totalPrice = (TextView) view.findViewById(R.id.total_price);
        orderStatus = (TextView) view.findViewById(R.id.tv_paid_pbook_order_status);
        confirmButton = (TextView) view.findViewById(R.id.tv_paid_pbook_order_confirm);
        freightPrice = (TextView) view.findViewById(R.id.freight_price);
        contentLayout = (PaperOrderItemLayout) view.findViewById(R.id.content_layout);
        // Each holder has its own loader sized 100, which shows the default press icon until the
        // image arrives.
        imageLoader = new ImageLoader(context, 0, 0);
        imageLoader.setImageSize(100);
        imageLoader.setDefaultImage(R.drawable.default_pressicon);

    }

    /**
     * bookPrice, bookAmount and freight must be numeric strings; Float.valueOf and Integer.valueOf
     * throw on text that is not a number.
     */
    public final void bind(final OrderEntity entity) {
        imageLoader.displayImage(DisplayUtils.getImageUrl(entity.pressImage), publishIcon, null);
        publishName.setText(entity.orderName);
        ArrayList<BookEntity> bookList = entity.mBookList;
        float booksPrice = 0.0F;
        // 书价乘以数量累加
        for (BookEntity book : bookList) {
            float bookPrice = Float.valueOf(book.bookPrice);
            // Example: two copies at "12.5" add 25.0; with freight "5" the total shown is "30.0".
            booksPrice = Integer.valueOf(book.bookAmount) * bookPrice + booksPrice;
        }
        float freight = Float.valueOf(entity.freight);
        // The sum is shown as a raw float string, so it can carry float rounding digits and has no
        // fixed decimal places.
        totalPrice.setText(String.valueOf(freight+booksPrice));
        // The freight string is placed into the format resource as received, not as the parsed
        // float.
        freightPrice.setText(String.format(context.getString(R.string.freight),entity.freight));
        // 根目录下添加子部件
        contentLayout.removeAllViews();
        contentLayout.populateItems(entity);
        // 订单状态添加
        if (entity.order_status.equals("1")) {     // 待发货
            confirmButton.setBackgroundResource(0);
            confirmButton.setTextColor(Color.parseColor("#3badf4"));
            confirmButton.setText(R.string.to_be_deliver);
            // Each branch sets the background and clickability again because a recycled holder
            // keeps the state from its last order.
            confirmButton.setClickable(false);
        } else if (entity.order_status.equals("2")) { // 待收货
            confirmButton.setText(R.string.confirm_order_text);
            confirmButton.setTextColor(Color.parseColor("#ffffff"));
            confirmButton.setBackgroundResource(R.drawable.paid_pbook_order_confirm_shape);
            confirmButton.setClickable(true);
            // Setting a listener makes the button clickable. The other branches do not remove an
            // earlier listener but turn clickability off.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("p_version", "1");
                        AppPrefs.getInstance();
                        params.put("user_id", AppPrefs.getUserId());
                        // The order's rechargeId is the id sent as order_id, as it is for the
                        // detail screen.
                        params.put("order_id", entity.rechargeId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ShopApi.getInstance();
                    ShopApi.confirmReceive(params.toString(), new ResultCallback(){

                        @Override
                        public void onSuccess(String result) {
                            // Only the button's look changes on success; failure and cancel leave
                            // the confirm button as it was so it can be pressed again.
                            if (HttpClient2.isSuccess(result)) {
                                confirmButton.setText(R.string.received);
                                confirmButton.setTextColor(Color.parseColor("#333434"));
                                confirmButton.setBackgroundResource(0);
                                confirmButton.setClickable(false);
                            }
                        }

                        @Override
                        public void onFail(String result) {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

                }
            });
        } else if (entity.order_status.equals("3")) {
            confirmButton.setText(R.string.received);
            confirmButton.setTextColor(Color.parseColor("#333434"));
            confirmButton.setBackgroundResource(0);
            confirmButton.setClickable(false);
        } else {
            confirmButton.setText("");
            confirmButton.setBackgroundResource(0);
            confirmButton.setClickable(false);
        }
        orderDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(context, PagerBookOrderDetail.class);
                intent.putExtra("order_id", entity.rechargeId);
                context.startActivity(intent);
            }
        });
        // One listener serves both the icon and the name. It builds a CPEntity from the order's
        // press id, name and image and passes it as the "cp" extra.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(context, PublishStoreActivity.class);
                Bundle bundle = new Bundle();
                CPEntity cpEntity = new CPEntity();
                cpEntity.ownerId = entity.publishId;
                cpEntity.ownerName = entity.orderName;
                cpEntity.ownerImage = entity.pressImage;
                intent.putExtra("cp", cpEntity);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        };
        publishIcon.setOnClickListener(onClickListener);
        publishName.setOnClickListener(onClickListener);
    }
}
