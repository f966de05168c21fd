/*
 * Shows one book's reading analysis: a header with the book's details from the "readingInfo"
 * intent extra, a week calendar, per-day counters and a line chart of the visible week's reading
 * rates. onCreate wires the views and listeners, then asks ReadingDataManager to fetch the current
 * and neighbouring months. When a reply arrives, ResponseHandler merges it into the manager's
 * cache and calls highlightToday, which redraws the chart through updateChart.
 * CalendarChangeListener and ChartValueListener read and write this activity's package-visible
 * fields directly (weekDates, weekEntries, selectedEntry, chart, dataManager), so those fields are
 * state shared across the three classes.
 */
package com.lorvolin.mprepubreader.book.analysis.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.entity.analysis.AnalysisBookDetailEntity;
import com.lorvolin.mprepubreader.entity.analysis.AnalysisBookEntity;
import com.lorvolin.mprepubreader.widgets.calendar.week.WeekCalendarView;

import java.util.ArrayList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableRequestBuilder;

import org.joda.time.DateTime;

public class AnalysisDetailActivity extends BaseActivity implements AnalysisView, View.OnClickListener {
    private TextView bookAuthorText;
    private ImageView bookCover;
    private TextView bookNameText;
    private TextView bookReadCountText;
    private TextView bookTitleText;
    private TextView bookTypeText;
    WeekCalendarView calendarView;
    private LinearLayout arrowLeftLayout;
    private LinearLayout arrowRightLayout;
    ImageView rightArrow;
    /**
     * DateTime values of the visible week, as returned by the calendar's week view; index i lines
     * up with index i of weekEntries.
     */
    ArrayList weekDates = new ArrayList();
    /**
     * Chart entries built by the last updateChart call, one per day of weekDates, used to find the
     * x value to highlight for a given day.
     */
    ArrayList weekEntries = new ArrayList();
    LineChart chart;
    ReadingDataManager dataManager;
    private TextView maxViewTargetText;
    private TextView mediaReadTimesText;
    private TextView totalMediaFileText;
    private TextView versionText;
    /**
     * Entry whose icon ChartValueListener last switched to the selected drawable, kept so it can
     * be switched back when another entry is selected.
     */
    Entry selectedEntry;

    AnalysisBookEntity.ReadingStatisticInfo statisticInfo;
    TextView titleText;
    private LineData lineData;
    private LineDataSet lineDataSet;

    public AnalysisDetailActivity() {
    }

    /**
     * Turns the rates into chart points: index i becomes x = i + 0.5 and the rate is scaled by
     * 100, so a rate of 0.37 at index 2 is drawn at (2.5, 37) and labelled "37%" by
     * ChartValueListener. The data set and LineData are built on the first call and refilled on
     * later ones.
     */
    final void updateChart(float[] readingData) {
        ArrayList<Entry> values = new ArrayList();
        for (int i = 0; i < readingData.length; i++) {
            Entry entry = new Entry((float) i + 0.5f, readingData[i] * 100.0f);
            entry.setIcon(getResources().getDrawable(R.drawable.zx));
            values.add(entry);
        }
        // Replaced on every call, so highlight lookups always use the entries that are now on the
        // chart.
        this.weekEntries = values;
        if (this.lineDataSet == null) {
            this.lineDataSet = new LineDataSet(values, "");
            this.lineDataSet.setDrawHighlightIndicators(false);
            this.lineDataSet.setColor(Color.rgb(59, 173, 252));
            this.lineDataSet.setLineWidth(2.5f);
            this.lineDataSet.setCircleColor(Color.rgb(59, 173, 252));
            this.lineDataSet.setCircleRadius(5.0f);
            this.lineDataSet.setFillColor(Color.rgb(59, 173, 252));
            this.lineDataSet.setMode(LineDataSet.Mode.LINEAR);
            this.lineDataSet.setDrawFilled(false);
            this.lineDataSet.setValueTextSize(10.0f);
            this.lineDataSet.setValueTextColor(Color.rgb(168, 168, 168));
            this.lineDataSet.setLineWidth(1.0f);
            this.lineDataSet.setValueFormatter(new ChartValueListener(this));
            this.lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        } else {
            // Reusing the same data set keeps its styling and formatter; only the entries are
            // swapped.
            this.lineDataSet.clear();
            for (Entry value : values) {
                this.lineDataSet.addEntry(value);
            }
        }
        if (this.lineData == null) {
            this.lineData = new LineData();
            this.lineData.addDataSet(this.lineDataSet);
        } else {
            // Clearing and re-adding keeps this data set at index 0, which the highlightValue(x,
            // 0) calls rely on.
            this.lineData.clearValues();
            this.lineData.addDataSet(this.lineDataSet);
        }
        this.chart.setData(this.lineData);
        this.chart.animateX(800);
    }

