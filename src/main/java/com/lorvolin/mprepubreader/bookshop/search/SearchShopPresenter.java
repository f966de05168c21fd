/*
 * Holds the in-shop search logic for SearchShopActivity. It reads and clears the per-user search
 * history that AppPrefs keeps as a ";"-separated string, shows hot search entries taken from the
 * model cache, and posts search requests. Every result is shown by casting the view to
 * SearchShopActivity and calling its methods. Search responses go to an EmptyRequestCallback, so
 * nothing here acts on them.
 */
package com.lorvolin.mprepubreader.bookshop.search;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.mdroid.cache.CachedList;
import android.support.mdroid.cache.CachedModel;
import android.text.TextUtils;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.activity.NetworkBookSearchActivity;
import com.lorvolin.mprepubreader.application.ApplicationListener;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import http.HttpClient2;
import http.ResultCallback;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

/******************************************************************************
 * 类名: SearchShopPresenter
 * 功能: 店中店搜索逻辑
 ******************************************************************************/
public final class SearchShopPresenter
        implements ApplicationListener

{

    private SearchShopView view;

    private Context context;

    private String userId;

    /**
     * Set once the first request is posted. Nothing in this class sets it back, so later non-empty
     * input returns early.
     */
    private boolean searching = false;

    private ResultCallback searchCallback;

    SearchShopPresenter(Context context, SearchShopView view, String userId){
        this.context = context;
        this.view = view;
        this.userId = userId;
        this.searchCallback = new EmptyRequestCallback();
    }

    public void clearHistory() {
        // Each entry is stored followed by ";". Deleting the first copy of "entry;" one at a time,
        // in stored order, empties the string.
        String[] history = AppPrefs.getInstance().getSearchString(this.userId).split(";");
        for(int i = 0 ; i < history.length ; i++){
            String searchHistory = history[i];
            // Re-reads the stored string on each pass, so every delete works on what the previous
            // pass saved. Example: "a;b;" splits into a and b; the first pass saves "b;" and the
            // second saves an empty string.
            StringBuilder sb = new StringBuilder(AppPrefs.getInstance().getSearchString(this.userId));
            int indexOfSearchHistory ;
            try {
                indexOfSearchHistory = sb.indexOf(searchHistory + ";");
                // If an entry is missing, indexOf gives -1 and delete throws; the catch skips
                // that entry.
                sb.delete(indexOfSearchHistory , indexOfSearchHistory + searchHistory.length() + ";".length());
                AppPrefs.setSearchString(this.userId,sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ((SearchShopActivity)this.view).showEmptyHistory();
    }

    public void closeSearch() {
        ((SearchShopActivity)this.view).finish();
    }

    public void searchBooks(String s) {
        ConnectivityManager localConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the call returns before any UI change.
        if(localConnectivityManager.getActiveNetworkInfo() != null){

        }else {
            return;
        }
        // Empty text shows the loading hint and sends nothing.
        if(!TextUtils.isEmpty(s)){
            if(searching){
                return;
            }
            ((SearchShopActivity)view).hideHotSearch();
            ((SearchShopActivity)view).clearHistoryList();
            JSONObject params = new JSONObject();
            try{
                params.put("p_version", "1");
                params.put("user_id", userId);
                params.put("search_info",s);
                params.put("page_size","10");
                // Always asks for the first page of 10 results.
                params.put("page_index","0");
                ((SearchShopActivity)view).showLoadingState();
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.network.search"),
                    params.toString(), searchCallback);
            searching = true;
        }else{
            ((SearchShopActivity)view).showLoadingHint();
        }
    }

    public void loadSearchHistory(){
        ((SearchShopActivity)view).hideResultCount();
        ArrayList<String> list = null;
        String[] history = AppPrefs.getInstance().getSearchString(userId).split(";");
        // split always returns at least one element, so an empty store gives [""]; that case is
        // treated as no history.
        if(history.length != 0 && !TextUtils.isEmpty(history[0])){
            list = new ArrayList<String>();
            for(int i = 0 ; i < history.length ; i ++){
                String search = null;
                try {
                    // Entries are URL-decoded as UTF-8, and a failed decode adds null to the list.
                    search = URLDecoder.decode(history[i], "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                list.add(search);
            }
        }
        if(list == null || list.size() == 0){
            ((SearchShopActivity)view).showEmptyHistory();
        }else {
            ((SearchShopActivity) view).showSearchHistory(list);
        }
        // Hot search entries are looked up in the app's model cache under the class's string form
        // (for example "class …NetworkBookSearchActivity") followed by "_".
        CachedList hotSearch = CachedModel.find(MPREpubReader.getInstance().getModelCache(), (new StringBuilder(String.valueOf(NetworkBookSearchActivity.class))).append("_").toString(), CachedList.class);
        if(hotSearch != null && hotSearch.size() > 0){
            ((SearchShopActivity)view).showHotSearch(hotSearch.getList());

        }else{
            ((SearchShopActivity)view).hideHotSearch();
        }
    }
}
