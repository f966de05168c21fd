/*
 * Click handler shared by buttons on the all-books screen, where the action code picks what
 * happens: 0 closes the screen, and any other value opens the main screen with extra "item" set to
 * 0 and then closes this one.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.view.View;

final class AllBookClickListener implements View.OnClickListener {
    public final int action;
    final AllBookActivity activity;

    public AllBookClickListener(AllBookActivity allBookActivity, int i) {
        this.action = i;
        this.activity = allBookActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                return;
            default:
                Intent intent = new Intent(this.activity, MainActivity.class);
                intent.putExtra("item", 0);
                this.activity.startActivity(intent);
                this.activity.finish();
                return;
        }
    }
}
