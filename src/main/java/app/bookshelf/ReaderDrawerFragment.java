/*
 * A reader side drawer with two pages, the table of contents and the bookmarks, switched by a
 * radio group over a ViewPager. onCreateView builds the views. onActivityCreated fills the section
 * list from saved state or ReaderCache, loads the book's bookmarks from the database, attaches
 * adapters and click listeners, and builds the delete-confirmation popup. onResume then applies
 * night or day colours, which needs both the views and the adapters. The current section is
 * matched by title and source so its row can be highlighted and scrolled to. Deleting a bookmark
 * removes its database row and list entry, broadcasts the deletion and closes the drawer.
 */
package app.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapter.ContentsAdapter;
import app.adapter.ViewListPagerAdapter;
import app.database.DatabaseManager;
import com.lorvolin.epubreader.entity.BookMarkEntity;
import com.lorvolin.epubreader.entity.SectionInfoEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ReaderActivity;
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import reader.popup.ReaderCache;

import java.util.ArrayList;
import java.util.HashMap;

public class ReaderDrawerFragment extends BaseFragment {

   /**
    * A full-screen confirmation popup. Its cancel and delete buttons use PopupActionListener with
    * index 0 and 1.
    */
   PopupWindow popupWindow;
   BookMarkEntity bookmark;
   /**
    * The index in sectionList of the current section, or -1 when none matched. markCurrentSection
    * sets it, and it is used to scroll the catalog list.
    */
   private int checkedPosition = -1;
   ListView catalogListView;
   private LinearLayout rootView;
   private View bookmarkView;
   private View catalogView;
   private LinearLayout emptyView;
   RadioButton catalogButton;
   RadioButton bookmarkButton;
   private RadioGroup tabGroup;
   /**
    * The catalog page first and the bookmark page second, the same order as the ViewPager titles.
    */
   private final ArrayList pageViews = new ArrayList();
   private LicenseEntity license;
   ListView bookmarkListView;
   private ContentsAdapter sectionAdapter;
   private ContentsAdapter bookmarkAdapter;

   /**
    * The backing list of bookmarkAdapter. It is cleared and refilled in place, so the adapter
    * keeps the same list.
    */
   ArrayList bookmarks = new ArrayList();
   SectionInfoEntity currentSection;
   int selectedIndex = 0;
   /**
    * Created in onActivityCreated. setSectionList uses it directly and needs it to exist.
    */
   ArrayList sectionList;

   /**
    * Night styling when night is true, day styling otherwise. It needs the views from onCreateView and
    * the adapters from onActivityCreated, so it is only called from onResume onward.
    */
   public final void applyTheme(boolean night) {
      // Both adapters are told the mode here and are notified to redraw once the styling is done.
      this.sectionAdapter.setSelected(night);
      this.bookmarkAdapter.setSelected(night);
      // In either scheme, the checked tab gets the highlight text colour and the other tab the
      // muted one, so the colours follow whichever tab is checked now.
      if (night) {
         this.rootView.setBackgroundColor(Color.parseColor("#1c1c1f"));
         if (this.catalogButton.isChecked()) {
            this.catalogButton.setTextColor(Color.parseColor("#3f709e"));
            this.bookmarkButton.setTextColor(Color.parseColor("#555555"));
         } else {
            this.bookmarkButton.setTextColor(Color.parseColor("#3f709e"));
            this.catalogButton.setTextColor(Color.parseColor("#555555"));
         }
         this.catalogButton.setBackgroundResource(R.drawable.read_table_catalog_bg_selector_neight);
         this.bookmarkButton.setBackgroundResource(R.drawable.reader_table_bookmark_bg_selector_neight);
         this.tabGroup.setBackgroundColor(Color.parseColor("#292929"));
         this.catalogListView.setDivider(getResources().getDrawable(R.drawable.reader_listview_divider_neight));
         // Both lists use a 0.5dp divider, converted to pixels for this screen.
         this.catalogListView.setDividerHeight(viewutil.DisplayUtils.dip2px(getContext(), 0.5f));
         this.bookmarkListView.setDivider(getResources().getDrawable(R.drawable.reader_listview_divider_neight));
         this.bookmarkListView.setDividerHeight(viewutil.DisplayUtils.dip2px(getContext(), 0.5f));
      } else {
         this.rootView.setBackgroundColor(Color.parseColor("#f8f9fb"));
         if (this.catalogButton.isChecked()) {
            this.catalogButton.setTextColor(Color.parseColor("#ffffff"));
            this.bookmarkButton.setTextColor(Color.parseColor("#3cadfd"));
         } else {
            this.catalogButton.setTextColor(Color.parseColor("#3cadfd"));
            this.bookmarkButton.setTextColor(Color.parseColor("#ffffff"));
         }
         this.catalogButton.setBackgroundResource(R.drawable.read_table_catalog_bg_selector);
         this.bookmarkButton.setBackgroundResource(R.drawable.reader_table_bookmark_bg_selector);
         this.tabGroup.setBackgroundColor(Color.parseColor("#f8f9fb"));
         this.catalogListView.setDivider(getResources().getDrawable(R.drawable.reader_listview_divider));
         this.catalogListView.setDividerHeight(viewutil.DisplayUtils.dip2px(getContext(), 0.5f));
         this.bookmarkListView.setDivider(getResources().getDrawable(R.drawable.reader_listview_divider));
         this.bookmarkListView.setDividerHeight(viewutil.DisplayUtils.dip2px(getContext(), 0.5f));
      }
      // A new listener replaces the old one on every call and carries the latest night flag into
      // later tab changes.
      this.catalogButton.setOnCheckedChangeListener(new TabColorListener(this, night));
      this.sectionAdapter.notifyDataSetChanged();
      this.bookmarkAdapter.notifyDataSetChanged();
   }

