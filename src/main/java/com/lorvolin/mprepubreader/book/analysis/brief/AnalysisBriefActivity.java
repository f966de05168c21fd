/*
 * Shows a reading-analysis summary: a pager with one pie-chart page per book (at most four), a row
 * of book-cover titles bound to it, and three counters for the chosen book and period. onCreate
 * finds the views and starts BriefDataLoader, whose handler later calls onDataLoaded or showError
 * on the main thread. onDataLoaded builds the pages through setupIndicator, then selectPeriod
 * fills the counters. selectPeriod is also called by each page's period tabs and by the title
 * listener when the page changes. selectedIndex and tabSelections are shared with those listeners,
 * so they must be filled before any page or tab can fire.
 */
package com.lorvolin.mprepubreader.book.analysis.brief;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.book.analysis.allreadings.AllReadingsActivity;
import com.lorvolin.mprepubreader.book.analysis.detail.AnalysisDetailActivity;
import com.lorvolin.mprepubreader.entity.analysis.AnalysisBookEntity;
import com.lorvolin.mprepubreader.entity.analysis.ReadingInfo;
import com.lorvolin.mprepubreader.widgets.magicindicator.CustomViewPager;
import com.lorvolin.mprepubreader.widgets.magicindicator.MagicIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import navigator.TitleNavigator;
import app.pager.ViewListAdapter;
import pagerbinding.IndicatorBinder;
import app.util.ToastUtils;

public class AnalysisBriefActivity extends BaseActivity implements BriefView, View.OnClickListener {
    /**
     * Package-visible so TitleClickListener can move it to a tapped title.
     */
    CustomViewPager viewPager;
    private MagicIndicator magicIndicator;
    /**
     * Position of the book whose page is showing; TitleScaleListener sets it and selectPeriod
     * reads it.
     */
    int selectedIndex = 0;
    /**
     * Maps a book's position to the period index (0, 1 or 2) last chosen for it, so paging back to
     * a book restores that period.
     */
    HashMap tabSelections = new HashMap();
    private ScrollView scrollContainer;
    private ViewStub networkErrorStub;
    private ViewStub noDataStub;
    private FrameLayout loadingLayout;
    private TextView allBooksText;
    private TextView totalReadFileText;
    private TextView bookReadTimesText;
    private TextView topReadTimesText;

    /**
     * Full list from the last load, including books past the fourth that get no page; the detail
     * and all-books clicks read from it.
     */
    List<AnalysisBookEntity.ReadingStatisticInfo> statisticsList = new ArrayList();

