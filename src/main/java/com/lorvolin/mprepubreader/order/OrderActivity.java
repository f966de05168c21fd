package com.lorvolin.mprepubreader.order;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.i_2;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;

import app.order.OrderPagerAdapter;

/**
 * Hosts the ebook and paper-book order lists as tabs bound to a pager.
 */
public class OrderActivity extends BaseActivity {
    private TabLayout tabLayout;
    ViewPager viewPager;
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order2);
        ImageView backView = (ImageView) findViewById(R.id.back_iv);
        tabLayout = (TabLayout) findViewById(R.id.tl_order_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.vp_order_view_pager);
        getApplicationContext();

        // Tabs must exist before the adapter is built, as the adapter takes the tab count from the
        // layout.
        setupTabs();

        final OrderPagerAdapter pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager(), this.tabLayout.m());
        this.viewPager.B(pagerAdapter);
        // Pager is linked after its adapter is set so the tabs reflect its pages.
        this.tabLayout.w(viewPager);
        // The listener keeps the pager in step when a tab is picked.
        tabLayout.r(new OrderTabSelectionListener(this));
    }

    private void setupTabs() {
        TabLayout tabs = this.tabLayout;
        final i_2 ebookTab = tabs.n();
        ebookTab.l(R.string.ebook);
        tabs.d(ebookTab);
        TabLayout tabs2 = this.tabLayout;
        final i_2 paperTab = tabs2.n();
        paperTab.l(R.string.paper_book);
        tabs2.d(paperTab);
        this.tabLayout.v();
    }
}
