/*
 * Shows the logistics details of one order in a list. onCreate reads the order id and phone from
 * the launching intent, binds a shared entity list to a MultiModeListAdapter, and asks
 * LogisticsQuery, which is given this activity as its LogisticsView, to query the order.
 * setLogisticsList fills the shared list. When the first entry has no traces, it also queries
 * traces for that entry, and appendTraces attaches a traces list to that same first entry. The
 * empty and failure callbacks replace the content with a retry message.
 */
package com.lorvolin.mprepubreader.expresscheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.audio.StringUtils2;
import app.logistics.LogisticsQuery;
import app.logistics.LogisticsView;
import app.pay.packet.StatusBarUtils;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.MultiModeListAdapter;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.LogisticsEntity;
import com.lorvolin.mprepubreader.entity.Traces;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import app.util.ToastUtils;

import java.util.ArrayList;

// 物流详情界面
public class ExpressActivity extends Activity implements LogisticsView
{
    private TitleBarView titleBar;

    private ListView logisticsList;

    /**
     * Created once in onCreate with this activity as its view.
     */
    private LogisticsQuery logisticsPresenter;

    private View loadingView;

    private TextView errorText;

    private View loadingDataView;

    /**
     * Phone number from the intent; it may be null and is passed unchanged to the traces query.
     */
    private String addressPhone;

    /**
     * Shared with the adapter. Callbacks mutate this same list in place and then notify the
     * adapter, so it must not be replaced after onCreate.
     */
    private ArrayList logisticsEntities;

    private MultiModeListAdapter adapter;

    private String orderId;

    /**
     * Empty and failed results look the same to the user: both reuse the loading area to show one
     * retry message.
     */
    public final void showLogisticsEmpty()
    {
        loadingView.setVisibility(View.VISIBLE);
        loadingDataView.setVisibility(View.GONE);
        errorText.setText("还没有物流信息，请稍后重试");
    }

    public final void appendTraces(ArrayList list)
    {
        // Loading is hidden before the empty check, so a null or empty traces list leaves the
        // current list as shown.
        loadingView.setVisibility(View.GONE);
        if (list == null || list.size() == 0)
        {
            return;
        }
        // Traces are attached to the first entry, the one setLogisticsList checks for missing
        // traces.
        LogisticsEntity logisticsEntity = (LogisticsEntity) logisticsEntities.get(0);
        if (logisticsEntity != null)
        {
            // A fresh list replaces any earlier traces instead of appending to them.
            logisticsEntity.tracesList = new ArrayList();
            logisticsEntity.tracesList.addAll(list);
        }
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    public final void setLogisticsList(ArrayList list)
    {
        loadingView.setVisibility(View.GONE);
        // An empty result only hides the loading view; the list keeps its old contents and no
        // traces query starts.
        if (list.size() > 0)
        {
            // The list is cleared and refilled rather than reassigned, so the adapter keeps seeing
            // the same list.
            logisticsEntities.clear();
            logisticsEntities.addAll(list);
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
            LogisticsEntity logisticsEntity = (LogisticsEntity) list.get(0);
            if (logisticsEntity != null)
            {
                ArrayList<Traces> tracesList = logisticsEntity.tracesList;
                // Only the first entry is checked, and traces are queried only when it has none.
                if (tracesList == null || tracesList.size() == 0)
                {
                    // Stays empty if no carrier name matches; the query is still made, with the
                    // empty code.
                    String code = "";
                    String shopName = logisticsEntity.shopName;
                    if (!TextUtils.isEmpty(shopName))
                    {
                        // express_name and express_number are parallel arrays: the code at index j
                        // belongs to the name at index j. For example, if shopName contains the
                        // name at index 2, code becomes the number at index 2, and the loop stops
                        // at that first match.
                        String[] expressName = MPREpubReader.getInstance().getResources().getStringArray(R.array.express_name);
                        String[] expressCode = MPREpubReader.getInstance().getResources().getStringArray(R.array.express_number);
                        for (int j = 0; j < expressName.length; j++)
                        {
                            if (shopName.contains(expressName[j]))
                            {
                                code = expressCode[j];
                                break;
                            }
                        }
                    }
                    // The entity itself is passed along so the traces can be tied back to it.
                    logisticsPresenter.queryTraces(addressPhone, logisticsEntity.code, code, logisticsEntity);
                }
            }
        }
    }

    public final void showLogisticsFailed()
    {
        loadingView.setVisibility(View.VISIBLE);
        loadingDataView.setVisibility(View.GONE);
        errorText.setText("还没有物流信息，请稍后重试");
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_details);
        StatusBarUtils.setStatusBar(this);
        loadingDataView = findViewById(R.id.loading_data);
        errorText = (TextView) findViewById(R.id.errortxt);
        titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBar.setup(View.VISIBLE, View.GONE, View.GONE, getString(R.string.logistics_detail_txt));
        titleBar.getBackButton().setOnClickListener(new CloseClickListener(this));
        logisticsList = (ListView) findViewById(R.id.list_logistics);
        loadingView = findViewById(R.id.loading);
        // Loading stays visible until one of the callbacks changes it.
        loadingView.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        // Without an intent or an order id there is nothing to query, so the screen shows a
        // failure toast and closes.
        if (intent == null)
        {
            ToastUtils.show(R.string.get_fail, Toast.LENGTH_SHORT);
            finish();
        } else
        {
            orderId = intent.getStringExtra("order_id");
            if (TextUtils.isEmpty(orderId))
            {
                ToastUtils.show(R.string.get_fail, Toast.LENGTH_SHORT);
                finish();
            } else
            {
                addressPhone = intent.getStringExtra("address_phone");
                if (logisticsPresenter == null)
                {
                    logisticsPresenter = new LogisticsQuery(this);
                }
                logisticsEntities = new ArrayList();
                adapter = new MultiModeListAdapter(1, this, logisticsEntities);
                logisticsList.setAdapter(adapter);
                // The query starts only after the adapter is attached, because the callbacks write
                // into logisticsEntities and notify the adapter.
                logisticsPresenter.queryOrder(orderId);
                return;
            }
        }
    }
}