    /**
     * Builds one ReadingRateView per entry in list, then wires the pager, the title navigator and
     * the indicator together so pages and covers move in step.
     */
    private void setupIndicator(List<AnalysisBookEntity.ReadingStatisticInfo> list) {
        ArrayList<ReadingRateView> viewList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            List<AnalysisBookEntity.ReadingStatisticInfo.DataBean> data = list.get(i).getData();
            // Keys are the data types "1", "2" and "3" that the page's tabs look up; an entry of
            // any other type is dropped, and a repeated type keeps the later entry.
            HashMap<String, ReadingInfo> map = new HashMap();
            for (int j = 0; j < data.size(); j++) {
                ReadingInfo info = new ReadingInfo();
                info.setOneReadingCount(data.get(j).getMax_target_count());
                info.setReadingRate(data.get(j).getReading_rate());
                info.setTotalFileCount(data.get(j).getTotal_read_count());
                info.setTotalReadingCount(data.get(j).getNum_view_target());
                if (data.get(j).getData_type().equals("1")) {
                    map.put("1", info);
                } else if (data.get(j).getData_type().equals("2")) {
                    map.put("2", info);
                } else if (data.get(j).getData_type().equals("3")) {
                    map.put("3", info);
                }
            }
            // The page keeps this activity as its listener and calls selectPeriod when one of its
            // tabs is tapped.
            viewList.add(new ReadingRateView(getApplicationContext(), map, this));
        }
        viewPager.setAdapter(new ViewListAdapter(viewList));
        TitleNavigator titleNavigator = new TitleNavigator(getApplicationContext());
        titleNavigator.enableAdjustMode();
        titleNavigator.enablePivot();
        // Titles come from the same list as the pages, so title i and page i always refer to the
        // same book.
        titleNavigator.setAdapter(new BookTitleAdapter(this, list));
        magicIndicator.setNavigator(titleNavigator);
        IndicatorBinder.bind(magicIndicator, viewPager);
    }

    /**
     * Called by ResultHandler only with a non-empty list; it swaps the loading layout for the
     * content, then builds the pages and the counters.
     */
    public final void onDataLoaded(List<AnalysisBookEntity.ReadingStatisticInfo> entries) {
        loadingLayout.setVisibility(View.GONE);
        scrollContainer.setVisibility(View.VISIBLE);
        statisticsList = entries;
        // At most four books get a page
        if (statisticsList.size() > 4) {
            // Example: with six entries, pages are built for entries 0 to 3 only, while
            // statisticsList still holds all six.
            List<AnalysisBookEntity.ReadingStatisticInfo> newList = new ArrayList();
            for (int i = 0; i < 4; i++) {
                newList.add(statisticsList.get(i));
            }
            setupIndicator(newList);
        } else {
            setupIndicator(statisticsList);
        }
        //  Every book starts on the first period
        for (int i = 0; i < entries.size(); i++) {
            // Entries past the fourth also get a key, although no page can select them.
            tabSelections.put(i, 0);
        }
        // Uses the full count, so with six entries the label shows 6 although only four pages
        // exist.
        allBooksText.setText(String.format("全部%s本", statisticsList.size()));

        //  Default select 7-Days
        selectPeriod(0);
    }

    /**
     * Records the period for the current book, then fills the three counters from that book's data
     * entry whose data type matches the period (index 0 is type "1"); without one they are cleared.
     */
    public final void selectPeriod(int index) {
        // Stored before the lookup, so even a period with no data is remembered for this book.
        tabSelections.put(selectedIndex, index);
        AnalysisBookEntity.ReadingStatisticInfo.DataBean data = null;
        // Example: index 1 looks for type "2"; if several entries share the type, the last one
        // wins.
        for (AnalysisBookEntity.ReadingStatisticInfo.DataBean bean : statisticsList.get(selectedIndex).getData()) {
            if (String.valueOf(index + 1).equals(bean.getData_type())) {
                data = bean;
            }
        }
        if (data == null) {
            totalReadFileText.setText("");
            bookReadTimesText.setText("");
            topReadTimesText.setText("");
            return;
        }
        // The counters are read straight from the data entry, not from the ReadingInfo maps held
        // by the pages.
        totalReadFileText.setText(String.format("%s个", data.getNum_view_target()));
        bookReadTimesText.setText(String.format("%s次", data.getTotal_read_count()));
        topReadTimesText.setText(String.format("%s次", data.getMax_target_count()));
    }

    @Override
    public final void onClick(View view) {
        // The detail and all-books clicks hand data to the next screen as extras; back defers to
        // onBackPressed.
        switch (view.getId()) {
            case R.id.btn_check_detail:
                if (statisticsList != null && statisticsList.size() >= selectedIndex) {
                    Intent intent = new Intent(getApplicationContext(), AnalysisDetailActivity.class);
                    // The selected book's statistic is sent under "readingInfo"; the cast needs
                    // the element type to implement Parcelable.
                    intent.putExtra("readingInfo", (Parcelable) statisticsList.get(selectedIndex));
                    startActivity(intent);
                }
                break;
            case R.id.iv_reading_analysis_back:
                onBackPressed();
                break;
            case R.id.tv_all_reading_book:
                Intent allBooksIntent = new Intent(getApplicationContext(), AllReadingsActivity.class);
                // Sends every loaded book, not just the four with pages; the cast needs
                // statisticsList to be an ArrayList at run time.
                allBooksIntent.putParcelableArrayListExtra("allBooks", (ArrayList) statisticsList);
                startActivity(allBooksIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_brief);
        TextView backView = findViewById(R.id.iv_reading_analysis_back);
        backView.setOnClickListener(this);

        viewPager = findViewById(R.id.view_pager);
        magicIndicator = findViewById(R.id.magic_indicator);

        Button detailButton = findViewById(R.id.btn_check_detail);
        detailButton.setOnClickListener(this);
        allBooksText = findViewById(R.id.tv_all_reading_book);
        allBooksText.setOnClickListener(this);

        totalReadFileText = findViewById(R.id.tv_total_read_file_count);
        topReadTimesText = findViewById(R.id.tv_top_read_item_times);
        bookReadTimesText = findViewById(R.id.tv_book_been_read_times);

        scrollContainer = findViewById(R.id.scroll_view_container);
        networkErrorStub = findViewById(R.id.viewstub_network_error);
        noDataStub = findViewById(R.id.viewstub_no_data);
        loadingLayout = findViewById(R.id.loading_state_layout);

        // The activity is passed both as the context and as the view that receives results; the
        // loader keeps only weak references to it.
        BriefDataLoader dataLoader = new BriefDataLoader(this, this);
        dataLoader.fetchData();
    }

    /**
     * Type 0 shows the network-error stub and type 1 the no-data stub, each after a toast of
     * message; any other type changes nothing.
     */
    public final void showError(int type, String message) {
        if (type == 0) {
            ToastUtils.show(message);
            loadingLayout.setVisibility(View.GONE);
            scrollContainer.setVisibility(View.GONE);
            networkErrorStub.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            ToastUtils.show(message);
            loadingLayout.setVisibility(View.GONE);
            scrollContainer.setVisibility(View.GONE);
            noDataStub.setVisibility(View.VISIBLE);
        }
    }
}
