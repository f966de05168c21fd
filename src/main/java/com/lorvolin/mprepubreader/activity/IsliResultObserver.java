/*
 * Receives the result of an Isli target lookup for ShowIsliActivity. A return_code of "0" passes
 * the entity's status to applyNotes; any other code, or an error in the stream, shows the
 * not-supported state, and errors are logged first.
 */
package com.lorvolin.mprepubreader.activity;

import com.lorvolin.mprepubreader.entity.IsliTargetEntity;
import com.orhanobut.logger.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class IsliResultObserver implements Observer<IsliTargetEntity>{

    final ShowIsliActivity activity;

    IsliResultObserver(ShowIsliActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(IsliTargetEntity o) {
        if (o.return_code.equals("0")){
            ShowIsliActivity.applyNotes(activity, o.getStatus());
        }else {
            activity.showNotSupported();
        }
    }

    @Override
    public void onError(Throwable e) {
        Logger.e(e.getMessage());
        activity.showNotSupported();
    }

    @Override
    public void onComplete() {

    }
}
