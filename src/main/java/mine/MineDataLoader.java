/*
 * Loads the profile data for MineFragment and manages its blurred avatar. fetchMineData first
 * shows the entity cached for the current user id, then sends a request whose LoginCallback hands
 * the reply to parseUserInfo. parseUserInfo saves some fields to AppPrefs, binds the new entity
 * and caches it. The blurred bitmap comes either from LogoBlurThread or from disk through
 * loadBlurLogoFromCache, and both paths signal UiHandler with message 0. The view is held through
 * a WeakReference, and each use checks it for null first.
 */
package mine;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.mdroid.cache.CacheStore;
import android.support.mdroid.cache.CachedList;
import android.support.mdroid.cache.CachedModel;

import app.audio.FileUtils;
import app.blur.BlurProcessor;
import app.bookclub.BookClubApi;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ApplicationListener;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.MineDataEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;

import http.HttpClient2;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MineDataLoader implements ApplicationListener {
    //模糊处理后的图片
    Bitmap blurBitmap;

    MineDataLoader(MineView mineView) {
        this.viewRef = new WeakReference<>(mineView);
        // The Handler binds to the constructing thread's looper; MineFragment builds the loader in
        // onActivityCreated on the main thread, so blur signals are handled there.
        this.handler = new UiHandler(this);
        this.prefs = AppPrefs.getInstance();
        this.prefs.getClass();
        // The blur file name is the user id plus "_blur_logo", fixed when the loader is built; a
        // later change of user keeps this name until a new loader is made.
        this.blurFileName = AppPrefs.getUserId().concat("_blur_logo");
        AppEnvironment.getCacheBasePath();
        
        MPREpubReader.getInstance().getString(R.string.dir);
        MPREpubReader.getInstance().getString(R.string.logo_dir);
        // The blurred logo lives under the cache base path, then the R.string.dir folder, then
        // "/userImage/".
        this.userImageDir = (AppEnvironment.getCacheBasePath()) + (MPREpubReader.getInstance().getString(R.string.dir)) + "/userImage/";
    }

    /**
     * Static so LoginCallback can pass the loader in; any reply that HttpClient2.isSuccess rejects
     * is ignored without binding or caching.
     */
    static void parseUserInfo(MineDataLoader mineDataLoader, String jsonString) {
        if (HttpClient2.isSuccess(jsonString)) {
            try {
                JSONObject jsonObject;
                jsonObject = new JSONObject(jsonString);
                // The "status" value is read as text and parsed again, so it may arrive either as
                // a nested object or as a JSON string.
                JSONObject subObject = new JSONObject(jsonObject.getString("status"));
                MineDataEntity mineData = new MineDataEntity();
                // Fields read with getString are required: a missing one throws, which skips the
                // bind and the cache, but preferences written before that point (user name, logo
                // URL) stay saved.
                mineData.phoneNumber = subObject.optString("phone_number");
                //保存用户名
                AppPrefs.getInstance().setUserName(mineData.phoneNumber);
                mineData.logoUrl = subObject.getString("user_logo_url");
                //保存头像
                AppPrefs.getInstance().setLogoUrl(mineData.logoUrl);
                mineData.nickName = subObject.getString("user_nickname");
                //保存昵称
                AppPrefs.getInstance().getClass();
                AppPrefs.getEditor().putString("nickname", mineData.nickName).commit();
                mineData.sex = subObject.getString("user_gender");
                mineData.liveCity = subObject.getString("user_livein");
                mineData.saveNum = subObject.getString("fav_number");
                mineData.orderNum = subObject.getString("order_number");
                mineData.allOrderNum = subObject.getString("amount_order_number");
                mineData.historyNum = subObject.getString("foot_number");
                mineData.focusPublishNum = subObject.getString("follow_number");
                mineData.contactNum = subObject.getString("contact_number");
                //笔注数量
                mineData.noteNum = subObject.getString("note_number");
                mineData.levelNum = subObject.getString("lv");
                AppPrefs.getInstance().getClass();
                AppPrefs.getEditor().putString("level", mineData.levelNum).commit();
                //排名
                mineData.rank = subObject.getString("rank");
                // foot_list is optional, and any missing key inside an item becomes an empty
                // string.
                JSONArray footArray = subObject.optJSONArray("foot_list");
                if (footArray != null) {
                    for (int i = 0; i < footArray.length(); i++) {
                        ReadHistoryEntity readHistoryEntity = new ReadHistoryEntity();
                        JSONObject footItem = footArray.optJSONObject(i);
                        readHistoryEntity.bookId = footItem.optString("goods_id");
                        readHistoryEntity.bookName = footItem.optString("goods_name");
                        readHistoryEntity.bookImage = footItem.optString("cover_url");
                        readHistoryEntity.last_read_cfi = footItem.optString("cfi");
                        mineData.footList.add(readHistoryEntity);
                    }
                }
                // The bind uses isFromCache false, so the fragment loads the avatar with its blur
                // callback; the entity is cached afterwards.
                if (mineDataLoader.viewRef.get() != null) {
                    ((MineFragment) (MineView) mineDataLoader.viewRef.get()).bindMineData(mineData, false);
                }
                mineDataLoader.cacheEntity(mineData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores a one-item list under "mine_" plus the user id; fetchMineData reads item 0 under the
     * same key.
     */
    private void cacheEntity(MineDataEntity mineDataEntity) {
        if (this.viewRef.get() != null) {
            ((MineFragment) (MineView) this.viewRef.get()).getClass();
            AppPrefs.getInstance().getClass();
            CachedList<MineDataEntity> cachedList;
            cachedList = new CachedList<MineDataEntity>("mine_".concat(AppPrefs.getUserId()));
            cachedList.addItem(mineDataEntity);
            cachedList.save(MPREpubReader.getInstance().getModelCache());
        }
    }

    /**
     * The path is read under the user name plus "_blur_logo", the key LogoBlurThread writes; if no
     * bitmap comes back from that path, no message is sent.
     */
    public final void loadBlurLogoFromCache() {
        this.prefs.getClass();
        String blurLogoPath = AppPrefs.getPrefs().getString(( AppPrefs.getUserName()) + "_blur_logo", "");
        this.blurBitmap = FileUtils.getCoverIcon(blurLogoPath);
        if (this.blurBitmap != null) {
            this.handler.sendEmptyMessage(0);
        }
    }

    WeakReference viewRef;
    Handler handler;
    AppPrefs prefs;
    String blurFileName;
    String userImageDir;
    BlurProcessor blurProcessor;

    public final void fetchMineData() {
        MineDataEntity mineDataEntity = null;
        // jumpToShelf is consumed here: one call is skipped entirely and the flag is reset.
        if (MPREpubReader.getInstance().jumpToShelf) {
            MPREpubReader.getInstance().jumpToShelf = false;
            return;
        }
        if (this.viewRef.get() != null) {
            CacheStore cacheStore = MPREpubReader.getInstance().getModelCache();
            ((MineFragment) ((MineView) this.viewRef.get())).getClass();
            AppPrefs.getInstance().getClass();
            // This key must match the one cacheEntity writes: "mine_" plus the current user id.
            CachedModel cachedModel = CachedModel.find(cacheStore, "mine_".concat(AppPrefs.getUserId()), CachedList.class);
            CachedList cachedList = (CachedList) cachedModel;
            if (cachedList != null) {
                mineDataEntity = (MineDataEntity) cachedList.get(0);
            }
        }
        if (this.viewRef.get() != null) {
            MineView mineView = (MineView) this.viewRef.get();
            // Cached data is shown at once; with nothing cached, the placeholder avatar stays
            // until the server reply is bound.
            if (mineDataEntity != null) {
                MineFragment mineFragment = (MineFragment) mineView;
                mineFragment.setLastRank(mineDataEntity.rank);
                mineFragment.bindMineData(mineDataEntity, true);
            } else {
                ((MineFragment) mineView).showDefaultAvatar();
            }
            JSONObject json = new JSONObject();
            try {
                ((MineFragment) (MineView) this.viewRef.get()).getClass();
                AppPrefs.getInstance().getClass();
                // The request body is {"user_id": id, "p_version": "1"}, and the reply reaches
                // parseUserInfo through LoginCallback.
                json.put("user_id", ( AppPrefs.getUserId()));
                json.put("p_version", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BookClubApi.requestMyInfo(json, new LoginCallback(this));
        }
    }
}
