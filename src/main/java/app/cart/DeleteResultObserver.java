/*
 * Handles the reply to a delete made through CartPresenter2. When `return_code` is "0" and
 * `status` is exactly "OK", the presenter removes the selected items from the cart. Any other
 * reply, a body that cannot be parsed, or a stream error shows the "del_fail" toast through the
 * cart fragment.
 */
package app.cart;

import com.lorvolin.mprepubreader.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import org.json.JSONObject;

final class DeleteResultObserver implements Observer<ResponseBody> {
    final CartPresenter2 presenter;

    DeleteResultObserver(CartPresenter2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSubscribe(Disposable d) {
    }

    @Override
    public final void onNext(ResponseBody response) {
        try {
            JSONObject json = new JSONObject(response.string());
            // optString returns "" for a missing key, so an absent code counts as failure instead
            // of throwing.
            boolean isSuccess = json.optString("return_code").equals("0");
            CartPresenter2 presenter = this.presenter;
            if (isSuccess && json.optString("status").equals("OK")) {
                presenter.removeSelectedFromCart();
            } else {
                ((CartFragment) presenter.view).showToastResource(R.string.del_fail);
            }
        } catch (Exception e) {
            // Read or parse failures give the same toast as a rejected reply.
            e.printStackTrace();
            ((CartFragment) presenter.view).showToastResource(R.string.del_fail);
        }
    }

    @Override
    public final void onError(Throwable th) {
        ((CartFragment) presenter.view).showToastResource(R.string.del_fail);
    }

    @Override
    public final void onComplete() {
    }
}
