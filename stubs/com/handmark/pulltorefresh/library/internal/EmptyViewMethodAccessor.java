// Stand-in for Android-PullToRefresh 2.1.1 (com.handmark.pulltorefresh.library, not on Maven Central):
// lets a refreshable view that routes setEmptyView to its wrapper still set its own empty view.
package com.handmark.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
    void setEmptyViewInternal(View emptyView);
    void setEmptyView(View emptyView);
}
