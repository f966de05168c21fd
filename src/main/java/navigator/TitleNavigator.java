/*
 * Builds a scrollable row of title views from a NavigatorAdapter. It keeps each title's
 * enter/leave state and the indicator bar in step with the pager's page events.
 * onAttachToMagicIndicator rebuilds every child view, so enableAdjustMode and enablePivot only
 * take effect if called before it. setAdapter rebuilds at once only after a first attach. Scroll
 * events pass a fractional offset that drives both the title callbacks and the indicator's
 * interpolation.
 */
package navigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import indicator.IndicatorView;
import navigation.IndicatorNavigator;
import navigation.NavigatorAdapter;
import pagertitle.TitleStateListener;
import pagertitle.TitleView;

/**
 * A row of the adapter's titles with its indicator line under them. In adjust mode the titles share
 * the width; with pivot on, the row scrolls to keep the selected title in the middle.
 */
public class TitleNavigator extends FrameLayout implements IndicatorNavigator {
    private NavigatorAdapter adapter;
    private boolean adjustMode;
    private boolean pivot;
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private IndicatorView indicator;
    private final List<TitleView> titles = new ArrayList<>();
    /**
     * This is the last selected page, kept across rebuilds so a new adapter opens on the same
     * index. If that index is out of range, every title gets a full leave and the indicator stays
     * where it was.
     */
    private int selected;

    public TitleNavigator(Context context) {
        super(context);
    }

    public void enableAdjustMode() {
        adjustMode = true;
    }

    public void enablePivot() {
        pivot = true;
    }

    public void setAdapter(NavigatorAdapter adapter) {
        this.adapter = adapter;
        // titleContainer stays null until the first attach, so an adapter set earlier is only
        // stored here and built when MagicIndicator attaches.
        if (titleContainer != null) {
            onAttachToMagicIndicator();
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        // Clearing first keeps repeated attaches from stacking duplicate rows or stale titles.
        removeAllViews();
        titles.clear();
        scrollView = new HorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the content to at least the strip's width, which adjust mode's
        // equal-weight titles need in order to fill it.
        scrollView.setFillViewport(true);
        FrameLayout content = new FrameLayout(getContext());
        titleContainer = new LinearLayout(getContext());
        content.addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // In adjust mode the content fills the strip and the titles share it by weight; otherwise
        // it wraps the titles and can scroll sideways.
        scrollView.addView(content, new LayoutParams(adjustMode ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TitleView title = adapter.getTitleView(getContext(), i);
            titles.add(title);
            LinearLayout.LayoutParams lp = adjustMode ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            titleContainer.addView(title, lp);
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator != null) {
            // The indicator overlays the title row from the same origin, so the titles' left and
            // right values serve directly as its x coordinates.
            content.addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        showSelected(selected);
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        showSelected(position);
        TitleStateListener listener = listenerAt(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(float positionOffset, int position, int positionOffsetPixels) {
        // This guards against scroll events that arrive before titles exist or after a rebuild
        // with fewer titles.
        if (position < 0 || position >= titles.size()) {
            return;
        }
        // The page being left shrinks away from the selection while the next one moves into it.
        if (positionOffset > 0 && position + 1 < titles.size()) {
            TitleStateListener leaving = listenerAt(position);
            TitleStateListener entering = listenerAt(position + 1);
            if (leaving != null) {
                leaving.onLeave(positionOffset);
            }
            if (entering != null) {
                entering.onEnter(positionOffset);
            }
        }
        // The indicator moves by the same offset. At position 1 with offset 0.25, it sits a
        // quarter of the way from title 1 toward title 2.
        moveIndicator(position, positionOffset);
    }

    /**
     * Scroll state changes are not used here.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private TitleStateListener listenerAt(int index) {
        // An out-of-range index yields null, so every caller simply skips it.
        return index >= 0 && index < titles.size() ? titles.get(index).getOnPagerTitleChangeListener() : null;
    }

    private void showSelected(final int position) {
        for (int i = 0; i < titles.size(); i++) {
            TitleStateListener listener = listenerAt(i);
            if (listener == null) {
                continue;
            }
            if (i == position) {
                // The selected title gets a full enter and every other title a full leave, which
                // resets any half-finished scroll state.
                listener.onEnter(1f);
            } else {
                listener.onLeave(1f);
            }
        }
        // Title widths are known only after layout.
        post(new Runnable() {
            @Override
            public void run() {
                moveIndicator(position, 0f);
            }
        });
    }

    private void moveIndicator(int position, float offset) {
        if (position < 0 || position >= titles.size()) {
            return;
        }
        View current = titles.get(position);
        // On the last title there is no next one, so it interpolates to itself and the offset has
        // no effect.
        View next = position + 1 < titles.size() ? titles.get(position + 1) : current;
        // With the current title spanning 0 to 100, the next spanning 100 to 260, and offset 0.5,
        // the bar runs from 50 to 180.
        float left = current.getLeft() + (next.getLeft() - current.getLeft()) * offset;
        float right = current.getRight() + (next.getRight() - current.getRight()) * offset;
        if (indicator != null) {
            indicator.setPosition(left, right);
        }
        if (pivot && scrollView != null) {
            // This centres the bar's midpoint in the strip; a midpoint of 400 in a 300px-wide
            // strip scrolls to 250. The scroll view clamps values beyond its range.
            scrollView.scrollTo((int) ((left + right) / 2 - getWidth() / 2f), 0);
        }
    }
}
