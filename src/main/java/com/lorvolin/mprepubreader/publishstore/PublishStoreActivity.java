/*
 * Shows one publisher's store: a header with the name, logo, follower count and follow button, and
 * a ViewPager with one PublishStoreFragment per title menu. onCreate reads the shop from the
 * "book_shop_json" extra or from a serialized CPEntity in "cp". It then wires click and tab
 * listeners, posts the title-menu request that TitleMenuCallback answers, and asks BookClubApi for
 * shop details through uiHandler. Loaded menus reach onTitleMenusLoaded, which posts a
 * ListRefreshRunnable, sends message 1 to uiHandler and saves the list in the model cache under
 * the shop id. onDestroy clears the pager, drops pending uiHandler work and unregisters
 * followReceiver.
 */
package com.lorvolin.mprepubreader.publishstore;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.mdroid.cache.CachedList;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.audio.FileUtils;
import app.bookclub.BookClubApi;
import app.settings.AppEnvironment;
import http.HttpClient2;
import app.util.ToastUtils;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.BookClassificationActivity;
import com.lorvolin.mprepubreader.activity.NetworkBookSearchActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.CPEntity;
import com.lorvolin.mprepubreader.publishstore.views.CategoryTabStrip;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import contract.PublishStoreView;

public class PublishStoreActivity extends FragmentActivity implements PublishStoreView {

    private TextView nameView;
    private CircleImageView iconView;

    private String shopId;
    private String shopLogo;
    private String publisherName;

    /**
     * Intents for the classification and search screens, created in onCreate and given the shop id
     * there.
     */
    Intent classificationIntent;
    Intent searchIntent;


    private ImageLoader imageLoader;

    /**
     * The shop being shown; it is built from the JSON extra or taken from the "cp" extra, and
     * bindCpInfo later updates its followFlag.
     */
    CPEntity cpEntity;
    /**
     * Backing list for pagerAdapter; it stays empty until the title-menu request answers.
     */
    ArrayList titleMenus;

    ViewPager viewPager;
    TitleMenuPagerAdapter pagerAdapter;

    CategoryTabStrip categoryStrip;
    int selectedIndex = -1;

    private PublishStoreHandler uiHandler;

    private PublishListLoader publishLoader;
    private TextView peopleSizeView;

    private TextView followButton;
    /**
     * Registered in onCreate for the two follow-change actions and unregistered in onDestroy.
     */
    private BroadcastReceiver followReceiver = new FollowChangeReceiver(this);

