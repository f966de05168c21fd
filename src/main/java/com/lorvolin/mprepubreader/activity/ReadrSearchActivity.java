/*
 * Runs the reader's in-book search screen: the query is typed into an input that has a text
 * watcher built with this activity, and matches appear in a ListView through SearchResultAdapter2,
 * which is backed by the shared `results` list. The static filterResults turns a raw
 * SearchResultEntity array into the displayable list: it drops results whose section index
 * LicenseManager rejects and labels the rest with chapter titles from ReaderCache. The
 * SearchNavigator singleton keeps the query and list position between visits: onStart restores
 * them and the cancel button clears them. Package-visible fields and the static helpers that take
 * the activity let same-package classes drive the screen. A "neightmode" extra picks one of two
 * colour schemes in onCreate.
 */
package com.lorvolin.mprepubreader.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.SearchResultEntity;
import com.lorvolin.epubreader.entity.SectionInfoEntity;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import app.adapter.SearchResultAdapter2;
import reader.popup.LicenseManager;
import reader.popup.ReaderCache;
import reader.popup.SearchNavigator;
import viewutil.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ReadrSearchActivity extends BaseActivity implements View.OnClickListener{
    private ListView resultList;
    /**
     * The same list instance is handed to the adapter in onCreate, so clearing it and calling
     * notifyDataSetChanged empties the screen. It is null until onCreate runs.
     */
    List results;
    SearchResultAdapter2 resultAdapter;
    private FrameLayout inputLayout;
    EditText searchInput;
    View noResultView;
    View loadView;
    private boolean nightMode;
    TextView cancelButton;
    private View logoView;
    private ImageView backButton;
    private TextView cancelTitle;
    /**
     * Set to true only through setMarked; nothing in this class resets it.
     */
    boolean marked;
    /**
     * Null until filterResults runs; each call replaces it with the current titles from
     * ReaderCache.
     */
    private SectionInfoEntity[] sections;
    private TextWatcher textWatcher;

   public ReadrSearchActivity() {
      this.sections = null;
      // The watcher is built in the constructor so it already exists when onCreate attaches it to
      // the search input.
      this.textWatcher = new MultiTextWatcher(this, 11);
   }

   // Keeps the results whose section passes the check and attaches the matching chapter title
   static ArrayList filterResults(ReadrSearchActivity activity, SearchResultEntity[] entitys) {
      // Titles are reloaded on every call, so a result set is always labelled against the latest
      // section table.
      activity.sections = ReaderCache.getInstance().getSectionTitles();
      ArrayList list = new ArrayList();
      SectionInfoEntity[] sections = activity.sections;
      // With titles, each licensed result is added exactly once. Example: sections with source 3
      // and 7; a result in section 7 misses at j=0 and matches at j=1, so it gets that title; a
      // result in section 5 matches neither, and on the last index (j=1) it is added with an empty
      // chapter name.
      if(sections != null && sections.length > 0) {
         for(int i = 0; i < entitys.length; i++) {
            if(LicenseManager.getInstance().canShowSectionIndex(entitys[i].sectionIndex)) {
               for(int j = 0; j < activity.sections.length; j++) {
                  SearchResultEntity entity = entitys[i];
                  SectionInfoEntity section = activity.sections[j];
                  // Results are matched on the section's source value, not on its array position.
                  if(entity.sectionIndex == section.source) {
                     entity.setChapterName(section.title);
                     list.add(entitys[i]);
                     break;
                  }
                  // Only reached when no earlier section matched, because a match breaks out of
                  // the loop first.
                  if(j == activity.sections.length - 1) {
                     entity.setChapterName("");
                     list.add(entitys[i]);
                  }
               }
            }
         }
      } else if(entitys != null && entitys.length > 0) {
         // Without a title table only the license filter applies, and chapter names are left as
         // they came.
         for(int i = 0; i < entitys.length; i++) {
            if(LicenseManager.getInstance().canShowSectionIndex(entitys[i].sectionIndex)) {
               list.add(entitys[i]);
            }
         }
      }
      return list;
   }

   static void setMarked(ReadrSearchActivity activity) {
      activity.marked = true;
   }

   /**
    * GONE rather than INVISIBLE, so the input frees the space the button took.
    */
   public final void hideCancelButton()
   {
      if(this.cancelButton.getVisibility() == View.VISIBLE) {
         this.cancelButton.setVisibility(View.GONE);
      }

   }

   @Override
   public final void onClick(View view)
   {
      switch(view.getId()) {
      default:
         return;
      // Voice input only shows a toast here.
      case R.id.mspack_input://语音输入
         showToast("语音");
         return;
      case R.id.title_cancles://返回
         this.finish();
         return;
      case R.id.titlebar_img_btn_left://返回
         this.finish();
         return;
      case R.id.mCancle_text://取消
         // Cancel resets the whole search. It empties the shared list, then the input (setText
         // also fires the attached watcher), then the stored query so onStart will not bring it
         // back, and finally hides both status views.
         if(this.results != null) {
            this.results.clear();
         }

         this.resultAdapter.notifyDataSetChanged();
         this.searchInput.setText("");
         SearchNavigator.getInstance().setQuery("");
         if(this.noResultView.getVisibility() == View.VISIBLE) {
            this.noResultView.setVisibility(View.GONE);
         }

         if(this.loadView.getVisibility() == View.VISIBLE) {
            this.loadView.setVisibility(View.GONE);
         }

         return;
      }
   }

   @Override
   protected final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // The keyboard opens with the screen.
      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      this.setContentView(R.layout.reader_search);
      this.results = new ArrayList();
      // The key is spelled exactly as the sender must use it; a missing extra gives the day
      // scheme.
      this.nightMode = this.getIntent().getBooleanExtra("neightmode", false);
      RelativeLayout titleView = (RelativeLayout)this.findViewById(R.id.title_bar);
      this.noResultView = this.findViewById(R.id.noresult);
       this.loadView = this.findViewById(R.id.loadview);
       this.inputLayout = (FrameLayout)this.findViewById(R.id.comment_input);
       this.searchInput = (EditText)this.inputLayout.findViewById(R.id.comment_input_edittext);
       this.searchInput.setOnClickListener(this);
       this.searchInput.addTextChangedListener(this.textWatcher);
       this.cancelButton = (TextView)this.inputLayout.findViewById(R.id.mCancle_text);
       this.cancelButton.setOnClickListener(this);
       TextView voiceButton = (TextView)this.inputLayout.findViewById(R.id.mspack_input);
       voiceButton.setOnClickListener(this);
       this.backButton = (ImageView)this.findViewById(R.id.titlebar_img_btn_left);
       this.backButton.setOnClickListener(this);
       this.cancelTitle = (TextView)this.findViewById(R.id.title_cancles);
       this.cancelTitle.setOnClickListener(this);
       this.logoView = this.findViewById(R.id.titlebar_logo);
       this.logoView.setOnClickListener(this);
       this.resultList = (ListView)this.findViewById(R.id.footprint_data);
       // The adapter gets the night flag once, so the scheme cannot change while this screen is
       // open.
       this.resultAdapter = new SearchResultAdapter2(this, this.results, this.nightMode);
       this.resultList.setAdapter(this.resultAdapter);
       this.searchInput.setText("");
       DisplayUtils.showKeyboard();
      // Puts the title bar into search mode: the input and cancel title are shown, and the logo
      // and back button are hidden.
      this.inputLayout.setVisibility(View.VISIBLE);
      this.cancelTitle.setVisibility(View.VISIBLE);
      this.logoView.setVisibility(View.GONE);
      this.backButton.setVisibility(View.GONE);
       this.resultList.setOnItemClickListener(new ItemClickDispatcher(this, 22));
       this.resultList.setOnTouchListener(new TouchDispatchListener(this, 8));
       this.searchInput.setOnEditorActionListener(new EnterKeyListener(1));
       // Both branches set the same views, so a view restyled in one scheme must also be restyled
       // in the other.
       if(this.nightMode) {
         titleView.setBackgroundColor(Color.parseColor("#010102"));
         this.resultList.setDivider(this.getResources().getDrawable(R.drawable.reader_listview_divider_neight));
         this.resultList.setDividerHeight(DisplayUtils.dip2px(this, 1.0F));
         this.resultList.setBackgroundColor(Color.parseColor("#1c1c1f"));
         this.inputLayout.setBackgroundColor(Color.parseColor("#3c434b"));
         this.searchInput.setBackgroundResource(R.drawable.search_edit_bg_neight);
         this.searchInput.setPadding(DisplayUtils.dip2px(this, 10.0F), 0, DisplayUtils.dip2px(this, 23.0F), 0);
         this.searchInput.setTextColor(Color.parseColor("#d4d4d4"));
         this.noResultView.setBackgroundColor(Color.parseColor("#1c1c1f"));
         this.loadView.setBackgroundColor(Color.parseColor("#1c1c1f"));
      } else {
         titleView.setBackgroundColor(Color.parseColor("#f1f7f9"));
         this.resultList.setDivider(this.getResources().getDrawable(R.drawable.reader_listview_divider));
         this.resultList.setDividerHeight(DisplayUtils.dip2px(this, 1.0F));
         this.resultList.setBackgroundColor(Color.WHITE);
         this.inputLayout.setBackgroundColor(Color.parseColor("#f1f7f9"));
         this.searchInput.setBackgroundResource(R.drawable.search_edit_bg);
         this.searchInput.setPadding(DisplayUtils.dip2px(this, 10.0F), 0, DisplayUtils.dip2px(this, 23.0F), 0);
         this.searchInput.setTextColor(Color.parseColor("#404040"));
         this.noResultView.setBackgroundColor(Color.WHITE);
         this.loadView.setBackgroundColor(Color.WHITE);
      }
       // Registers with the application's activity list; this class never removes itself.
       MPREpubReader.getInstance().addActivity(this);
   }

   @Override
   protected final void onStart() {
      super.onStart();
      // Restores the last query. The cursor is moved to the end because setText leaves it at the
      // start.
      if(!TextUtils.isEmpty(SearchNavigator.getInstance().getQuery())) {
         this.searchInput.setText(SearchNavigator.getInstance().getQuery());
         this.searchInput.setSelection(this.searchInput.getText().length());
      }

      int position = SearchNavigator.getInstance().getIndex();
      // Position 0 is skipped because the list already starts there. resultList is only null if
      // onCreate has not run.
      if(position != 0 && this.resultList != null) {
         this.resultList.setSelection(position);
      }

   }
}
