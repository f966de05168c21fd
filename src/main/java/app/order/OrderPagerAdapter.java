/*
 * Feeds a FragmentPagerAdapter two pages: position 0 is a BookOrderFragment and position 1 is a
 * PbookFragment. Each is created on first request and then returned from its field. The page count
 * comes from the constructor, and any position other than 0 or 1 returns null.
 */
package app.order;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import book.order.BookOrderFragment;
import app.pbook.PbookFragment;

public final class OrderPagerAdapter extends FragmentPagerAdapter {
    private BookOrderFragment shelfFragment;
    private PbookFragment orderFragment;
    private int pageCount;

    @Override
    public final int getCount() {
        return this.pageCount;
    }

    public OrderPagerAdapter(FragmentManager fragmentManager, int pageCount) {
        super(fragmentManager);
        this.pageCount = pageCount;
    }

    @Override
    public final Fragment getItem(int i) {
        switch (i) {
            case 0:
                // Keeping the instance means repeated requests for the same position return the
                // same fragment object.
                if (this.shelfFragment == null) {
                    this.shelfFragment = new BookOrderFragment();
                }
                return this.shelfFragment;
            case 1:
                if (this.orderFragment == null) {
                    this.orderFragment = new PbookFragment();
                }
                return this.orderFragment;
            default:
                return null;
        }
    }
}
