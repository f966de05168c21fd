/*
 * Binds one paper-book order to a list row, with the same views, status handling and navigation as
 * the holder above. It computes the total in BigDecimal and rounds it to two places. It refreshes
 * existing item rows when the book count is unchanged instead of always rebuilding them. The
 * confirm button is tagged with the bound entity, and an asynchronous confirm-receipt reply only
 * changes the button if that tag still matches. Failed or cancelled confirms change nothing.
 * Unknown statuses also drop the button's listener.
 */
package com.lorvolin.mprepubreader.mime.order.paid.pbook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class PaperOrderHolderOther extends RecyclerView.ViewHolder{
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
    Context context;
    public PaperOrderHolderOther(View itemView, Context context) {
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

        imageLoader = new ImageLoader(this.context, 0, 0);
        imageLoader.setImageSize(100);
        imageLoader.setDefaultImage(R.drawable.default_pressicon);
    }


    public final void bindOrder(final OrderEntity entity){
        // The tag records which order this holder shows now. onSuccess compares it by reference,
        // so a reply arriving after the holder was rebound to another order leaves the button
        // alone.
        confirmButton.setTag(entity);
        imageLoader.displayImage(DisplayUtils.getImageUrl(entity.pressImage), publishIcon, null);
        publishName.setText(entity.orderName);
        // total = sum of price * amount of every book, plus freight
        ArrayList<BookEntity> bookList = entity.mBookList;
        // Decimal sum; for example one book at "9.9" with amount 3 plus freight "0" shows
        // 29.70.
        BigDecimal total = BigDecimal.ZERO;
        for (BookEntity book : bookList) {
            // trim strips surrounding spaces that the BigDecimal constructor would reject. Any
            // other non-numeric text still throws NumberFormatException and stops the bind here.
            BigDecimal price = new BigDecimal(book.bookPrice.trim());
            total = price.multiply(BigDecimal.valueOf(Integer.valueOf(book.bookAmount).intValue())).add(total);
        }
        // HALF_UP rounds to two places, so a sum of 10.005 shows "10.01". toPlainString keeps the
        // label free of exponent notation.
        totalPrice.setText(new BigDecimal(entity.freight.trim()).add(total).setScale(2, RoundingMode.HALF_UP).toPlainString());
        // The freight label shows the raw freight string, not the rounded number.
        freightPrice.setText(String.format(context.getString(R.string.freight), entity.freight));

        // When the book count differs from the layout's current children, the rows are rebuilt.
        // Otherwise updateItems refreshes the existing ones with this order.
        if(entity.mBookList.size()!=contentLayout.getChildCount()){
            contentLayout.removeAllViews();
            contentLayout.populateItems(entity);
        }else{
            contentLayout.updateItems(entity);
        }


        //状态为1时，不显示"确认收货"按钮
        if (entity.order_status.equals("1")) {
            // Status 1 shows a plain, unclickable label with the to-be-delivered text.
            confirmButton.setBackgroundResource(0);
            confirmButton.setTextColor(Color.parseColor("#3badfc"));
            confirmButton.setText(R.string.to_be_deliver);
            confirmButton.setClickable(false);
            //状态为2时，显示确认按钮

        }else if(entity.order_status.equals("2")){
            confirmButton.setText(R.string.confirm_order_text);
            confirmButton.setTextColor(Color.parseColor("#3badfc"));
            confirmButton.setBackgroundResource(R.drawable.paid_pbook_order_confirm_shape);
            confirmButton.setClickable(true);
            // This listener replaces any earlier one and captures this entity for the request and
            // for the tag check.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    JSONObject object = new JSONObject();
                    // A JSONException is only printed, and the request is still sent with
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
                            // Both checks must hold: a successful reply and the holder still bound
                            // to this same entity object. Only then does the button take the
                            // status-3 look.
                            if(HttpClient2.isSuccess(result) && confirmButton.getTag() == entity){
                                confirmButton.setText(R.string.received);
                                confirmButton.setTextColor(Color.parseColor("#333434"));
                                confirmButton.setBackgroundResource(0);
                                confirmButton.setClickable(false);
                            }
                        }

                        // Failure and cancel leave the button as it is, still clickable, with no
                        // message.
                        @Override
                        public void onFail(String errorMsg) {

                        }

                        @Override
                        public void onCancel() {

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
            // For statuses other than 1 to 3, text, background and any old listener are cleared
            // and the button is not clickable; text color remains.
            confirmButton.setText("");
            confirmButton.setBackgroundResource(0);
            confirmButton.setOnClickListener(null);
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


        // One listener serves icon and name. It sends a CPEntity built from publishId, pressImage
        // and orderName as the cp extra.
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
