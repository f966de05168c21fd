// Stand-in for Android-PullToRefresh 2.1.1 (com.handmark.pulltorefresh.library, not on Maven Central):
// the labels and icon of a header or footer loading view.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);
    void setLoadingDrawable(Drawable drawable);
    void setPullLabel(CharSequence label);
    void setRefreshingLabel(CharSequence label);
    void setReleaseLabel(CharSequence label);
}
