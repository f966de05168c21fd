/*
 * Drives a reader drawer page with two tabs, a section catalog and a bookmark list, shown in a
 * ViewPager that a RadioGroup switches between. Tapping a row records the chosen section or
 * bookmark, sets an action code and closes the activity's drawer, so the host can later read the
 * choice through getAction and the getters and clear it with resetAction. Long-pressing a bookmark
 * opens a confirm popup that deletes it from the database and from the in-memory list, then sends
 * a broadcast. Views come from onCreateView, while lists, adapters and the popup are built in
 * onActivityCreated, which must run before applyTheme, scrollToSelected or loadBookMarks use them.
 */
package com.lorvolin.mprepubreader.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import reader.popup.ReaderCache;
import com.lorvolin.epubreader.entity.BookMarkEntity;
import com.lorvolin.epubreader.entity.SectionInfoEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ReaderActivity;
import com.lorvolin.mprepubreader.adapter.BookMarkAdapter;
import com.lorvolin.mprepubreader.adapter.BookMarkPagerAdapter;
import com.lorvolin.mprepubreader.adapter.SectionAdapter;
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.biz.db.BookMarkDao;
import app.database.DatabaseManager;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import viewutil.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the drawer's selection state: the chosen section or bookmark plus a numeric action code,
 * which stays set until resetAction is called.
 */
public class BookMarkDierFragment extends BaseFragment {
    private RadioGroup tableGroup;
    RadioButton catalogButton;
    RadioButton bookMarkButton;
    /**
     * Holds the pager pages by index: 0 is the catalog view and 1 is the bookmark view, matching
     * the indices the RadioGroup listener passes to setCurrentItem.
     */
    private final ArrayList<View> pageViews = new ArrayList<>();
    private View catalogView;
    private View bookMarkView;
    private LicenseEntity license;

    @SuppressWarnings("unused")
    private boolean nightMode;

    ArrayList<SectionInfoEntity> sections;

    ListView catalogList;
    ListView bookMarkList;

    private SectionAdapter sectionAdapter;
    BookMarkAdapter bookMarkAdapter;
    /**
     * Shared with bookMarkAdapter, so it must be changed in place and followed by
     * notifyDataSetChanged rather than replaced with a new list.
     */
    List<BookMarkEntity> bookMarks = new ArrayList<>();

    PopupWindow deletePopup;

    /**
     * Index in sections of the row matching the current page, or -1 when no match was found, in
     * which case no scrolling happens.
     */
    private int selectedPosition = -1;

    SectionInfoEntity selectedSection;

    BookMarkEntity selectedBookMark;

    LinearLayout emptyView;

    @SuppressWarnings("FieldCanBeLocal")
    private LinearLayout rootView;

    /**
     * 0 means no pending choice; a section tap sets 77 and a bookmark tap sets 66, and the value
     * stays until resetAction.
     */
    int action = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and the whole inflated tree is returned, while the field
        // rootView keeps only the inner root_view layout that applyTheme recolors.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_bookmark, null);
        this.rootView = (LinearLayout) rootView.findViewById(R.id.root_view);
        catalogButton = (RadioButton) rootView.findViewById(R.id.reader_catalog);
        bookMarkButton = (RadioButton) rootView.findViewById(R.id.reader_bookmark);

        final ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        catalogView = mInflater.inflate(R.layout.bookpager_dir, null);
        bookMarkView = mInflater.inflate(R.layout.bookpager_mak, null);
        emptyView = (LinearLayout) bookMarkView.findViewById(R.id.defualt_view);

        // Insertion order sets page indices, so the catalog must be added before the bookmark view
        // for the tab listener below to open the right page.
        pageViews.add(catalogView);
        pageViews.add(bookMarkView);

        String[] mTitles = new String[]{getString(R.string.reader_catalog),
                getString(R.string.reader_bookmark)};
        BookMarkPagerAdapter pagerAdapter = new BookMarkPagerAdapter(pageViews, mTitles);
        pager.setAdapter(pagerAdapter);

