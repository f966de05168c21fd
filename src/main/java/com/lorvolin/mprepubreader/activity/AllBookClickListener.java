package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.view.View;

/**
 * Action 0 closes the screen; any other action goes back to the main screen's first tab, item 0.
 */
final class AllBookClickListener implements View.OnClickListener {
    public final int action;
    final AllBookActivity activity;

    public AllBookClickListener(AllBookActivity allBookActivity, int i) {
        this.action = i;
        this.activity = allBookActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        AllBookActivity allBookActivity = this.activity;
        switch (i) {
            case 0:
                allBookActivity.finish();
                return;
            default:
                Intent intent = new Intent(allBookActivity, MainActivity.class);
                intent.putExtra("item", 0);
                allBookActivity.startActivity(intent);
                allBookActivity.finish();
                return;
        }
    }
}
