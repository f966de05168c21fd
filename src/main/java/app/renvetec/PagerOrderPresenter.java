/*
 * Presenter for the order screen that sends three requests through ShopApi. buyNow adds goods and
 * gets its reply through a PagerOrderCallback. loadAddress fetches the default address, and
 * submitGoods confirms an order; these two get replies through main-looper handlers. Each request
 * has its own flag, set just before sending and cleared by the reply code, so a call made while
 * that request is pending returns at once. The view, flags and api are package-visible so the
 * callback and handler can reach them.
 */
package app.renvetec;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.application.ApplicationListener;
import com.lorvolin.mprepubreader.book.pagerconfir.PagerConfirEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.pay.ShopApi;
import app.settings.AppPrefs;

public final class PagerOrderPresenter implements ApplicationListener {
  /**
   * The reply code casts this to RenveTecOrderActivity.
   */
  ConfirmOrderCallback view;
  /**
   * Weak so the presenter does not keep the Context alive.
   */
  private WeakReference contextRef;
  boolean loadingGoods = false;
  boolean loadingAddress = false;
  boolean submittingOrder = false;
  ShopApi api;
  /**
   * Mode 0 routes replies to the address branch and mode 1 to the goods branch; both run on the
   * main thread.
   */
  private Handler addressHandler = new PagerOrderHandler(this, Looper.getMainLooper(), 0);
  private Handler goodsHandler = new PagerOrderHandler(this, Looper.getMainLooper(), 1);
  public PagerOrderPresenter(Context context, ConfirmOrderCallback confirmOrderCallback) {
    this.contextRef = new WeakReference(context);
    this.view = confirmOrderCallback;
    this.api = ShopApi.getInstance();
  }
  public final void buyNow(String goodsId, String goodsNum) {
    // Drops the call while an earlier order is pending; PagerOrderCallback clears the flag on
    // success, failure or cancel.
    if (this.submittingOrder) {
      return;
    }
    JSONObject params = new JSONObject();
    try {
      params.put("p_version", "1");
      int i = MPREpubReader.appState;
      AppPrefs.getInstance().getClass();
      params.put("user_id", AppPrefs.getUserId());
      params.put("goods_id", goodsId);
      params.put("goods_num", goodsNum);
    } catch (Exception e) {
      // A failed put is only logged; the request still goes out with the keys added so far.
      e.printStackTrace();
    }
    this.submittingOrder = true;
    ShopApi.addShop(params, new PagerOrderCallback(this));
  }
  public final void loadAddress() {
    if (this.loadingAddress) {
      return;
    }
    JSONObject params = new JSONObject();
    try {
      params.put("p_version", "1");
      int i = MPREpubReader.appState;
      AppPrefs.getInstance().getClass();
      params.put("user_id", AppPrefs.getUserId());
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Cleared by PagerOrderHandler in mode 0 on every reply.
    this.loadingAddress = true;
    ShopApi shopApi = this.api;
    Context context = (Context) this.contextRef.get();
    // The weak reference is read back at once, so handler is simply the addressHandler field.
    Handler handler = (Handler) new WeakReference(this.addressHandler).get();
    shopApi.getClass();
    ShopApi.getDefaultAddress(params, handler);
  }
  public final void submitGoods(ArrayList goods, String areaId) {
    if (this.loadingGoods) {
      return;
    }
    JSONObject params = new JSONObject();
    try {
      params.put("p_version", "1");
      int i = MPREpubReader.appState;
      AppPrefs.getInstance().getClass();
      params.put("user_id", AppPrefs.getUserId());
      // A null or empty areaId is sent as "-1"; for example, "" becomes "-1" and "12" stays "12".
      if (TextUtils.isEmpty(areaId)) {
        params.put("area_id", "-1");
      } else {
        params.put("area_id", areaId);
      }
      JSONArray goodsList = new JSONArray();
      // Example: two entities with bookId 7 and 12 and sizes 1 and 3 give goods_list
      // [{goods_id:7,goods_num:1},{goods_id:12,goods_num:3}].
      for (int index = 0; index < goods.size(); index++) {
        JSONObject item = new JSONObject();
        // Any other element type throws ClassCastException, which is caught below, so goods_list
        // is left out of the request.
        PagerConfirEntity pagerConfirEntity = (PagerConfirEntity) goods.get(index);
        item.put("goods_id", pagerConfirEntity.bookId);
        item.put("goods_num", pagerConfirEntity.bookBuySize);
        goodsList.put(index, item);
      }
      params.put("goods_list", goodsList);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Cleared by PagerOrderHandler mode 1 on some replies only; resetGoodsLoading clears it
    // otherwise.
    this.loadingGoods = true;
    ShopApi shopApi = this.api;
    Context context = (Context) this.contextRef.get();
    Handler handler = (Handler) new WeakReference(this.goodsHandler).get();
    shopApi.getClass();
    ShopApi.confirmPagerOrder(params, handler);
  }
  /**
   * Unblocks submitGoods when a goods reply left loadingGoods set.
   */
  public final void resetGoodsLoading() {
    this.loadingGoods = false;
  }
}
