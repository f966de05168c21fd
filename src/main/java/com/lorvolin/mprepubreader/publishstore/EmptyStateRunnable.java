package com.lorvolin.mprepubreader.publishstore;

import android.view.View;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;

final class EmptyStateRunnable implements Runnable {
    public final int action;
    final Object target;

    public EmptyStateRunnable(Object target, int action) {

        this.action = action;
        this.target = target;
    }

    /**
     * Action 0 runs on the fragment's handler; any other action posts action 0 there with this
     * runnable as target.
     */
    @Override
    public final void run() {
        switch (this.action) {
            case 0: {

                EmptyStateRunnable outer = (EmptyStateRunnable) this.target;
                PublishStoreFragment fragment = (PublishStoreFragment) outer.target;

                // A failed load always ends its spinners; the empty view is shown only when no
                // books are listed, so a failed load more or refresh keeps the current books.
                fragment.pending = false;
                fragment.moreView.setVisibility(View.GONE);
                fragment.swipeRefresh.setRefreshing(false);
                if (fragment.bookList.size() == 0) {
                    fragment.defaultView.setImage(R.drawable.icon_no_data);
                    fragment.defaultView.setMessage(MPREpubReader.getInstance().getResources().getString(R.string.no_datas), "");
                    fragment.defaultView.setVisibility(View.VISIBLE);
                }
                break;
            }

            default:

                PublishStoreFragment fragment = (PublishStoreFragment) this.target;
                fragment.handler.post(new EmptyStateRunnable(this, 0));


        }

    }
}
