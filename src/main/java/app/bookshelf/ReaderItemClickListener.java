package app.bookshelf;

import android.view.View;
import android.widget.AdapterView;

import com.lorvolin.epubreader.entity.BookMarkEntity;
import com.lorvolin.epubreader.entity.SectionInfoEntity;
import com.lorvolin.mprepubreader.activity.ReaderActivity;

/**
 * Drawer item click. Mode 0 selects a section, any other mode selects a bookmark. Both then close
 * the drawer.
 */
final class ReaderItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    final ReaderDrawerFragment owner;

    public ReaderItemClickListener(ReaderDrawerFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        int i = this.mode;
        ReaderDrawerFragment readerDrawerFragment = this.owner;
        switch (i) {
            case 0:
                // A header view shifts positions by one. For example, with a header, position 3
                // maps to list index 2.
                if (readerDrawerFragment.catalogListView.getHeaderViewsCount() > 0) {
                    readerDrawerFragment.currentSection = (SectionInfoEntity) readerDrawerFragment.sectionList.get(position - 1);
                } else {
                    readerDrawerFragment.currentSection = (SectionInfoEntity) readerDrawerFragment.sectionList.get(position);
                }
                // 77 marks that a section was chosen, and 66 below marks a bookmark. The
                // drawer-close handling must tell them apart.
                readerDrawerFragment.selectedIndex = 77;
                ((ReaderActivity) readerDrawerFragment.getActivity()).drawerLayout.closeDrawer(8388611);
                return;
            default:
                if (readerDrawerFragment.bookmarkListView.getHeaderViewsCount() > 0) {
                    readerDrawerFragment.bookmark = (BookMarkEntity) readerDrawerFragment.bookmarks.get(position - 1);
                } else {
                    readerDrawerFragment.bookmark = (BookMarkEntity) readerDrawerFragment.bookmarks.get(position);
                }
                readerDrawerFragment.selectedIndex = 66;
                ((ReaderActivity) readerDrawerFragment.getActivity()).drawerLayout.closeDrawer(8388611);
                return;
        }
    }
}