        tableGroup = (RadioGroup) rootView.findViewById(R.id.reader_drawer_table);
        final RadioButton mCatalogue = (RadioButton) rootView.findViewById(R.id.reader_catalog);
        mCatalogue.setChecked(true);
        // Maps the checked tab to a page: the catalog button opens page 0, and any other checked
        // id opens page 1.
        tableGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                final int oldCheckId = checkedId;
                if (oldCheckId == R.id.reader_catalog) {
                    pager.setCurrentItem(0);
                } else {
                    pager.setCurrentItem(1);
                }

            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sections = new ArrayList<>();
        // On recreation the list and selection come back from the bundle written in
        // onSaveInstanceState; selectCurrentSection is not rerun then, so selectedPosition stays
        // -1 and each row's isSelect comes from the saved entities.
        if (savedInstanceState != null) {
            sections.addAll(((ArrayList<SectionInfoEntity>) savedInstanceState.getSerializable("mPageMakeMsg")));
            selectedSection = (SectionInfoEntity) savedInstanceState.getSerializable("mSelectTitle");
        } else {
            sections.addAll(ReaderCache.getInstance().getSectionList());
            // Marks the row of the page being read so the catalog can highlight it and scroll to
            // it below.
            selectCurrentSection();
        }
        LicenseEntity currentLicense = ((ReaderActivity) getActivity()).getLicense();
        license = currentLicense != null ? (LicenseEntity) currentLicense : null;
        nightMode = ((ReaderActivity) getActivity()).isNightMode();
        catalogList = (ListView) catalogView.findViewById(R.id.mak_list);

        catalogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A header view takes up list position 0, so one is subtracted to index the data;
                // with a header, tapping position 3 selects sections.get(2).
                if (catalogList.getHeaderViewsCount() > 0) {
                    selectedSection = sections.get(position - 1);
                } else {
                    selectedSection = sections.get(position);
                }
                // Records the choice before closing the drawer, so the host can read the action
                // code and selectedSection once the drawer has closed.
                action = 77;
                ((ReaderActivity) getActivity()).drawerLayout.closeDrawer(Gravity.START);
            }
        });
        bookMarkList = (ListView) bookMarkView.findViewById(R.id.book_mark_list);
        bookMarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (bookMarkList.getHeaderViewsCount() > 0) {
                    selectedBookMark = bookMarks.get(position - 1);
                } else {
                    selectedBookMark = bookMarks.get(position);
                }

                // Bookmark taps use their own code so the host can tell them apart from catalog
                // taps and read selectedBookMark instead.
                action = 66;

                ((ReaderActivity) getActivity()).drawerLayout.closeDrawer(Gravity.START);
            }
        });
        bookMarkList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override

            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is created later in this method; the null check covers a long press
                // before it exists. The row position is stored as the content view's tag for the
                // confirm handler to read.
                if (deletePopup != null) {
                    deletePopup.getContentView().setTag(position);
                    deletePopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
                }
                // Returning true consumes the long press, so the ordinary item click listener does
                // not also fire.
                return true;
            }
        });

        // The adapter must exist before loadBookMarks, which fills the shared list and then
        // notifies this adapter.
        bookMarkAdapter = new BookMarkAdapter(getActivity(), bookMarks);
        bookMarkList.setAdapter(bookMarkAdapter);
        if (license != null) {
            loadBookMarks(license.bookId);
        }

        if (this.sections != null) {
            sectionAdapter = new SectionAdapter(sections, getActivity());
            catalogList.setAdapter(sectionAdapter);
            // Jumps the catalog to the highlighted row only when selectCurrentSection found a
            // match.
            if (-1 != selectedPosition) {
                catalogList.setSelection(selectedPosition);
            }
        }
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.cancl_collectionpop, null);
        // The popup fills the screen and closes on outside touches; its content view also carries
        // the pending row position as its tag.
        deletePopup = new PopupWindow(v, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        deletePopup.setAnimationStyle(R.style.popupAnimations);
        deletePopup.setOutsideTouchable(true);
        deletePopup.setTouchable(true);

        TextView cancel = (TextView) v.findViewById(R.id.cancl_collection);
        TextView textView = (TextView) v.findViewById(R.id.text);
        textView.setText(getResources().getString(
                R.string.delete_make));
        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                deletePopup.dismiss();
            }
        });
        final View confire = v.findViewById(R.id.delete_collection);
        confire.setOnClickListener(new View.OnClickListener() {

            public void onClick(android.view.View v) {
                // The tag holds the list position from the long press; with no tag the popup just
                // closes without deleting.
                int position;
                View outerView = deletePopup.getContentView();
                Object o = outerView.getTag();
                if (o != null) {
                    position = (int) o;
                } else {
                    deletePopup.dismiss();
                    return;
                }
                // Uses the same header offset as the click handlers: with one header, position 2
                // deletes bookMarks.get(1). The database row is removed first, then the list
                // entry.
                if (bookMarkList.getHeaderViewsCount() > 0) {
                    BookMarkDao bmEntityDao = DatabaseManager.getInstance().getBookMarkDao();
                    bmEntityDao.deleteBookMark(bookMarks.get(position - 1).id);
                    bookMarks.remove(position - 1);
                } else {
                    BookMarkDao bmEntityDao = DatabaseManager.getInstance().getBookMarkDao();
                    bmEntityDao.deleteBookMark(bookMarks.get(position).id);
                    bookMarks.remove(position);
                }
                bookMarkAdapter.notifyDataSetChanged();
                // Shows the empty placeholder once the last bookmark is gone; loadBookMarks is
                // what hides it again.
                if (bookMarks.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Tells broadcast receivers that a bookmark was deleted, then closes the drawer
                // and the popup.
                Intent intent = new Intent();
                intent.setAction("READER_BROADCASET_ACTION_DELETE_BOOKMARK");
                getActivity().sendBroadcast(intent);
                ((ReaderActivity) getActivity()).drawerLayout.closeDrawer(Gravity.START);
                deletePopup.dismiss();

            }
        });
    }

    /**
     * Refills the existing list in place so any holder of the same list reference sees the new
     * sections; it does not notify the adapter itself.
     */
    public final void replaceSections(ArrayList<SectionInfoEntity> sections) {
        this.sections.clear();
        this.sections.addAll(sections);
    }

    /**
     * Recolors the drawer for night mode (true) or day mode (false) and passes the flag to both
     * adapters. It needs the adapters, lists and buttons from onCreateView and onActivityCreated,
     * so it fails if called before them.
     */
    public final void applyTheme(final boolean neightMode) {
        sectionAdapter.a(neightMode);
        bookMarkAdapter.a(neightMode);
        // The checked tab gets the highlight text color and the other tab the muted one, based on
        // which button is checked right now.
        if (neightMode) {
            rootView.setBackgroundColor(Color.parseColor("#1c1c1f"));
            if (catalogButton.isChecked()) {
                catalogButton.setTextColor(Color.parseColor("#3f709e"));
                bookMarkButton.setTextColor(Color.parseColor("#555555"));
            } else {
                bookMarkButton.setTextColor(Color.parseColor("#3f709e"));
                catalogButton.setTextColor(Color.parseColor("#555555"));
            }
            catalogButton.setBackgroundResource(R.drawable.read_table_catalog_bg_selector_neight);
            bookMarkButton.setBackgroundResource(R.drawable.reader_table_bookmark_bg_selector_neight);
            tableGroup.setBackgroundColor(Color.parseColor("#292929"));

            catalogList.setDivider(getResources().getDrawable(R.drawable.reader_listview_divider_neight));//设置分隔线
            catalogList.setDividerHeight(DisplayUtils.dip2px(getContext(),0.5f));//设置分隔线高度
            bookMarkList.setDivider(getResources().getDrawable(R.drawable.reader_listview_divider_neight));//设置分隔线
            bookMarkList.setDividerHeight(DisplayUtils.dip2px(getContext(),0.5f));//设置分隔线高度
        } else {
            rootView.setBackgroundColor(Color.parseColor("#f8f9fb"));
            if (catalogButton.isChecked()) {
                catalogButton.setTextColor(Color.WHITE);
                bookMarkButton.setTextColor(Color.parseColor("#3cadfd"));
            } else {
                catalogButton.setTextColor(Color.parseColor("#3cadfd"));
                bookMarkButton.setTextColor(Color.WHITE);
            }
            catalogButton.setBackgroundResource(R.drawable.read_table_catalog_bg_selector);
            bookMarkButton.setBackgroundResource(R.drawable.reader_table_bookmark_bg_selector);
            tableGroup.setBackgroundColor(Color.parseColor("#f8f9fb"));

            catalogList.setDivider(getResources().getDrawable(R.drawable.reader_listview_divider));//设置分隔线
            catalogList.setDividerHeight(DisplayUtils.dip2px(getContext(),0.5f));//设置分隔线高度
            bookMarkList.setDivider(getResources().getDrawable(R.drawable.reader_listview_divider));//设置分隔线
            bookMarkList.setDividerHeight(DisplayUtils.dip2px(getContext(),0.5f));//设置分隔线高度
        }

        // Replaces any listener from an earlier call, so later tab switches recolor both buttons
        // with the palette of the most recent mode.
        catalogButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (neightMode) {
                        catalogButton.setTextColor(Color.parseColor("#3f709e"));
                        bookMarkButton.setTextColor(Color.parseColor("#555555"));
                    } else {
                        catalogButton.setTextColor(Color.WHITE);
                        bookMarkButton.setTextColor(Color.parseColor("#3cadfd"));

                    }
                } else {
                    if (neightMode) {
                        catalogButton.setTextColor(Color.parseColor("#555555"));
                        bookMarkButton.setTextColor(Color.parseColor("#3f709e"));
                    } else {
                        catalogButton.setTextColor(Color.parseColor("#3cadfd"));
                        bookMarkButton.setTextColor(Color.WHITE);
                    }
                }
            }
        });
        // Redraws both lists so the rows pick up the mode the adapters were just given.
        sectionAdapter.notifyDataSetChanged();
        bookMarkAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the reader's settings file in private mode; a stored background value of 4 picks
        // the night palette, and any other value or a missing key (default 0) picks the day
        // palette.
        StringBuilder builder = new StringBuilder("epubreader_setting");
        SharedPreferences sp = getActivity().getSharedPreferences(builder.toString(), 0);
        if (sp != null) {
            applyTheme(sp.getInt("background", 0) == 4);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in onActivityCreated, which rebuilds sections and
        // selectedSection from them.
        outState.putSerializable("mSelectTitle", selectedSection);
        outState.putSerializable("mPageMakeMsg", sections);
    }

    /**
     * Returns 0, 66 or 77 as set by the tap handlers; the value holds until resetAction is called.
     */
    public final int getAction() {
        return action;
    }

    public final PopupWindow getDeletePopup() {
        return deletePopup;
    }

    public final void resetAction() {
        action = 0;
    }

    /**
     * Takes the section from the host's current page, when there is one, and finds its row in
     * sections. A row matches when its trimmed title equals the selected one and its source
     * compares equal with ==. Every row's isSelect is rewritten, so only matches stay highlighted.
     * If several rows match, selectedPosition ends on the last of them.
     */
    public final void selectCurrentSection() {
        if (((ReaderActivity) getActivity()).currentPage != null) {
            selectedSection = (((ReaderActivity) getActivity()).currentPage.getTitle());
        }
        if (this.sections != null && this.sections.size() > 0 && selectedSection != null) {
            for (int i = 0; i < sections.size(); i++) {
                SectionInfoEntity section = sections.get(i);
                if (section.title != null && section.title.trim().equals(selectedSection.title.trim()) && section.source == selectedSection.source) {
                    selectedPosition = i;
                    section.isSelect = true;
                } else {
                    section.isSelect = false;
                }
            }
        }
    }

    /**
     * Does nothing while selectedPosition is -1, so call selectCurrentSection first to refresh the
     * highlight before scrolling.
     */
    public final void scrollToSelected() {
        if (-1 != selectedPosition) {
            sectionAdapter.notifyDataSetChanged();
            catalogList.setSelection(selectedPosition);
        }
    }

    public final SectionInfoEntity getSelectedSection() {
        return selectedSection;
    }

    public final BookMarkEntity getSelectedBookMark() {
        return selectedBookMark;
    }

    /**
     * Rebuilds the shared bookmark list for one book from the DAO's rows. The list is cleared
     * first so repeated loads leave no duplicates, and the empty placeholder is shown or hidden by
     * the row count.
     */
    public final void loadBookMarks(String bookId) {
        List<HashMap<String, String>> books = DatabaseManager.getInstance().getBookMarkDao().getBookMarksWithCfi(bookId);
        bookMarks.clear();
        if (books.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        for (int i = 0; i < books.size(); i++) {
            BookMarkEntity bookmark = new BookMarkEntity();
            // The _id and book_mark_section columns are parsed as ints, so a missing or
            // non-numeric value throws NumberFormatException and stops the load part way through.
            bookmark.id = Integer.parseInt(books.get(i).get("_id"));
            bookmark.bookId = books.get(i).get("book_id");
            bookmark.text = books.get(i).get("book_mark_text");
            bookmark.bookMarkCfi = books.get(i).get("book_mark_cfi");
            bookmark.bookMarkTime = (books.get(i).get("book_mark_time"));
            bookmark.sectionIndex = Integer.parseInt(books.get(i).get("book_mark_section"));
            bookmark.userId = books.get(i).get("user_id");
            bookmark.bookMarkProgress = books.get(i).get("book_mark_progress");
            bookmark.title = (books.get(i).get("book_mark_title"));
            bookMarks.add(bookmark);
        }
        bookMarkAdapter.notifyDataSetChanged();
    }
}
