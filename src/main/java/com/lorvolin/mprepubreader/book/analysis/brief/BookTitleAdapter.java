/*
 * Supplies the indicator's titles: one book-cover view per statistic entry, plus a colored
 * indicator. Each title gets a TitleScaleListener, which resizes the cover and re-selects the
 * period when its page is selected, and a TitleClickListener, which moves the pager to it.
 */
package com.lorvolin.mprepubreader.book.analysis.brief;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.analysis.AnalysisBookEntity;

import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableRequestBuilder;
import indicator.IndicatorView;
import navigation.NavigatorAdapter;
import pagertitle.TitleView;

final class BookTitleAdapter extends NavigatorAdapter {
    /**
     * Read by both listeners to reach the pager, selectedIndex and selectPeriod.
     */
    final AnalysisBriefActivity activity;
    final List<AnalysisBookEntity.ReadingStatisticInfo> bookList;

    BookTitleAdapter(AnalysisBriefActivity activityRef, List<AnalysisBookEntity.ReadingStatisticInfo> list) {
        super(1);
        activity = activityRef;
        bookList = list;
    }

    @Override
    public final int getCount() {
        return bookList.size();
    }

    @Override
    public final IndicatorView getIndicator(Context context) {
        IndicatorView indicator = new IndicatorView(context);
        indicator.setColor(Color.parseColor("#3badfc"));
        return indicator;
    }

    @Override
    public final TitleView getTitleView(Context context, int index) {
        TitleView titleView = new TitleView(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_analysis_pager_title, null);
        ImageView coverView = (ImageView) view.findViewById(R.id.iv_book_cover);

        // Glide is tied to the application context, and the placeholder icon shows until the cover
        // image loads.
        DrawableRequestBuilder request = Glide.with(activity.getApplicationContext())
                .load(bookList.get(index).getBook_cover());
        request.placeholder(R.drawable.default_book_icon);
        request.into(coverView);

        // Clears the title before adding the inflated cover, so it holds only that layout,
        // stretched to fill it.
        titleView.removeAllViews();
        titleView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        titleView.setOnPagerTitleChangeListener(new TitleScaleListener(this, coverView));
        titleView.setOnClickListener(new TitleClickListener(this, index));

        return titleView;
    }
}
