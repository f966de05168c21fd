package reader.popup;

import android.view.View;
import android.widget.PopupWindow;

/** Dismiss listener; {@link #kind} selects the cleanup done on dismiss. */
final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final int kind;
    final ReaderMenuController panel;

    public PopupDismissListener(ReaderMenuController panel, int kind) {
        this.kind = kind;
        this.panel = panel;
    }

    @Override
    public final void onDismiss() {
        // Kind 0 only clears highlight views on the current page; every other kind resets read
        // status and hides the mask view.
        switch (this.kind) {
            case 0:
                this.panel.activity.renderController.getLoopPageInfoBuffer().getCurrent()
                        .clearHighlightViews();
                break;
            default:
                this.panel.resetReadStatus();
                this.panel.activity.getMaskView().setVisibility(View.GONE);
        }
    }
}
