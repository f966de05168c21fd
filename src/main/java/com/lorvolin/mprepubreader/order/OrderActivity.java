/*
 * Shows an order screen with two tabs, e-book and paper book, above a ViewPager whose
 * OrderPagerAdapter is sized from the tab count. setupTabs has to add the tabs before the adapter
 * is built, otherwise getTabCount() would return 0. After setupWithViewPager links the two views,
 * an OrderTabSelectionListener moves the pager whenever a tab is picked.
 */
package com.lorvolin.mprepubreader.order;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;

import app.order.OrderPagerAdapter;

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

        setupTabs();

        final OrderPagerAdapter pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager(), this.tabLayout.getTabCount());
        this.viewPager.setAdapter(pagerAdapter);
        this.tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new OrderTabSelectionListener(this));
    }

    private void setupTabs() {
        TabLayout tabs = this.tabLayout;
        final TabLayout.Tab ebookTab = tabs.newTab();
        ebookTab.setText(R.string.ebook);
        tabs.addTab(ebookTab);
        TabLayout tabs2 = this.tabLayout;
        final TabLayout.Tab paperTab = tabs2.newTab();
        paperTab.setText(R.string.paper_book);
        tabs2.addTab(paperTab);
        // GRAVITY_FILL spreads the two tabs across the full width of the layout.
        this.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }
}
