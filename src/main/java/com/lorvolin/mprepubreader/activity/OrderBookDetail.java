/*
 * Shows the order detail of one purchased book, passed as the serializable "mBookEntity" extra,
 * and finishes at once if that extra is absent. For "fm_ebook" orders, the owner name becomes a
 * link and the detail is requested from ShopApi with handler; parseOrderDetail then fills the
 * discount, payment and platform views and builds the cpEntity that the owner link opens in
 * PublishStoreActivity. Other order types show the publisher, zero amounts and a fixed platform
 * name. Taps on the book area and the comments view open the book detail and comment screens.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.mdroid.cache.BitmapLoaderBase;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.pay.ShopApi;
import app.settings.AppPrefs;
import viewutil.DisplayUtils;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailActivity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.CPEntity;
import com.lorvolin.mprepubreader.entity.OrderDetail;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class OrderBookDetail extends BaseActivity implements View.OnClickListener {
    /**
     * Passed as both numeric arguments of the ImageLoader constructor.
     */
    public static final int DEFAULT_VALUE = 0;
    private TextView ownerNameView, bookNameView, authorsView, priceView, platformDiscountView, merchantDiscountView, paymentView, payPlatformView, timesView;
    private ImageView bookIconView;
    private BookEntity bookEntity;
    private View  commentView;
    private ShopApi presenter;

    /**
     * The handler given to ShopApi.getOrderDetail for the fm_ebook detail request.
     */
    private Handler handler = new ActivityMessageHandler(this, 18);
    /**
     * Set only by parseOrderDetail, so an owner-name tap before a reply puts a null "cp" extra in
     * the intent.
     */
    private CPEntity cpEntity;
    private ImageView pdfTypeView, mprTypeView;

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.worne_name:
                intent = new Intent(this, PublishStoreActivity.class);
                intent.putExtra("cp", cpEntity);
                startActivity(intent);
                break;
            case R.id.bookdetail:
                Intent intentdetail = new Intent(this, BookDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("book", bookEntity);
                intentdetail.putExtras(bundle);
                startActivity(intentdetail);
                break;
            case R.id.pinglun:
                // Opens the comment list for this book id with type 0 and reader 1.
                Intent intent1 = new Intent(this, BooKCommentListActivity.class);
                intent1.putExtra("id", bookEntity.bookId);
                intent1.putExtra("type", 0);
                intent1.putExtra("reader", 1);
                startActivity(intent1);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderdetail_activity);
        TitleBarView view = (TitleBarView) findViewById(R.id.title_bar_view);
        view.findViewById(R.id.titlebar_back).setOnClickListener(this);
        view.findViewById(R.id.titlebar_right_text).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.titlebar_text)).setText(R.string.order_detail);
        view.findViewById(R.id.titlebar_mid_img).setVisibility(View.GONE);
        view.findViewById(R.id.titlebar_right_img).setVisibility(View.GONE);
        ownerNameView = (TextView) findViewById(R.id.worne_name);
        bookNameView = (TextView) findViewById(R.id.book_name);
        authorsView = (TextView) findViewById(R.id.authors);
        bookIconView = (ImageView) findViewById(R.id.book_icon);
        pdfTypeView = (ImageView) findViewById(R.id.type_pdf);
        mprTypeView = (ImageView) findViewById(R.id.type_mpr);
        priceView = (TextView) findViewById(R.id.book_prices);
        commentView = findViewById(R.id.pinglun);
        commentView.setOnClickListener(this);
        findViewById(R.id.bookdetail).setOnClickListener(this);
        platformDiscountView = (TextView) findViewById(R.id.ptyouhui);
        merchantDiscountView = (TextView) findViewById(R.id.shangjia);
        paymentView = (TextView) findViewById(R.id.fukuan);
        payPlatformView = (TextView) findViewById(R.id.fukpt);
        timesView = (TextView) findViewById(R.id.times);
        Intent intent = getIntent();
        if (intent != null) {
            bookEntity = (BookEntity) intent.getSerializableExtra("mBookEntity");
        }
        if (bookEntity == null) {
            finish();
            return;
        }
        // Only fm_ebook orders make the owner name clickable and wait for server values; any other
        // type shows the publisher in black, with 0 in the yhfanli format for all three amounts.
        if (bookEntity.orderType.equals("fm_ebook")) {
            ownerNameView.setOnClickListener(this);
        } else {
            ownerNameView.setText(bookEntity.publisher);
            ownerNameView.setTextColor(Color.BLACK);
            platformDiscountView.setText(String.format(getString(R.string.yhfanli), "0"));
            merchantDiscountView.setText(String.format(getString(R.string.yhfanli), "0"));
            paymentView.setText(String.format(getString(R.string.yhfanli), "0"));
            payPlatformView.setText(getString(R.string.MPR_World));
        }
        bookNameView.setText(bookEntity.bookName);
        authorsView.setText(bookEntity.bookAuthor);
        priceView.setText(bookEntity.bookPrice + getResources().getString(R.string.detail_mili_));
        timesView.setText(bookEntity.bookProductTime);
        // The PDF badge wins over the mpr_world badge; a book matching neither shows no badge.
        if ("pdf".equalsIgnoreCase(bookEntity.bookType)) {
            pdfTypeView.setVisibility(View.VISIBLE);
            mprTypeView.setVisibility(View.GONE);
        } else if ("mpr_world".equalsIgnoreCase(bookEntity.orderType)) {
            pdfTypeView.setVisibility(View.GONE);
            mprTypeView.setVisibility(View.VISIBLE);
        } else {
            mprTypeView.setVisibility(View.GONE);
            pdfTypeView.setVisibility(View.GONE);
        }
        BitmapLoaderBase imageLoader = new ImageLoader((Context) this, DEFAULT_VALUE, DEFAULT_VALUE);
        // The cover is a quarter of the shorter screen side wide, with a 3:4 shape. A 1080×1920
        // screen gives 1080 / 4 = 270 px wide and 270 × 4 / 3 = 360 px high.
        int DISPLAY_WIDTH = Math.min(DisplayUtils.getScreenWidth(this), DisplayUtils.getScreenHeight(this));
        int bookWidthPX = DISPLAY_WIDTH / 4;
        int bookHeightPX = bookWidthPX * 4 / 3;
        int iconWidthDip = getResources().getDimensionPixelSize(R.dimen.icon_content_width);
        // The loader's decode size comes from a dimension resource, separate from the view size
        // set below.
        imageLoader.setImageSize(iconWidthDip, iconWidthDip);
        imageLoader.setDefaultImage(R.drawable.default_book_icon);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bookWidthPX, bookHeightPX);
        bookIconView.setLayoutParams(params);
        // An offGoodReadable of "1" loads the real cover even if the book is taken off. Otherwise
        // a takeOffFlag of "1" shows the taken-off placeholder. A blank image path leaves the
        // default image.
        if (!TextUtils.isEmpty(bookEntity.offGoodReadable) && "1".equals(bookEntity.offGoodReadable)) {
            if (!TextUtils.isEmpty(bookEntity.bookImage)) {
                imageLoader.displayImage(DisplayUtils.getImageUrl(bookEntity.bookImage), bookIconView, null);
            }
        } else if (!TextUtils.isEmpty(bookEntity.takeOffFlag) && "1".equals(bookEntity.takeOffFlag)) {
            bookIconView.setImageResource(R.drawable.bf_takeoff_book_bg);
        } else if (!TextUtils.isEmpty(bookEntity.bookImage)) {
            imageLoader.displayImage(DisplayUtils.getImageUrl(bookEntity.bookImage), bookIconView, null);
        }
        presenter = ShopApi.getInstance();
        // The detail request is sent only for fm_ebook orders, with the stored user id and the
        // book id.
        if ("fm_ebook".equalsIgnoreCase(bookEntity.orderType)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("p_version", "1");
                jsonObject.put("user_id", AppPrefs.getInstance().getUserId());
                jsonObject.put("goods_id", bookEntity.bookId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ShopApi.getOrderDetail(jsonObject, (Handler) new WeakReference(handler).get());
        }
    }

    /**
     * Static, acting on the activity instance passed in, whose presenter must already be set by
     * onCreate. A null parse result leaves the views as onCreate set them. The payment line shows
     * bookEntity.bookPrice, not a value from the reply.
     */
    static void parseOrderDetail(OrderBookDetail orderBookDetail,String result){
        OrderDetail orderDetail=orderBookDetail.presenter.getOrderdetail(result);
        if (orderDetail != null) {
            orderBookDetail.ownerNameView.setText(orderDetail.woner_name);
            orderBookDetail.platformDiscountView.setText(String.format(orderBookDetail.getString(R.string.yhfanli), orderDetail.platform));
            orderBookDetail.merchantDiscountView.setText(String.format(orderBookDetail.getString(R.string.yhfanli), orderDetail.merchant));
            orderBookDetail.paymentView.setText(String.format(orderBookDetail.getString(R.string.yhfanli), orderBookDetail.bookEntity.bookPrice));
            orderBookDetail.payPlatformView.setText(orderDetail.formPlat);
            orderBookDetail.cpEntity = new CPEntity();
            orderBookDetail.cpEntity.ownerId = orderDetail.wonerId;
            orderBookDetail.cpEntity.ownerName = orderDetail.woner_name;
        }
    }



}
