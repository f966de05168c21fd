package com.lorvolin.mprepubreader.book.analysis.allreadings;

import android.view.View;

interface BookItemCallback {
    // The view's tag holds the tapped book.
    void onBookItemClick(View view);
}
