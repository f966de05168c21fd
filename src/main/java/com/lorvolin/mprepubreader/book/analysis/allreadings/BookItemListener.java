package com.lorvolin.mprepubreader.book.analysis.allreadings;

final class BookItemListener implements BookItemCallback {
    final AllReadingsActivity activity;

    BookItemListener(AllReadingsActivity activity) {
        this.activity = activity;
    }
}
