/*
 * Receives an RxJava stream of IsliTargetEntity results and passes each one to AssetListActivity:
 * a return_code of "0" fills the list with the entity's status, while any other code or a stream
 * error shows the empty view.
 */
package com.lorvolin.mprepubreader.activity;

import com.lorvolin.mprepubreader.entity.IsliTargetEntity;
import com.orhanobut.logger.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class AssetListObserver implements Observer {
    final AssetListActivity activity;

    AssetListObserver(AssetListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(Throwable e) {
        Logger.e(e.getMessage());
        activity.showEmpty();
    }

    @Override
    public final void onNext(Object value) {
        // The cast expects every emitted value to be an IsliTargetEntity, and return_code must be
        // non-null because equals is called on it.
        IsliTargetEntity entity = (IsliTargetEntity) value;
        boolean equals = entity.return_code.equals("0");
        AssetListActivity activity = this.activity;
        if (equals) {
            AssetListActivity.updateList(activity, entity.getStatus());
        } else {
            activity.showEmpty();
        }
    }

    @Override
    public final void onComplete() {}

    @Override
    public final void onSubscribe(Disposable disposable) {}
}
