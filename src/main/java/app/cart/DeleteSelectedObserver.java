/*
 * Handles the reply to CartPresenter.deleteSelectedItems. Success requires `return_code` "0" and
 * `status` exactly "ok". On success, each selected entity is removed from `allBooks`, the
 * selection is cleared, the fragment list is refreshed and an "action_refresh_mine" broadcast is
 * sent. Other replies, parse failures and stream errors produce no visible change.
 */
package app.cart;

import android.content.Intent;

import com.lorvolin.mprepubreader.entity.OrderEntity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Iterator;

import okhttp3.ResponseBody;

import org.json.JSONObject;

final class DeleteSelectedObserver implements Observer<ResponseBody> {
    final CartPresenter presenter;

    DeleteSelectedObserver(CartPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSubscribe(Disposable d) {
    }

    @Override
    public final void onNext(ResponseBody responseBody) {
        CartPresenter presenter = this.presenter;
        try {
            JSONObject json = new JSONObject(responseBody.string());
            String returnCode = json.optString("return_code");
            // The status is compared case-sensitively with lowercase "ok".
            if (returnCode.equals("0") && json.optString("status").equals("ok")) {
                Iterator it = presenter.selectedOrders.iterator();
                while (it.hasNext()) {
                    // remove(Object) drops the first element equal to each selected entity.
                    presenter.allBooks.remove((OrderEntity) it.next());
                }
                presenter.selectedOrders.clear();
                ((ShoppingCartFragment) presenter.view).updateList();
                // Lets any receiver registered for this action refresh after the delete.
                Intent intent = new Intent("action_refresh_mine");
                presenter.context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(Throwable th) {
    }

    @Override
    public final void onComplete() {
    }
}
