/*
 * Message handler for PDFReadActivity whose mode selects the job: 0 controls the floating audio
 * widget, 1 applies updated book data, 2 reports that the book was added to the shelf, and 3 or
 * any other value hands a license response to the activity. The Looper constructor always uses
 * mode 3, so that handler delivers on the given looper instead of the constructing thread's.
 * Network results arrive as a Bundle with request and result JSON strings; what 0 means a
 * response, and success requires return_code 0.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ToastUtils;

final class PDFReadHandler extends Handler {

    public final int mode;
    final PDFReadActivity activity;

    public PDFReadHandler(PDFReadActivity pdfreadactivity, Looper looper) {
        super(looper);
        mode = 3;
        activity = pdfreadactivity;
    }

    public PDFReadHandler(PDFReadActivity pdfreadactivity, int i) {
        super();
        mode = i;
        activity = pdfreadactivity;
    }

    @Override
    public void handleMessage(Message message) {
        PDFReadActivity pDFReadActivity;
        switch (mode){
            case 0:
                //音乐播放
                switch (message.what) {
                    // 1003 shows the widget and 1004 hides it; both do nothing while the widget is
                    // null.
                    case 1003:
                        if (activity.isliAudioWidget != null) {
                            activity.isliAudioWidget.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1004:
                        if (activity.isliAudioWidget != null) {
                            activity.isliAudioWidget.setVisibility(View.GONE);
                        }
                        break;
                    case 1005:
                        if (activity.isliAudioWidget != null) {
                            // The widget is removed from the WindowManager only while it still has
                            // a parent, because removeView on a detached view throws.
                            if (activity.isliAudioWidget.getParent() != null) {
                                activity.isliAudioWidget.stopPlay();
                                activity.windowManager.removeView(activity.isliAudioWidget);
                            }
                            // The player is released even when the view was already detached, and
                            // the playing state is reset afterwards.
                            activity.isliAudioWidget.releasePlayer();
                            activity.isliWidgetState = -1;
                            activity.currentNote = null;
                        }
                        // An open more popup is dismissed as well, even when there is no widget.
                        if (activity.morePopup != null && activity.morePopup.isShowing()) {
                            activity.morePopup.dismiss();
                        }
                        break;
                }
                break;
            case 1:
                // 更新书籍信息
                Bundle bundle = message.getData();
                switch (message.what){
                    case 0:
                        if (bundle != null) {
                            String request = (String)bundle.get("request");
                            String result = (String)bundle.get("result");
                            JSONObject json= null;
                            try {
                                json = new JSONObject(result);

                                // Only code 0 updates the book; updateBookFromMessage gets the
                                // parsed request and the raw result string.
                                if (!json.isNull("return_code")&&(json.optInt("return_code") ==0)) {
                                    pDFReadActivity = activity;
                                    pDFReadActivity.updateBookFromMessage(new JSONObject(request), result);
                                } else {
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    // After case 0 finishes, control falls into these empty cases and leaves the
                    // switch.
                    case -2:
                    case -1:
                    default:
                        break;
                }
                break;
            case 2:
                // pdf书籍加入书架
                Bundle bundle1 = message.getData();
                switch (message.what) {
                    case 0: // '\0'
                        if(bundle1 == null)
                            return;
                        try {
                            String result = (String)bundle1.get("result");
                            JSONObject json = new JSONObject(result);
                            // On success, action_refresh_mine is broadcast before the add_noshop
                            // toast and order.resh.success after it; non-zero codes and parse
                            // errors give no feedback.
                            if(!json.isNull("return_code") && json.optInt("return_code") == 0) {
                                pDFReadActivity = this.activity;
                                pDFReadActivity.sendBroadcast(new Intent("action_refresh_mine"));
                                ToastUtils.show(R.string.add_noshop, Toast.LENGTH_SHORT);
                                pDFReadActivity = this.activity;
                                pDFReadActivity.sendBroadcast(new Intent("order.resh.success"));
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        break;
                }
                break;
            default:
                Bundle data = message.getData();
                switch(message.what) {
                    case 0: // '\0'
                        if(data == null)
                            break;
                        try
                        {
                            String s = (String)data.get("result");
                            JSONObject jsonobject = new JSONObject(s);
                            // The status field holds the license passed to parseLicense; getString
                            // throws JSONException if it is absent, which is caught below.
                            if(!jsonobject.isNull("return_code") && jsonobject.optInt("return_code") == 0)
                                activity.parseLicense(jsonobject.getString("status"));
                        }
                        catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                    default:
                        break;
                }
                break;
        }
    }
}
