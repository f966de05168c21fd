/*
 * Receives the server's reply to a clear-cart request and, on success, empties the presenter's
 * removed orders and tells the ebook cart view to redraw. Only onNext does work. Completion,
 * errors and subscription are ignored.
 */
package app.cart;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import org.json.JSONObject;

final class CartClearObserver implements Observer {
  final CartPresenter presenter;

  CartClearObserver(CartPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void onComplete() {}

  @Override
  public final void onError(Throwable e) {}

  @Override
  public final void onNext(Object value) {
    ResponseBody body = (ResponseBody)value;
    CartPresenter presenter = this.presenter;

    try {
      // ResponseBody.string() reads the whole body, and an OkHttp body can be read this way only
      // once.
      String content = body.string();
      JSONObject json = new JSONObject(content);
      // Both fields must match: a reply with return_code "0" but a status other than "ok" changes
      // nothing.
      if (json.optString("return_code").equals("0") && json.optString("status").equals("ok")) {
        presenter.removedOrders.clear();
        ((ShoppingCartFragment) presenter.view).onItemsRemoved();
      }
    } catch (Exception e) {
      // Read and parse failures are printed and otherwise dropped, leaving the removed list and
      // the view unchanged.
      e.printStackTrace();
    }

  }

  @Override
  public final void onSubscribe(Disposable disposable) {}
}
