/*
 * Handler for the fragment's network replies, keyed by msg.what. Codes -1 and -2 stop the grid's
 * refresh animation, and code 0 passes a successful JSON result to access$5200. Other codes are
 * ignored.
 */
package com.lorvolin.mprepubreader.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

final class BookShelfFragmentClosure15 extends Handler {

    final BookShelfFragment fragment;

    BookShelfFragmentClosure15(BookShelfFragment fragment1) {
        fragment = fragment1;
    }

    public final void handleMessage(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
        default:
            break;

        // -1 and -2 are handled the same way; gridView is checked for null first.
        case -1:
            if (fragment.gridView != null) {
                fragment.gridView.onRefreshComplete();
            }
            break;

        case -2:
            if (fragment.gridView != null) {
                fragment.gridView.onRefreshComplete();
            }
            break;

        case 0:
            // A message without a Bundle has nothing to parse, so it is dropped.
            if (data == null) {
                break;
            }
            try {
                String request = (String) data.get("request");
                String result = (String) data.get("result");
                JSONObject resultJSON = new JSONObject(result);
                // Only a result whose return_code is present and equal to 0 goes on; for example,
                // {"return_code":1} or a body without the key stops here.
                if (resultJSON.isNull("return_code") || resultJSON.optInt("return_code") != 0) {
                    break;
                }
                // Validates that the request is well-formed JSON before handling the result
                new JSONObject(request);
                BookShelfFragment.access$5200(fragment, result);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
    }

}
