package pagertitle;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One title cell of a navigator; the adapter fills it with its own views.
 */
public class TitleView extends FrameLayout {
    private TitleStateListener listener;

    public TitleView(Context context) {
        super(context);
    }

    public void setOnPagerTitleChangeListener(TitleStateListener listener) {
        this.listener = listener;
    }

    public TitleStateListener getOnPagerTitleChangeListener() {
        return listener;
    }
}
