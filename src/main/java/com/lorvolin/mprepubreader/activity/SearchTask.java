/*
 * Runs a keyword search on a worker thread and shows the results on the reader search screen. The
 * constructor shows the loading view. doInBackground searches the text, filters the results
 * through the screen, and hands non-empty results to the shared search navigator. onPostExecute
 * hides the loading view and shows the empty view when there is no keyword or no result. Otherwise
 * it shortens each result's context, sets highlight bounds, replaces the screen's list and
 * refreshes the adapter.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.lorvolin.epubreader.entity.SearchResultEntity;
import com.lorvolin.epubreader.htmlrender.UserEventHandler;

import java.util.ArrayList;
import java.util.List;

import reader.popup.SearchNavigator;

// 搜索的异步任务
final class SearchTask extends AsyncTask<String, Void, List<SearchResultEntity>> {
    /**
     * Set on the worker thread in doInBackground and read later in onPostExecute.
     */
    private String keyword;
    final ReadrSearchActivity activity;

    public SearchTask(ReadrSearchActivity activity) {
        this.activity = activity;

        if (activity.loadView.getVisibility() == View.GONE) {
            activity.loadView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final List<SearchResultEntity> doInBackground(String[] params) {
        keyword = params[0];

        final ArrayList<SearchResultEntity> resultList = ReadrSearchActivity
                .filterResults(activity, UserEventHandler.searchText(keyword));

        // When a search finds nothing, the navigator keeps the previous query and results.
        if (resultList.size() > 0) {
            SearchNavigator.getInstance().setQuery(params[0]);
            SearchNavigator.getInstance().setResults(resultList);
        }

        return resultList;
    }

    @Override
    protected final void onPostExecute(List<SearchResultEntity> resultList) {
        if (activity.loadView.getVisibility() == View.VISIBLE) {
            activity.loadView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(keyword) || resultList == null
                || resultList.size() <= 0) {
            if (activity.noResultView.getVisibility() == View.GONE) {
                activity.noResultView.setVisibility(View.VISIBLE);
            }
        } else {
            String trimmedKeyword = keyword.trim();
            // A keyword made only of spaces leaves the contexts and bounds unchanged.
            if (!TextUtils.isEmpty(trimmedKeyword)) {
                for (SearchResultEntity resultEntity : resultList) {
                    String context = resultEntity.getContext();
                    int index = resultEntity.getIndex();
                    // Long prefixes are cut. With the match at index 80, the context becomes "..."
                    // plus the text from index 80, so the match now starts at 3, just after the
                    // dots. Matches before 65 keep the context and index.
                    if (index >= 65) {
                        resultEntity.setContext("..." + context.substring(index, context.length()));
                        // 跳过前面的省略号
                        index = 3;
                    } else {
                        resultEntity.setContext(context);
                    }

                    resultEntity.setBeginIndex(index);
                    // The end adds the trimmed keyword length: keyword " ab " at begin 3 gives end
                    // 5.
                    resultEntity.setEndIndex(index + trimmedKeyword.length());
                }
            }

            if (activity.noResultView.getVisibility() == View.VISIBLE) {
                activity.noResultView.setVisibility(View.GONE);
            }

            if (activity.results != null) {
                activity.results.clear();
            } else {
                activity.results = new ArrayList();
            }

            activity.results.addAll(resultList);
            activity.resultAdapter.notifyDataSetChanged();
        }

        super.onPostExecute(resultList);
    }
}
