/*
 * Opens the analysis detail screen for a book tapped in the all-readings grid, passing the
 * ReadingStatisticInfo stored as the view's tag as the readingInfo extra.
 */
package com.lorvolin.mprepubreader.book.analysis.allreadings;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.book.analysis.detail.AnalysisDetailActivity;
import com.lorvolin.mprepubreader.entity.analysis.AnalysisBookEntity;

final class BookItemListener implements BookItemCallback {
    final AllReadingsActivity activity;

    BookItemListener(AllReadingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBookItemClick(View view) {
        Intent intent = new Intent(this.activity.getApplicationContext(), AnalysisDetailActivity.class);
        // The cast relies on BookAdapter having tagged the frame with that type.
        intent.putExtra("readingInfo", (AnalysisBookEntity.ReadingStatisticInfo)view.getTag());
        this.activity.startActivity(intent);
    }
}
