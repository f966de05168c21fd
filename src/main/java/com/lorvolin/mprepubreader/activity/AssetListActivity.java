/*
 * Lists the targets of the ISLI code passed as the "isli_code" extra. onCreate builds the
 * pull-to-refresh list, its empty-state view and an adapter over dataList. It then either shows
 * the empty state at once, when there is no code, or calls fetchIsliTarget. That method posts a
 * JSON request through a Retrofit service on the IO scheduler and hands the main-thread result to
 * an observer object. updateList and showEmpty are the two ways the screen leaves its loading
 * state.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.IsliTargetEntity;
import com.lorvolin.mprepubreader.service.ShowIsliService;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import app.adapter.AssetFilterAdapter;
import app.note.parser.NoteJsonParser;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.settings.SystemUtils;
import http.RetrofitClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetListActivity extends Activity implements View.OnClickListener {

    private PullToRefreshListView listView;

    private AssetFilterAdapter adapter;

    private ArrayList dataList;
    private DefaultView defaultView;
    private String isliCode;

    private View loadingView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asset_list_layout);

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBar.findViewById(R.id.titlebar_back).setOnClickListener(this);
        TextView catalogText = (TextView) titleBar.findViewById(R.id.titlebar_text);
        catalogText.setText(R.string.resource_code_list);
        titleBar.setMidImageVisibility(View.GONE);
        titleBar.setRightTextVisibility(View.GONE);

        listView = (PullToRefreshListView) findViewById(R.id.catalog_list);
        listView.setShowIndicator(false);
        loadingView = findViewById(R.id.loading);
        defaultView = (DefaultView) findViewById(R.id.catalog_defualt_view);
        // The empty-state view is set up once here: its title text, a hidden action and the
        // no-data icon.
        defaultView.titleText.setText(R.string.editor_say);
        defaultView.actionText.setVisibility(View.GONE);
        defaultView.iconView.setBackgroundResource(R.drawable.icon_no_data);
        listView.setOnRefreshListener(new MultiCallbackHandler(this, 4));

        if (dataList == null) {
            dataList = new ArrayList();
        } else {
            dataList.clear();
        }
        // The adapter wraps dataList directly; updateList and showEmpty change that list and then
        // notify the adapter.
        adapter = new AssetFilterAdapter(dataList, this);
        listView.setAdapter(adapter);

        isliCode = getIntent().getStringExtra("isli_code");
        // Without a code, no request is made and the empty state is shown.
        if (TextUtils.isEmpty(isliCode)) {
            showEmpty();
        }
        if (!TextUtils.isEmpty(isliCode))
            fetchIsliTarget();
    }

    public final void fetchIsliTarget() {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", AppPrefs.getInstance().getUserId());
            params.put("p_version", "1");
            params.put("isli_code", isliCode);
            params.put("version_code", "");
            params.put("type", "all");
            params.put("target_type", "all");
            // The body is the JSON object sent as UTF-8 application/json; target_type "all" asks
            // for every kind of target.
            MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
            final RequestBody requestBody = RequestBody.create(MEDIA_TYPE, params.toString());
            ShowIsliService showIsliService = RetrofitClient.getInstance().getRetrofit().create(ShowIsliService.class);
            // The full URL is the server base URL plus the configured path. The session goes in as
            // "ifm_sid=" followed by the stored cookie, the call runs on the IO scheduler and the
            // observer gets results on the main thread.
            showIsliService.getIsliTarget(AppEnvironment.serverUrl + SystemUtils.getConfigProperty("url.killer.get.book.islicode.target"), "ifm_sid=".concat(AppPrefs.getInstance().getCookie()), requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AssetListObserver(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the loading view, empties the list, ends any pull-to-refresh in progress and shows the
     * empty-state view.
     */
    final void showEmpty() {
        loadingView.setVisibility(View.GONE);
        dataList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        listView.onRefreshComplete();
        if (dataList.size() == 0) {
            defaultView.setVisibility(View.VISIBLE);
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Static, so a caller passes in the activity. Both branches stop the refresh and loading
     * indicators, and a status that converts to no entities clears the list and shows the
     * empty-state view.
     */
    static void updateList(AssetListActivity assetListActivity, IsliTargetEntity.StatusBean statusBean) {
        ArrayList aims = NoteJsonParser.toNotesEntities(statusBean);


        assetListActivity.listView.onRefreshComplete();
        assetListActivity.loadingView.setVisibility(View.GONE);
        // A non-empty result replaces the list contents and hides the empty-state view.
        if (aims.size() > 0) {
            assetListActivity.defaultView.setVisibility(View.GONE);
            assetListActivity.dataList.clear();
            assetListActivity.dataList.addAll(aims);
            if (assetListActivity.adapter != null) {
                assetListActivity.adapter.notifyDataSetChanged();
            }
        } else {

            assetListActivity.dataList.clear();
            if (assetListActivity.adapter != null) {
                assetListActivity.adapter.notifyDataSetChanged();
            }
            if (assetListActivity.dataList.size() == 0) {
                assetListActivity.defaultView.setVisibility(View.VISIBLE);

            } else if (assetListActivity.adapter != null) {
                assetListActivity.adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.titlebar_back) {
            finish();
        }
    }

}
