// Stand-in for Android-PullToRefresh 2.1.1 (com.handmark.pulltorefresh.library, not on Maven Central):
// a LinearLayout holding the real scrolling view (ListView, GridView, ScrollView) with a header and
// a footer loading view; a pull past the threshold at either end calls the refresh listeners.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean permitsPullFromStart() { return this == PULL_FROM_START || this == BOTH; }

        boolean permitsPullFromEnd() { return this == PULL_FROM_END || this == BOTH; }
    }

    public enum Orientation { VERTICAL, HORIZONTAL }

    public enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** Header or footer: an icon and a label that follow the pull state. */
    final class LoadingLayout extends LinearLayout implements ILoadingLayout {
        final ImageView icon;
        final TextView label;
        CharSequence pullLabel = "", releaseLabel = "", refreshingLabel = "";

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            icon = new ImageView(context);
            label = new TextView(context);
            addView(icon);
            addView(label);
            setVisibility(GONE);
        }

        void show(State s) {
            label.setText(s == State.RELEASE_TO_REFRESH ? releaseLabel
                    : s == State.REFRESHING || s == State.MANUAL_REFRESHING ? refreshingLabel : pullLabel);
            setVisibility(s == State.RESET ? GONE : VISIBLE);
        }

        /**
         * Ignored in this stub; the library shows this text as a second line under the label.
         */
        @Override public void setLastUpdatedLabel(CharSequence l) { }
        @Override public void setLoadingDrawable(Drawable d) { icon.setImageDrawable(d); }
        @Override public void setPullLabel(CharSequence l) { pullLabel = l; }
        @Override public void setRefreshingLabel(CharSequence l) { refreshingLabel = l; }
        @Override public void setReleaseLabel(CharSequence l) { releaseLabel = l; }
    }

    T mRefreshableView;
    final LoadingLayout mHeaderLayout, mFooterLayout;
    Mode mMode = Mode.PULL_FROM_START, mCurrentMode = Mode.PULL_FROM_START;
    State mState = State.RESET;
    OnRefreshListener<T> mOnRefreshListener;
    OnRefreshListener2<T> mOnRefreshListener2;
    OnPullEventListener<T> mOnPullEventListener;
    private float mInitialY;
    private boolean mIsBeingDragged;
    private final int mTouchSlop;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library, the layout's ptr attributes are not read here, so the mode stays
     * PULL_FROM_START until setMode is called.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(context);
        mFooterLayout = new LoadingLayout(context);
        T view = createRefreshableView(context, attrs);
        addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRefreshableView = view;
    }

    /** Children given in the layout file go into the refreshable view, as in the library. */
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        // Where the library throws for a refreshable view that is not a ViewGroup, this stub adds
        // the child to the layout itself; the index is dropped too.
        if (mRefreshableView instanceof android.view.ViewGroup && child != mHeaderLayout && child != mFooterLayout) {
            ((android.view.ViewGroup) mRefreshableView).addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** This stand-in pulls vertically only. */
    public abstract Orientation getPullToRefreshScrollDirection();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    public final void onRefreshComplete() {
        // Resets any state but RESET, a pull still under way included; the library resets only
        // while refreshing.
        if (mState != State.RESET) setState(State.RESET);
    }

    public final void setRefreshing() {
        setRefreshing(true);
    }

    /** Shows the refreshing state and, as the library does, calls the refresh listener. */
    public final void setRefreshing(boolean doScroll) {
        // doScroll is ignored and the listener runs at once, while the library may first scroll
        // the loading view into sight.
        if (!isRefreshing()) setState(State.MANUAL_REFRESHING);
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    /** Only one of the two ends is changed by the callers at a time; both asked means the header. */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return includeStart ? mHeaderLayout : mFooterLayout;
    }

    final void setState(State state) {
        mState = state;
        LoadingLayout shown = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
        (shown == mHeaderLayout ? mFooterLayout : mHeaderLayout).show(State.RESET);
        shown.show(state);
        if (mOnPullEventListener != null) mOnPullEventListener.onPullEvent(this, state, mCurrentMode);
        if (isRefreshing()) {
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh(this);
            } else if (mOnRefreshListener2 != null) {
                if (mCurrentMode == Mode.PULL_FROM_END) mOnRefreshListener2.onPullUpToRefresh(this);
                else mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, moves still reach the scrolling view here, which the library by
        // default blocks.
        if (mMode == Mode.DISABLED || mMode == Mode.MANUAL_REFRESH_ONLY || isRefreshing()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mInitialY;
                if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                    mCurrentMode = Mode.PULL_FROM_START;
                    mIsBeingDragged = true;
                } else if (-dy > mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    mCurrentMode = Mode.PULL_FROM_END;
                    mIsBeingDragged = true;
                }
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsBeingDragged) return false;
        // The pull scrolls nothing here; the library drags the view with friction and turns to
        // release once the pull passes the loading view's size.
        float pulled = Math.abs(event.getY() - mInitialY);
        // Pulled past a quarter of the view's height counts as a release to refresh.
        boolean far = pulled > Math.max(getHeight() / 4f, mTouchSlop * 4f);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                State s = far ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                if (s != mState) setState(s);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                setState(far && event.getActionMasked() == MotionEvent.ACTION_UP ? State.REFRESHING : State.RESET);
                return true;
        }
        return true;
    }
}
