/*
 * Builds JSON requests for one order's detail and for confirming its receipt, each with p_version,
 * user_id and order_id, and hands them to ShopApi. Detail replies arrive as messages on a
 * main-looper OrderHandler in mode 0, which drives the view and clears the shared loading flag.
 * Receipt replies go to an OrderCallback. A call to loadOrderDetail made before that handler has
 * cleared loading is ignored.
 */
package app.order2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorvolin.mprepubreader.activity.PagerBookOrderDetail;
import com.lorvolin.mprepubreader.application.ApplicationListener;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import app.pay.ShopApi;
import app.settings.AppPrefs;

public final class OrderDetailPresenter implements ApplicationListener {

    OrderDetailView callback;
    /**
     * Set just before a detail request is sent, and cleared by OrderHandler when it handles a
     * reply code of -2, -1 or 0, so overlapping detail loads are skipped.
     */
    boolean loading = false;

    private WeakReference contextRef;

    private Handler handler;
    

    public OrderDetailPresenter(Context context, OrderDetailView callback) {
        this.handler = new OrderHandler(this, Looper.getMainLooper(), 0);
        new OrderHandler(this, Looper.getMainLooper(), 1);
        this.contextRef = new WeakReference(context);
        this.callback = callback;
    }

    public final void confirmReceipt(String orderId) {
        // A null or empty id sends no request and only shows the confirm button again.
        if (TextUtils.isEmpty(orderId)) {
            ((PagerBookOrderDetail) this.callback).showConfirmButton();
        } else {
            JSONObject json = new JSONObject();

            try {
                json.put("p_version", "1");
                int zeroValue = MPREpubReader.appState;
                AppPrefs.getInstance();
                String userId = AppPrefs.getUserId();
                json.put("user_id", userId);
                json.put("order_id", orderId);
            } catch (Exception ex) {
                // If building the JSON throws, the request is still sent with whatever fields were
                // already set.
                ex.printStackTrace();
            }

            ShopApi shopApi = ShopApi.getInstance();
            Context context = (Context) this.contextRef.get();
            ShopApi.confirmReceive(json.toString(), new OrderCallback(this));
        }

    }
    public final void loadOrderDetail(String orderId) {
        if (!this.loading) {
            JSONObject json = new JSONObject();

            try {
                json.put("p_version", "1");
                int zeroValue = MPREpubReader.appState;
                AppPrefs.getInstance();
                String userId = AppPrefs.getUserId();
                json.put("user_id", userId);
                json.put("order_id", orderId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            this.loading = true;
            ShopApi shopApi = ShopApi.getInstance();
            Context context = (Context) this.contextRef.get();
            Handler weakHandler = (Handler) (new WeakReference(this.handler)).get();
            shopApi.getPagerBookDetail(json, weakHandler);
        }
    }
}
