/*
 * Builds a five-tab screen. onCreateView inflates the layout and stores its root.
 * onActivityCreated then finds the TabLayout and ViewPager in that root, adds tabs at positions
 * 0–4 and creates one PbookListFragment per tab. It then links pager and tabs in both directions,
 * which relies on onCreateView having stored rootView first. The adapter's page count comes from
 * the TabLayout, so the tab count and the fragment list must stay the same length.
 */
package app.pbook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseFragment;

import java.util.ArrayList;

public class PbookFragment extends BaseFragment {
  /**
   * Pages by index; the entry at each position is shown for the tab at that same position.
   */
  private ArrayList fragments = new ArrayList();
  private View rootView;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  @Override
  public final void onActivityCreated(Bundle bundle) {
    super.onActivityCreated(bundle);
    this.tabLayout = (TabLayout) this.rootView.findViewById(R.id.tl_pbook_tab_layout);
    this.viewPager = (ViewPager) this.rootView.findViewById(R.id.vp_pbook_view_pager);
    TabLayout tabLayout = this.tabLayout;
    TabLayout.Tab tab = tabLayout.newTab();
    tab.setText(R.string.pbook_all);
    tabLayout.addTab(tab, 0);
    TabLayout tabLayout2 = this.tabLayout;
    TabLayout.Tab tab2 = tabLayout2.newTab();
    tab2.setText(R.string.pbook_pending);
    tabLayout2.addTab(tab2, 1);
    TabLayout tabLayout3 = this.tabLayout;
    TabLayout.Tab tab3 = tabLayout3.newTab();
    tab3.setText(R.string.pbook_received);
    tabLayout3.addTab(tab3, 2);
    TabLayout tabLayout4 = this.tabLayout;
    TabLayout.Tab tab4 = tabLayout4.newTab();
    tab4.setText(R.string.pbook_completed);
    tabLayout4.addTab(tab4, 3);
    TabLayout tabLayout5 = this.tabLayout;
    TabLayout.Tab tab5 = tabLayout5.newTab();
    tab5.setText(R.string.pbook_return);
    tabLayout5.addTab(tab5, 4);
    // GRAVITY_FILL spreads the five tabs across the available width.
    this.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    // Five separate instances of the same class, one per tab, created without arguments.
    this.fragments.add(0, new PbookListFragment());
    this.fragments.add(1, new PbookListFragment());
    this.fragments.add(2, new PbookListFragment());
    this.fragments.add(3, new PbookListFragment());
    this.fragments.add(4, new PbookListFragment());
    // The child fragment manager keeps the pages owned by this fragment; getTabCount is 5 here,
    // matching fragments.size().
    PbookPagerAdapter pbookPagerAdapter = new PbookPagerAdapter(getChildFragmentManager(), this.fragments, this.tabLayout.getTabCount());
    this.viewPager.setAdapter(pbookPagerAdapter);
    // Two listeners keep both views in step: swiping selects the matching tab, and tapping a tab
    // moves the pager.
    this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
    this.tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(this.viewPager));
  }
  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
  }
  @Override
  public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    View inflate = layoutInflater.inflate(R.layout.fragment_pbook, viewGroup, false);
    // Kept so onActivityCreated can look up its views.
    this.rootView = inflate;
    return inflate;
  }
}
