/*
 * Hosts two order tabs, index 0 for ebook orders and index 1 for paper orders, each backed by a
 * fragment kept under the tag "OrderActivity0" or "OrderActivity1" in one shared container. Tab
 * taps reach selectTab through TabSelectedListener, and broadcasts reach it through
 * OrderPaidReceiver. selectTab adds a tab's fragment the first time it is needed, shows it after
 * that, and hides the other one. onCreate builds the tabs before it creates the count callbacks
 * and requests the counts. This order matters because OrderCountCallback rewrites the titles of
 * tabs 0 and 1 by index.
 */
package com.lorvolin.mprepubreader.mime.order;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.Tab;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;

import app.audio.FileUtils;
import app.order.ui.OrderListFragment;
import app.pay.ShopApi;
import app.settings.AppPrefs;

import book.order.BookOrderFragment;

import common.RenderCallbackBridge;

import http.ResultCallback;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import com.google.android.material.tabs.TabLayout.OnTabSelectedListener;

public class OrderActivity extends BaseActivity implements RenderCallbackBridge {

    /**
     * Package-visible because OrderCountCallback and the static tab helpers reach into it
     * directly.
     */
    TabLayout tabLayout;

    private Tab ebookTab;
    private Tab paperTab;

    private OnTabSelectedListener tabListener;

    private BookOrderFragment ebookFragment;
    private OrderListFragment paperFragment;

    private ResultCallback ebookCallback;
    private ResultCallback paperCallback;

    private BroadcastReceiver receiver;

    public OrderActivity()
    {
        this.tabListener = new TabSelectedListener(this);
    }

    // Shows the fragment of the given tab and hides the other one
    final void selectTab(int position)
    {
        // Selecting the tab first keeps the tab strip in step when a switch is started from code
        // rather than from a tap.
        tabLayout.getTabAt(position).select();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragments are looked up by tag instead of trusted from the fields, so fragments the
        // fragment manager restores after recreation are reused rather than added a second time.
        ebookFragment = (BookOrderFragment) getSupportFragmentManager().findFragmentByTag("OrderActivity0");
        paperFragment = (OrderListFragment) getSupportFragmentManager().findFragmentByTag("OrderActivity1");
        // Any position other than 0 or 1 matches no case and commits an empty transaction.
        switch (position)
        {
            case 0:
                if(ebookFragment == null)
                    transaction.add(R.id.fragment_content, ebookFragment = new BookOrderFragment(), "OrderActivity0");
                else
                    transaction.show(ebookFragment);
                if(paperFragment != null)
                    transaction.hide(paperFragment);
                break;
            case 1:
                if(ebookFragment != null)
                    transaction.hide(ebookFragment);
                if(paperFragment == null)
                    transaction.add(R.id.fragment_content, paperFragment = new OrderListFragment(), "OrderActivity1");
                else
                    transaction.show(paperFragment);
                break;
        }
        // Allowing state loss lets a switch triggered by a broadcast commit after state has been
        // saved; such a change may not survive a restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Used by OrderPaidReceiver; selectTab selects the same tab again, which is harmless.
     */
    static void selectEbookTab(OrderActivity activity)
    {
        activity.tabLayout.getTabAt(0).select();
        activity.selectTab(0);
    }

    static void selectPaperTab(OrderActivity activity)
    {
        activity.tabLayout.getTabAt(1).select();
        activity.selectTab(1);
    }

    // Requests the order counts shown in the tab titles
    private void loadOrderCounts()
    {
        // Both count requests share this one params object.
        JSONObject params = new JSONObject();
        try
        {
            params.put("p_version", "1");

            params.put("user_id", AppPrefs.getInstance().getUserId());
        }
        catch(Exception e)
        {
            // A failed put is only logged, and both requests are still sent with whatever was set.
            e.printStackTrace();
        }
        // The weak reference is dereferenced immediately, so ShopApi receives the callback field
        // itself.
        ShopApi.getInstance().getEbookOrderCount(params, new WeakReference<>(ebookCallback).get());
        ShopApi.getInstance().getPbookOrderCount(params, new WeakReference<>(paperCallback).get());
    }

    /**
     * Re-requests both counts; the tab titles change only when the callbacks answer.
     */
    public final void refresh()
    {
        loadOrderCounts();
    }

    @Override
    protected final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_order);
        findViewById(R.id.back_img).setOnClickListener(new BackClickListener(this));
        tabLayout = (TabLayout) findViewById(R.id.book_type_layout);
        ebookTab = tabLayout.newTab();
        ebookTab.setText(R.string.ebook);
        paperTab = tabLayout.newTab();
        paperTab.setText(R.string.paper_book);
        // The tabs are added at explicit positions 0 and 1, which selectTab, OrderPaidReceiver and
        // OrderCountCallback all address by index.
        tabLayout.addTab(ebookTab, 0);
        tabLayout.addTab(paperTab, 1);

        // Both callbacks must exist before loadOrderCounts runs at the end of onCreate, or null
        // would be passed to ShopApi.
        ebookCallback = new OrderCountCallback(this, 0);
        paperCallback = new OrderCountCallback(this, 1);

        receiver = new OrderPaidReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("confim.order.success");
        intentFilter.addAction("pagerBook_onLinePlay_success");
        // Registered through the FileUtils helper and unregistered in onDestroy.
        FileUtils.registerReceiver(this, receiver, intentFilter);

        tabLayout.addOnTabSelectedListener(tabListener);

        // The ebook fragment is shown on start.
        selectTab(0);
        loadOrderCounts();
    }

    @Override
    protected final void onDestroy()
    {
        if(tabLayout != null)
        {
            tabLayout.clearOnTabSelectedListeners();
            tabListener = null;
        }
        ebookFragment = null;
        paperFragment = null;
        try
        {
            // unregisterReceiver throws if the receiver is not registered, so the exception is
            // swallowed to let destruction continue.
            unregisterReceiver(receiver);
        }
        catch (Exception e) { }
        super.onDestroy();
    }

    @Override
    protected final void onResume()
    {
        super.onResume();
    }

    @Override
    protected final void onStop()
    {
        super.onStop();
    }
}
