/*
 * Pager adapter serving pages from a caller-supplied fragment list, with the page count fixed at
 * construction from the caller's tab count.
 */
package app.pbook;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class PbookPagerAdapter extends FragmentPagerAdapter {
  private ArrayList fragments;
  private int tabCount;
  public PbookPagerAdapter(FragmentManager fragmentManager, ArrayList fragments, int tabCount) {
    super(fragmentManager);
    this.fragments = fragments;
    this.tabCount = tabCount;
  }
  @Override
  public final int getCount() {
    // Must not exceed fragments.size(), or getItem throws for the extra indices.
    return this.tabCount;
  }
  @Override
  public final Fragment getItem(int i) {
    return (Fragment) this.fragments.get(i);
  }
}
