/*
 * Keeps the order list (`allBooks`), the user's selected subset (`selectedOrders`) and
 * `removedOrders`. It drives a ShoppingCartFragment, casting its view field to that class.
 * loadOrders posts the first page request through HttpClient2 with a CartLoadCallback. selectAll,
 * clearSelection and updateSelection change the selection and, except clearSelection, push a
 * recomputed total to the fragment. The two delete methods post cart ids as JSON through
 * CartService.deleteEBook on an IO thread and observe the result on the main thread.
 */
package app.cart;

import app.settings.SystemUtils;
import android.content.Context;
import android.text.TextUtils;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;

import app.audio.StringUtils2;
import app.pay.ShopApi;

import cartview.ShoppingCartView;

import com.lorvolin.mprepubreader.application.ApplicationListener;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.cart.CartService;
import com.lorvolin.mprepubreader.entity.OrderEntity;

import http.HttpClient2;
import http.ResultCallback;
import http.RetrofitClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CartPresenter implements ApplicationListener {
    Context context;
    ShoppingCartView view;
    /**
     * Full list whose entities' isSelected flags are written by selectAll and clearSelection.
     * DeleteSelectedObserver removes deleted entries from it.
     */
    ArrayList allBooks;
    /**
     * Source of the cart ids sent by deleteCartItems.
     */
    ArrayList removedOrders;
    /**
     * Basis for the total and for deleteSelectedItems. DeleteSelectedObserver reads and clears it
     * directly.
     */
    ArrayList selectedOrders;
    private ResultCallback callback;

    public CartPresenter(Context context, ShoppingCartView view) {
        this.context = context;
        this.view = view;
        this.allBooks = new ArrayList();
        this.removedOrders = new ArrayList();
        this.selectedOrders = new ArrayList();
        this.callback = new CartLoadCallback(this, 0);
    }

    /**
     * Adds price times amount for each entity and rounds the running sum to two decimals after
     * every item. Locale.US makes the separator a '.', which Float parsing accepts. Example: 12.5
     * x 2 gives 25.00, then adding 3.333 gives 28.333, which is stored as 28.33. A blank price
     * skips the item.
     */
    private static float calculateTotal(ArrayList list) {
        if (list.size() == 0) {
            return 0.0f;
        }
        float total = 0.0f;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            OrderEntity entity = (OrderEntity) it.next();
            String bookPrice = entity.bookPrice;
            if (!TextUtils.isEmpty(bookPrice)) {
                int amount = 1;
                // An empty amount, or "0", counts as one copy. A non-numeric price or amount
                // throws NumberFormatException to the caller.
                if (!StringUtils2.isEmpty(entity.bookAmount) && !entity.bookAmount.equals("0")) {
                    amount = Integer.valueOf(entity.bookAmount).intValue();
                }
                float price = (Float.valueOf(bookPrice).floatValue() * amount) + total;
                NumberFormat numberFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                total = new Float(numberFormat.format(price).toString()).floatValue();
            }
        }
        return total;
    }

    /**
     * Pads strings of three or fewer characters with one zero: 2.5 becomes "2.50" and 0.0 becomes
     * "0.00". Longer strings such as "12.5" or "3.33" are returned unchanged.
     */
    private static String formatPrice(float price) {
        String priceStr = String.valueOf(price);
        return (!TextUtils.isEmpty(priceStr) && !"0".equals(priceStr) && priceStr.length() <= 3) 
            ? priceStr + "0" 
            : priceStr;
    }

    /**
     * Sends {"user_id", "p_version": "1", "cart_ids": [rechargeId...]} built from removedOrders.
     * CartClearObserver handles the reply. A failure while building the body is only printed, and
     * then no request is sent.
     */
    public final void deleteCartItems() {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", AppPrefs.getSingleton().getUserId());
            params.put("p_version", "1");
            JSONArray idsArray = new JSONArray();
            for (OrderEntity order : (ArrayList<OrderEntity>) this.removedOrders) {
                idsArray.put(order.rechargeId);
            }
            params.put("cart_ids", idsArray);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
            // The request runs on an IO thread and the observer runs on the main thread, so the
            // observer can touch views.
            RetrofitClient.getInstance().getRetrofit().create(CartService.class)
                .deleteEBook(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CartClearObserver(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes true as isMultiple to the fragment's confirmation dialog.
     */
    public final void showDeleteDialog() {
        ((ShoppingCartFragment) this.view).showDeleteConfirm(true);
    }

    /**
     * Same body shape as deleteCartItems, but the ids come from selectedOrders and
     * DeleteSelectedObserver handles the reply.
     */
    public final void deleteSelectedItems() {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", AppPrefs.getSingleton().getUserId());
            params.put("p_version", "1");
            JSONArray idsArray = new JSONArray();
            for (OrderEntity order : (ArrayList<OrderEntity>) this.selectedOrders) {
                idsArray.put(order.rechargeId);
            }
            params.put("cart_ids", idsArray);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
            RetrofitClient.getInstance().getRetrofit().create(CartService.class)
                .deleteEBook(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DeleteSelectedObserver(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final ArrayList getBooks() {
        return this.allBooks;
    }

    public final ArrayList getRemovedOrders() {
        return this.removedOrders;
    }
    
    private int pageIndex = 0;
    protected final int getPageIndex() {
        return this.pageIndex;
    }

    public final ArrayList getSelectedOrders() {
        return this.selectedOrders;
    }

    public final void loadOrders() {
        // Every call restarts from page 0 with a page size of 20.
        this.pageIndex = 0;
        JSONObject params = new JSONObject();
        try {
            params.put("p_version", "1");
            int state = MPREpubReader.appState;
            params.put("user_id", AppPrefs.getInstance().getUserId());
            params.put("page_size", "20");
            params.put("page_index", String.valueOf(this.pageIndex));
        } catch (Exception e) {
            // If building params fails, the request is still posted with whatever keys were
            // already added.
            e.printStackTrace();
        }
        ShopApi.getInstance();
        WeakReference ref = new WeakReference(this.callback);
        ResultCallback cb = (ResultCallback) ref.get();
        // The endpoint is the server URL followed by the value of the config property
        // "url.killer.orderbuy".
        String endpoint = AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.orderbuy");
        HttpClient2.post(true, false, endpoint, params.toString(), cb);
    }

    public final void selectAll(boolean isSelected) {
        // Rebuilding from an empty list means repeated select-all calls never add duplicates.
        // Deselecting leaves a total of 0.0, shown as "0.00".
        this.selectedOrders.clear();
        if (isSelected) {
            Iterator it = this.allBooks.iterator();
            while (it.hasNext()) {
                OrderEntity entity = (OrderEntity) it.next();
                entity.isSelected = true;
                this.selectedOrders.add(entity);
            }
        } else {
            Iterator it = this.allBooks.iterator();
            while (it.hasNext()) {
                ((OrderEntity) it.next()).isSelected = false;
            }
        }
        ((ShoppingCartFragment) this.view).updateList();
        float total = calculateTotal(this.selectedOrders);
        ((ShoppingCartFragment) this.view).setTotalPrice(formatPrice(total));
    }

    /**
     * Clears the flags and refreshes the list, but sends no new total.
     */
    public final void clearSelection() {
        this.selectedOrders.clear();
        Iterator it = this.allBooks.iterator();
        while (it.hasNext()) {
            ((OrderEntity) it.next()).isSelected = false;
        }
        ((ShoppingCartFragment) this.view).updateList();
    }

    /**
     * Selecting matches entries by bookId. A match only receives the new bookAmount; otherwise the
     * entity is appended. Example: [A x1] updated with A x3 becomes [A x3], and the total uses 3.
     * Deselecting removes every entry with that bookId. Either way the total is recomputed.
     */
    public final void updateSelection(boolean isSelected, OrderEntity entity) {
        int i = 0;
        if (isSelected) {
            while (i < this.selectedOrders.size()) {
                if (((OrderEntity) this.selectedOrders.get(i)).bookId.equals(entity.bookId)) {
                    ((OrderEntity) this.selectedOrders.get(i)).bookAmount = entity.bookAmount;
                    break;
                }
                i++;
            }
            if (i >= this.selectedOrders.size()) {
                this.selectedOrders.add(entity);
            }
        } else {
            while (i < this.selectedOrders.size()) {
                if (((OrderEntity) this.selectedOrders.get(i)).bookId.equals(entity.bookId)) {
                    // After a removal the next element shifts into index i, so i only advances
                    // when nothing was removed, and adjacent entries with the same bookId all go.
                    this.selectedOrders.remove(i);
                } else {
                    i++;
                }
            }
        }
        float total = calculateTotal(this.selectedOrders);
        ((ShoppingCartFragment) this.view).setTotalPrice(formatPrice(total));
    }
}
