/*
 * Shows two tabs of locally stored records: scanned codes in a ListView and history entries in a
 * RecyclerView. onCreate reads both once from getDao3, where each row is a HashMap converted into
 * an entity object. The scan rows carry the same keys that ShowIsliActivity.reportScan writes.
 * History entities go into a static list, so its contents outlive any single instance of this
 * screen.
 */
package com.lorvolin.mprepubreader.activity;

import androidx.recyclerview.widget.DefaultItemAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.MultiTypeListAdapter;
import app.adapter.ViewListPagerAdapter;
import app.database.DatabaseManager;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.entity.HistoryRecordEntity;
import com.lorvolin.mprepubreader.entity.SweepRecordEntity;
import com.lorvolin.mprepubreader.widgets.TabIndicator.TabPageIndicator;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;

public class SweepRecordActivity extends BaseActivity {

    private TitleBarView titleBar;
    private TabPageIndicator tabIndicator;
    private ViewPager pager;
    private View sweepView;
    private View historyView;
    private DefaultView historyEmptyView;
    private DefaultView sweepEmptyView;
    /**
     * Page views in tab order: index 0 pairs with the association_code title and index 1 with
     * isli_flag_code.
     */
    private final ArrayList pageViews = new ArrayList<>();

    private ListView listView;
    ArrayList sweepRecords = new ArrayList<>();
    private MultiTypeListAdapter sweepAdapter;
    private HistoryRecordAdapter historyAdapter;
    private RecyclerView historyRecyclerView;
    /**
     * Static, so every instance shares it.
     */
    static ArrayList historyItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout takes its styles.
        setTheme(R.style.Theme_PageIndicatorDefaults_mak);
        setContentView(R.layout.activity_sweep_record);

        titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        pager = (ViewPager) findViewById(R.id.pager);

        titleBar.setup(0, 8, 8, getString(R.string.sweep_record_title));
        titleBar.getBackButton().setOnClickListener(new MultiActionClickListener(this, 25));

        sweepView = LayoutInflater.from(this).inflate(R.layout.sweep_record_fragment, null);
        historyView = LayoutInflater.from(this).inflate(R.layout.sweep_history_fragment, null);

        pageViews.add(sweepView);
        pageViews.add(historyView);

        String[] tabArr = {getString(R.string.association_code), getString(R.string.isli_flag_code)};
		ViewListPagerAdapter viewPagerAdapter = new ViewListPagerAdapter(pageViews, tabArr);
        pager.setAdapter(viewPagerAdapter);

        sweepEmptyView = (DefaultView) sweepView.findViewById(R.id.defaultview);
        historyEmptyView = (DefaultView) historyView.findViewById(R.id.defaultview);
        sweepEmptyView.setMessage(getResources().getString(R.string.no_sweep_messages), null);
        sweepEmptyView.setImage(R.drawable.icon_no_data);
        historyEmptyView.setMessage(getString(R.string.no_sweep_messages), null);
        historyEmptyView.setImage(R.drawable.icon_no_data);

        tabIndicator.setViewPager(pager);

        listView = (ListView) sweepView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new ItemClickDispatcher(this, 24));
		sweepAdapter = new MultiTypeListAdapter(this, sweepRecords);
        listView.setAdapter(sweepAdapter);

		// Each scan row becomes a SweepRecordEntity with code, name, author, time, cover and book
		// id. The adapter was built on sweepRecords, so it is notified only after the list is
		// filled.
		ArrayList list = DatabaseManager.getInstance().getDao3().getSweepRecords();
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); ++i) {
				HashMap map = (HashMap) list.get(i);
				SweepRecordEntity sweepRecord = new SweepRecordEntity();
				sweepRecord.isliCode = (String) map.get("isli_code");
				sweepRecord.bookName = (String) map.get("book_name");
				sweepRecord.bookAuthor = (String) map.get("book_author");
				sweepRecord.time = (String) map.get("scanner_time");
				sweepRecord.bookCover = (String) map.get("book_cover");
				sweepRecord.bookId = (String) map.get("book_id");
				sweepRecords.add(sweepRecord);
			}
			sweepAdapter.notifyDataSetChanged();
		}

        // The empty view is shown only when no scan row was read; nothing here hides it again.
        if (sweepRecords.size() == 0) {
            sweepEmptyView.setVisibility(View.VISIBLE);
        }

		historyRecyclerView = (RecyclerView) historyView.findViewById(R.id.rlv_history);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
		historyAdapter = new HistoryRecordAdapter();
        historyRecyclerView.setAdapter(historyAdapter);

		// History rows supply only code, name, author and time, and the code goes into prefixcode.
		ArrayList rows = DatabaseManager.getInstance().getDao3().getHistoryRecords();
		ArrayList records = new ArrayList();
		if (rows.size() > 0) {
			for (int i = 0; i < rows.size(); ++i) {
				HashMap map = (HashMap) rows.get(i);
				HistoryRecordEntity historyRecord = new HistoryRecordEntity();
				historyRecord.prefixcode = (String) map.get("isli_code");
				historyRecord.bookname = (String) map.get("book_name");
				historyRecord.bookauthor = (String) map.get("book_author");
				historyRecord.readtime = (String) map.get("scanner_time");
				records.add(historyRecord);
			}
		}

		// the history adapter reads its rows from the shared static list
		historyItems.clear();
		// Clearing first keeps rows from an earlier opening of this screen from appearing twice.
		historyItems.addAll(records);
		historyAdapter.notifyDataSetChanged();

        // The history tab uses the same empty-state rule as the scan tab.
        if (historyItems.size() == 0) {
            historyEmptyView.setVisibility(View.VISIBLE);
        }
    }
}
