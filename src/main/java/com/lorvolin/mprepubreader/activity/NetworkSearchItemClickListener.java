/*
 * Handles taps in NetworkBookSearchActivity's lists, with mode 0 for search result rows and any
 * other mode for search history rows. Result rows carry a NetWorkSearchEntity tag that is checked
 * before the result is opened; history taps copy the tapped entry into searchInput and put the
 * cursor at its end.
 */
package com.lorvolin.mprepubreader.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.NetWorkSearchEntity;

import java.util.ArrayList;

final class NetworkSearchItemClickListener implements AdapterView.OnItemClickListener {

    public final int mode;
    final NetworkBookSearchActivity activity;

    public NetworkSearchItemClickListener(NetworkBookSearchActivity activity,
                                          int mode) {
        this.mode = mode;
        this.activity = activity;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch(mode){
            case 0:
                NetWorkSearchEntity entity = (NetWorkSearchEntity) view.getTag(R.string.net_tags);

                // isCanRead "1" wins over takeOffFlag, so a readable book opens even when marked
                // taken off; only takeOffFlag "1" without it shows the toast, and every other case
                // opens the result.
                if ( !TextUtils.isEmpty(entity.isCanRead) && "1".equals(entity.isCanRead) )
                {
                    NetworkBookSearchActivity.onResultItemClick(this.activity, entity);
                }else if ( !TextUtils.isEmpty(entity.takeOffFlag) && "1".equals(entity.takeOffFlag))
                {
                    this.activity.showToast(R.string.book_offlag);
                }else
                {
                    NetworkBookSearchActivity.onResultItemClick(this.activity, entity);
                }
                break;
            default:
                ArrayList<String> mHistory = this.activity.getSearchHistory();
                // On pageType 2 the text is copied without checking the history list and without
                // clearing results; other page types first skip the tap if history is null or
                // empty, then clear the current results.
                if( 2 == this.activity.pageType)
                {
                    //从搜索页面点击搜索历史文字，输入框获取内容
                    String    mhistoryString = mHistory.get(position);
                    this.activity.searchInput.setText(mhistoryString);
                    // A selection at the text length places the cursor after the last character.
                    this.activity.searchInput.setSelection(this.activity.searchInput.getText().length());

                } else {
                    //从搜索页面点击搜索历史文字，输入框获取内容
                    if (mHistory != null && mHistory.size() > 0) {
                        String mhistoryString = mHistory.get(position);

                        NetworkBookSearchActivity.clearResults(this.activity);
                        this.activity.searchInput.setText(mhistoryString);
                        this.activity.searchInput.setSelection(this.activity.searchInput.getText().length());

                    }
                }
                break;
        }
    }
}
