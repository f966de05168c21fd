/*
 * Click handler for IsliShowActivity whose mode picks the action: 0 dismisses the guide overlay
 * and records that it was shown, 1 goes back or opens the code scanner, and any other value opens
 * QRIsliActivity with the current list, code, position and origin.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.view.View;

import com.lorvolin.codescanner.CaptureActivity;

import java.io.Serializable;

import app.settings.AppPrefs;

final class IsliShowClickListener implements android.view.View.OnClickListener {

    public final int mode;
    final IsliShowActivity activity;

    public IsliShowClickListener(IsliShowActivity isliShowActivity, int mode) {
        this.mode = mode;
        this.activity = isliShowActivity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 1:
                // When the screen was opened with from 1 or 2 it just closes; otherwise the
                // scanner is started with CLEAR_TOP and SINGLE_TOP, so an existing scanner
                // instance is reused and the activities above it are cleared.
                if (activity.from == 1 || activity.from == 2) {
                    activity.finish();
                } else {
                    Intent i = new Intent(activity, CaptureActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(i);
                }
                break;

            default:
                Intent joinSb = new Intent(activity, QRIsliActivity.class);
                joinSb.putExtra("position", activity.position);
                joinSb.putExtra("isliList", (Serializable) activity.isliList);
                joinSb.putExtra("isliCode", activity.isliCode);
                joinSb.putExtra("from", activity.from);
                activity.startActivity(joinSb);
                break;

            // Java still matches case 0 here even though it comes after default in the source.
            case 0:
                activity.guideShown = true;
                activity.postScrollToPosition();
                // commit writes the isliGuideShow flag synchronously, so it is saved before the
                // overlay is hidden.
                AppPrefs.getInstance().getEditor()
                        .putBoolean("isliGuideShow", true).commit();
                activity.guideLayout.setVisibility(View.GONE);
                // The info layout shows only when the ISLI list is empty.
                if (activity.isliList.size() == 0) {
                    activity.infoLayout.setVisibility(View.VISIBLE);
                } else {
                    activity.infoLayout.setVisibility(View.GONE);
                }
                break;
        }
    }
}