   public final BookMarkEntity getBookmark() {
      return this.bookmark;
   }

   public final PopupWindow getPopupWindow() {
      return this.popupWindow;
   }

   public final int getSelectedIndex() {
      return this.selectedIndex;
   }

   public final SectionInfoEntity getCurrentSection() {
      return this.currentSection;
   }

   /**
    * Rows come back as maps from column name to String. _id and book_mark_section go through
    * Integer.parseInt, so a non-numeric value throws NumberFormatException. The empty view is
    * shown for zero rows and hidden otherwise.
    */
   public final void loadBookmarks(String bookId) {
      ArrayList rows = DatabaseManager.getInstance().getBookMarkDao().getBookMarksWithCfi(bookId);
      // The list is cleared before refilling, so repeated calls do not stack duplicates.
      this.bookmarks.clear();
      int size = rows.size();
      if (size == 0) {
         this.emptyView.setVisibility(View.VISIBLE);
      } else if (size > 0) {
         this.emptyView.setVisibility(View.GONE);
      }
      for (int i = 0; i < rows.size(); i++) {
         BookMarkEntity bookMarkEntity = new BookMarkEntity();
         bookMarkEntity.id = Integer.parseInt((String) ((HashMap) rows.get(i)).get("_id"));
         bookMarkEntity.bookId = (String) ((HashMap) rows.get(i)).get("book_id");
         bookMarkEntity.text = (String) ((HashMap) rows.get(i)).get("book_mark_text");
         bookMarkEntity.bookMarkCfi = (String) ((HashMap) rows.get(i)).get("book_mark_cfi");
         bookMarkEntity.bookMarkTime = (String) ((HashMap) rows.get(i)).get("book_mark_time");
         bookMarkEntity.sectionIndex = Integer.parseInt((String) ((HashMap) rows.get(i)).get("book_mark_section"));
         bookMarkEntity.userId = (String) ((HashMap) rows.get(i)).get("user_id");
         bookMarkEntity.bookMarkProgress = (String) ((HashMap) rows.get(i)).get("book_mark_progress");
         bookMarkEntity.title = (String) ((HashMap) rows.get(i)).get("book_mark_title");
         this.bookmarks.add(bookMarkEntity);
      }
      this.bookmarkAdapter.notifyDataSetChanged();
   }

