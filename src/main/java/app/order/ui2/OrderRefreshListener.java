package app.order.ui2;

import app.refresh.RefreshCallback;

final class OrderRefreshListener implements RefreshCallback {

    final BaseOrderFragment fragment;

    OrderRefreshListener(BaseOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void refresh() {
        fragment.reset();
    }
}
