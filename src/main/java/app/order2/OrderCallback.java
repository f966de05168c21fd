/*
 * Receives the reply to the confirm-receipt request and sets the presenter's confirm button.
 * Cancel, failure and a reply that HttpClient2.isSuccess accepts all hide the button. A reply it
 * rejects shows the button again.
 */
package app.order2;

import com.lorvolin.mprepubreader.activity.PagerBookOrderDetail;

import http.HttpClient2;
import http.ResultCallback;

final class OrderCallback implements ResultCallback {

    final OrderDetailPresenter owner;

    OrderCallback(OrderDetailPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel() {
        ((PagerBookOrderDetail) owner.callback).hideConfirmButton();
    }

    @Override
    public final void onFail(String result) {
        ((PagerBookOrderDetail) owner.callback).hideConfirmButton();
    }

    @Override
    public final void onSuccess(String result) {
        // The reply body alone decides here, so a rejected reply puts the button back for another
        // try.
        if (HttpClient2.isSuccess(result)) {
            ((PagerBookOrderDetail) owner.callback).hideConfirmButton();
        } else {
            ((PagerBookOrderDetail) owner.callback).showConfirmButton();
        }
    }
}
