package com.lorvolin.mprepubreader.book.analysis.allreadings;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.book.analysis.detail.AnalysisDetailActivity;
import com.lorvolin.mprepubreader.entity.analysis.AnalysisBookEntity;

final class ReadingsClickListener implements View.OnClickListener {
    public final int code;
    final Object target;

    public ReadingsClickListener(Object message, int code){
        this.code = code;
        this.target = message;
    }

    @Override
    public final void onClick(View view) {
        switch(this.code) {
            case 0: {
                ((AllReadingsActivity)this.target).onBackPressed();
                return;
            }
            case 1: {
                AllReadingsActivity.showDatePopup((AllReadingsActivity)this.target, view);
                return;
            }
            case 2: {
                ((AllReadingsActivity)this.target).datePopup.dismiss();
                ((AllReadingsActivity)this.target).dataLoader.loadBooks(0);
                return;
            }
            case 3: {
                ((AllReadingsActivity)this.target).datePopup.dismiss();
                ((AllReadingsActivity)this.target).dataLoader.loadBooks(1);
                return;
            }
            case 4: {
                ((AllReadingsActivity)this.target).datePopup.dismiss();
                ((AllReadingsActivity)this.target).dataLoader.loadBooks(2);
                return;
            }
            default: {
                BookItemListener bookItemListener = (BookItemListener)((BookAdapter)this.target).listener;
                Intent intent = new Intent(bookItemListener.activity.getApplicationContext(), AnalysisDetailActivity.class);
                intent.putExtra("readingInfo", (AnalysisBookEntity.ReadingStatisticInfo)view.getTag());
                bookItemListener.activity.startActivity(intent);
            }
        }
    }
}
