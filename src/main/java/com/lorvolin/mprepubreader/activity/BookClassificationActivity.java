/*
 * Shows a shop's book categories in a list fetched from the server. onCreate reads "shopId" from
 * the Intent, binds a MultiTypeListAdapter to the empty books list, and sends the back button, the
 * classification header and the recommendation link to one ClassificationClickListener with codes
 * 0, 1 and 2. It then posts a JSON body with the user and shop ids and hands the response to an
 * ActivityCallback with code 5. After looking them up, onCreate itself never fills books or
 * touches bookNumber or the placeholder views.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.MultiTypeListAdapter;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import http.HttpClient2;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.pay.packet.StatusBarUtils;

public class BookClassificationActivity extends Activity {
	private TitleBarView titleBar;
	RelativeLayout classificationLayout;
	private TextView gotoRecomText;
	TextView bookNumber;
	private ListView listView;
	ArrayList books = new ArrayList();
	MultiTypeListAdapter adapter;
	String shopId;
	ImageView defaultImage;
	RelativeLayout defaultLayout ;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_classification);
		StatusBarUtils.setStatusBar(this);


		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setup(View.VISIBLE, View.GONE, View.GONE, getString(R.string.book_classification));
		classificationLayout = (RelativeLayout) findViewById(R.id.book_classification);
		bookNumber = (TextView) findViewById(R.id.book_number);
		defaultImage = (ImageView) findViewById(R.id.default_img);
		defaultLayout = (RelativeLayout) findViewById(R.id.default_layout);
		gotoRecomText = (TextView) findViewById(R.id.goto_recomfragment);
		listView = (ListView) findViewById(R.id.listview);
		Intent i = getIntent();
		// May be null when the launcher omits "shopId"; JSONObject.put with a null value removes
		// the key, so the request would then carry no shop_id at all.
		shopId = i.getStringExtra("shopId");

		adapter = new MultiTypeListAdapter(BookClassificationActivity.this, books, shopId, 0);
		listView.setAdapter(adapter);

		titleBar.getBackButton().setOnClickListener(new ClassificationClickListener(this, 0));
		classificationLayout.setOnClickListener(new ClassificationClickListener(this, 1));
		gotoRecomText.setOnClickListener(new ClassificationClickListener(this, 2));

		String userId = AppPrefs.getInstance().getUserId();

		JSONObject request = new JSONObject();

		try {
			request.put("p_version","1");
			request.put("user_id", userId);
			request.put("shop_id", shopId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The endpoint address is the configured server base with the endpoint name appended by
		// CommonUtils.appendEncoded, and the body is the JSON text built above.
		HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url_killer_get_book_classification"), request.toString(), new ActivityCallback(this, 5));
	}

}
