/*
 * Confirms a purchase of one or more books and settles it against the user's balance. onCreate
 * takes the book list from the "mBookEntity" extra and starts three requests: balance (to
 * orderHandler), order preview (to bookHandler) and user info (to queryCallback). The static
 * helpers let those handlers write their results into the activity's price, balance and book list.
 * Pressing buy either submits the order, rejects an oversized shortfall, or opens BuyBookDialog.
 * Per-book outcomes are handled in handleOrderResult, which may fetch licenses that parseLicense
 * stores in the database. Success or failure is announced by the "confim.order.success" and
 * "confim.order.fail" broadcasts.
 */
package com.lorvolin.mprepubreader.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.SelectableListAdapter;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.OrderEntity;
import com.lorvolin.mprepubreader.pay.PayDone;
import com.lorvolin.mprepubreader.widgets.nomal.BuyBookDialog;
import com.lorvolin.mprepubreader.widgets.nomal.HelpDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.audio.FileUtils;
import app.bookclub.BookClubApi;
import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import app.note.parser.LicenseRequests;
import app.pay.ShopApi;
import app.settings.AppPrefs;
import http.ResultCallback;

@SuppressLint({"WorldWriteableFiles", "WorldReadableFiles", "HandlerLeak"})
public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {
    TextView userIdView;
    // The four ConfirmOrderHandler instances share one class; the number selects which response
    // they process (0 balance, 1 book preview, 2 license, 3 goods info), matching the requests
    // they are passed to below.
    private Handler orderHandler = new ConfirmOrderHandler(this, 0);
    private String[] goodsIds;
    private boolean isReaderOrder;
    private ShopApi orderApi;
    private Handler bookHandler = new ConfirmOrderHandler(this,1);
    private ArrayList bookList;
    // Stays true until the buy request is sent. While it is true, onDestroy broadcasts a failure,
    // so leaving without buying still reports the order as failed.
    private boolean pendingOrder = true;
    private LicenseEntity license;
    private String tomiliNumber;
    private BuyBookDialog buyDialog;
    private String totalPrice;
    private ListView bookListView;
    private SelectableListAdapter bookAdapter;
    private TextView moneyView;
    private TextView milisView;
    private TextView settlementView;
    private ProgressBar progressBar;
    // Listens for the success broadcast this activity and others send. It is set to null when
    // onCreate bails out early, so onDestroy skips unregistering a receiver that was never
    // registered.
    public BroadcastReceiver successReceiver = new ActivityBroadcastReceiver(this, 4);
    private HelpDialog helpDialog;
    // noOrderNames and removedOrderNames collect book names from order results whose type is "3"
    // or "1"; names are appended one after another.
    private StringBuffer noOrderNames = new StringBuffer(20);
    private Handler orderResultHandler = new ConfirmOrderHandler(this, 2);
    private ResultCallback queryCallback = new ConfirmOrderCallback(this, 1);
    // Set once showPriceText has filled moneyView. onClick refuses to buy until then, because the
    // amount is read back from that view's text.
    private boolean priceLoaded = false;
    // payAmount is recomputed on each buy press; balance is taken from the order status's
    // total_price and subtracted from the shown price.
    private float payAmount = -1.0f;
    private float balance = 0.0f;
    private StringBuffer removedOrderNames = new StringBuffer(20);
    private Handler goodsHandler = new ConfirmOrderHandler(this, 3);

    // Sends an addOrder request for one goods id, with the answer going to goodsHandler. Without a
    // network it only shows a toast.
    private void loadGoodsInfo(String goodsId) {
        if (!hasNetwork()) {
            showToast(R.string.network_error);
            return;
        }
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("p_version", "1");
            postJson.put("user_id", AppPrefs.getInstance().getUserId());
            postJson.put("goods_id", goodsId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.orderApi.addOrder(postJson, goodsHandler);
    }

    // Copies every field of the parsed license into a column map keyed by the current user id.
    // upsertRecord then inserts or updates it, so receiving the same book's license twice keeps a
    // single record.
    private void submitLicense() {
        ReaderTableDao detailDao = DatabaseManager.getInstance().getLicenseDao();
        HashMap<String, String> values = new HashMap<>();
        values.put("user_id", AppPrefs.getInstance().getUserId());
        values.put("book_id", this.license.bookId);
        values.put("book_key", this.license.bookKey);
        values.put("type", this.license.type);
        values.put("start_point", this.license.start_point);
        values.put("end_point", this.license.end_point);
        values.put("percent", this.license.percent);
        values.put("start_date", this.license.start_date);
        values.put("end_date", this.license.end_date);
        values.put("start_time", this.license.start_time);
        values.put("end_time", this.license.end_time);
        values.put("in_free_time", this.license.in_free_time);
        values.put("book_download_path", this.license.bookDownLoadPath);
        values.put("book_md5", this.license.book_md5);
        detailDao.upsertRecord(values);
    }

    // Other screens learn the outcome through these two action strings; the spelling "confim" must
    // match their filters.
    private void sendOrderBroadcast(boolean result) {
        Intent intent;
        if (result) {
            intent = new Intent("confim.order.success");
        } else {
            intent = new Intent("confim.order.fail");
        }
        sendBroadcast(intent);
    }

    // Hides the spinner, shows the price text and unlocks the buy button through priceLoaded.
    static void showPriceText(ConfirmOrderActivity aActivity, String aObj) {
        aActivity.progressBar.setVisibility(View.GONE);
        // 0 is View.VISIBLE.
        aActivity.moneyView.setVisibility(0);
        aActivity.moneyView.setText(aObj);
        aActivity.priceLoaded = true;
    }

    // Clears the price and shows the "get balance" prompt, locking the buy button again until a
    // price arrives.
    static void resetPriceView(ConfirmOrderActivity aActivity) {
        aActivity.moneyView.setVisibility(View.GONE);
        aActivity.progressBar.setVisibility(View.GONE);
        aActivity.milisView.setText(aActivity.getResources().getString(R.string.get_banals));
        aActivity.priceLoaded = false;
    }

    // Turns the order preview response into an OrderEntity, then pushes its total, balance and
    // book rows into the screen. Empty input yields no entity, which shows "no data" and closes
    // the screen. A parse error still yields an entity, possibly with no books.
    static void applyOrderStatus(ConfirmOrderActivity aActivity, String aString) {
        // parse the "status" object of the response into an order with its book list
        OrderEntity orderEntity;
        if (TextUtils.isEmpty(aString)) {
            orderEntity = null;
        } else {
            orderEntity = new OrderEntity();
            try {
                JSONObject status = new JSONObject(aString).optJSONObject("status");
                if (status != null) {
                    orderEntity.rechargeMenory = status.optString("total_price");
                    JSONArray list = status.optJSONArray("list");
                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);
                            BookEntity listBook = new BookEntity();
                            listBook.bookId = item.optString("goods_id");
                            listBook.bookName = item.optString("book_name");
                            listBook.bookPrice = item.optString("book_price");
                            listBook.bookImage = item.optString("book_url");
                            listBook.bookAuthor = item.optString("book_auth");
                            listBook.bookType = item.optString("book_type");
                            listBook.cart_flag = item.optString("cart_flag");
                            orderEntity.mBookList.add(listBook);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (orderEntity != null) {
            // The first book passed in keeps its object but takes the cart_flag from the first
            // parsed book. The back handlers read this flag later.
            BookEntity book = (BookEntity) aActivity.bookList.get(0);
            if (book != null && orderEntity.mBookList.size() > 0) {
                book.cart_flag = orderEntity.mBookList.get(0).cart_flag;
            }
            aActivity.totalPrice = orderEntity.rechargeMenory;
            aActivity.settlementView.setText(aActivity.totalPrice + aActivity.getResources().getString(R.string.detail_mili_));
            if (!TextUtils.isEmpty(orderEntity.rechargeMenory)) {
                // For example, total_price "12.50" becomes balance 12.5. An empty value leaves the
                // previous balance unchanged.
                aActivity.balance = Float.valueOf(orderEntity.rechargeMenory);
            }

            ArrayList<BookEntity> bookList = orderEntity.mBookList;
            // The passed-in rows are replaced only when the response listed at least one book.
            // Clearing and refilling the same list lets the adapter, which was built on it, show
            // the new rows after notifyDataSetChanged.
            if (bookList != null && bookList.size() > 0) {
                if (aActivity.bookList == null) {
                    aActivity.bookList = new ArrayList();
                } else if (aActivity.bookList.size() > 0) {
                    aActivity.bookList.clear();
                }
                aActivity.bookList.addAll(orderEntity.mBookList);

                if (aActivity.bookAdapter != null) {
                    aActivity.bookAdapter.notifyDataSetChanged();
                }
            }
        } else {
            aActivity.showToast(R.string.no_datas);
            aActivity.finish();
        }
    }

    static void sendOrderFailure(ConfirmOrderActivity aActivity) {
        aActivity.sendOrderBroadcast(false);
    }

    // Sorts each order result by type. "1" and "3" mark the purchase as failed and record the book
    // name in removedOrderNames or noOrderNames. "2" requests that book's license with this
    // device's terminal type and serial, and the answer goes to orderResultHandler. Other types
    // are ignored. An empty or unparsable list counts as success.
    static void handleOrderResult(ConfirmOrderActivity aActivity, String aString) {
        ArrayList<OrderEntity> orderEntitys = aActivity.orderApi.parseOrderList(aString);
        boolean success = true;
        if (orderEntitys != null && orderEntitys.size() > 0) {
            for (int i = 0; i < orderEntitys.size(); i++) {
                OrderEntity order = orderEntitys.get(i);
                String type = order.orderTyep;
                String name = order.bookName;
                if ("1".equals(type)) {
                    if (success) {
                        success = false;
                    }
                    aActivity.removedOrderNames.append(name);
                } else if ("2".equals(type)) {
                    String bookId = order.bookId;
                    String contentId = order.contentId;
                    JSONObject postJson = new JSONObject();
                    try {
                        postJson.put("user_id", AppPrefs.getInstance().getUserId());
                        postJson.put("goods_id", bookId);
                        // A missing content id is sent as an empty string so the key is always
                        // present.
                        if (TextUtils.isEmpty(contentId)) {
                            contentId = "";
                        }
                        postJson.put("content_id", contentId);
                        postJson.put("p_version", "1");
                        postJson.put("terminal_type", FileUtils.getTerminalType());
                        postJson.put("terminal_serial", FileUtils.getDeviceSerial());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    LicenseRequests.requestLicense(postJson, aActivity.orderResultHandler);
                } else if ("3".equals(type)) {
                    if (success) {
                        success = false;
                    }
                    aActivity.noOrderNames.append(name);
                }
            }
        } else {
            success = true;
        }
        if (success) {
            // A normal purchase opens PayDone with the total prefixed by "¥". A purchase started
            // from the reader only shows a centred custom toast and stays in the reader flow.
            // Either way the reloadFootprints flag is raised.
            if (!aActivity.isReaderOrder) {
                aActivity.showToast(R.string.confim_success_add_shalf);
                Intent buyIntent = new Intent(aActivity, PayDone.class);
                buyIntent.putExtra("pay_type", 3);
                buyIntent.putExtra("pay_jine", -1);
                buyIntent.putExtra("pay_order_jine", "¥" + aActivity.totalPrice);
                buyIntent.putExtra("ebookOrPagerbook", 1);//电子书还是纸质书的的标识
                aActivity.startActivity(buyIntent);
            } else {
                View toastLayout = aActivity.getLayoutInflater().inflate(R.layout.toast_layout, null);
                TextView showText = (TextView) toastLayout.findViewById(R.id.show_text);
                // One Toast is kept on the activity and reused, so repeated results replace the
                // view of the same toast instead of stacking new ones.
                Toast toast = aActivity.toast;
                if (toast == null) {
                    toast = aActivity.toast = new Toast(aActivity);
                } else {
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                aActivity.toast.setGravity(Gravity.CENTER, 0, 0);
                showText.setText(R.string.confim_success);
                aActivity.toast.setView(toastLayout);
                aActivity.toast.show();
            }
            MPREpubReader.getInstance().reloadFootprints = true;
        } else {
            String hasOrders = aActivity.removedOrderNames.toString();
            String noOrders = aActivity.noOrderNames.toString();
            // Picks the message by which name lists are non-empty: both, only removed orders, or
            // only orders that could not be placed. With neither, no toast is shown.
            if (!TextUtils.isEmpty(hasOrders) && hasOrders.length() > 0 && !TextUtils.isEmpty(noOrders) && noOrders.length() > 0) {
                aActivity.showToast(aActivity.getString(R.string.remove_orders) + hasOrders + aActivity.getString(R.string.remove_and_no_order) + noOrders);
            } else if (!TextUtils.isEmpty(hasOrders) && hasOrders.length() > 0) {
                aActivity.showToast(aActivity.getString(R.string.remove_orders) + hasOrders);
            } else if (!TextUtils.isEmpty(noOrders) && noOrders.length() > 0) {
                aActivity.showToast(aActivity.getString(R.string.remove_no_order) + noOrders);
            }
        }
        // This runs after both branches, so the result is broadcast and the screen closes with
        // RESULT_OK whether or not every book succeeded.
        aActivity.sendOrderBroadcast(success);
        aActivity.setResult(RESULT_OK);
        aActivity.finish();
        return;
    }

    private Toast toast;

    // Reads a license response whose "book_policy" field is itself a JSON string, so it is parsed
    // a second time. book_id, book_key, book_url and the policy's type, start_point, end_point and
    // percent are required. If any is missing, nothing is stored and no broadcast is sent. The
    // other fields default to empty strings. On success the license is saved, then success is
    // broadcast.
    public final void parseLicense(String aString) {
        try {
            JSONObject jsonObj = new JSONObject(aString);
            String bookPolicy = jsonObj.getString("book_policy");
            JSONObject jsonPolicy = new JSONObject(bookPolicy);
            this.license = new LicenseEntity();
            this.license.bookId = jsonObj.getString("book_id");
            this.license.bookKey = jsonObj.getString("book_key");
            this.license.bookDownLoadPath = jsonObj.getString("book_url");
            this.license.book_md5 = jsonObj.optString("book_md5");
            this.license.type = jsonPolicy.getString("type");
            this.license.start_point = jsonPolicy.getString("start_point");
            this.license.end_point = jsonPolicy.getString("end_point");
            this.license.percent = jsonPolicy.getString("percent");
            this.license.start_date = jsonPolicy.optString("start_date");
            this.license.end_date = jsonPolicy.optString("end_date");
            this.license.start_time = jsonPolicy.optString("start_time");
            this.license.end_time = jsonPolicy.optString("end_time");
            this.license.in_free_time = jsonPolicy.optString("in_free_time");
            submitLicense();
            sendOrderBroadcast(true);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.buy_order:
                if (!hasNetwork()) {
                    showToast(R.string.network_error);
                    return;
                } else if (this.priceLoaded) {
                    // The shown price minus the balance, rounded to two decimals. Locale.US keeps
                    // '.' as the separator so Float.valueOf can parse the formatted text. For
                    // example, a price of "12.50" and a balance of 3.2 give 9.30.
                    this.payAmount = Float.valueOf(this.moneyView.getText().toString()).floatValue();
                    this.payAmount -= this.balance;
                    this.payAmount = Float.valueOf(String.format(Locale.US, "%.2f", Float.valueOf(this.payAmount))).floatValue();
                    // A non-negative result submits the order for every goods id, with the reply
                    // going to a new ConfirmOrderCallback.
                    if (this.payAmount >= 0.0f) {
                        if (this.pendingOrder) {
                            this.pendingOrder = false;
                        }
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("p_version", "1");
                            jsonObj.put("user_id", AppPrefs.getInstance().getUserId());
                            JSONArray jsonArr = new JSONArray();
                            int i = 0;
                            while (i < this.goodsIds.length) {
                                jsonArr.put(this.goodsIds[i]);
                                i++;
                            }
                            jsonObj.put("goods_id_list", jsonArr);
                            jsonObj.put("terminal_serial", FileUtils.getDeviceSerial());
                            jsonObj.put("platform", "android");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        this.orderApi.buyBook(jsonObj, new ConfirmOrderCallback(this,0));
                        return;
                    } else if (Math.abs(((double) this.payAmount) / Double.valueOf(this.tomiliNumber).doubleValue()) > 100.0d) {
                        showToast(R.string.buy_max);
                        return;
                    } else {
                        if (this.buyDialog == null) {
                            this.buyDialog = new BuyBookDialog(this);
                        }
                        this.buyDialog.setOrder(this.payAmount, this.goodsIds, this.isReaderOrder);
                        this.buyDialog.show();
                        return;
                    }
                } else {
                    showToast(R.string.get_banals);
                    return;
                }
            // Before leaving, a first book whose cart_flag is set and is not "1" is sent to
            // loadGoodsInfo. The same check runs for the hardware back key in onKeyDown.
            case R.id.titlebar_img_btn_left:
                if (bookList != null) {
                    BookEntity book = (BookEntity) bookList.get(0);
                    if (!(book == null || TextUtils.isEmpty(book.cart_flag) || "1".equals(book.cart_flag))) {
                        loadGoodsInfo(book.bookId);
                    }
                }
                finish();
                return;
            case R.id.helps:
                if (this.helpDialog == null) {
                    this.helpDialog = new HelpDialog(this, "showDialogconfirmOrder");
                }
                this.helpDialog.show();
                return;
            default:
                return;
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // finish() does not stop this method, so the layout is still set up. The book list checks
        // below decide whether requests are made.
        if (!hasNetwork()) {
            showToast(R.string.network_error);
            finish();
        }
        setContentView(R.layout.confirmorder);
        findViewById(R.id.buy_order).setOnClickListener(this);
        this.bookListView = (ListView) findViewById(R.id.list_book_message);
        this.milisView = (TextView) findViewById(R.id.milis);
        this.userIdView = (TextView) findViewById(R.id.userid_msg);
        this.moneyView = (TextView) findViewById(R.id.monery_number);
        this.settlementView = (TextView) findViewById(R.id.settlement);
        this.progressBar = (ProgressBar) findViewById(R.id.progerss_mili);
        findViewById(R.id.helps).setOnClickListener(this);
        findViewById(R.id.titlebar_img_btn_left).setOnClickListener(this);
        this.orderApi = ShopApi.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle2 = intent.getExtras();
            if (bundle2 != null) {
                this.bookList = (ArrayList) bundle2.getSerializable("mBookEntity");
                if (this.bookList == null || this.bookList.isEmpty()) {
                    showToast(R.string.no_datas);
                    finish();
                }
            } else {
                showToast(R.string.no_datas);
                finish();
            }
            this.isReaderOrder = intent.getBooleanExtra("isReader_order", false);
        } else {
            showToast(R.string.no_datas);
            finish();
        }

        // With no books, nothing is requested and the receiver is dropped so onDestroy will not
        // unregister it.
        if (this.bookList == null || this.bookList.isEmpty()) {
            this.successReceiver = null;
            return;
        }
        // the book rows (the List constructor); the ArrayList one lists groups
        this.bookAdapter = new SelectableListAdapter(this, (List) bookList);
        this.bookListView.setAdapter(this.bookAdapter);
        // goodsIds holds the book ids in list order and is sent with both the preview request and
        // the buy request.
        if (this.bookList != null && this.bookList.size() > 0) {
            if (this.goodsIds == null) {
                this.goodsIds = new String[this.bookList.size()];
            } else {
                this.bookList.clear();
                this.goodsIds = new String[this.bookList.size()];
            }
            int i = 0;
            while (i < this.bookList.size()) {
                this.goodsIds[i] = ((BookEntity) this.bookList.get(i)).bookId;
                i++;
            }
        }
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("p_version", "1");
            postJson.put("user_id", AppPrefs.getInstance().getUserId());
            postJson.put("platform", "android");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.orderApi.getBalance(postJson, this.orderHandler);
        JSONObject postJson2 = new JSONObject();
        try {
            postJson2.put("p_version", "1");
            postJson2.put("user_id", AppPrefs.getInstance().getUserId());
            JSONArray jsonArr = new JSONArray();
            int i2 = 0;
            while (i2 < this.goodsIds.length) {
                jsonArr.put(this.goodsIds[i2]);
                i2++;
            }
            postJson2.put("goods_id_list", jsonArr);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        this.orderApi.buy(postJson2, this.bookHandler);
        // The tomili number is read as a string and parsed only when a shortfall has to be checked
        // in onClick.
        SharedPreferences settings = getSharedPreferences("tomili", 0);
        this.tomiliNumber = settings.getString("tomilinumber", String.valueOf(100.0d));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("confim.order.success");
        // Only the success action is registered, so this activity hears its own success broadcasts
        // and those sent by others.
        FileUtils.registerReceiver(this, this.successReceiver, intentFilter);
        MPREpubReader.getInstance().addActivity(this);
        JSONObject postJson3 = new JSONObject();
        try {
            postJson3.put("user_id", AppPrefs.getInstance().getUserId());
            postJson3.put("p_version", "1");
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
        // The user-info reply goes to queryCallback.
        BookClubApi.requestMyInfo(postJson3, this.queryCallback);
    }

    @Override
    protected final void onDestroy() {
        // Reports a failure for any exit before the buy request was sent. The receiver is
        // unregistered before the superclass teardown.
        if (this.pendingOrder) {
            sendOrderBroadcast(false);
        }
        if (this.successReceiver != null) {
            unregisterReceiver(this.successReceiver);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        // 4 is KeyEvent.KEYCODE_BACK. Other keys go straight to the default handling.
        if (i != 4) {
            return super.onKeyDown(i, keyEvent);
        }
        if (this.bookList != null) {
            BookEntity book = (BookEntity) this.bookList.get(0);
            if (!(book == null || TextUtils.isEmpty(book.cart_flag) || "1".equals(book.cart_flag))) {
                loadGoodsInfo(book.bookId);
            }
        }
        return super.onKeyDown(i, keyEvent);
    }
}
