/*
 * Receives the auto-hide timer started by ModelActivity.showUi. It stores the subscription in
 * hideDisposable so hideUi and onDestroy can dispose it, and hides the UI when the timer fires;
 * errors and completion are ignored.
 */
package com.lorvolin.mprepubreader.model3D;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class HideUiObserver implements Observer {
    final ModelActivity activity;

    HideUiObserver(final ModelActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSubscribe(final Disposable hideDisposable) {
        this.activity.hideDisposable = hideDisposable;
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onError(final Throwable t) {
    }

    @Override
    public final void onNext(final Object o) {
        this.activity.hideUi();
    }
}