    /**
     * Sets the title to the given date's year and month and fills the three counters from the
     * cached bean for that exact day; a day with no cached bean shows zeros. It is static and
     * takes the activity as a parameter, so CalendarChangeListener can call it.
     */
    static void showMonthStats(AnalysisDetailActivity activity, DateTime date) {
        activity.titleText.setText(String.format("%d年%d月阅读详情", date.getYear(), date.getMonthOfYear()));

        AnalysisBookDetailEntity.ReadingBookBean bean = activity.dataManager.getReadingBean(date);
        if (bean != null) {
            activity.bookReadCountText.setText(String.format("%s次", bean.getTotal_read_count()));
            activity.mediaReadTimesText.setText(String.format("%s个", bean.getNum_view_target()));
            activity.maxViewTargetText.setText(String.format("%s次", bean.getMax_target_count()));
        } else {
            activity.bookReadCountText.setText(String.format("%d次", 0));
            activity.mediaReadTimesText.setText(String.format("%d个", 0));
            activity.maxViewTargetText.setText(String.format("%d次", 0));
        }
    }

    /**
     * Redraws the chart for the visible week from cached data, then highlights the point for the
     * week view's selected day. It does nothing until the calendar's week view exists.
     */
    public final void highlightToday() {
        if (this.calendarView == null || this.calendarView.getWeekView() == null) {
            return;
        }
        this.weekDates = this.calendarView.getWeekView().getWeekDates();
        float[] readingData = this.dataManager.getReadingRates(this.weekDates);

        updateChart(readingData);

        // getReadingRates returns seven rates, so weekEntries normally has seven entries by the
        // time this check runs.
        if (this.weekEntries == null || this.weekEntries.size() != 7) {
            return;
        }
        // Matching on day of month alone is enough: seven consecutive days never repeat a
        // day-of-month value, so at most one index matches.
        for (int i = 0; i < 7; i++) {
            if (this.calendarView.getWeekView().getSelectedDay() == ((DateTime) this.weekDates.get(i)).getDayOfMonth() && this.weekEntries.get(i) != null) {
                this.chart.highlightValue(((Entry) this.weekEntries.get(i)).getX(), 0);
                return;
            }
        }
    }

