/*
 * Recharge screen: the user picks one of six fixed amounts and a payment channel, and the activity
 * sends JSON requests through ShopApi and turns the replies into UI updates. onCreate wires the
 * views, fills priceMap, disables amounts below a passed-in maxBalance if there is one, then loads
 * the balance and the recharge options. The comments button starts the order, with a user check
 * first when the login type is "1". The static helpers take the activity as an argument and work
 * on its shared fields (payType, selectedRadio, priceMap, the two name buffers, license,
 * loadFailed), reporting outcomes by toast, the PayDone screen, a database upsert and a success or
 * fail broadcast.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.LicenseEntity;
import com.lorvolin.mprepubreader.entity.OrderEntity;
import com.lorvolin.mprepubreader.pay.PayDone;
import com.lorvolin.mprepubreader.widgets.nomal.RegisterDialog;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.platformtools.Log;

import app.audio.FileUtils;
import app.database.DatabaseManager;
import app.database.ReaderTableDao;
import app.note.parser.LicenseRequests;
import app.pay.ShopApi;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import http.HttpClient2;
import app.util.ToastUtils;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Listens to its own clicks and to check changes on the six amount buttons, so onClick and
 * onCheckedChanged carry all user input.
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Tags given to the RechargeHandler instances below, one distinct tag per handler.
	 */
	private static final int POST_PAY_CHECK_HANDLER_WHAT = 0;
	private static final int POST_PAY_OPTIONS_HANDLER_WHAT = 1;
	private static final int POST_ORDER_HANDLER_WHAT = 2;
	private static final int POST_WEIXIN_HANDLER_WHAT = 3;
	private static final int GET_BOOK_KEY_HANDLER_WHAT = 4;

	/**
	 * -1 means the intent carried no book price; any other value makes onCreate disable smaller
	 * amounts and makes checkGoodsOrder buy the listed books.
	 */
	private float maxBalance = -1;

	/**
	 * Set by showLoadFailed and cleared by showBalanceText; onNetworkConnected reloads only while
	 * it is true.
	 */
	private boolean loadFailed = false;

	//1:点卡支付；2:微信
	private int payType = 1;

	/**
	 * Read in onCreate for the cached balance under "tomilinumber", shown before any request is
	 * sent.
	 */
	private SharedPreferences prefs;
	Button commentsButton;

	/**
	 * checkHandler goes with getBalance, licenseHandler with getRechargeOptions, rechargeHandler
	 * with the point-card recharge and payHandler with the WeChat prepay request.
	 */
	private Handler checkHandler = new RechargeHandler(this, POST_PAY_CHECK_HANDLER_WHAT);
	private Handler licenseHandler = new RechargeHandler(this, POST_PAY_OPTIONS_HANDLER_WHAT);
	private Handler rechargeHandler = new RechargeHandler(this, POST_ORDER_HANDLER_WHAT);
	private Handler payHandler = new RechargeHandler(this, POST_WEIXIN_HANDLER_WHAT);
	private ShopApi rechargeApi;

	/**
	 * Maps each amount RadioButton to its Integer amount, 2 to 100; requestRechargeOrder, the
	 * maxBalance pass and the PayDone extras all read it, so onCreate fills it before any of them
	 * run.
	 */
	private HashMap priceMap;

	/**
	 * Collects names of type "1" orders in onOrderCheckResult; they are shown after
	 * R.string.remove_orders.
	 */
	private StringBuffer bookNameBuf = new StringBuffer(20);

	/**
	 * Collects names of type "3" orders; they are shown after remove_no_order or
	 * remove_and_no_order.
	 */
	private StringBuffer noOrderBuf = new StringBuffer(20);

	/**
	 * Passed to LicenseRequests for each type "2" order found in onOrderCheckResult.
	 */
	private Handler goodsHandler = new RechargeHandler(this, GET_BOOK_KEY_HANDLER_WHAT);

	/**
	 * Assigned by parseLicense and read right after by uploadLicense.
	 */
	private LicenseEntity license;

	/**
	 * Lets the maxBalance pass in onCreate check only the first amount that is not below the book
	 * price.
	 */
	private boolean firstSelect = true;

	// 用户登录信息的存储
	private AppPrefs userInfo;

	// 提交订单是否来自阅读器
	private boolean fromReader;

	/**
	 * Created once and reused by the fromReader branch of onOrderCheckResult.
	 */
	private Toast toast;

	/**
	 * The six amount buttons in ascending order, used only by the maxBalance pass in onCreate.
	 */
	private ArrayList radioList;

	// 标记选择的充值金额相对应的RadioButton控件
	private RadioButton selectedRadio;

	// 微信相关
	private IWXAPI wxApi;


	RegisterDialog loadingDialog;
	private RadioButton radio2;
	private RadioButton radio10;
	private RadioButton radio20;
	private RadioButton radio30;
	private RadioButton radio50;
	private RadioButton radio100;
	private ProgressBar miliProgress;
	private TextView miliNumber;
	private ProgressBar ratioProgress;
	private TextView getmiText;
	private TextView clientBox;
	private TextView weixinBox;
	/**
	 * Goods ids from the "mOrderMili" extra; together with maxBalance they become goods_id_list in
	 * checkGoodsOrder.
	 */
	private String[] orderMiliIds;
	SharedPreferences settings;

	/**
	 * Registered for the "RechargeSuccess" action at the end of onCreate and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver resultReceiver = new ActivityBroadcastReceiver(this, 21);

	/**
	 * Replaces the balance spinner with "?" and hides the ratio spinner; the flag lets
	 * onNetworkConnected retry loadRechargeInfo.
	 */
	static void showLoadFailed(RechargeActivity rcg) {

		rcg.miliNumber.setVisibility(View.VISIBLE);
		rcg.miliProgress.setVisibility(View.GONE);
		rcg.miliNumber.setText("?");
		rcg.ratioProgress.setVisibility(View.GONE);

		rcg.loadFailed = true;
	}

	// 调起微信付款
	static void sendWeixinPay(RechargeActivity rcg, String param) {

		// The reply is XML that parsePayReq turns into a PayReq for wxApi; an empty reply only
		// logs and toasts, and any exception from parsing or sendReq is logged with no retry.
		try {
			if (!TextUtils.isEmpty(param)) {

				PayReq mPayReq = parsePayReq(param);
				rcg.wxApi.sendReq(mPayReq);

			} else {
				Log.d("PAY_GET", "服务器请求错误");

				ToastUtils.show("服务器请求错误");
			}

		} catch (Exception e) {
			Log.e("PAY_GET", "异常：" + e.getMessage());
			e.printStackTrace();
		}

	}
	
	/**
	 * Each order's type picks the path: "1" and "3" mark the purchase as failed and collect the
	 * book name, "2" requests a license through goodsHandler. shopResult starts at 1, so a null or
	 * empty list, or one with only type "2" orders, counts as success.
	 */
	static void onOrderCheckResult(RechargeActivity rcg, String value){
		
		String noOrderName;
		String removeOrderName;
		
		
		int shopResult = 1;
		ArrayList<OrderEntity> orderList = rcg.rechargeApi.parseOrderList(value);
		if (null != orderList && 0 < orderList.size()) {
			for (int i = 0; i < orderList.size(); i++) {
				OrderEntity orderEntity = orderList.get(i);
				String orderTyep = orderEntity.orderTyep;
				String bookName = orderEntity.bookName;
				if ("1".equals(orderTyep)) {
					shopResult = 0;
					rcg.bookNameBuf.append(bookName);

				} else if ("2".equals(orderTyep)) {
					String bookId = orderEntity.bookId;
					String contentId = orderEntity.contentId;
					// License request for one type "2" order; a null or empty content id is sent
					// as an empty string.
					JSONObject license = new JSONObject();
					try {
						int version = MPREpubReader.appState;
						AppPrefs.getInstance();
						String user_id = AppPrefs.getUserId();
						license.put("user_id", user_id);
						license.put("goods_id", bookId);

						if(TextUtils.isEmpty(contentId)){
							contentId = "";
						}
						license.put("content_id", contentId);
						license.put("p_version", "1");
						String terminalType = FileUtils.getTerminalType();
						license.put("terminal_type", terminalType);
						String serialNo = FileUtils.getDeviceSerial();

						license.put("terminal_serial", serialNo);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					LicenseRequests.requestLicense(license, rcg.goodsHandler);

				} else if ("3".equals(orderTyep)) {
					shopResult = 0;
					rcg.noOrderBuf.append(bookName);
				}
			}
		}


		// 购买成功的提示
		if (shopResult != 0) {
			// Outside the reader the user goes to PayDone; with radio20 selected, pay_jine is "20"
			// followed by the Ideal_money_rechage text and pay_order_jine is "¥20".
			if (!rcg.fromReader) {
				rcg.showToast(R.string.confim_success);
				Intent intent = new Intent(rcg, PayDone.class);
				// 跳转到充值完成的界面
				int payInfromation = rcg.payType;
				intent.putExtra("pay_type", payInfromation);
				String ideal_money = rcg.priceMap.get(rcg.selectedRadio)
						+ rcg.getString(R.string.Ideal_money_rechage);
				intent.putExtra("pay_jine", ideal_money);
				String order_money = "¥"+rcg.priceMap.get(rcg.selectedRadio);
				intent.putExtra("pay_order_jine", order_money);
				// 标记为电子书
				intent.putExtra("ebookOrPagerbook",1);
				rcg.startActivity(intent);

			}else {
				// From the reader no new screen opens; a centered custom toast is shown instead,
				// reusing the toast field once it exists.
				View view = rcg.getLayoutInflater().inflate(R.layout.toast_layout, null);
				TextView textView = (TextView) view.findViewById(R.id.show_text);
				if (null == rcg.toast) {
					rcg.toast = new Toast(rcg);
				} else {
					rcg.toast.setDuration(Toast.LENGTH_SHORT);
				}
				rcg.toast.setGravity(Gravity.CENTER, 0, 0);
				textView.setText(R.string.confim_success);
				rcg.toast.setView(view);
				rcg.toast.show();
			}
		} else {
			// 该订单已经成功，请至我的添加查看或购买其他书籍阅读(该订单已包含余额不足导致订单失败)
			noOrderName = rcg.bookNameBuf.toString();
			removeOrderName = rcg.noOrderBuf.toString();
			if (!TextUtils.isEmpty(noOrderName)
					&& noOrderName.length() > 0
					&& !TextUtils.isEmpty(removeOrderName)
					&& removeOrderName.length() > 0) {
				ToastUtils.show(rcg.getString(R.string.remove_orders)
						+ noOrderName + rcg.getString(R.string.remove_and_no_order)
						+ removeOrderName);
			} else {
				if (!TextUtils.isEmpty(noOrderName)
						&& noOrderName.length() > 0) {
					ToastUtils.show(rcg.getString(R.string.remove_orders)
							+ noOrderName);
				}
				if (!TextUtils.isEmpty(removeOrderName)
						&& removeOrderName.length() > 0) {
					ToastUtils.show(rcg.getString(R.string.remove_no_order)
							+ removeOrderName);
				}
			}
		}
		// 订阅成功或者失败的广播
		rcg.sendOrderBroadcast(true);
		// Every path through this method sends the success broadcast and closes the screen,
		// whatever shopResult was.
		rcg.finish();
	}



	/**
	 * Copies each field of license into a column map tagged with the current user id and upserts
	 * it through the license DAO; license must be non-null, which parseLicense ensures by
	 * assigning it just before calling this.
	 */
	private  void uploadLicense() {
		DatabaseManager dbManager = DatabaseManager.getInstance();
		ReaderTableDao rdd = dbManager.getLicenseDao();
		HashMap<String, String> values = new HashMap<String, String>();
		int version = MPREpubReader.appState;
		AppPrefs.getInstance();
		String accountId = AppPrefs.getUserId();

		values.put("user_id", accountId);
		values.put("book_id",license.bookId);
		values.put("book_key", license.bookKey);
		values.put("type",license.type);
		values.put("start_point", license.start_point);
		values.put("end_point", license.end_point);
		values.put("percent",license.percent);
		values.put("start_date",license.start_date);
		values.put("end_date",license.end_date);
		values.put("start_time",license.start_time);
		values.put("end_time",license.end_time);
		values.put("in_free_time", license.in_free_time);
		values.put("book_download_path",license.bookDownLoadPath);
		values.put("book_md5", license.book_md5);

		rdd.upsertRecord(values);
	}
	
	/**
	 * Does nothing without a selection or with amount 0. With radio50 selected the request carries
	 * "price":"50"; payType 1 posts a point-card recharge with rechargeHandler, payType 2 asks for
	 * a WeChat prepay with payHandler, and any other payType sends nothing.
	 */
	final void requestRechargeOrder(){
		if(null != selectedRadio){
			Object obj = priceMap.get(selectedRadio);
			// The cast needs an Integer in priceMap for selectedRadio; onCreate puts one in for
			// each of the six buttons.
			int price = (Integer) obj;
			if(0 != price){
				if(1 == payType){
					//点卡支付
					JSONObject order = new JSONObject();
					try {
						int version =  MPREpubReader.appState;
						AppPrefs.getInstance();
						String accountId = AppPrefs.getUserId();
						order.put("user_id", accountId);
						order.put("price", String.valueOf(price));
						order.put("p_version", "1");
						String serialNo = FileUtils.getDeviceSerial();
						order.put("terminal_serial", serialNo);
						order.put("terminal_type", "android");
					} catch (Exception e) {
						e.printStackTrace();
					}
					rechargeApi.recharge(this, order, rechargeHandler);
				} 
				else if(2 == payType){
					//微信支付
					JSONObject param = new JSONObject();
					try {
						int version =  MPREpubReader.appState;
						AppPrefs.getInstance();
						String user_id = AppPrefs.getUserId();
						param.put("user_id", user_id);
						param.put("price", String.valueOf(price));
						param.put("p_version", "1");
						String serialNo = FileUtils.getDeviceSerial();
						param.put("terminal_serial", serialNo);
						param.put("terminal_type", "android");
					} catch (Exception e) {
						e.printStackTrace();
					}
					rechargeApi.payWeixin(param, payHandler);					
				}
			}
		}
	}

	/**
	 * Sends the balance request and then the recharge options request, each with its own handler;
	 * onNetworkConnected calls this again after a failed load.
	 */
	private void loadRechargeInfo(){

			requestOrderList();

			JSONObject license = new JSONObject();
			try {
				license.put("p_version", "1");
				int version =  MPREpubReader.appState;
				AppPrefs.getInstance();
				String accountId = AppPrefs.getUserId();
				license.put("user_id", accountId);
				license.put("platform", "android");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
	
			rechargeApi.getRechargeOptions(license, licenseHandler);

	}

	//订单列表
	private void requestOrderList(){

		JSONObject param = new JSONObject();
		try {
			param.put("p_version", "1");
			AppPrefs.getInstance();
			String accountId = AppPrefs.getUserId();
			param.put("user_id", accountId);
			param.put("platform", "android");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Asks ShopApi for the balance, handing over checkHandler for the reply.
		rechargeApi.getBalance(param, checkHandler);

	}

	/**
	 * Walks the pull-parser events and fills a PayReq from seven tags, ignoring all others; for
	 * example <prepayid>abc</prepayid> sets prepayId to "abc". A malformed document ends the walk
	 * in the catch, and the partly filled PayReq is still returned.
	 */
	private static PayReq parsePayReq(String content) {
		XmlPullParser xmlPullParser = Xml.newPullParser();
		PayReq mPayReq = new PayReq();
		try {
			xmlPullParser.setInput(new StringReader(content));
			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String readTag = xmlPullParser.getName();
						if ("appid".equals(readTag)) {
							mPayReq.appId = xmlPullParser.nextText();
						}
						if ("partnerid".equals(readTag)) {
							mPayReq.partnerId = xmlPullParser.nextText();
						}
						if ("prepayid".equals(readTag)) {
							mPayReq.prepayId = xmlPullParser.nextText();
							Log.e("devlog", "-=----------mPayReq.prepayId== ----------"+
									mPayReq.prepayId);
						}
						if ("package".equals(readTag)) {
							mPayReq.packageValue = xmlPullParser.nextText();
						}
						if ("noncestr".equals(readTag)) {
							mPayReq.nonceStr = xmlPullParser.nextText();
						}
						if ("timestamp".equals(readTag)) {
							mPayReq.timeStamp = xmlPullParser.nextText();
						}
						if ("sign".equals(readTag)) {
							mPayReq.sign = xmlPullParser.nextText();
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mPayReq;
	}

	/**
	 * Needs book_id, book_key and book_url at the top level, and book_policy as a JSON string
	 * holding type, start_point, end_point and percent; if any is missing getString throws, the
	 * catch swallows it, and nothing is stored or broadcast. The optString fields become empty
	 * strings when absent.
	 */
	public final void parseLicense(String value){

		try {
			JSONObject book = new JSONObject(value);
			String book_policy = book.getString("book_policy");
			JSONObject policy = new JSONObject(book_policy);
			license = new LicenseEntity();
			license.bookId = book.getString("book_id");
			license.bookKey = book.getString("book_key");
			license.bookDownLoadPath = book.getString("book_url");
			license.book_md5 = book.optString("book_md5");
			license.type = policy.getString("type");
			license.start_point = policy.getString("start_point");
			license.end_point = policy.getString("end_point");
			license.percent = policy.getString("percent");
			license.start_date = policy.optString("start_date");
			license.end_date = policy.optString("end_date");
			license.start_time = policy.optString("start_time");
			license.end_time = policy.optString("end_time");
			license.in_free_time = policy.optString("in_free_time");
			// The license is upserted before the success broadcast goes out.
			uploadLicense();
			sendOrderBroadcast(true);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * true sends "confim.order.success" and false sends "confim.order.fail"; only the chosen
	 * intent is broadcast.
	 */
	private void sendOrderBroadcast(boolean result){
		// 成功提示的广播
		Intent successIntent = new Intent("confim.order.success");
		// 失败提示的广播
		Intent failIntent = new Intent("confim.order.fail");
		Intent intent = result ? successIntent : failIntent;
		sendBroadcast(intent);
	}

	/**
	 * Hides the ratio spinner and appends the number to the select_recharge text; onCreate calls
	 * it with the cached "tomilinumber" value.
	 */
	final void showBalance(String number){
		ratioProgress.setVisibility(View.GONE);
		getmiText.setText(getResources().getString(R.string.select_recharge)+ number);
	}

	/**
	 * With a book price and goods ids from the intent, all ids go into one buyBook request with
	 * RechargeCallback tag 1. Otherwise the balance is reloaded, the submit button is re-enabled
	 * and PayDone opens with pay_order_jine "-1".
	 */
	static void checkGoodsOrder(RechargeActivity rcg) {

		if (-1 != rcg.maxBalance && null != rcg.orderMiliIds) {
			JSONObject param = new JSONObject();
			try {
				param.put("p_version", "1");
				int version =  MPREpubReader.appState;
				AppPrefs.getInstance();
				String accountId = AppPrefs.getUserId();
				param.put("user_id", accountId);

				// 获取费用
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < rcg.orderMiliIds.length; i++) {
					jsonArray.put(rcg.orderMiliIds[i]);
				}
				param.put("goods_id_list", jsonArray);

				String serialNo = FileUtils.getDeviceSerial();
				param.put("terminal_serial", serialNo);
				param.put("platform", "android");
			} catch (Exception e) {
				e.printStackTrace();
			}
			rcg.rechargeApi.buyBook(param, new RechargeCallback(rcg, 1));
		} else {
			// 显示该订单用户余额
			rcg.requestOrderList();
			((RechargeActivity) rcg).commentsButton.setEnabled(true);
			Intent intent = new Intent(rcg, PayDone.class);
			int payInfromation = rcg.payType;
			intent.putExtra("pay_type", payInfromation);
			// Here pay_jine is the raw Integer from priceMap rather than the string built in
			// onOrderCheckResult, so PayDone gets a Serializable extra.
			intent.putExtra("pay_jine", (Serializable) rcg.priceMap.get(rcg.selectedRadio));
			String order_money = "-1";
			intent.putExtra("pay_order_jine", order_money);
			// 标记为电子书
			intent.putExtra("ebookOrPagerbook", 1);
			rcg.startActivity(intent);
		}
	}

	/**
	 * Toasts the failure and sends the fail broadcast; unlike onOrderCheckResult it leaves the
	 * screen open.
	 */
	static void showShopFail(RechargeActivity rcg) {
		rcg.showToast(R.string.shop_fail);
		rcg.sendOrderBroadcast(false);
	}

	/**
	 * Shows the balance and clears loadFailed, so onNetworkConnected stops reloading.
	 */
	static void showBalanceText(RechargeActivity recahge, String number){
		recahge.miliProgress.setVisibility(View.GONE);
		recahge.miliNumber.setVisibility(View.VISIBLE);
		recahge.miliNumber.setText(number);
		recahge.loadFailed = false;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recharge_layout);

		// Both preference handles open the same "tomili" file; prefs supplies the cached balance
		// read below.
		prefs = getSharedPreferences("tomili",MODE_PRIVATE);
		settings = getSharedPreferences("tomili", MODE_APPEND);
        loadingDialog = new RegisterDialog(this);

		MPREpubReader.getInstance().getApplicationContext();

		// 初始化用户信息
		userInfo = AppPrefs.getInstance();

		// 判断是否是从阅读器跳出来的 否则显示的提示不一样
		Intent it = getIntent();
		// Missing extras leave maxBalance at -1, orderMiliIds null and fromReader false, which is
		// the plain recharge path.
		if (null != it) {
			maxBalance = it.getFloatExtra("maxBalance", -1);
			orderMiliIds = it.getStringArrayExtra("mOrderMili");
			fromReader = it.getBooleanExtra("isReader_order", false);
		}
		
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBar.findViewById(R.id.titlebar_back).setOnClickListener(this);
		TextView textV = (TextView) titleBar.findViewById(R.id.titlebar_text);
		textV.setText(R.string.recharge_text);
		titleBar.setMidImageVisibility(View.GONE);
		titleBar.setRightTextVisibility(View.GONE);

		//获取点卡支付和微信支付的点击按钮
		findViewById(R.id.client_view).setOnClickListener(this);
		clientBox = (TextView) findViewById(R.id.client_box);
		clientBox.setOnClickListener(this);
		findViewById(R.id.order_buy_client).setOnClickListener(this);
		weixinBox = (TextView) findViewById(R.id.weixin_box);
		weixinBox.setOnClickListener(this);
		findViewById(R.id.order_buy_weixin).setOnClickListener(this);

		//米粒值显示
		getmiText = (TextView)findViewById(R.id.getmi);
		ratioProgress = (ProgressBar)findViewById(R.id.progerss_ratio);
		
		commentsButton = (Button) findViewById(R.id.comments);
		commentsButton.setOnClickListener(this);

		miliProgress = (ProgressBar) findViewById(R.id.progerss_mili);
		miliNumber = (TextView) findViewById(R.id.mili_number);
		
		radio2 = (RadioButton)findViewById(R.id.amort_2);
		radio10 = (RadioButton)findViewById(R.id.amort_10);
		radio20 = (RadioButton)findViewById(R.id.amort_20);
		radio30= (RadioButton)findViewById(R.id.amort_30);
		radio50 = (RadioButton)findViewById(R.id.amort_50);
		radio100 = (RadioButton)findViewById(R.id.amort_100);

		//选择充值的金额
		radio100.setOnCheckedChangeListener(this);
		radio50.setOnCheckedChangeListener(this);
		radio30.setOnCheckedChangeListener(this);
		radio20.setOnCheckedChangeListener(this);
		radio10.setOnCheckedChangeListener(this);
		radio2.setOnCheckedChangeListener(this);
		// radio2 is the selection until a check change or the maxBalance pass replaces it.
		selectedRadio = radio2;
		if(null == priceMap){
			priceMap = new HashMap();
		} else {
			priceMap.clear();
		}
		priceMap.put(radio2, 2);
		priceMap.put(radio10, 10);
		priceMap.put(radio20, 20);
		priceMap.put(radio30, 30);
		priceMap.put(radio50, 50);
		priceMap.put(radio100, 100);

		//显示余额数据
		if(!TextUtils.isEmpty(prefs.getString("tomilinumber",""))){
			showBalance(prefs.getString("tomilinumber",""));
		}
		
		// Must be assigned before loadRechargeInfo at the end of onCreate, which sends its
		// requests through it.
		rechargeApi = ShopApi.getInstance();

		if (!firstSelect) {
			firstSelect = true;
		}

		//判断书籍的金额是否大于radio的金额来选择
		if (-1 != maxBalance) {
			radio2.setChecked(false);

			if (null == radioList) {
				radioList = new ArrayList();
			} else {
				radioList.clear();
			}
			radioList.add(radio2);
			radioList.add(radio10);
			radioList.add(radio20);
			radioList.add(radio30);
			radioList.add(radio50);
			radioList.add(radio100);

			// Example with maxBalance 15.5: 2 and 10 are disabled, 20 is the first allowed amount
			// and gets checked, 30 to 100 stay enabled and unchecked; an amount equal to
			// maxBalance stays allowed because the test is strict. If maxBalance is above 100
			// every button is disabled and none is checked here.
			for (int i = 0; i < radioList.size(); i++) {
				RadioButton r = (RadioButton) radioList.get(i);
				int price = (Integer) priceMap.get(r);

				//判断书本余额大于radio的余额设置不可选择
				if (price < maxBalance) {
					r.setBackgroundResource(R.drawable.order_enable_select);
					r.setFocusable(false);
					r.setEnabled(false);
					r.setChecked(false);
				} else {
					if (firstSelect) {
						firstSelect = false;
						// The listeners are already attached, so this setChecked fires
						// onCheckedChanged, which moves selectedRadio to this button.
						r.setChecked(true);
						if (null == selectedRadio) {
							selectedRadio = r;
						}
					}
					r.setFocusable(true);
					r.setEnabled(true);
				}
			}
		}

		// Runs on every create, after priceMap and rechargeApi are ready.
		loadRechargeInfo();

		MPREpubReader.getInstance().addActivity(this);

		// 初始化支付信息
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("RechargeSuccess");
		FileUtils.registerReceiver(this, resultReceiver, intentFilter);
	}

	@Override
	protected final void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered, so the call is guarded;
		// nulling the field makes any later pass skip it.
		try {
			if (null != resultReceiver) {
				unregisterReceiver(resultReceiver);
				resultReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		MPREpubReader.getInstance().removeActivity(this);
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_buy_client:
		case R.id.client_box:
			if(1 != payType){
				clientBox.setBackgroundResource(R.drawable.order_pressed);
				weixinBox.setBackgroundResource(R.drawable.order_play);
				payType = 1 ;
			}
			break;
		case R.id.order_buy_weixin:
		case R.id.weixin_box:
			if(2 != payType){
				clientBox.setBackgroundResource(R.drawable.order_play);
				weixinBox.setBackgroundResource(R.drawable.order_pressed);
				payType = 2 ;
			}
			break;	
		case R.id.titlebar_back:
			finish();
			break;	
		case R.id.comments:
			// Without network only a toast is shown. Login type "1" first posts a user check with
			// RechargeCallback tag 0; any other login type goes straight to requestRechargeOrder.
			if(hasNetwork()){
				if("1".equals(AppPrefs.getLoginType())){

					JSONObject checkUser= new JSONObject();
					try {
						checkUser.put("p_version", "1");
						AppPrefs.getInstance();
						String accountId = AppPrefs.getUserId();
						checkUser.put("user_id", accountId);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					HttpClient2.post(new RechargeCallback(this, 0),
							CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl,
									"url.killer.checkuser.login"), checkUser.toString(), true);
				} else {
					requestRechargeOrder();
				}
				
			}else {
				showToast(R.string.not_notework);
			}
			break;

		}
	}

	@Override
	public final void onNetworkConnected() {
		super.onNetworkConnected();
		if(loadFailed){
			loadRechargeInfo();
		}
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// The submit button is enabled on every check change, before the switch runs.
		commentsButton.setEnabled(true);
		switch (button.getId()) {
		case R.id.amort_2:
			if(radio100.isChecked()){
				radio100.setChecked(false);
			}
			if(radio20.isChecked()){
				radio20.setChecked(false);
			}
			if(radio2.isChecked()){
				radio2.setChecked(false);
			}
			if(radio10.isChecked()){
				radio10.setChecked(false);
			}
			if(radio50.isChecked()){
				radio50.setChecked(false);
			}
			if(radio30.isChecked()){
				radio30.setChecked(false);
			}
			radio2.setChecked(isChecked);
			button = radio2;
			break;
		case R.id.amort_10:
			if(radio100.isChecked()){
				radio100.setChecked(false);
			}
			if(radio20.isChecked()){
				radio20.setChecked(false);
			}
			if(radio2.isChecked()){
				radio2.setChecked(false);
			}
			if(radio10.isChecked()){
				radio10.setChecked(false);
			}
			if(radio50.isChecked()){
				radio50.setChecked(false);
			}
			if(radio30.isChecked()){
				radio30.setChecked(false);
			}
			radio10.setChecked(isChecked);
			button = radio10;
			break;
		case R.id.amort_20:
			if(radio100.isChecked()){
				radio100.setChecked(false);
			}
			if(radio20.isChecked()){
				radio20.setChecked(false);
			}
			if(radio2.isChecked()){
				radio2.setChecked(false);
			}
			if(radio10.isChecked()){
				radio10.setChecked(false);
			}
			if(radio50.isChecked()){
				radio50.setChecked(false);
			}
			if(radio30.isChecked()){
				radio30.setChecked(false);
			}
			radio20.setChecked(isChecked);
			button = radio20;
			break;
		case R.id.amort_30:
			if(radio100.isChecked()){
				radio100.setChecked(false);
			}
			if(radio20.isChecked()){
				radio20.setChecked(false);
			}
			if(radio2.isChecked()){
				radio2.setChecked(false);
			}
			if(radio10.isChecked()){
				radio10.setChecked(false);
			}
			if(radio50.isChecked()){
				radio50.setChecked(false);
			}
			if(radio30.isChecked()){
				radio30.setChecked(false);
			}
			radio30.setChecked(isChecked);
			button = radio30;
			break;
		case R.id.amort_50:
			if(radio100.isChecked()){
				radio100.setChecked(false);
			}
			if(radio20.isChecked()){
				radio20.setChecked(false);
			}
			if(radio2.isChecked()){
				radio2.setChecked(false);
			}
			if(radio10.isChecked()){
				radio10.setChecked(false);
			}
			if(radio50.isChecked()){
				radio50.setChecked(false);
			}
			if(radio30.isChecked()){
				radio30.setChecked(false);
			}
			radio50.setChecked(isChecked);
			button = radio50;
			break;
		
		case R.id.amort_100:
			if(radio100.isChecked()){
				radio100.setChecked(false);
			}
			if(radio20.isChecked()){
				radio20.setChecked(false);
			}
			if(radio2.isChecked()){
				radio2.setChecked(false);
			}
			if(radio10.isChecked()){
				radio10.setChecked(false);
			}
			if(radio50.isChecked()){
				radio50.setChecked(false);
			}
			if(radio30.isChecked()){
				radio30.setChecked(false);
			}
			radio100.setChecked(isChecked);
			button = radio100;
			break;
		}
		
		// selectedRadio is updated even when isChecked is false, so an uncheck still leaves that
		// button as the selection used by requestRechargeOrder.
		selectedRadio = (RadioButton) button;
		if (!commentsButton.isEnabled()) {
			commentsButton.setEnabled(true);
		}
	}

}
