/*
 * Result callback for buyNow. Every outcome clears the presenter's submittingOrder flag so another
 * order can be sent, then closes the order activity. Only success also shows a short toast first.
 */
package app.renvetec;

import android.app.Activity;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.RenveTecOrderActivity;

import http.ResultCallback;

import app.util.ToastUtils;

final class PagerOrderCallback implements ResultCallback {
  final PagerOrderPresenter presenter;
  PagerOrderCallback(PagerOrderPresenter presenter) {
    this.presenter = presenter;
  }
  @Override
  public final void onCancel() {
    this.presenter.submittingOrder = false;
    ((RenveTecOrderActivity) this.presenter.view).finish();
  }
  @Override
  public final void onFail(String error) {
    this.presenter.submittingOrder = false;
    ((RenveTecOrderActivity) this.presenter.view).finish();
  }
  @Override
  public final void onSuccess(String response) {
    this.presenter.submittingOrder = false;
    // presenter.view must be a RenveTecOrderActivity, or this cast throws.
    Activity activity = (RenveTecOrderActivity) this.presenter.view;
    activity.getClass();
    ToastUtils.show(R.string.add_noshop, Toast.LENGTH_SHORT);
    activity.finish();
  }
}
