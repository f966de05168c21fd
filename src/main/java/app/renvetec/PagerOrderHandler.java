/*
 * Main-thread handler that turns ShopApi replies into view updates for PagerOrderPresenter. Mode 0
 * handles the default-address reply, and any other mode handles the order confirmation. The
 * message's what selects the path: -2 and -1 show the empty view, and 0 with data parses the JSON
 * under result. A return_code of 0 parses and shows the data, and any other code shows the empty
 * view. Mode 0 clears loadingAddress on every path. Mode 1 leaves loadingGoods set when
 * return_code is missing, parsing fails or what has another value.
 */
package app.renvetec;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvolin.mprepubreader.activity.RenveTecOrderActivity;
import com.lorvolin.mprepubreader.entity.AddressInfoEntity;

import java.util.ArrayList;

import org.json.JSONObject;

import app.pay.ShopApi;

final class PagerOrderHandler extends Handler {
  /**
   * 0 selects the address branch; any other value selects the goods branch.
   */
  public final int mode;
  final PagerOrderPresenter presenter;
  public PagerOrderHandler(PagerOrderPresenter presenter, Looper looper, int i) {
    super(looper);
    this.mode = i;
    this.presenter = presenter;
  }
  @Override
  public final void handleMessage(Message message) {
    JSONObject json;
    int i = this.mode;
    PagerOrderPresenter presenter = this.presenter;
    switch (i) {
      case 0:
        BaseBundle data = message.getData();
        int i2 = message.what;
        // -2 goes to the block at the end of this case; -1 is handled just below.
        if (i2 != -2) {
          if (i2 == -1) {
            presenter.loadingAddress = false;
            ConfirmOrderCallback view = presenter.view;
            ((RenveTecOrderActivity) view).showNoAddress();
            return;
          } else if (i2 == 0 && data != null) {
            // Any parse failure is caught and logged below.
            String result = (String) data.get("result");
            try {
              json = new JSONObject(result);
              // A null or missing return_code, or a parse exception, leaves the view unchanged;
              // the flag is cleared below.
              if (!json.isNull("return_code")) {
                if (json.optInt("return_code") == 0) {
                  presenter.loadingAddress = false;
                  ConfirmOrderCallback view = presenter.view;
                  presenter.api.getClass();
                  // ShopApi parses the raw string again rather than reusing json.
                  AddressInfoEntity addressInfoEntity = ShopApi.parseAddress(result);
                  ((RenveTecOrderActivity) view).showAddress(addressInfoEntity);
                } else {
                  presenter.loadingAddress = false;
                  ((RenveTecOrderActivity) presenter.view).showNoAddress();
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          // Reached for every other outcome too; the flag is cleared so a later load can run.
          presenter.loadingAddress = false;
          return;
        }
        // Reached only for what == -2.
        presenter.loadingAddress = false;
        ((RenveTecOrderActivity) presenter.view).showNoAddress();
        return;
      default:
        BaseBundle data2 = message.getData();
        int i3 = message.what;
        if (i3 != -2) {
          if (i3 == -1) {
            presenter.loadingGoods = false;
            ((RenveTecOrderActivity) presenter.view).showEmptyState();
            return;
          } else if (i3 == 0 && data2 != null) {
            String result = (String) data2.get("result");
            try {
              json = new JSONObject(result);
              if (!json.isNull("return_code")) {
                if (json.optInt("return_code") == 0) {
                  presenter.loadingGoods = false;
                  ConfirmOrderCallback view = presenter.view;
                  presenter.api.getClass();
                  ArrayList goodsList = ShopApi.parseShopCart(result);
                  ((RenveTecOrderActivity) view).showEntities(goodsList);
                } else {
                  presenter.loadingGoods = false;
                  ((RenveTecOrderActivity) presenter.view).showEmptyState();
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          // Unlike mode 0, loadingGoods stays true here, so submitGoods is blocked until
          // resetGoodsLoading runs.
          return;
        }
        // Reached only for what == -2.
        presenter.loadingGoods = false;
        ((RenveTecOrderActivity) presenter.view).showEmptyState();
        return;
    }
  }
}
