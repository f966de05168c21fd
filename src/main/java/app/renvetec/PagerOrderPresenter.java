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

/**
 * Drives the confirm-order screen; each of the three requests has its own boolean guard so a
 * repeated tap while one is in flight is dropped.
 */
public final class PagerOrderPresenter implements ApplicationListener {
  ConfirmOrderCallback view;
  private WeakReference contextRef;
  boolean loadingGoods = false;
  boolean loadingAddress = false;
  boolean submittingOrder = false;
  ShopApi api;
  /**
   * Both handlers run on the main looper, so replies update the view on the UI thread and the
   * guard flags are only touched there.
   */
  private Handler addressHandler = new PagerOrderHandler(this, Looper.getMainLooper(), 0);
  private Handler goodsHandler = new PagerOrderHandler(this, Looper.getMainLooper(), 1);
  public PagerOrderPresenter(Context context, ConfirmOrderCallback confirmOrderCallback) {
    this.contextRef = new WeakReference(context);
    this.view = confirmOrderCallback;
    this.api = ShopApi.getInstance();
  }
  /**
   * The guard is set only after the body is built, and a JSON error is printed but the request is
   * still sent with the fields put so far.
   */
  public final void buyNow(String str, String str2) {
    if (this.submittingOrder) {
      return;
    }
    JSONObject jSONObject = new JSONObject();
    try {
      jSONObject.put("p_version", "1");
      int i = MPREpubReader.appState;
      AppPrefs.getInstance().getClass();
      jSONObject.put("user_id", AppPrefs.getUserId());
      jSONObject.put("goods_id", str);
      jSONObject.put("goods_num", str2);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Cleared by PagerOrderCallback on success, failure or cancel.
    this.submittingOrder = true;
    ShopApi.addShop(jSONObject, new PagerOrderCallback(this));
  }
  public final void loadAddress() {
    if (this.loadingAddress) {
      return;
    }
    JSONObject jSONObject = new JSONObject();
    try {
      jSONObject.put("p_version", "1");
      int i = MPREpubReader.appState;
      AppPrefs.getInstance().getClass();
      jSONObject.put("user_id", AppPrefs.getUserId());
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Cleared by PagerOrderHandler in mode 0, but only for the reply outcomes it handles.
    this.loadingAddress = true;
    ShopApi shopApi = this.api;
    Context context = (Context) this.contextRef.get();
    Handler handler = (Handler) new WeakReference(this.addressHandler).get();
    shopApi.getClass();
    ShopApi.getDefaultAddress(jSONObject, handler);
  }
  /**
   * Each list item must be a PagerConfirEntity; a null list throws from size() inside the try and
   * the request goes out without goods_list.
   */
  public final void submitGoods(ArrayList arrayList, String str) {
    if (this.loadingGoods) {
      return;
    }
    JSONObject jSONObject = new JSONObject();
    try {
      jSONObject.put("p_version", "1");
      int i = MPREpubReader.appState;
      AppPrefs.getInstance().getClass();
      jSONObject.put("user_id", AppPrefs.getUserId());
      // An empty or null area id is sent as "-1".
      if (TextUtils.isEmpty(str)) {
        jSONObject.put("area_id", "-1");
      } else {
        jSONObject.put("area_id", str);
      }
      JSONArray jSONArray = new JSONArray();
      for (int i2 = 0; i2 < arrayList.size(); i2++) {
        JSONObject jSONObject2 = new JSONObject();
        PagerConfirEntity pagerConfirEntity = (PagerConfirEntity) arrayList.get(i2);
        jSONObject2.put("goods_id", pagerConfirEntity.bookId);
        jSONObject2.put("goods_num", pagerConfirEntity.bookBuySize);
        // Indexes match list order, so two entries for the same book are sent as two items.
        jSONArray.put(i2, jSONObject2);
      }
      jSONObject.put("goods_list", jSONArray);
    } catch (Exception e) {
      e.printStackTrace();
    }
    this.loadingGoods = true;
    ShopApi shopApi = this.api;
    Context context = (Context) this.contextRef.get();
    Handler handler = (Handler) new WeakReference(this.goodsHandler).get();
    shopApi.getClass();
    ShopApi.confirmPagerOrder(jSONObject, handler);
  }
  /**
   * Lets the caller clear the goods guard itself, since the handler leaves it set on some replies.
   */
  public final void resetGoodsLoading() {
    this.loadingGoods = false;
  }
}
