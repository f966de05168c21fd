/*
 * Hosts the shopping cart screen: a title bar, a TabLayout and a ViewPager holding an e-book page
 * and a paper-book page. onCreate finds the views and hooks tab selection and title-bar taps to
 * the helper listeners. It also registers a receiver that closes the screen once an order is
 * confirmed, and asks ShopApi for each tab's pending-order count, whose callbacks rewrite the tab
 * labels. The helper classes read the package-visible fields directly, so those fields must be set
 * in onCreate before any of them runs. onDestroy unregisters the receiver and removes the tab
 * listener.
 */
package com.lorvolin.mprepubreader.cart;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import app.audio.FileUtils;
import app.pay.ShopApi;
import app.settings.AppPrefs;
import http.ResultCallback;
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ShoppingCartActivity extends FragmentActivity {
	TitleBarView titleBar;
	TabLayout tabLayout;
	ViewPager viewPager;
	ShoppingCartPagerAdapter pagerAdapter;
	/**
	 * Created together with the activity, before onCreate, so it already exists when onCreate adds
	 * it to the TabLayout.
	 */
	OnTabSelectedListener tabListener = new CartTabListener(this);
	private BroadcastReceiver orderReceiver;
	private ResultCallback ebookCountCallback;
	private ResultCallback paperBookCountCallback;

	/**
	 * Gives the same labels OrderCountCallback produces: "0" shows the plain ebook label and any
	 * other string is formatted into ebook_count. The count must not be null, since equals is
	 * called on it.
	 */
	public final void showEbookCount(String count) {
		if (count.equals("0")) {
			tabLayout.getTabAt(0).setText(R.string.ebook);
		} else {
			tabLayout.getTabAt(0)
					.setText(String.format(getString(R.string.ebook_count), count));
		}
	}

	/**
	 * The paper-book version of showEbookCount, writing tab 1 with the paper_book strings.
	 */
	public final void showPaperBookCount(String count) {
		if (count.equals("0")) {
			tabLayout.getTabAt(1).setText(R.string.paper_book);
		} else {
			tabLayout.getTabAt(1).setText(
					String.format(getString(R.string.paper_book_count), count));
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		titleBar = (TitleBarView) findViewById(R.id.tbv_shopping_cart_title_bar);
		tabLayout = (TabLayout) findViewById(R.id.tl_shopping_cart_tab_layout);
		viewPager = (ViewPager) findViewById(R.id.vp_shopping_cart_view_pager);

		titleBar.setTitle(getResources().getString(R.string.shopping_cart_title));
		titleBar.getRightText().setText(
				getResources().getString(R.string.shopping_cart_edit));
		titleBar.getRightText().setVisibility(View.VISIBLE);

		pagerAdapter = new ShoppingCartPagerAdapter(getSupportFragmentManager(), this);
		viewPager.setAdapter(pagerAdapter);

		// The tabs come from the adapter's pages, so the getTabAt(0) and getTabAt(1) calls in the
		// count callbacks depend on this line running first.
		tabLayout.setupWithViewPager(viewPager);

		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		// Index 0 updates the e-book tab and index 1 updates the paper-book tab. Keep them in line
		// with the tab order from ShoppingCartPagerAdapter.
		ebookCountCallback = new OrderCountCallback(this, 0);
		paperBookCountCallback = new OrderCountCallback(this, 1);
		titleBar.getBackButton().setOnClickListener(
				new CartBarClickListener(this, 0));
		titleBar.getRightText().setOnClickListener(
				new CartBarClickListener(this, 1));
		tabLayout.addOnTabSelectedListener(tabListener);
		this.orderReceiver = new CartOrderReceiver(this);
		IntentFilter filterOrder = new IntentFilter();
		filterOrder.addAction("confim.order.success");
		FileUtils.registerReceiver(this, orderReceiver, filterOrder);
		// Both count requests send the same body, holding p_version "1" and the stored user id. If
		// building it throws, the requests still go out with whatever was already put.
		JSONObject object = new JSONObject();
		try {
			object.put("p_version", "1");
			object.put(
					"user_id",
					AppPrefs.getInstance().getUserId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The two requests go out back to back, and each callback writes only its own tab, so the
		// order of the replies does not matter.
		ShopApi.getInstance().getEbookOrderCount(object,
				new WeakReference<ResultCallback>(ebookCountCallback).get());
		ShopApi.getInstance().getPbookOrderCount(object,
				new WeakReference<ResultCallback>(paperBookCountCallback).get());
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		if (orderReceiver != null) {
			unregisterReceiver(orderReceiver);
		}
		if (tabListener != null) {
			tabLayout.removeOnTabSelectedListener(tabListener);
		}
	}

}
