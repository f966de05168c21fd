package navigation;

import android.content.Context;

import indicator.IndicatorView;
import pagertitle.TitleView;

/**
 * Supplies a navigator's titles and its indicator; getCount should match the pager's page count.
 */
public abstract class NavigatorAdapter {
    // Kind tag the subclass passes up; no navigator reads it.
    protected final int kind;

    public NavigatorAdapter(int kind) {
        this.kind = kind;
    }

    public abstract int getCount();

    public abstract IndicatorView getIndicator(Context context);

    public abstract TitleView getTitleView(Context context, int index);
}
