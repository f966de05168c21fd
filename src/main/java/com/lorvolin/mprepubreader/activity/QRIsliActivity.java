/*
 * Shows the ISLI entries for one code in a paged list, opened with a list, code, position and
 * source type taken from the launching intent. onCreate wires the list, footer spinner and adapter
 * around the intent's list, and loadMore requests the next page through NoteJsonParser. The reply
 * comes back to onDataLoaded or showNetworkError, which clear the loading flag, update the shared
 * isliList and toggle the empty-state view. Back, from the title bar or the key, reopens
 * IsliShowActivity with the current list instead of finishing, and voice playback is stopped on
 * pause and released on destroy.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.NoteListAdapter3;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;
import app.settings.AppEnvironment;
import app.audio.VoicePlayer;
import app.note.parser.NoteJsonParser;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QRIsliActivity extends BaseActivity implements OnClickListener {

    PullToRefreshListView noteList;
    /**
     * Replaced in onCreate by the list from the intent, and that same object is given to the
     * adapter, so later additions here are what notifyDataSetChanged shows.
     */
    List isliList = new ArrayList();
    NoteListAdapter3 adapter;
    /**
     * Last page the server confirmed; loadMore asks for one past it and only a reply with
     * page_index above 0 moves it.
     */
    public int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Guards loadMore so only one page request is in flight; both reply paths reset it.
     */
    boolean loading = false;
    /**
     * Set false once a page returns fewer rows than pageSize, e.g. 7 rows against 10.
     */
    boolean hasMore = true;
    private ImageLoader imageLoader;
    private DefaultView defaultView;
    View loadingStateLayout;
    private int position = 0;
    private String isliCode;
    private int fromType;
    private String userId;

    /**
     * 显示网络异常
     */
    public void showNetworkError() {
        loading = false;
        if (loadingStateLayout != null) {
            loadingStateLayout.setVisibility(View.GONE);
        }
        // The default view is shown whatever the list holds, with a refresh label as its second
        // text.
        defaultView.setMessage(getString(R.string.net_exception),
                getString(R.string.refresh));
        defaultView.setImage(R.drawable.icon_network_error);
        defaultView.setVisibility(View.VISIBLE);
    }

    /**
     * 展示数据
     */
    public void onDataLoaded(JSONObject r, ArrayList responseInfo) {
        loading = false;
        if (loadingStateLayout != null) {
            loadingStateLayout.setVisibility(View.GONE);
        }

        if (responseInfo.size() > 0) {
            defaultView.setVisibility(View.GONE);
        }
        // 判断是否还有数据
        if (responseInfo.size() < pageSize) {
            hasMore = false;
        }
        // A positive page_index marks an appended page; zero or a missing key means a first page,
        // which replaces the list.
        if (r.optInt("page_index") > 0) {
            pageIndex = r.optInt("page_index");
            isliList.addAll(responseInfo);
        } else {
            isliList.clear();
            isliList.addAll(responseInfo);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Checked after the merge, so the empty message appears only when no rows remain at all,
        // not when one page is merely empty.
        if (isliList.size() == 0) {
            defaultView.setMessage(getString(R.string.no_isli),
                    "");
            defaultView.setImage(R.drawable.icon_no_data);
            defaultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 列表加载更多
     */
    public void loadMore() {
        if (!loading) {
            JSONObject r = new JSONObject();
            try {
                r.put("user_id", userId);
                r.put("p_version", "1");
                r.put("page_size", "" + pageSize);
                r.put("isli_code", isliCode);
                // Page numbers are sent as strings, e.g. pageIndex 1 asks for "2".
                r.put("page_index", "" + (pageIndex + 1));
                NoteJsonParser.requestIsliTargetByCode(r, new CallbackDispatcher(r, 2, this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Set after the request is handed off, so any further loadMore call is ignored until a
            // reply arrives.
            loading = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is used directly as a list row to scroll to; negative codes leave the
        // position alone.
        if (resultCode > -1) {
            noteList.getRefreshableView().setSelection(resultCode);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlebar_back) {
            Intent intent = new Intent(QRIsliActivity.this, IsliShowActivity.class);
            intent.putExtra("isliList", (Serializable) isliList);
            intent.putExtra("isliCode", isliCode);
            intent.putExtra("from", fromType);
            // Brings an existing IsliShowActivity instance forward rather than always stacking a
            // fresh one; this activity is not finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_isli_show_layout);
        isliCode = getIntent().getStringExtra("isliCode");
        position = getIntent().getIntExtra("position", 0);
        // The list arrives by serialization, so it is a separate object from the one held by the
        // caller.
        isliList = (List) getIntent().getSerializableExtra("isliList");
        fromType = getIntent().getIntExtra("from", 0);
        userId = CommonUtils.getSessionValue();
        imageLoader = new ImageLoader(this, 0, 0);
        int width = getResources().getDimensionPixelSize(R.dimen.icon_width);
        imageLoader.setImageSize(width, width);
        imageLoader.setDefaultImage(R.drawable.loading_default_img);

        TitleBarView titlebar = (TitleBarView) findViewById(R.id.title_bar_view);
        titlebar.setup(View.VISIBLE, View.GONE, View.GONE, getString(R.string.all_isli));
        titlebar.getBackButton().setOnClickListener(this);
        noteList = (PullToRefreshListView) findViewById(R.id.note_list);
        // Pull-to-refresh is turned off; paging relies on the scroll listener and the footer view.
        noteList.setMode(PullToRefreshBase.Mode.DISABLED);
        defaultView = (DefaultView) findViewById(R.id.recent_defualt_view);
        View moreView = LayoutInflater.from(this).inflate(R.layout.load_more_view, null);
        loadingStateLayout = moreView.findViewById(R.id.loading_state_layout);
        loadingStateLayout.setVisibility(View.GONE);
        ListView listView = noteList.getRefreshableView();
        // The footer holds the loading spinner and is registered as not selectable, so taps on it
        // are ignored.
        listView.addFooterView(moreView, null, false);
        adapter = new NoteListAdapter3(QRIsliActivity.this, isliList, isliCode, fromType);
        noteList.setShowIndicator(false);
        noteList.setOnScrollListener(new LoadMoreListener(QRIsliActivity.this, 11));
        adapter.prepare();
        noteList.setAdapter(adapter);
        ListView listViews = noteList.getRefreshableView();
        // Restores the row the caller was showing; this has to come after setAdapter or there are
        // no rows to select.
        listViews.setSelection(position);
        // Ensures the per-user folder under the note sound directory exists before any voice note
        // is read or written there.
        File file = new File(AppEnvironment.noteSoundDir + userId + File.separator);
        if (!file.exists()) {
            file.mkdirs();
        }
        //添加activity到管理类
        MPREpubReader.getInstance().addActivity(QRIsliActivity.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only scrolls when rows exist, using the new intent's position, which defaults to row 0.
        if (isliList != null && isliList.size() > 0) {
            noteList.getRefreshableView().setSelection(intent.getIntExtra("position", 0));
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 停止语音播放
        VoicePlayer.getInstance().stopAll();
    }

    @Override
    public void onDestroy() {
        // The adapter's player is released before super.onDestroy so its resources do not outlive
        // the screen.
        if (adapter != null) {
            if (adapter.getPlayer() != null) {
                adapter.getPlayer().release();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens IsliShowActivity rather than finishing; every other key goes to the default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(QRIsliActivity.this, IsliShowActivity.class);
            intent.putExtra("isliList", (Serializable) isliList);
            intent.putExtra("isliCode", isliCode);
            intent.putExtra("from", fromType);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
