/*
 * Handles clicks on an after-sales issue screen, with the mode set in the constructor choosing the
 * action. Mode 0 opens the image picker when storage permission is already granted, and otherwise
 * asks for it in a dialog. Mode 1 checks the typed comment and starts an upload, and any other
 * mode closes the activity. The listener works on the activity's own fields: created stops a
 * second submission while one is pending, and tempText holds the text being sent.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.settings.AppPrefs;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.imagechooser.ImageChooseGridActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mode is fixed at construction, so each button gets its own instance and the same class
 * serves several views.
 */
final class AftermarketIssuesClickListener implements View.OnClickListener {
    final AftermarketIssuesActivity activity;
    public final int mode;

    public AftermarketIssuesClickListener(AftermarketIssuesActivity activity, int mode) {
        this.mode = mode;

        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // Without manage-external-storage permission the picker is not opened; the
                // dialog's buttons go to AftermarketDialogClickListener with modes 1 and 2
                // instead.
                if (XXPermissions.isGrantedPermission(this.activity, PermissionLists.getManageExternalStoragePermission())) {
                    Intent intent = new Intent(this.activity, ImageChooseGridActivity.class);
                    intent.putExtra("activity", "AftermarketIssuesActivity");
                    // Request code 34969 marks this picker launch, so the returned images can be
                    // told apart from other results in the activity.
                    this.activity.startActivityForResult(intent,
                            34969);
                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
                    dialogBuilder.setTitle(R.string.permission_request_title);
                    dialogBuilder.setMessage(R.string.photo_permission_request_msg);
                    dialogBuilder.setPositiveButton(R.string.enter, new AftermarketDialogClickListener(this.activity, 1));

                    dialogBuilder.setNegativeButton(R.string.reject, new AftermarketDialogClickListener(this.activity, 2));
                    AlertDialog dialog = dialogBuilder.show();
                    // Buttons can only be fetched after show(). The same local styles the positive
                    // button blue first, then the negative one dark grey.
                    Button negativeButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    negativeButton.setTextColor(Color.BLUE);
                    negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    negativeButton.setTextColor(Color.DKGRAY);
                }
                return;

            case 1:
                // created acts as a submit lock. It is cleared on entry so repeat taps are
                // ignored, and it is set back to true on each validation failure so the user can
                // try again. On the upload path it stays false here.
                if (activity.created) {
                    activity.created = false;
                    try {
                        activity.tempText = activity.commentEdit.getText().toString();
                        if (activity.tempText.trim().equals("")) {
                            Toast.makeText(activity, R.string.feedback_notnull, Toast.LENGTH_SHORT).show();
                            activity.created = true;
                        } else if (activity.tempText.trim().length() <= 70) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("user_id", AppPrefs.getInstance().getUserId());
                                // p_version is always "1". The user id comes from preferences, and
                                // the order id and shipment type come from the activity.
                                json.put("p_version", "1");
                                json.put("order_id", activity.orderId);
                                json.put("order_status", activity.shipmentType);
                                json.put("desc", activity.tempText);
                                // The JSON is serialized to a string and handed to the upload
                                // task; the click handler does not wait for it.
                                new AftermarketUploadTask(activity).execute(json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(activity, R.string.feedback_not_too_long, Toast.LENGTH_SHORT).show();
                            activity.created = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;

            default:
                activity.finish();
        }
    }
}
