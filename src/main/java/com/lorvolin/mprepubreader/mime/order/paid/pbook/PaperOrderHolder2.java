/*
 * Binds one paper-book order to a list row. It loads the press icon, shows the order name,
 * computes the total and freight labels, rebuilds the item rows and sets up the confirm button
 * from order_status. The constructor looks up the child views once and sets up one ImageLoader for
 * the holder. bindOrder then runs for each order shown and reassigns the detail and press
 * listeners each time. For status "2", a tap sends a confirm-receipt request through ShopApi, and
 * a successful reply switches the button to the received look in place.
 */
package com.lorvolin.mprepubreader.mime.order.paid.pbook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
import app.util.ToastUtils;
import app.pay.ShopApi;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;
import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

import java.util.ArrayList;

public class PaperOrderHolder2 extends RecyclerView.ViewHolder {
    public View rootView;
    public CircleImageView publishIcon;
    public TextView publishName;
    public TextView orderDetail;
    public TextView totalPrice;
    public TextView orderStatus;
    public TextView confirmButton;
    private TextView freightPrice;
    private PaperOrderItemLayout contentLayout;

    private ImageLoader imageLoader;
    /**
     * Used to start both activities and to read the freight format string.
     */
    Context context;
    public PaperOrderHolder2(View itemView, Context context) {
        super(itemView);
        this.rootView = itemView;
        this.context=context;
        publishIcon = (CircleImageView)itemView.findViewById(R.id.iv_paid_pbook_publish_icon);
        publishName = (TextView)itemView.findViewById(R.id.tv_paid_pbook_publish_name);
        orderDetail = (TextView)itemView.findViewById(R.id.tv_paid_pbook_order_detail);
        totalPrice = (TextView)itemView.findViewById(R.id.total_price);
        orderStatus = (TextView)itemView.findViewById(R.id.tv_paid_pbook_order_status);
        confirmButton = (TextView)itemView.findViewById(R.id.tv_paid_pbook_order_confirm);
        freightPrice = (TextView)itemView.findViewById(R.id.freight_price);
        contentLayout = (PaperOrderItemLayout)itemView.findViewById(R.id.content_layout);

        // One loader per holder, created with zero sizes and then given size 100 and the
        // press-icon default drawable before any bind uses it.
        imageLoader = new ImageLoader(this.context, 0, 0);
        imageLoader.setImageSize(100);
        imageLoader.setDefaultImage(R.drawable.default_pressicon);
    }


    /**
     * Each call rewrites the name, total, freight, item rows and the detail and press listeners.
     * The listeners capture entity, so a tap acts on the order bound when that listener was set.
     */
    public final void bindOrder(final OrderEntity entity){

        imageLoader.displayImage(DisplayUtils.getImageUrl(entity.pressImage), publishIcon, null);

        publishName.setText(entity.orderName);
        // total = sum of price * amount of every book, plus freight
        ArrayList<BookEntity> bookList = entity.mBookList;
        float total = 0.0F;
        for (BookEntity book : bookList) {
            // Float.valueOf and Integer.valueOf throw NumberFormatException on a price or amount
            // that is not a number, which ends bindOrder before the total is shown.
            float price = Float.valueOf(book.bookPrice);
            total = Integer.valueOf(book.bookAmount).intValue() * price + total;
        }
        // Freight is parsed, added to the float sum and shown via String.valueOf. For example,
        // books "12.5" x 2 and "8" x 1 with freight "5" give 33.0 + 5 and show "38.0".
        totalPrice.setText(String.valueOf(Float.valueOf(entity.freight).floatValue() + total));
        // The freight label uses the raw freight string, not the parsed number.
        freightPrice.setText(String.format(context.getString(R.string.freight), entity.freight));

        // Clearing first keeps the rows of an order bound earlier out of this row.
        contentLayout.removeAllViews();

        contentLayout.populateItems(entity);

        //状态为1时，不显示"确认收货"按钮

        if (entity.order_status.equals("1")) {
            // Status 1 shows a plain, unclickable label with the to-be-delivered text.
            confirmButton.setBackgroundResource(0);
            confirmButton.setTextColor(Color.parseColor("#3badf4"));
            confirmButton.setText(R.string.to_be_deliver);
            confirmButton.setClickable(false);
        //状态为2时，显示确认按钮
        }else if(entity.order_status.equals("2")){


            confirmButton.setText(R.string.confirm_order_text);
            confirmButton.setTextColor(Color.parseColor("#ffffff"));
            confirmButton.setBackgroundResource(R.drawable.paid_pbook_order_confirm_shape);
            confirmButton.setClickable(true);
            // Setting this listener replaces any earlier one on the button and makes it clickable
            // again.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject object = new JSONObject();
                    // A JSONException here is only printed, and the request is still sent with
                    // whichever keys were added.
                    try {
                        object.put("p_version", "1");
                        object.put("user_id", AppPrefs.getInstance().getUserId());
                        object.put("order_id", entity.rechargeId);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    ShopApi.getInstance().confirmReceive(object.toString(), new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // On success the button takes the same look as status 3 in place,
                            // without a rebind.
                            if(HttpClient2.isSuccess(result)){
                                confirmButton.setText(R.string.received);
                                confirmButton.setTextColor(Color.parseColor("#333434"));
                                confirmButton.setBackgroundResource(0);
                                confirmButton.setClickable(false);

                            }else{
                                // An unsuccessful reply, a failure and a cancel all show the same
                                // toast and leave the confirm button clickable.
                                ToastUtils.show(R.string.confirm_order_receive_fail, Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            ToastUtils.show(R.string.confirm_order_receive_fail, Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onCancel() {
                            ToastUtils.show(R.string.confirm_order_receive_fail, Toast.LENGTH_SHORT);
                        }
                    });
                }
            });
        //状态为3是显示已收货
        }else if(entity.order_status.equals("3")){
            confirmButton.setText(R.string.received);
            confirmButton.setTextColor(Color.parseColor("#333434"));
            confirmButton.setBackgroundResource(0);
            confirmButton.setClickable(false);
        }else{
            // Unknown statuses blank the button and make it unclickable, so a listener left from a
            // previous bind cannot fire.
            confirmButton.setText("");
            confirmButton.setBackgroundResource(0);
            confirmButton.setClickable(false);
        }

        orderDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the order detail screen, passing rechargeId as order_id.
                Intent intent = new Intent(context, PagerBookOrderDetail.class);
                intent.putExtra("order_id", entity.rechargeId);
                context.startActivity(intent);
            }
        });


        // One listener serves both icon and name. It builds a CPEntity from the order's publishId,
        // pressImage and orderName and passes it as the cp extra to the press store.
        View.OnClickListener publishname_publishLogo_clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        PublishStoreActivity.class);
                CPEntity cpEntity = new CPEntity();
                cpEntity.ownerId = entity.publishId;
                cpEntity.ownerImage = entity.pressImage;
                cpEntity.ownerName = entity.orderName;
                intent.putExtra("cp", cpEntity);
                context.startActivity(intent);
            }
        };
        publishIcon.setOnClickListener(publishname_publishLogo_clickListener);
        publishName.setOnClickListener(publishname_publishLogo_clickListener);
    }
}
