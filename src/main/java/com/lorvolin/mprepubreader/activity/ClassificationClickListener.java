/*
 * Click listener for BookClassificationActivity whose mode picks the action. Mode 0 closes the
 * screen, mode 1 opens AllBookActivity for the activity's shop, and any other mode returns to
 * MainActivity.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.view.View;

import com.lorvolin.mprepubreader.R;

final class ClassificationClickListener implements View.OnClickListener {
    public final int mode;
    final BookClassificationActivity activity;

    public ClassificationClickListener(BookClassificationActivity bookClassificationActivity, int mode) {
        this.mode = mode;
        this.activity = bookClassificationActivity;
    }

    @Override
    public final void onClick(View view) {
        BookClassificationActivity bookClassificationActivity = this.activity;
        switch (mode) {
            case 0:
                bookClassificationActivity.finish();
                return;
            case 1:
                Intent intent = new Intent(bookClassificationActivity, AllBookActivity.class);
                intent.putExtra("shopId", bookClassificationActivity.shopId);
                // classId goes as an empty string rather than being left out, and type as the
                // string "3", so AllBookActivity receives both as strings; the title comes from
                // the all_book_title resource.
                intent.putExtra("classId", "");
                intent.putExtra("type", "3");
                intent.putExtra("title", bookClassificationActivity.getString(R.string.all_book_title));
                bookClassificationActivity.startActivity(intent);
                return;
            default:
                // MainActivity is started with item 0 and this screen then finishes, so pressing
                // back from MainActivity does not come back here.
                Intent mainIntent = new Intent(bookClassificationActivity, MainActivity.class);
                mainIntent.putExtra("item", 0);
                bookClassificationActivity.startActivity(mainIntent);
                bookClassificationActivity.finish();
                return;
        }
    }
}
