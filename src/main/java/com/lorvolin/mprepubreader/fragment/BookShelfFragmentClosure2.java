/*
 * Handler for replies to a shelf request. A failure code (-1 or -2) falls back to
 * refreshOnNetwork, and a successful code 0 reply is passed on with its parsed request. The
 * fragment's forceReload flag picks which access method receives the reply.
 */
package com.lorvolin.mprepubreader.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

final class BookShelfFragmentClosure2 extends Handler {

    final BookShelfFragment fragment;

    BookShelfFragmentClosure2(BookShelfFragment fragment1) {
        fragment = fragment1;
    }

    public final void handleMessage(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case -1:
                fragment.refreshOnNetwork();
                break;

            case -2:
                fragment.refreshOnNetwork();
                break;

            case 0:
                if (data == null) {
                    break;
                }
                try {
                    String request = (String) data.get("request");
                    String result = (String) data.get("result");
                    JSONObject resultJSON = new JSONObject(result);
                    // Goes on only when return_code is present and equals 0. Any other code-0
                    // reply is dropped without the refreshOnNetwork fallback.
                    if (!(resultJSON.isNull("return_code") || resultJSON.optInt("return_code") != 0)) {
                        // With forceReload set, access$5700 also gets the raw result string;
                        // otherwise access$5600 gets only the parsed request.
                        if (fragment.forceReload) {
                            BookShelfFragment.access$5700(fragment, new JSONObject(request),
                                    result);
                        } else {
                            BookShelfFragment
                                    .access$5600(fragment, new JSONObject(request));
                        }
                    }
                } catch (JSONException e) {
                    // A result or request that is not valid JSON is logged, and no fallback runs.
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }
}