    /**
     * The back control closes the screen; the arrow layouts step the week calendar one page back
     * or forward.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_reading_analysis_detail_back:
                onBackPressed();
                break;
            case R.id.ll_arrow_left:
                this.calendarView.setCurrentItem(this.calendarView.getCurrentItem() - 1);
                break;
            case R.id.ll_arrow_right:
                this.calendarView.setCurrentItem(this.calendarView.getCurrentItem() + 1);
                break;
        }
    }

    /**
     * Configures the chart for display only, with no legend, axes, borders, zoom, drag or touch,
     * so points are highlighted only from code. The book header is filled only when the intent
     * carries statisticInfo.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_detail);
        this.bookTitleText = (TextView) findViewById(R.id.tv_reading_analysis_detail_book_title);
        this.bookNameText = (TextView) findViewById(R.id.tv_reading_analysis_detail_book_name);
        this.bookAuthorText = (TextView) findViewById(R.id.tv_reading_analysis_detail_book_author);
        this.versionText = (TextView) findViewById(R.id.tv_reading_analysis_detail_book_version);
        this.bookTypeText = (TextView) findViewById(R.id.tv_reading_analysis_detail_book_type);
        this.totalMediaFileText = (TextView) findViewById(R.id.tv_reading_analysis_detail_total_media_file);
        this.bookCover = (ImageView) findViewById(R.id.iv_reading_analysis_detail_book_cover);
        this.calendarView = (WeekCalendarView) findViewById(R.id.wcvCalendar);
        TextView backButton = (TextView) findViewById(R.id.iv_reading_analysis_detail_back);
        backButton.setOnClickListener(this);

        this.arrowLeftLayout = (LinearLayout) findViewById(R.id.ll_arrow_left);
        this.arrowRightLayout = (LinearLayout) findViewById(R.id.ll_arrow_right);

        ImageView leftArrowImage = (ImageView) findViewById(R.id.iv_left_arrow);
        this.rightArrow = (ImageView) findViewById(R.id.iv_right_arrow);

        this.arrowLeftLayout.setOnClickListener(this);
        this.arrowRightLayout.setOnClickListener(this);

        this.mediaReadTimesText = (TextView) findViewById(R.id.tv_media_file_total_read_times);
        this.bookReadCountText = (TextView) findViewById(R.id.tv_book_total_read_file_count);
        this.maxViewTargetText = (TextView) findViewById(R.id.tv_max_view_target_count);
        this.titleText = (TextView) findViewById(R.id.tv_reading_title);
        this.chart = (LineChart) findViewById(R.id.lc_reading_rate);
        this.chart.setDrawGridBackground(false);
        this.chart.setDescription(null);
        this.chart.setPinchZoom(false);

        Legend l = this.chart.getLegend();
        l.setEnabled(false);

        this.chart.setDragEnabled(false);
        this.chart.setScaleEnabled(false);

        this.chart.setDrawBorders(false);

        XAxis x = this.chart.getXAxis();
        x.setEnabled(false);

        YAxis leftAxis = this.chart.getAxisLeft();
        leftAxis.setEnabled(false);

        YAxis rightAxis = this.chart.getAxisRight();
        rightAxis.setEnabled(false);

        this.chart.setClickable(false);
        this.chart.setTouchEnabled(false);
        // Placeholder text shown until updateChart first sets data.
        this.chart.setNoDataText("数据加载中...");
        this.chart.setNoDataTextColor(getResources().getColor(R.color.blue_text_color));

        // This is a separate ChartValueListener from the formatter instance in updateChart; both
        // keep their state on this activity, so either instance sees the same selectedEntry.
        this.chart.setOnChartValueSelectedListener(new ChartValueListener(this));

        this.calendarView.setOnCalendarChangeListener(new CalendarChangeListener(this));

        Intent intent = getIntent();

        this.statisticInfo = (AnalysisBookEntity.ReadingStatisticInfo) intent.getParcelableExtra("readingInfo");

        if (this.statisticInfo != null) {
            this.bookTitleText.setText(this.statisticInfo.getBook_name());
            this.bookNameText.setText(this.statisticInfo.getBook_name());
            this.bookAuthorText.setText(String.format("图书作者：%s", this.statisticInfo.getBook_author()));
            this.bookTypeText.setText(String.format("图书类别：%s", this.statisticInfo.getBook_type()));
            this.versionText.setText(String.format("版本：%s", String.valueOf(this.statisticInfo.getVersion_code())));
            this.totalMediaFileText.setText(String.format("共拥有%s个媒体文件", String.valueOf(this.statisticInfo.getTotal_file_count())));
            // Glide loads the cover into bookCover and shows default_book_icon until the image
            // arrives.
            DrawableRequestBuilder request = Glide.with(getApplicationContext()).load(this.statisticInfo.getBook_cover());
            request.placeholder(R.drawable.default_book_icon);
            request.into(this.bookCover);
        }

        // The title starts at the current month; CalendarChangeListener rewrites it when the page
        // changes.
        DateTime dateTime = new DateTime();

        this.titleText.setText(String.format("%d年%d月阅读详情", dateTime.getYear(), dateTime.getMonthOfYear()));

        // The activity is passed both as the Context and as the AnalysisView; ResponseHandler
        // later casts the view back to AnalysisDetailActivity to call highlightToday.
        this.dataManager = new ReadingDataManager(this, this);

        // Requests the previous, current and next month around the present moment.
        this.dataManager.loadAroundMonths(new DateTime(), this.statisticInfo);
    }
}
