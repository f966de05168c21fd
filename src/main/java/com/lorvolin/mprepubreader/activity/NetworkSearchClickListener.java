/*
 * Click handler for NetworkBookSearchActivity: mode 0 searches with the current input text, and
 * mode 2 fills the input from the clicked view's String tag.
 */
package com.lorvolin.mprepubreader.activity;

import android.text.TextUtils;
import android.view.View;

final class NetworkSearchClickListener implements View.OnClickListener {
    final NetworkBookSearchActivity activity;
    public final int mode;
    public NetworkSearchClickListener(NetworkBookSearchActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        switch(this.mode){
            case 0:
                activity.search(activity.searchInput.getText().toString(),true);
                break;
            case 2:
                // A tag that is not a String makes the cast throw, and a null or empty tag does
                // nothing. When MultiTextWatcher mode 10 watches the box, setting the text starts
                // its search.
                if (!TextUtils.isEmpty((String) view.getTag())) {
                    NetworkBookSearchActivity.clearResults(activity);
                    activity.searchInput.setText((String) view.getTag());
                }

                break;

        }
    }


}