    /**
     * Passes uiHandler to BookClubApi, so it must be called after onCreate has created that
     * handler.
     */
    final void loadCpInfo() {
        String userId = CommonUtils.getSessionValue();
        JSONObject params = new JSONObject();

        try {
            params.put("user_id", userId);
            // Because of the "" prefix, a null shopId is sent as the text "null" instead of
            // JSONObject dropping the key.
            params.put("shop_id", "" + this.shopId);
            params.put("p_version", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BookClubApi.requestCpDetail(params, this.uiHandler);
    }


    /**
     * entity.followFlag must be non-null, and only "1" counts as followed. The name and logo
     * change only for non-empty values, so otherwise the values set in onCreate remain.
     */
    public final void bindCpInfo(CPEntity entity) {

        if (entity.followFlag.equals("1")) {
            this.followButton.setText("已关注");
        } else {
            this.followButton.setText("关注");
        }

        if (!TextUtils.isEmpty(entity.ownerName)) {
            this.nameView.setText(entity.ownerName);
        }

        if (!TextUtils.isEmpty(entity.ownerImage)) {
            this.imageLoader.displayImage(entity.ownerImage, this.iconView, null);
        }

        // getString already inserts followNumber into the wone_size text; the String.format around
        // it is given no further arguments.
        peopleSizeView.setText(String.format(getString(R.string.wone_size, entity.followNumber)));

        // Only followFlag is copied into cpEntity; its other fields keep the values set in
        // onCreate.
        this.cpEntity.followFlag = entity.followFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.publish_store_layout);

        Intent intent = getIntent();
        // finish() only schedules closing, so the view setup below still runs.
        if (intent == null) {
            ToastUtils.show(R.string.get_banals, Toast.LENGTH_SHORT);
            finish();
        } else {
            String shopJson;
            // The JSON extra takes priority; the serialized "cp" extra is read only when the JSON
            // extra is missing or empty.
            if (!TextUtils.isEmpty(shopJson = intent.getStringExtra("book_shop_json"))) {
                // break checkShopId goes on with a non-empty shop id; break parseShop skips the
                // rest of the parsing after an empty id has finished the activity.
                parseShop:
                {
                    try {
                        JSONObject shopObject;
                        checkShopId:
                        {
                            shopObject = new JSONObject(shopJson);
                            this.shopId = shopObject.optString("shopId");
                            if (!TextUtils.isEmpty(this.shopId)) {
                                break checkShopId;
                            }

                            ToastUtils.show(R.string.get_banals, Toast.LENGTH_SHORT);
                            this.finish();
                            break parseShop;
                        }

                        this.shopLogo = shopObject.optString("shopLogo");
                        this.publisherName = shopObject.optString("publisherName");
                        CPEntity shopEntity = new CPEntity();
                        this.cpEntity = shopEntity;
                        shopEntity.ownerId = this.shopId;
                        this.cpEntity.ownerImage = this.shopLogo;
                        this.cpEntity.ownerName = this.publisherName;
                        this.cpEntity.describe = shopObject.optString("shopDescription");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // When the JSON extra is absent, the "cp" extra must hold a CPEntity, because
                // cp.ownerId is read without a check.
                CPEntity cp = (CPEntity) intent.getSerializableExtra("cp");
                this.cpEntity = cp;
                this.shopId = cp.ownerId;
                this.shopLogo = this.cpEntity.ownerImage;
                this.publisherName = this.cpEntity.ownerName;
            }
        }

        peopleSizeView = findViewById(R.id.publish_people_size);

        this.nameView = (TextView) this.findViewById(R.id.publish_name);
        this.iconView = (CircleImageView) this.findViewById(R.id.publish_icon);
        this.categoryStrip = (CategoryTabStrip) this.findViewById(R.id.category_strip);
        this.viewPager = (ViewPager) this.findViewById(R.id.view_pager);
        this.followButton = (TextView) this.findViewById(R.id.follow);


        this.categoryStrip.setOnTabSelectedListener(new ReloadListener(this));

        // All four views share PublishStoreClickListener, told apart by the codes 0 to 3.
        findViewById(R.id.book_class).setOnClickListener(new PublishStoreClickListener(this, 0));
        findViewById(R.id.image_back).setOnClickListener(new PublishStoreClickListener(this, 1));
        findViewById(R.id.search_input).setOnClickListener(new PublishStoreClickListener(this, 2));
        followButton.setOnClickListener(new PublishStoreClickListener(this, 3));


        if (this.imageLoader == null) {
            this.imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
            this.imageLoader.setDefaultImage(R.drawable.default_book_icon);
        }

        if (this.titleMenus == null) {
            this.titleMenus = new ArrayList();
        } else {
            this.titleMenus.clear();
        }

        // The adapter holds the same, still empty list object, so the pager starts with a count of
        // 0.
        this.pagerAdapter = new TitleMenuPagerAdapter(this.getSupportFragmentManager(), this.titleMenus);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Both reply paths, the menu list and the shop details, go through uiHandler, so it is
        // created before either request is sent.
        this.uiHandler = new PublishStoreHandler(this);
        this.publishLoader = new PublishListLoader(this);
        PublishListLoader loader = this.publishLoader;
        // The shop id is captured in the callback, so every parsed menu carries it.
        String requestShopId = this.shopId;
        String url = CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.get.cptitles");
        int runMode = MPREpubReader.appState;
        String userId = CommonUtils.getSessionValue();
        JSONObject params = new JSONObject();

        try {
            params.put("user_id", userId);
            params.put("shop_id", requestShopId);
            params.put("p_version", "1");
            HttpClient2.post(url, params.toString(), new TitleMenuCallback(loader, requestShopId));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The header shows the intent's name and logo at once; bindCpInfo replaces them when the
        // server details arrive.
        if (!TextUtils.isEmpty(publisherName)) {
            nameView.setText(publisherName);
        }

        if (!TextUtils.isEmpty(shopLogo)) {
            imageLoader.displayImage(shopLogo, iconView, null);
        }

        if (classificationIntent == null) {
            classificationIntent = new Intent(this, BookClassificationActivity.class);
        }
        classificationIntent.putExtra("shopId", shopId);

        if (searchIntent == null) {
            searchIntent = new Intent(this, NetworkBookSearchActivity.class);
        }
        searchIntent.putExtra("indexPage", 5);
        searchIntent.putExtra("shopId", shopId);


        loadCpInfo();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.servciedata.canclfllowsuccess");
        filter.addAction("com.servicedata.updatefllow");
        // Registered through FileUtils, but removed with unregisterReceiver in onDestroy.
        FileUtils.registerReceiver(this, this.followReceiver, filter);


    }

    @Override
    protected void onDestroy() {

        // Each field is nulled after cleanup; onTitleMenusLoaded checks uiHandler for null, so a
        // late reply posts nothing.
        if (this.viewPager != null) {
            this.viewPager.destroyDrawingCache();
            this.viewPager.removeAllViews();
            this.viewPager = null;
        }

        if (this.uiHandler != null) {
            // Passing null removes every pending runnable and message, so no queued
            // ListRefreshRunnable runs after destruction.
            this.uiHandler.removeCallbacksAndMessages(null);
            this.uiHandler = null;
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch lets super.onDestroy still run.
        try {
            if (this.followReceiver != null) {
                this.unregisterReceiver(this.followReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onTitleMenusLoaded(ArrayList dataList) {
        // An empty list changes nothing: no pages are added and no cache is written.
        if (dataList.size() > 0) {
            PublishStoreHandler handler = this.uiHandler;
            if (handler != null) {
                // The runnable and the message go through the same queue without delay, so the
                // runnable runs before message 1 is handled.
                handler.post(new ListRefreshRunnable(this, dataList));
                handler.sendEmptyMessage(1);
            }
            PublishListLoader publishListLoader = this.publishLoader;
            String shopId = this.shopId;
            publishListLoader.getClass();
            // The cache key is the shop id, so each shop's menu list is saved separately in the
            // model cache.
            CachedList cachedList = new CachedList<>(shopId);
            cachedList.setList(dataList);
            cachedList.save(MPREpubReader.getInstance().getModelCache());
        }
    }

    /**
     * A failed or cancelled menu request leaves the pager without pages.
     */
    @Override
    public void onTitleMenusFailed() {

    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void onDataLoaded(ArrayList list, boolean loadMore) {
    }
}
