/*
 * RxJava observer for a feedback submission in FeedBackActivity. Success shows a confirmation
 * toast and closes the activity. A non-zero status or an error leaves the activity open and shows
 * a failure toast. Every outcome dismisses the progress dialog and sets canSubmit back to true, so
 * the form can be sent again.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Dialog;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.FeedbackCommitEntity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import app.util.ToastUtils;

final class FeedBackObserver implements Observer {
    final FeedBackActivity activity;

    FeedBackObserver(FeedBackActivity feedBackActivity) {
        this.activity = feedBackActivity;
    }

    @Override
    public final void onError(Throwable e) {
        // Unlike onNext, this path dismisses the dialog without checking isShowing.
        Dialog progressDialog = this.activity.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        ToastUtils.show(R.string.feedback_failed, Toast.LENGTH_SHORT);
        this.activity.canSubmit = true;
    }

    @Override
    public final void onNext(Object obj) {
        FeedbackCommitEntity feedbackCommitEntity = (FeedbackCommitEntity) obj;
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        // Only status 0 counts as success.
        if (feedbackCommitEntity.status == 0) {
            ToastUtils.show(R.string.feedback_success, Toast.LENGTH_SHORT);
            this.activity.finish();
        } else {
            ToastUtils.show(R.string.feedback_failed, Toast.LENGTH_SHORT);
        }
        this.activity.canSubmit = true;
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
    }
}
