/*
 * Hosts the printed-book order screen as five status tabs over a ViewPager, labelled by the string
 * resources pbook_all, pbook_pending, pbook_received, pbook_completed and pbook_return.
 * onCreateView inflates the layout and keeps its root. onActivityCreated finds the tabs and the
 * pager, builds one PBookItemFragment per tab with its index, wraps them in a PBookPagerAdapter on
 * the child fragment manager, and then links the tabs to the pager.
 */
package com.lorvolin.mprepubreader.order.PBook;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseFragment;

import java.util.ArrayList;

/**
 * P 直销图书
 **/
public class PBookFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PBookPagerAdapter pagerAdapter;
    private View rootView;

    private ArrayList<PBookItemFragment> itemFragments = new ArrayList<>();

    public PBookFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pbook, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tl_pbook_tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_pbook_view_pager);

        tabLayout.addTab(tabLayout.newTab().setText(R.string.pbook_all), 0);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.pbook_pending), 1);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.pbook_received), 2);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.pbook_completed), 3);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.pbook_return), 4);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // A fragment's list index must equal its tab index, because the adapter returns
        // fragments.get(position).
        itemFragments.add(0, new PBookItemFragment(0));
        itemFragments.add(1, new PBookItemFragment(1));
        itemFragments.add(2, new PBookItemFragment(2));
        itemFragments.add(3, new PBookItemFragment(3));
        itemFragments.add(4, new PBookItemFragment(4));


        // The count is the tab count, 5, which matches the five fragments above. The child
        // fragment manager makes the pages belong to this fragment.
        pagerAdapter = new PBookPagerAdapter(getChildFragmentManager(), itemFragments, tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager rebuilds the tabs from the adapter's page titles. PBookPagerAdapter
        // does not override getPageTitle, so the new tabs have no text, and their labels are set
        // again below.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText(R.string.pbook_all);
        tabLayout.getTabAt(1).setText(R.string.pbook_pending);
        tabLayout.getTabAt(2).setText(R.string.pbook_received);
        tabLayout.getTabAt(3).setText(R.string.pbook_completed);
        tabLayout.getTabAt(4).setText(R.string.pbook_return);
    }

}
