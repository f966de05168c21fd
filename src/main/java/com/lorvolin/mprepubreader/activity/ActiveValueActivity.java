/*
 * Shows the user's activity score and level. On create it binds the last saved result from the
 * model cache under the key "active", then asks BookClubApi for fresh level rules with the user
 * id, passing the handler field as the reply target. The static onActiveLoaded and finishRefresh
 * take the activity as an argument, clear the requesting flag and end the pull-to-refresh
 * animation. onActiveLoaded also rebinds the views and saves the entity back under the same key,
 * so the next launch starts from it. bindEntity picks one of three level layouts and sizes one bar
 * per activity row.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.mdroid.cache.CachedList;
import android.support.mdroid.cache.CachedModel;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.ActiveDetailEntity;

import app.bookclub.BookClubApi;
import app.settings.AppPrefs;
import viewutil.DisplayUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveValueActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Views of the middle-level layout: the previous, current and next level labels, with a
     * progress bar toward each side.
     */
    private ProgressBar leftProgressBar;
    private ProgressBar rightProgressBar;
    private TextView leftLevelText;
    private TextView rightLevelText;
    private TextView curLevelText;
    private PullToRefreshScrollView levelScroll;
    private RelativeLayout normalLayout;
    private RelativeLayout endLevelLayout;
    private TextView myValueText;

    /**
     * Label, score text and bar image for each activity row; bindEntity fills them from fixed
     * positions in the entity's lists.
     */
    private TextView loginedText;
    private TextView loginedValueText;
    private ImageView loginedImg;
    private ImageView readedImg;
    private TextView readedText;
    private TextView readedValueText;
    private ImageView collectedImg;
    private TextView collectedValueText;
    private ImageView transpondedImg;
    private TextView transpondedValueText;
    private ImageView commentedImg;
    private TextView commentedValueText;
    private ImageView buyedImg;
    private TextView buyedValueText;
    private ImageView acceptedImg;
    private TextView acceptedValueText;
    private ImageView sharedImg;
    private TextView sharedValueText;
    private ImageView notedImg;
    private TextView notedValueText;
    /**
     * Two boxes at the bottom fed from activeDownList, restyled when their status is "1".
     */
    private RelativeLayout activeDownLeftLayout;
    private RelativeLayout activeDownRightLayout;
    private TextView levelLeftDesc;
    private TextView levelRightDesc;
    private TextView leftDistanceText;
    private TextView rightDistanceText;
    private TextView levelLeftValue;
    private TextView levelRightValue;
    private LinearLayout levelLeftLayout;
    private LinearLayout levelRightLayout;

    private TextView buyedText;
    private TextView acceptedText;
    private TextView sharedText;
    private TextView notedText;
    private TextView collectedText;
    private TextView transpondedText;
    private TextView commentedText;

    /**
     * True from the moment a request is sent until onActiveLoaded or finishRefresh runs; while it
     * is true, requestActiveData sends nothing.
     */
    private boolean requesting = false;

    /**
     * Passed to BookClubApi as the target for the request's reply.
     */
    private Handler handler = new ActivityMessageHandler(this, 0);

    /**
     * Runs with a freshly received entity: clears the in-flight flag, stops the refresh animation
     * and fills the views. It then stores the entity as a one-item list under "active", the same
     * key onCreate reads, which is what lets onCreate's get(0) find it.
     */
    static void onActiveLoaded(ActiveValueActivity activity, ActiveDetailEntity entity) {
        activity.requesting = false;
        // The null check covers a call made before onCreate has assigned levelScroll.
        if (activity.levelScroll != null) {
            activity.levelScroll.onRefreshComplete();
        }

        activity.bindEntity(entity);

        ArrayList<ActiveDetailEntity> entities = new ArrayList<ActiveDetailEntity>();
        entities.add(entity);
        CachedList<ActiveDetailEntity> cachedList = new CachedList<ActiveDetailEntity>(
                "active");
        cachedList.setList(entities);
        cachedList.save(MPREpubReader.getInstance().getModelCache());
    }

    /**
     * Ends a request without new data: it unlocks requestActiveData and stops the refresh
     * animation, leaving the shown values as they were.
     */
    static void finishRefresh(ActiveValueActivity activity) {
        activity.requesting = false;
        if (activity.levelScroll != null) {
            activity.levelScroll.onRefreshComplete();
        }
    }

    /**
     * Sends the level-rule request with the stored user id and p_version "1" unless one is already
     * out. The flag is set afterwards in both cases, so a second call during a request only keeps
     * it true.
     */
    final void requestActiveData() {
        if (!this.requesting) {
            JSONObject postData = new JSONObject();
            try {
                AppPrefs mAppPrefs = AppPrefs.getInstance();
                postData.put("user_id", mAppPrefs.getUserId());
                postData.put("p_version", "1");

            } catch (JSONException e) {
                // A failed put is only logged; the request below still goes out with whatever
                // fields were added.
                e.printStackTrace();
            }
            BookClubApi.requestLevelRule(postData, this.handler);
        }
        this.requesting = true;

    }

    /**
     * Fills every view from one entity. Each list is read by fixed index, so activeMidList needs
     * at least six entries, activeUpList three and activeDownList two, and each score must parse
     * as a float.
     */
    private void bindEntity(ActiveDetailEntity entity) {
        // Width of a full bar: the screen width less 150dp in pixels. For example, 1080px minus
        // 450px (150dp at density 3) gives 630px.
        int width = DisplayUtils.getScreenWidth(this)
                - DisplayUtils.dip2px(this, 150.0F);

        // An empty totalScore counts as 0; any other value must be an integer string or
        // Integer.valueOf throws.
        int totalScore = !entity.totalScore.isEmpty() ? Integer.valueOf(entity.totalScore) : 0;
        myValueText.setText(entity.totalScore);

        // Each branch sets all three layouts, so exactly one of the primary, end and normal
        // layouts stays visible even when a refresh moves the user to another level. Level 1 uses
        // the primary layout's own bar and distance text, and level 9 shows only the end layout,
        // with no distance.
        if(entity.curLevel == 1) {
            findViewById(R.id.primary_layout).setVisibility(View.VISIBLE);
            ((ProgressBar) findViewById(R.id.right_pb_progressbar1)).setProgress((int) entity.nextLevelPercent);
            ((TextView) findViewById(R.id.right_distance_text1))
                    .setText(getString(R.string.distance_score, entity.nextLevelScore - totalScore));
            normalLayout.setVisibility(View.GONE);
            endLevelLayout.setVisibility(View.GONE);
        }else if(entity.curLevel == 9) {
            findViewById(R.id.primary_layout).setVisibility(View.GONE);
            normalLayout.setVisibility(View.GONE);
            endLevelLayout.setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.primary_layout).setVisibility(View.GONE);
            endLevelLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
            // In the normal layout the bar toward the previous level is always full and its
            // distance is hidden; only the bar toward the next level shows progress.
            leftProgressBar.setProgress(100);
            leftDistanceText.setVisibility(View.GONE);
            // For curLevel 4 the three labels read Lv3, Lv4 (current) and Lv5.
            leftLevelText.setText("Lv" + (entity.curLevel - 1));
            rightLevelText.setText("Lv" + (entity.curLevel + 1));
            curLevelText.setText("Lv" + entity.curLevel);
            rightProgressBar.setProgress((int) entity.nextLevelPercent);
            // The distance is nextLevelScore minus totalScore, formatted by the distance_score
            // string: with 500 and 320 it passes 180.
            rightDistanceText.setText(getString(R.string.distance_score, entity.nextLevelScore - totalScore));
        }

        // each bar grows with its score and is capped at the full width from 1000 on
        loginedText.setText(entity.activeMidList.get(0).desc);
        // Rows come from activeMidList in this order: 0 logined, 1 readed, 2 noted, 3 buyed, 4
        // accepted, 5 shared. Changing the list order moves each label and score to a different
        // row.
        loginedValueText.setText(entity.activeMidList.get(0).score);
        LinearLayout.LayoutParams linearLayoutParam = (LinearLayout.LayoutParams) loginedImg
                .getLayoutParams();
        // Bar width is width times score/1000. With width 630, a score of 250 gives 157.5, which
        // is cut to 157px. A score of 1500 gives 945, which is above 630, so the bar takes 630.
        float loginedImgMaxWidth = width
                * (Float.valueOf(entity.activeMidList.get(0).score) / 1000);
        linearLayoutParam.width = loginedImgMaxWidth > width ? width
                : (int) (width * (Float.valueOf(entity.activeMidList.get(0).score) / 1000));
        loginedImg.setLayoutParams(linearLayoutParam);

        readedText.setText(entity.activeMidList.get(1).desc);
        readedValueText.setText(entity.activeMidList.get(1).score);
        linearLayoutParam = (LinearLayout.LayoutParams) readedImg
                .getLayoutParams();
        float readedImgMaxWidth = width
                * (Float.valueOf(entity.activeMidList.get(1).score) / 1000);
        linearLayoutParam.width = readedImgMaxWidth > width ? width
                : (int) (width * (Float.valueOf(entity.activeMidList.get(1).score) / 1000));
        readedImg.setLayoutParams(linearLayoutParam);

        notedText.setText(entity.activeMidList.get(2).desc);
        notedValueText.setText(entity.activeMidList.get(2).score);
        linearLayoutParam = (LinearLayout.LayoutParams) notedImg.getLayoutParams();
        float notedImgMaxWidth = width
                * (Float.valueOf(entity.activeMidList.get(2).score) / 1000);
        linearLayoutParam.width = notedImgMaxWidth > width ? width
                : (int) (width * (Float.valueOf(entity.activeMidList.get(2).score) / 1000));
        notedImg.setLayoutParams(linearLayoutParam);

        buyedText.setText(entity.activeMidList.get(3).desc);
        buyedValueText.setText(entity.activeMidList.get(3).score);
        linearLayoutParam = (LinearLayout.LayoutParams) buyedImg.getLayoutParams();
        float buyedImgMaxWidth = width
                * (Float.valueOf(entity.activeMidList.get(3).score) / 1000);
        linearLayoutParam.width = buyedImgMaxWidth > width ? width
                : (int) (width * (Float.valueOf(entity.activeMidList.get(3).score) / 1000));
        buyedImg.setLayoutParams(linearLayoutParam);

        acceptedText.setText(entity.activeMidList.get(4).desc);
        acceptedValueText.setText(entity.activeMidList.get(4).score);
        linearLayoutParam = (LinearLayout.LayoutParams) acceptedImg.getLayoutParams();
        float acceptedImgMaxWidth = width
                * (Float.valueOf(entity.activeMidList.get(4).score) / 1000);
        linearLayoutParam.width = acceptedImgMaxWidth > width ? width
                : (int) (width * (Float.valueOf(entity.activeMidList.get(4).score) / 1000));
        acceptedImg.setLayoutParams(linearLayoutParam);

        sharedText.setText(entity.activeMidList.get(5).desc);
        sharedValueText.setText(entity.activeMidList.get(5).score);
        linearLayoutParam = (LinearLayout.LayoutParams) sharedImg.getLayoutParams();
        float sharedImgMaxWidth = width
                * (Float.valueOf(entity.activeMidList.get(5).score) / 1000);
        linearLayoutParam.width = sharedImgMaxWidth > width ? width
                : (int) (width * (Float.valueOf(entity.activeMidList.get(5).score) / 1000));
        sharedImg.setLayoutParams(linearLayoutParam);


        // activeUpList feeds three more rows (0 commented, 1 transponded, 2 collected), sized by
        // the same score/1000 rule.
        commentedValueText.setText(entity.activeUpList.get(0).score);
        commentedText.setText(entity.activeUpList.get(0).desc);
        linearLayoutParam = (LinearLayout.LayoutParams) commentedImg
                .getLayoutParams();
        float commentedImgMaxWidth = width
                * (Float.valueOf(entity.activeUpList.get(0).score) / 1000);
        linearLayoutParam.width = commentedImgMaxWidth > width ? width
                : (int) (width * (Float.valueOf(entity.activeUpList.get(0).score) / 1000));
        commentedImg.setLayoutParams(linearLayoutParam);

        transpondedText.setText(entity.activeUpList.get(1).desc);
        transpondedValueText.setText(entity.activeUpList.get(1).score);
        linearLayoutParam = (LinearLayout.LayoutParams) transpondedImg
                .getLayoutParams();
        float transpondedImgMaxWidth = width
                * (Float.valueOf(entity.activeUpList.get(1).score) / 1000);
        linearLayoutParam.width = transpondedImgMaxWidth > width ? width
                : (int) (width * (Float.valueOf(entity.activeUpList.get(1).score) / 1000));
        transpondedImg.setLayoutParams(linearLayoutParam);

        collectedText.setText(entity.activeUpList.get(2).desc);
        this.collectedValueText.setText(entity.activeUpList.get(2).score);
        linearLayoutParam = (LinearLayout.LayoutParams) collectedImg
                .getLayoutParams();
        float collectedImgMaxWidth = width
                * (Float.valueOf(entity.activeUpList.get(2).score) / 1000);
        linearLayoutParam.width = collectedImgMaxWidth > width ? width
                : (int) (width * (Float.valueOf(entity.activeUpList.get(2).score) / 1000));
        collectedImg.setLayoutParams(linearLayoutParam);

        // The two bottom boxes show desc and score from activeDownList entries 0 and 1.
        levelLeftDesc.setText(entity.activeDownList.get(0).desc);
        levelLeftValue.setText(entity.activeDownList.get(0).score);
        levelRightDesc.setText(entity.activeDownList.get(1).desc);
        levelRightValue.setText(entity.activeDownList.get(1).score);

        // Status "1" turns the value and title blue and swaps both backgrounds. Other values set
        // nothing, so styling applied by an earlier bind stays in place. status must be non-null
        // for equals to be called.
        if (entity.activeDownList.get(0).status.equals("1")) {
            levelLeftValue.setTextColor(0xFF3DABFC);
            TextView textView = (TextView) findViewById(R.id.level_left_title);
            textView.setTextColor(0xFF3DABFC);
            levelLeftLayout.setBackgroundResource(R.drawable.active_text_bg);
            activeDownLeftLayout.setBackgroundResource(R.drawable.active_layout_bg);
        }
        if (entity.activeDownList.get(1).status.equals("1")) {
            levelRightValue.setTextColor(0xFF3DABFC);
            TextView textView = (TextView) findViewById(R.id.level_right_title);
            textView.setTextColor(0xFF3DABFC);
            levelRightLayout.setBackgroundResource(R.drawable.active_text_bg);
            activeDownRightLayout.setBackgroundResource(R.drawable.active_layout_bg);
        }
    }

    @Override
    public final void onClick(View view) {
        // Only the back view is wired to this listener, and it closes the screen.
        if (view.getId() == R.id.back_view) {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.active_value_detail);
        // Views are looked up before the cached entity is bound, since bindEntity writes to these
        // fields.
        findViewById(R.id.back_view).setOnClickListener(this);
        levelScroll = (PullToRefreshScrollView) findViewById(R.id.level_scroll);
        // Pulling the scroll view triggers the MultiCallbackHandler listener built with this
        // activity and code 0.
        levelScroll.setOnRefreshListener(new MultiCallbackHandler(ActiveValueActivity.this, 0));
        normalLayout = (RelativeLayout) findViewById(R.id.nomal_layout);
        endLevelLayout = (RelativeLayout) findViewById(R.id.end_level_layout);

        leftLevelText = (TextView) findViewById(R.id.left_level_text);
        rightLevelText = (TextView) findViewById(R.id.right_level_text);
        curLevelText = (TextView) findViewById(R.id.cur_level_text);
        leftProgressBar = (ProgressBar) findViewById(R.id.left_pb_progressbar);
        rightProgressBar = (ProgressBar) findViewById(R.id.right_pb_progressbar);
        myValueText = (TextView) findViewById(R.id.my_value_text);

        loginedText = (TextView) findViewById(R.id.logined_text);
        loginedImg = (ImageView) findViewById(R.id.logined_img);
        loginedValueText = (TextView) findViewById(R.id.logined_value_text);

        readedImg = (ImageView) findViewById(R.id.readed_img);
        readedText = (TextView) findViewById(R.id.readed_text);
        readedValueText = (TextView) findViewById(R.id.readed_value_text);

        buyedImg = (ImageView) findViewById(R.id.buyed_img);
        buyedText = (TextView) findViewById(R.id.buyed_text);
        buyedValueText = (TextView) findViewById(R.id.buyed_value_text);

        acceptedImg = (ImageView) findViewById(R.id.accepted_img);
        acceptedText = (TextView) findViewById(R.id.accepted_text);
        acceptedValueText = (TextView) findViewById(R.id.accepted_value_text);

        sharedImg = (ImageView) findViewById(R.id.shared_img);
        sharedText = (TextView) findViewById(R.id.shared_text);
        sharedValueText = (TextView) findViewById(R.id.shared_value_text);

        notedImg = (ImageView) findViewById(R.id.noted_img);
        notedText = (TextView) findViewById(R.id.noted_text);
        notedValueText = (TextView) findViewById(R.id.noted_value_text);

        collectedImg = (ImageView) findViewById(R.id.collected_img);
        collectedText = (TextView) findViewById(R.id.collected_text);
        collectedValueText = (TextView) findViewById(R.id.collected_value_text);

        transpondedImg = (ImageView) findViewById(R.id.transponded_img);
        transpondedText = (TextView) findViewById(R.id.transponded_text);
        transpondedValueText = (TextView) findViewById(R.id.transponded_value_text);

        commentedImg = (ImageView) findViewById(R.id.commented_img);
        commentedText = (TextView) findViewById(R.id.commented_text);
        commentedValueText = (TextView) findViewById(R.id.commented_value_text);

        levelLeftDesc = (TextView) findViewById(R.id.level_left_desc);
        levelRightDesc = (TextView) findViewById(R.id.level_right_desc);
        leftDistanceText = (TextView) findViewById(R.id.left_distance_text);
        rightDistanceText = (TextView) findViewById(R.id.right_distance_text);
        levelLeftValue = (TextView) findViewById(R.id.level_left_value);
        levelRightValue = (TextView) findViewById(R.id.level_right_value);
        activeDownLeftLayout = (RelativeLayout) findViewById(R.id.active_down_left_layout);
        levelLeftLayout = (LinearLayout) findViewById(R.id.level_left_layout);
        levelRightLayout = (LinearLayout) findViewById(R.id.level_right_layout);
        activeDownRightLayout = (RelativeLayout) findViewById(R.id.active_down_right_layout);

        // Data from the last successful load is shown at once. The CachedList cast is unchecked,
        // and get(0) relies on the stored list holding the single entity that onActiveLoaded
        // saved.
        ActiveDetailEntity entity = null;
        CachedList<ActiveDetailEntity> cachedList = (CachedList<ActiveDetailEntity>) CachedModel
                .find(MPREpubReader.getInstance().getModelCache(), "active",
                        CachedList.class);
        if (cachedList != null) {
            entity = cachedList.getList().get(0);
        }

        if (entity != null) {
            bindEntity(entity);
        }

        // A fresh request is sent on every create, whether or not cached data was found.
        requestActiveData();
    }
}
