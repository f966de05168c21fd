/*
 * Shows the user's own ranking in a list header and a ranking list below it, showing cached copies
 * first and then refreshing both from BookClubApi. onCreate builds the views, fills them from the
 * model cache under the keys userId + "_myrank" and "ranklist", then calls loadMyRank and
 * loadRankList. Replies reach the activity through the two RankingHandler instances, which are
 * built with this activity and the codes 0 and 1; the shown entry points for results are
 * fillOwnerInfo, onRankLoaded and onRankLoadFailed. Each successful result is written back to the
 * cache, so the next launch starts from the latest data.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.mdroid.cache.CachedList;
import android.support.mdroid.cache.CachedModel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.RankingEntity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import app.adapter.RankSearchAdapter;
import app.bookclub.BookClubApi;
import app.settings.AppPrefs;
import app.audio.StringUtils2;
import viewutil.DisplayUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingListActivity extends BaseActivity implements OnClickListener {

    private PullToRefreshListView rankListView;
    /**
     * Shared with the adapter; onCreate may swap it for the cached list, and onRankLoaded appends
     * to or replaces its contents.
     */
    ArrayList rankList = new ArrayList();
    private RankSearchAdapter rankAdapter;
    private DefaultView defaultView;
    private ImageLoader imageLoader;
    private View loadingStateLayout;
    /**
     * Every rank list request asks for 50 rows in one page.
     */
    private int pageSize = 50;
    private int pageIndex = 0;
    /**
     * Set by both load methods and cleared by both result methods; only loadMyRank checks it
     * before sending.
     */
    private Boolean loading = false;
    private TextView ownerRankText, ownerLevelText, ownerRankNameText,
            ownerNameText;
    private ImageView ownerImage;
    private RankingEntity myRank;
    public static final int defaultValue = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ranking_layout);

        ((TextView) findViewById(R.id.back_view))
                .setOnClickListener(RankingListActivity.this);
        ((TextView) findViewById(R.id.title_name))
                .setText(getString(R.string.title_level_list));

        /**
         * 生成并设置imageLoader
         */
        imageLoader = new ImageLoader(RankingListActivity.this, 0, 0);
        // 默认头像
        imageLoader.setDefaultImage(R.drawable.default_people_img);
        // 头像尺寸为屏幕宽度的五分之一
        int width = DisplayUtils.getScreenWidth(RankingListActivity.this);
        imageLoader.setImageSize(width / 5, width / 5);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View headView = inflater.inflate(R.layout.level_list_head, null);
        ownerRankText = (TextView) headView
                .findViewById(R.id.ranking_ower_rank);
        ownerLevelText = (TextView) headView
                .findViewById(R.id.ranking_ower_level);
        ownerRankNameText = (TextView) headView
                .findViewById(R.id.ranking_ower_rank_name);
        ownerNameText = (TextView) headView
                .findViewById(R.id.ranking_ower_name_text);
        ownerImage = (ImageView) headView.findViewById(R.id.ranking_owner_img);

        // The avatar in the header gets its own click listener, separate from the list's item
        // clicks.
        ownerImage.setOnClickListener(new MultiActionClickListener(RankingListActivity.this, 21));

        rankListView = (PullToRefreshListView) this
                .findViewById(R.id.ranking_list);
        // Only pull-down from the top is enabled, used as a manual refresh trigger.
        rankListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        rankListView.setShowIndicator(false);
        ListView listView = rankListView.getRefreshableView();
        // The header is added before the adapter is set, which is the order ListView needs for
        // header views on older platform versions.
        listView.addHeaderView(headView);
        rankListView.setOnRefreshListener(new MultiCallbackHandler(RankingListActivity.this, 23));
        listView.setOnItemClickListener(new ItemClickDispatcher(RankingListActivity.this, 20));
        defaultView = (DefaultView) findViewById(R.id.recent_defualt_view);
        View moreView = LayoutInflater.from(RankingListActivity.this).inflate(R.layout.load_more_view, null);
        loadingStateLayout = moreView.findViewById(R.id.loading_state_layout);
        loadingStateLayout.setVisibility(View.GONE);
        listView.addFooterView(moreView, null, false);
        rankAdapter = new RankSearchAdapter(RankingListActivity.this, rankList, 0);
        rankListView.setAdapter(rankAdapter);

        // 从数据库中读取数据来显示
        myRank = CachedModel.find(MPREpubReader.getInstance().getModelCache(), AppPrefs.getInstance().getUserId().concat("_myrank"), RankingEntity.class);
        if (myRank != null) {
            if (!StringUtils2.isEmpty(myRank.ownerUrl)) {
                imageLoader.displayImage(
                        DisplayUtils.getImageUrl(myRank.ownerUrl),
                        ownerImage, null);
            }
            ownerNameText.setText(myRank.ownerName);
            ownerRankNameText.setText(myRank.rankName);
            CommonUtils.appendAndShow(new StringBuilder("Lv."), myRank.level, ownerLevelText);
            CommonUtils.appendAndShow(new StringBuilder().append(getString(R.string.ranks)), myRank.rank, ownerRankText);
        }

        // A cached list, when present, replaces both rankList and the adapter, so the screen opens
        // with the last saved ranking before the network reply arrives.
        CachedList list = CachedModel.find(MPREpubReader.getInstance().getModelCache(), "ranklist", CachedList.class);
        if ((list != null ? list.getList() : null) != null) {
            list = CachedModel.find(MPREpubReader.getInstance().getModelCache(), "ranklist", CachedList.class);
            rankList = list != null ? list.getList() : null;

            rankAdapter = new RankSearchAdapter(RankingListActivity.this, rankList, 0);
            rankListView.setAdapter(rankAdapter);
        }

        // Both requests go out right after the cached view is drawn; loadMyRank runs first while
        // loading is still false, and loadRankList sends its request whatever the flag holds.
        loadMyRank();
        loadRankList();
    }

    /**
     * 加载我的等级信息。
     */
    void loadMyRank() {
        if (!loading) {
            JSONObject request = new JSONObject();
            try {
                request.put("user_id", AppPrefs.getInstance().getUserId());
                request.put("p_version", "1");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            BookClubApi.requestRankingInfo(request, myRankHandler);
        }
        // The flag is set even when a request was already pending, so it only returns to false
        // when a result arrives.
        loading = true;
    }

    void loadRankList() {
        String userId = CommonUtils.getSessionValue();
        JSONObject request = new JSONObject();
        try {
            request.put("user_id", userId);
            request.put("p_version", "1");
            request.put("page_size", "" + pageSize);
            // Always asks for the first page, so a reply normally takes the replace branch in
            // onRankLoaded.
            request.put("page_index", "0");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        BookClubApi.requestRankList(request, rankListHandler);
        loading = true;
    }


    /**
     * Static so it can be called with an activity reference; it copies the server result into
     * myRank, redraws the header and saves the entity to the model cache for the next launch.
     */
    static void fillOwnerInfo(RankingListActivity act, RankingEntity responseInfo) {
        act.myRank = responseInfo;
        // The avatar is only requested when a URL is present; otherwise the image already in the
        // view stays.
        if (!StringUtils2.isEmpty(responseInfo.ownerUrl)) {
            act.imageLoader.displayImage(
                    DisplayUtils.getImageUrl(act.myRank.ownerUrl),
                    act.ownerImage, null);
        }
        act.ownerNameText.setText(act.myRank.ownerName);
        act.ownerRankNameText.setText(act.myRank.rankName);
        // The level text is built as "Lv." followed by the level value, e.g. "Lv.5".
        CommonUtils.appendAndShow(new StringBuilder("Lv."), act.myRank.level, act.ownerLevelText);
        CommonUtils.appendAndShow(new StringBuilder().append(act.getString(R.string.ranks)), act.myRank.rank, act.ownerRankText);

        // 保存数据到数据库
        act.myRank.save(MPREpubReader.getInstance().getModelCache());
    }

    /**
     * Field initializers run when the activity object is constructed, so both handlers exist
     * before onCreate sends any request.
     */
    private Handler myRankHandler = new RankingHandler(this, 0);
    private Handler rankListHandler = new RankingHandler(this, 1);

    public void onRankLoadFailed() {
        loading = false;
        if (loadingStateLayout != null) {
            loadingStateLayout.setVisibility(View.GONE);
        }
        if (rankListView != null) {
            // Ends the pull-to-refresh animation whether the request was started by a pull or by
            // onCreate.
            rankListView.onRefreshComplete();
        }
        // The error view only appears when nothing is listed, so cached rows stay visible after a
        // failed refresh.
        if (defaultView != null && rankList.size() == 0) {
            defaultView.setMessage(getString(R.string.net_exception),
                    getString(R.string.refresh));
            defaultView.setImage(R.drawable.icon_network_error);
            defaultView.setVisibility(View.VISIBLE);
        }

    }

    public void onRankLoaded(JSONObject r, ArrayList responseInfo) {
        loading = false;
        if (loadingStateLayout != null) {
            loadingStateLayout.setVisibility(View.GONE);
        }
        if (rankListView != null) {
            rankListView.onRefreshComplete();
        }
        if (responseInfo.size() > 0) {
            if (defaultView != null) {
                defaultView.setVisibility(View.GONE);
            }
        }
        pageIndex = r.optInt("page_index");
        responseInfo.size();
        // A positive page_index appends; page 0 replaces the list, but only with a non-empty
        // reply, so an empty first page keeps the cached rows.
        if (pageIndex > 0) {
            pageIndex = r.optInt("page_index");
            rankList.addAll(responseInfo);
        } else {
            if (responseInfo.size() > 0) {
                rankList.clear();
                rankList.addAll(responseInfo);
            }
        }

        if (rankAdapter != null) {
            rankAdapter.notifyDataSetChanged();
        }

        // Checked after merging: the empty view appears only if neither the cache nor the reply
        // supplied rows.
        if (defaultView != null && rankList.size() == 0) {
            defaultView.setMessage(getString(R.string.no_comment), "");
            defaultView.setImage(R.drawable.icon_no_data);
            defaultView.setVisibility(View.VISIBLE);
        }

        // 缓存数据到数据库。
        CachedList list = new CachedList<>("ranklist");
        list.setList(rankList);
        list.save(MPREpubReader.getInstance().getModelCache());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                finish();
                break;
        }
    }


}
