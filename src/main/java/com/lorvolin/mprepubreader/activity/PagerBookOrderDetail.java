/*
 * Shows one paper-book order, given by the order_id in the launching intent. It covers the
 * recipient details, the ordered items, the price breakdown and the after-sale refund state.
 * OrderDetailPresenter loads the data and confirms receipt. Its results come back through the
 * OrderDetailView callbacks (onDetailLoaded, showEmptyState and the confirm-button toggles), and
 * each of them ends any pull-to-refresh in progress. Returning RESULT_OK from the after-sale
 * screen loads the order again.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.book.pagerconfir.PagerConfirEntity;
import com.lorvolin.mprepubreader.expresscheck.ExpressActivity;
import com.lorvolin.mprepubreader.widgets.nomal.ListViewForScrollView;

import app.adapter.PagerConfirAdapter;
import app.order2.OrderDetailEntity;
import app.order2.OrderDetailPresenter;
import app.order2.OrderDetailView;
import app.pay.packet.StatusBarUtils;

import java.util.ArrayList;

public class PagerBookOrderDetail extends Activity implements View.OnClickListener , OrderDetailView  {

    private PullToRefreshScrollView scrollView;
    private ListViewForScrollView detailList;
    private PagerConfirAdapter adapter;
    private ArrayList items;
    private TextView consigneesText;
    private TextView phoneText;
    private TextView addressText;
    private TextView discountText;
    private TextView merchantText;
    private TextView payAmountText;
    private TextView platformText;
    private TextView timeText;
    private TextView payTypeText;
    private TextView totalText;
    private View serviceView;
    private TextView confirmGetText;
    String orderId;
    private String addressPhone;
    private ImageView customerImage;
    private View customerAllView;
    private View customerLine;
    private TextView customerPriceText;
    private TextView customerYuanText;
    private TextView customerRefundText;
    private TextView customerTimeText;
    OrderDetailPresenter presenter;
    private View loadingView;
    /**
     * Refund status codes compared against refundStatus: "0" no refund, "1" refund in progress,
     * "2" refunded, "3" closed.
     */
    private String statusNone = "0";
    private String statusRefunding = "1";
    private String statusRefunded = "2";
    private String statusClosed = "3";
    /**
     * Compared against serviceStatus to decide whether the confirm-receipt button is shown; it
     * holds the same "2" text as statusRefunded but applies to a different field.
     */
    private String statusPending = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagerbook_oreder_detail);
        StatusBarUtils.setStatusBar(this);
        detailList = (ListViewForScrollView) findViewById(R.id.detail_list);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view);

        consigneesText = (TextView) findViewById(R.id.consignees);
        phoneText = (TextView) findViewById(R.id.phone_number);
        addressText = (TextView) findViewById(R.id.address_number);

        discountText = (TextView) findViewById(R.id.ptyouhui);
        merchantText = (TextView) findViewById(R.id.shangjia);
        payAmountText = (TextView) findViewById(R.id.fukuan);
        platformText = (TextView) findViewById(R.id.fukpt);
        timeText = (TextView) findViewById(R.id.times);
        payTypeText = (TextView) findViewById(R.id.fuk_type);

        totalText = (TextView) findViewById(R.id.all_order_price);


        serviceView = findViewById(R.id.pager_service);
        serviceView.setOnClickListener(this);
        findViewById(R.id.titlebar_img_btn_left).setOnClickListener(this);
        findViewById(R.id.look_logistics_detail).setOnClickListener(this);
        confirmGetText = (TextView) findViewById(R.id.comfirm_get_text);
        confirmGetText.setOnClickListener(this);

        customerImage = (ImageView) findViewById(R.id.customer_image);
        customerAllView = findViewById(R.id.cursomer_all_view);
        customerLine = findViewById(R.id.cursomer_line);
        customerPriceText = (TextView) findViewById(R.id.cursomer_price);
        customerYuanText = (TextView) findViewById(R.id.cursomer_yuan);
        customerRefundText = (TextView) findViewById(R.id.customer_tuiuan);
        customerTimeText = (TextView) findViewById(R.id.cursomer_time);
        loadingView = findViewById(R.id.loading);
        // The loading view stays visible until onDetailLoaded or showEmptyState hides it.
        loadingView.setVisibility(View.VISIBLE);

        scrollView.setOnRefreshListener(new MultiCallbackHandler(this, 22));
        Intent intent = getIntent();
        if (intent != null) {
                orderId = intent.getStringExtra("order_id");
        }


        // With no order ID the screen shows a toast and closes before any adapter or presenter
        // exists, so nothing later runs.
        if (TextUtils.isEmpty(orderId)) {
            Toast.makeText(this, R.string.no_datas_confimor, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

          if (items == null) {
            items = new ArrayList();
        } else {
            items.clear();
        }

        if (adapter == null) {
            adapter = new PagerConfirAdapter(items, this);
        }

        detailList.setAdapter(adapter);

        if(presenter == null) {
            presenter = new OrderDetailPresenter(this, this);
        }

        presenter.loadOrderDetail(orderId);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_img_btn_left:
                finish();
                break;
            case R.id.pager_service:
                Intent servicesIntent = new Intent(this, AftermarketIssuesActivity.class);
                servicesIntent.putExtra("order_id", orderId);
                // Request code 4097 ties this launch to the reload in onActivityResult.
                startActivityForResult(servicesIntent, 4097);
                break;
            case R.id.look_logistics_detail:
                Intent expressIntent = new Intent(this, ExpressActivity.class);
                expressIntent.putExtra("order_id", orderId);
                // The phone number is only known after a detail load, so it is passed only when
                // that load has set it.
                if (!TextUtils.isEmpty(addressPhone)) {
                    expressIntent.putExtra("address_phone", addressPhone);
                }
                startActivity(expressIntent);
                break;
            case R.id.comfirm_get_text:
                // The presenter handles confirming receipt and then calls back showConfirmButton
                // or hideConfirmButton.
                presenter.confirmReceipt(orderId);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4097 && resultCode == RESULT_OK) {
            if(presenter != null) {
                presenter.loadOrderDetail(orderId);
            }
        }
    }

    @Override
    public void onDetailLoaded(OrderDetailEntity enity) {
        loadingView.setVisibility(View.GONE);
        // A null entity or one with no items is treated as empty and goes to showEmptyState.
        if (enity != null && enity.items.size() > 0) {
            if (!TextUtils.isEmpty(enity.serviceStatus) && statusPending.equals( enity.serviceStatus )) {
                confirmGetText.setVisibility(View.VISIBLE);
            } else {
                confirmGetText.setVisibility(View.GONE);
            }
            // A non-"0" status shows the refund panel and hides the after-sale entry. An empty
            // status hides the panel but leaves the after-sale entry as it was. Any other status
            // shows only the time, and keeps the previous image and texts.
            if (!TextUtils.isEmpty(enity.refundStatus)) {
                if (statusNone.equals( enity.refundStatus )) {
                    customerAllView.setVisibility(View.GONE);
                    customerLine.setVisibility(View.GONE);
                    serviceView.setVisibility(View.VISIBLE);
                } else {
                    customerAllView.setVisibility(View.VISIBLE);
                    customerLine.setVisibility(View.VISIBLE);
                    serviceView.setVisibility(View.GONE);
                    customerTimeText.setText(enity.refundTime);
                    if (statusRefunding.equals(enity.refundStatus)) {
                        customerImage.setImageResource(R.drawable.customer_do);
                        customerPriceText.setVisibility(View.GONE);
                        customerYuanText.setVisibility(View.GONE);
                        customerRefundText.setText(R.string.tuikuan_do);
                        customerRefundText.setVisibility(View.VISIBLE);
                    } else if (statusRefunded.equals(enity.refundStatus)) {
                        customerImage.setImageResource(R.drawable.customer_refund);
                        customerPriceText.setVisibility(View.VISIBLE);
                        customerYuanText.setVisibility(View.VISIBLE);
                        customerPriceText.setText(enity.refundPrice);
                        customerRefundText.setVisibility(View.GONE);
                    } else if (statusClosed.equals(enity.refundStatus)) {
                        customerImage.setImageResource(R.drawable.customer_close);
                        customerPriceText.setVisibility(View.GONE);
                        customerYuanText.setVisibility(View.GONE);
                        customerRefundText.setText(R.string.do_close);
                        customerRefundText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                customerAllView.setVisibility(View.GONE);
                customerLine.setVisibility(View.GONE);
            }

            // The adapter is built over items, so the list is refilled in place rather than
            // replaced.
            items.clear();
            items.addAll(enity.items);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            CommonUtils.appendAndShow(new StringBuilder().append(getString(R.string.ren_minbi)), enity.platform, discountText);
            CommonUtils.appendAndShow(new StringBuilder().append(getString(R.string.ren_minbi)), enity.merchantPrice, merchantText);

            payTypeText.setText(enity.merchant);
            platformText.setText(enity.formPlat);
            timeText.setText(enity.time);

            // The total is summed only from items whose INTEMTYPE is 2. Example: subtotals "12.50"
            // and "7.5" give 20.0, shown as the currency symbol followed by "20.00". A subtotal
            // that is not a number would make Float.valueOf throw.
            float allPrice = 0.0f;
            for (int i = 0; i < enity.items.size(); i++) {
                PagerConfirEntity mEntity = (PagerConfirEntity) enity.items.get(i);
                int type = mEntity.INTEMTYPE;
                if((2 == type || 1 == type) && 2 == type) {
                    allPrice += Float.valueOf(mEntity.subtotal);
                }
            }
            totalText.setText(getString(R.string.ren_minbi) + String.format("%.2f", allPrice));
            payAmountText.setText(getString(R.string.ren_minbi) + String.format("%.2f", allPrice));

            consigneesText.setText(enity.consignees);
            phoneText.setText(enity.phone);
            addressText.setText(enity.address);
            // Kept so the logistics screen can receive the recipient phone number.
            addressPhone = enity.phone;

        } else {
            showEmptyState();
        }
        // Runs after both the data and the empty branch, so a pull-to-refresh always stops here.
        if (scrollView != null) {
            scrollView.onRefreshComplete();
        }
    }

    @Override
    public void showEmptyState() {
        Toast.makeText(this, R.string.no_datas_confimor, Toast.LENGTH_LONG).show();
        loadingView.setVisibility(View.GONE);
        if (scrollView != null) {
            scrollView.onRefreshComplete();
        }
    }

    @Override
    public void showConfirmButton() {
        confirmGetText.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideConfirmButton() {
        confirmGetText.setVisibility(View.GONE);
    }

}
