/*
 * Window insets listener installed by BaseActivity on Android 9 and later. When the insets carry a
 * display cutout, it posts a PaddingTopRunnable with the activity's content view and the cutout's
 * top safe inset; otherwise it only logs.
 */
package com.lorvolin.mprepubreader.application;

import android.app.Activity;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

public final class CutoutInsetsListener implements View.OnApplyWindowInsetsListener {

    public final BaseActivity activity;

    public CutoutInsetsListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        Activity host = this.activity;
        DisplayCutout displayCutout = insets.getDisplayCutout();
        if (displayCutout != null) {
            int safeInsetTop = displayCutout.getSafeInsetTop();
            Log.d("CUTOUT_ADAPT", "打孔区安全边距 safeTop：" + safeInsetTop);
            View content = host.findViewById(android.R.id.content);
            // Posting runs the runnable after the current insets dispatch rather than during it.
            content.post(new PaddingTopRunnable(content, safeInsetTop));
        } else {
            Log.d("CUTOUT_ADAPT", "系统未识别到打孔区（需加厂商适配）");
        }
        // The insets are returned unchanged, so child views still receive them.
        return insets;
    }
}
