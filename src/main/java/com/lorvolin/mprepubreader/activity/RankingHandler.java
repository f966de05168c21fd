/*
 * Handler for RankingListActivity that reads a request result from a Message. what -2 and -1 mean
 * failure, and what 0 with a data bundle carries the response text under "result". Mode 0 parses
 * the owner's ranking info and fills it into the activity, or toasts request_fail. Any other mode
 * parses a ranking list and hands it, with the request JSON, to onRankLoaded, or else calls
 * onRankLoadFailed.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.RankingEntity;

import app.bookclub.BookClubApi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class RankingHandler extends Handler {
    public final int mode;
    final RankingListActivity activity;

    public RankingHandler(RankingListActivity rankingListActivity, int mode) {
        this.mode = mode;
        this.activity = rankingListActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        RankingListActivity rankingListActivity = this.activity;
        switch (mode) {
            case 0: {
                BaseBundle data = message.getData();
                int what = message.what;
                // Both -2 and -1 toast request_fail, while any other what value, or 0 with no data
                // bundle, does nothing.
                if (what != -2) {
                    if (what != -1) {
                        if (what == 0 && data != null) {
                            try {
                                String result = (String) data.get("result");
                                // BookClubApi parses the result before return_code is checked, so
                                // parsing runs even for error replies.
                                RankingEntity ranking = BookClubApi.parseRankingInfo(result);
                                JSONObject json = new JSONObject(result);
                                // A missing or null return_code ends with neither a toast nor a
                                // fill, and only a code of 0 fills the owner info.
                                if (!json.isNull("return_code")) {
                                    if (json.optInt("return_code") == 0) {
                                        RankingListActivity.fillOwnerInfo(rankingListActivity, ranking);
                                    } else {
                                        rankingListActivity.getClass();
                                        Toast.makeText(rankingListActivity, R.string.request_fail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                // In this mode malformed JSON only prints a stack trace, and the
                                // user sees no toast.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        rankingListActivity.getClass();
                        Toast.makeText(rankingListActivity, R.string.request_fail, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    rankingListActivity.getClass();
                    Toast.makeText(rankingListActivity, R.string.request_fail, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default: {
                BaseBundle data = message.getData();
                int what = message.what;
                // Here -2 and -1 both end in onRankLoadFailed, while other codes, and 0 without
                // data, leave the activity untouched.
                if (what != -2) {
                    if (what != -1) {
                        if (what == 0 && data != null) {
                            try {
                                // The original request JSON travels with the result so
                                // onRankLoaded can see which page or query was asked for; it must
                                // also be valid JSON or the load counts as failed.
                                String request = (String) data.get("request");
                                String result = (String) data.get("result");
                                ArrayList rankings = BookClubApi.parseRankingList(result);
                                JSONObject json = new JSONObject(result);
                                // Example: {"return_code":0} loads the list, {"return_code":5}
                                // reports failure, and a reply with no return_code, or a null one,
                                // calls neither method.
                                if (!json.isNull("return_code")) {
                                    if (json.optInt("return_code") == 0) {
                                        rankingListActivity.onRankLoaded(new JSONObject(request), rankings);
                                    } else {
                                        rankingListActivity.onRankLoadFailed();
                                    }
                                }
                            } catch (JSONException e) {
                                // Unlike mode 0, a JSON parse error here is reported to the
                                // activity as a failed load.
                                e.printStackTrace();
                                rankingListActivity.onRankLoadFailed();
                            }
                        }
                    } else {
                        rankingListActivity.onRankLoadFailed();
                    }
                } else {
                    rankingListActivity.onRankLoadFailed();
                }
                return;
            }
        }
    }
}
