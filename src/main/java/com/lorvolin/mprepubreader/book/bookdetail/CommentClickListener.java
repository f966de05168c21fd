/*
 * Handles the two buttons of BookCommentActivity: mode 0 closes the screen, and any other mode
 * validates the comment and posts it with the chosen rating. The post goes through Retrofit on an
 * IO thread, and PostCommentObserver handles the reply on the main thread.
 */
package com.lorvolin.mprepubreader.book.bookdetail;

import android.view.View;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;

import http.RetrofitClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import viewutil.DisplayUtils;

final class CommentClickListener implements View.OnClickListener {

    public final int mode;
    final BookCommentActivity activity;

    public CommentClickListener(BookCommentActivity bookdetailactivity, int i) {
        mode = i;
        activity = bookdetailactivity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                return;
            case 1:
                break;
        }
        // The post goes ahead only when DisplayUtils.isFastClick(1000L) returns false.
        if (!DisplayUtils.isFastClick(1000L)) {
            // The text is trimmed before the minimum length of 10 is checked. For example, "  good
            // book " trims to 9 characters and is rejected with a toast.
            if (activity.commentEdit.getText().toString().trim().length() < 10)
                Toast.makeText(activity, R.string.comment_minLenght, Toast.LENGTH_SHORT).show();
            else {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("clientCode", "FM_READ");
                params.put("goodsId", activity.goodsId);
                params.put("goodsType", activity.goodsType);
                // The rating is sent plus one, so a rating of 0 is posted as "1".
                params.put("stars", (activity.markView.getRating() + 1) + "");
                params.put("content", activity.commentEdit.getText().toString().trim());
                AppPrefs.getSingleton();
                String userId = AppPrefs.getUserId();

                // buildPath forms the URL from apiGatewayUrl, "/pfrs/v1/goods/comment/" and the
                // user id, and the parameters go as a form-encoded body.
                RetrofitClient.getInstance().getRetrofit().create(
                        PostCommentService.class).post(
                    android.support.mdroid.cache.CacheDirectoryUtils.buildPath(new StringBuilder(),
                            AppEnvironment.apiGatewayUrl, "/pfrs/v1/goods/comment/", userId), params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new PostCommentObserver(activity));
            }
        }
    }
}
