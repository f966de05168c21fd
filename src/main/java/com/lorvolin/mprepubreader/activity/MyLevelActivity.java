/*
 * Shows the user's level card: name, level, rank number, active value, progress toward the next
 * level and avatar. onCreate first binds any RankingEntity stored under "rank" in the app's model
 * cache, so the card has data at once, then asks BookClubApi for fresh ranking info through
 * rankHandler. onRankLoaded binds the new entity, keeps it for the ranking-list screen and
 * overwrites the cache. clearRequesting only resets the request flag.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.mdroid.cache.CachedList;
import android.support.mdroid.cache.CachedModel;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.RankingEntity;

import app.audio.StringUtils2;
import app.bookclub.BookClubApi;
import app.settings.AppPrefs;
import viewutil.DisplayUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLevelActivity extends BaseActivity implements View.OnClickListener {
    private Handler rankHandler = new ActivityMessageHandler(this, 14);
    /**
     * True between sending the ranking request and onRankLoaded or clearRequesting resetting it.
     */
    private boolean requesting = false;
    private ImageView avatarView;
    private ImageLoader avatarLoader;
    private TextView nameView;
    private TextView levelView;
    private TextView rankView;
    private TextView activeValueView;
    private TextView levelDistanceView;
    private TextView levelTotalView;
    private SeekBar levelProgressBar;
    /**
     * Current ranking data; it must be non-null before the ranking-list screen can be opened.
     */
    RankingEntity rankingEntity;

    /**
     * Applies a fresh ranking result and saves it as a one-element list under "rank", the same key
     * onCreate reads. The next launch therefore starts from this data.
     */
    static void onRankLoaded(MyLevelActivity activity, RankingEntity entity) {
        activity.requesting = false;
        activity.rankingEntity = entity;
        activity.bindRank(entity);
        ArrayList entities = new ArrayList();
        entities.add(entity);
        CachedList cachedList = new CachedList("rank");
        cachedList.setList(entities);
        cachedList.save(MPREpubReader.getInstance().getModelCache());
    }

    static void clearRequesting(MyLevelActivity activity) {
        activity.requesting = false;
    }

    /**
     * Fills every view from the entity. level must be an integer string and nextPecent a numeric
     * string, or parseInt and parseFloat throw NumberFormatException.
     */
    private void bindRank(RankingEntity entity) {
        this.nameView.setText(entity.rankName);
        StringBuilder builder = (new StringBuilder("Lv.")).append(entity.level);
        this.levelView.setText(builder.toString());
        builder = (new StringBuilder("No.")).append(entity.rank);
        this.rankView.setText(builder.toString());
        this.activeValueView.setText(entity.activeNum);
        // The label names the next level, so level "4" produces a label for Lv.5.
        int nextLevel = Integer.parseInt(entity.level) + 1;
        this.levelDistanceView.setText("与Lv." + nextLevel + "的距离:");
        // The percentage is truncated toward zero, so "37.8" sets the bar to 37.
        int progress = (int) Float.parseFloat(entity.nextPecent);
        this.levelProgressBar.setProgress(progress);
        this.levelTotalView.setText(entity.nextScore);
        String ownerUrl = entity.ownerUrl;
        // An empty ownerUrl skips loading, which leaves the default avatar set in onCreate.
        if (!StringUtils2.isEmpty(ownerUrl)) {
            this.avatarLoader.displayImage(DisplayUtils.getImageUrl(ownerUrl), this.avatarView, null);
        }

        // The avatar listener is attached again on every bind, so it is in place whether the data
        // came from the cache or the network.
        this.avatarView.setOnClickListener(new MultiActionClickListener(this, 18));
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.active_value_layout:
                this.startActivity(new Intent(this, ActiveValueActivity.class));
                break;
            case R.id.back_view:
                this.finish();
                break;
            case R.id.query_level_layout:
                Intent intent = new Intent(this, RankingListActivity.class);
                // Without ranking data, tapping this row does nothing.
                if (this.rankingEntity != null) {
                    Bundle extras = new Bundle();
                    extras.putSerializable("rank", this.rankingEntity);
                    intent.putExtras(extras);
                    this.startActivity(intent);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_level_layout);
        ImageLoader loader = new ImageLoader(this, 0, 0);
        this.avatarLoader = loader;
        loader.setDefaultImage(R.drawable.default_people_img);
        // The avatar is sized to a square one tenth of the screen width; a 1080-pixel-wide screen
        // gives 108 by 108.
        int avatarSize = DisplayUtils.getScreenWidth(this) / 10;
        this.avatarLoader.setImageSize(avatarSize, avatarSize);
        ((TextView) this.findViewById(R.id.back_view)).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.title_name)).setText(this.getString(R.string.title_level));
        this.findViewById(R.id.query_level_layout).setOnClickListener(this);
        this.findViewById(R.id.active_value_layout).setOnClickListener(this);
        this.levelProgressBar = (SeekBar) this.findViewById(R.id.seekBar);
        this.avatarView = (ImageView) this.findViewById(R.id.people_img);
        this.nameView = (TextView) this.findViewById(R.id.name);
        this.levelView = (TextView) this.findViewById(R.id.level);
        this.rankView = (TextView) this.findViewById(R.id.rank);
        this.activeValueView = (TextView) this.findViewById(R.id.active_value);
        this.levelDistanceView = (TextView) this.findViewById(R.id.level_distance);
        this.levelTotalView = (TextView) this.findViewById(R.id.level_tatal);
        CachedList cachedList = CachedModel.find(MPREpubReader.getInstance().getModelCache(), "rank", CachedList.class);
        RankingEntity cachedEntity;
        if (cachedList != null) {
            // Only the first element is used, which matches the single entity onRankLoaded saves.
            cachedEntity = (RankingEntity) cachedList.getList().get(0);
        } else {
            cachedEntity = null;
        }

        this.rankingEntity = cachedEntity;
        if (cachedEntity != null) {
            this.bindRank(cachedEntity);
        }

        if (!this.requesting) {
            JSONObject params = new JSONObject();

            try {
                AppPrefs.getInstance().getClass();
                params.put("user_id", AppPrefs.getUserId());
                params.put("p_version", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            BookClubApi.requestRankingInfo(params, this.rankHandler);
        }

        this.requesting = true;
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }
}