   @Override
   public final void onActivityCreated(Bundle bundle) {
      super.onActivityCreated(bundle);
      // After a restart, the sections and current section come from the bundle written by
      // onSaveInstanceState. Only on first creation are they read from ReaderCache and the
      // renderer.
      this.sectionList = new ArrayList();
      if (bundle != null) {
         this.sectionList.addAll((ArrayList) bundle.getSerializable("mPageMakeMsg"));
         this.currentSection = (SectionInfoEntity) bundle.getSerializable("mSelectTitle");
      } else {
         this.sectionList.addAll(ReaderCache.getInstance().getSectionList());
         markCurrentSection();
      }
      // Bookmarks are loaded only when the activity has a license, since its bookId selects them.
      LicenseEntity license2 = ((ReaderActivity) getActivity()).getLicense();
      if (license2 == null) {
         license2 = null;
      }
      this.license = license2;
      ListView listView = this.catalogView.findViewById(R.id.mak_list);
      this.catalogListView = listView;
      listView.setOnItemClickListener(new ReaderItemClickListener(this, 0));
      this.bookmarkListView = this.bookmarkView.findViewById(R.id.book_mark_list);
      this.bookmarkListView.setOnItemClickListener(new ReaderItemClickListener(this, 1));
      this.bookmarkListView.setOnItemLongClickListener(new ItemLongClickListener(this, 0));
      this.bookmarkAdapter = new ContentsAdapter(getActivity(), this.bookmarks);
      this.bookmarkListView.setAdapter(this.bookmarkAdapter);
      LicenseEntity licenseEntity = this.license;
      if (licenseEntity != null) {
         loadBookmarks(licenseEntity.bookId);
      }
      if (this.sectionList != null) {
         this.sectionAdapter = new ContentsAdapter(this.sectionList, getActivity());
         this.catalogListView.setAdapter(this.sectionAdapter);
         // After a restore, markCurrentSection has not run on this instance, so checkedPosition is
         // still -1 and the list is not scrolled.
         if (-1 != this.checkedPosition) {
            this.catalogListView.setSelection(this.checkedPosition);
         }
      }
      // The popup content is inflated with no parent and fills the screen in both directions.
      View inflate = getActivity().getLayoutInflater().inflate(R.layout.cancl_collectionpop, (ViewGroup) null);
      this.popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      this.popupWindow.setAnimationStyle(R.style.popupAnimations);
      this.popupWindow.setOutsideTouchable(true);
      this.popupWindow.setTouchable(true);
      TextView cancelText = inflate.findViewById(R.id.cancl_collection);
      // The prompt's id comes from com.mcs.library's R, not the app's R.
      TextView promptText = inflate.findViewById(com.mcs.library.R.id.text);
      promptText.setText(getResources().getString(R.string.delete_make));
      cancelText.setOnClickListener(new PopupActionListener(this, 0));
      inflate.findViewById(R.id.delete_collection).setOnClickListener(new PopupActionListener(this, 1));
   }

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
   }

   @Override
   public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
      // inflated for its container, so that the drawer layout gets the root's gravity (start)
      View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.activity_bookmark, viewGroup, false);
      this.rootView = inflate.findViewById(R.id.root_view);
      this.catalogButton = inflate.findViewById(R.id.reader_catalog);
      this.bookmarkButton = inflate.findViewById(R.id.reader_bookmark);
      ViewPager viewPager = inflate.findViewById(R.id.pager);
      LayoutInflater from = LayoutInflater.from(getActivity());
      this.catalogView = from.inflate(R.layout.bookpager_dir, (ViewGroup) null);
      this.bookmarkView = from.inflate(R.layout.bookpager_mak, (ViewGroup) null);
      // The empty view sits inside the bookmark page, and loadBookmarks and deleteBookmark toggle
      // it.
      this.emptyView = this.bookmarkView.findViewById(R.id.defualt_view);
      this.pageViews.add(this.catalogView);
      this.pageViews.add(this.bookmarkView);
      viewPager.setAdapter(new ViewListPagerAdapter(this.pageViews, new String[]{getString(R.string.reader_catalog), getString(R.string.reader_bookmark)}));
      this.tabGroup = inflate.findViewById(R.id.reader_drawer_table);
      RadioButton radioButton = inflate.findViewById(R.id.reader_catalog);
      // This is the same view as catalogButton, so the catalog tab starts checked.
      radioButton.setChecked(true);
      this.tabGroup.setOnCheckedChangeListener(new TabPageChangeListener(viewPager));
      return inflate;
   }

   @Override
   public final void onResume() {
      super.onResume();
      // A stored "background" of 4 selects night styling. Any other value, including the default 0
      // when the key is absent, selects day styling.
      SharedPreferences sharedPreferences = getActivity().getSharedPreferences("epubreader_setting", Context.MODE_PRIVATE);
      if (sharedPreferences != null) {
         applyTheme(sharedPreferences.getInt("background", 0) == 4);
      }
   }

   @Override
   public final void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
      // Saved under the same keys that onActivityCreated reads back.
      bundle.putSerializable("mSelectTitle", this.currentSection);
      bundle.putSerializable("mPageMakeMsg", this.sectionList);
   }

   public final void resetSelectedIndex() {
      this.selectedIndex = 0;
   }

   public final void restoreCheckedPosition() {
      // Runs only when a current section was found. The adapter redraws the isSelect flags, then
      // the list scrolls to that row.
      if (-1 != this.checkedPosition) {
         this.sectionAdapter.notifyDataSetChanged();
         this.catalogListView.setSelection(this.checkedPosition);
      }
   }

   public final void setSectionList(ArrayList sections) {
      // The contents are replaced in place, so sectionAdapter, built on this same list, shows the
      // new sections once notified.
      this.sectionList.clear();
      this.sectionList.addAll(sections);
   }

   public final void markCurrentSection() {
      // With no renderController, the previous currentSection is kept.
      if (((ReaderActivity) getActivity()).renderController != null) {
         this.currentSection = ((ReaderActivity) getActivity()).renderController.getTitle();
      }
      // With an empty or null list, or no current section, the flags and checkedPosition are left
      // as they were.
      if (!(this.sectionList == null || this.sectionList.size() <= 0 || this.currentSection == null)) {
         this.checkedPosition = -1;
         for (int i = 0; i < this.sectionList.size(); i++) {
            SectionInfoEntity sectionInfoEntity = (SectionInfoEntity) this.sectionList.get(i);
            // A section is selected when its trimmed title equals the current one's and its source
            // matches; a null title is never selected. If " Ch 2" and "Ch 2" share a source, both
            // are flagged, and checkedPosition ends at the later one.
            if (sectionInfoEntity.title == null || !sectionInfoEntity.title.trim().equals(this.currentSection.title.trim()) || sectionInfoEntity.source != this.currentSection.source) {
               sectionInfoEntity.isSelect = false;
            } else {
               this.checkedPosition = i;
               sectionInfoEntity.isSelect = true;
            }
         }
      }
   }

   /**
    * i is a list position. The database row is deleted by the id of the entry at that position
    * before the entry leaves the list. With one header view, position 3 removes bookmarks[2].
    */
   static void deleteBookmark(ReaderDrawerFragment readerDrawerFragment, int i) {
      // Positions include list header views, so shift by one when a header is present
      if (readerDrawerFragment.bookmarkListView.getHeaderViewsCount() > 0) {
         DatabaseManager.getInstance().getBookMarkDao().deleteBookMark(((BookMarkEntity) readerDrawerFragment.bookmarks.get(i - 1)).id);
         readerDrawerFragment.bookmarks.remove(i - 1);
      } else {
         DatabaseManager.getInstance().getBookMarkDao().deleteBookMark(((BookMarkEntity) readerDrawerFragment.bookmarks.get(i)).id);
         readerDrawerFragment.bookmarks.remove(i);
      }
      readerDrawerFragment.bookmarkAdapter.notifyDataSetChanged();
      // The empty view comes back when the last bookmark is removed.
      if (readerDrawerFragment.bookmarks.size() == 0) {
         readerDrawerFragment.emptyView.setVisibility(View.VISIBLE);
      }
      // This broadcast announces the deletion, then the drawer is closed.
      Intent intent = new Intent("READER_BROADCASET_ACTION_DELETE_BOOKMARK");
      readerDrawerFragment.getActivity().sendBroadcast(intent);
      ((ReaderActivity) readerDrawerFragment.getActivity()).drawerLayout.closeDrawer(8388611);
   }
}
