/*
 * Holds the book-club feed and its paging state, and issues the requests whose responses
 * BookClubCallback writes back into that state. init restores the feed cached for the current
 * user, then refreshes from the server when a network is available. refresh fetches page 0 and
 * loadNextPage each following page, ten items at a time. loadBookClubDetail re-fetches one post by
 * its mp id and records where it sits in the list. getBookClubList must create the list before
 * init, and init must run before any request, since init builds the callbacks.
 */
package app.bookclub2;

import android.content.Context;
import android.support.mdroid.cache.CacheStore;
import android.support.mdroid.cache.CachedList;
import android.support.mdroid.cache.CachedModel;

import androidx.fragment.app.FragmentActivity;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ApplicationListener;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookClubEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bookclub.BookClubApi;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import http.HttpClient2;
import http.ResultCallback;
import viewutil.DisplayUtils;

final class BookClubPresenter
        implements ApplicationListener
{
    /**
     * Cast to BookClubFragment here and in the callback, so any other BookClubHost implementation
     * fails with ClassCastException.
     */
    BookClubHost view;
    private Context context;
    /**
     * Created lazily by getBookClubList; the callbacks clear, append to and replace entries in
     * this same instance.
     */
    ArrayList bookClubList;
    /**
     * Sent as filter_goods_id_set in every list request; init seeds it with the single value "-1",
     * and setGoodsIds replaces it.
     */
    private List goodsIds;
    /**
     * Starts true and is cleared by the callbacks when a page comes back short.
     */
    boolean hasMore = true;
    /**
     * -1 means the post being re-fetched was not found in the list, and its detail is then not
     * written back.
     */
    int selectedIndex = -1;
    String selectedMpId;
    /**
     * Reset to 0 by refresh and advanced before each next-page request, so the first next page
     * asks for 1.
     */
    private int pageIndex = 0;
    /**
     * True when a refresh starts with an empty list; passed as the first argument of
     * requestMainBookList.
     */
    private boolean firstLoad;
    private ResultCallback refreshCallback;
    private ResultCallback loadMoreCallback;
    private ResultCallback detailCallback;
    String tag;

    BookClubPresenter(FragmentActivity fragmentactivity, BookClubHost bookclubhost)
    {
        firstLoad = false;
        tag = BookClubPresenter.class.getName();
        context = fragmentactivity;
        view = bookclubhost;
    }


    static void saveCache(BookClubPresenter bookclubpresenter, ArrayList arraylist)
    {
        AppPrefs appPrefs = AppPrefs.getSingleton();
        // The key is "book_club_" followed by the user id, the same key init reads, so each user
        // has a separate cached feed.
        String key = "book_club_".concat(AppPrefs.getUserId());
        CachedList bookClubCacheList = new CachedList(key);
        bookClubCacheList.setList(arraylist);
        bookClubCacheList.save(MPREpubReader.getInstance().getModelCache());
    }

    public final void init()
    {
        goodsIds = new ArrayList();
        goodsIds.add("-1");
        // The refresh, page and detail callbacks are built once here; a request made before init
        // would pass a null callback.
        refreshCallback = new BookClubCallback(this, 0);
        loadMoreCallback = new BookClubCallback(this, 1);
        detailCallback = new BookClubCallback(this, 2);
        CacheStore cacheStore = MPREpubReader.getInstance().getModelCache();
        AppPrefs appPrefs = AppPrefs.getSingleton();
        String key = "book_club_".concat(AppPrefs.getUserId());
        CachedList bookClubCacheList = CachedModel.find(cacheStore, key, CachedList.class);
        List list = null;
        if (bookClubCacheList != null)
        {
            list = bookClubCacheList.getList();
        }
        // Cached items replace the list contents only when the cache holds at least one item;
        // otherwise the list keeps what it had.
        if (list != null && list.size() > 0)
        {
            bookClubList.clear();
            bookClubList.addAll(list);
        }
        if (((BookClubFragment) view).listAdapter != null)
        {
            ((BookClubFragment) view).listAdapter.notifyDataSetChanged();
        }
        ((BookClubFragment) view).postRefreshDelayed();
        // Without a network the cached items stay on screen and no request is sent.
        if (!DisplayUtils.isNetworkAvailable(context))
        {
            ((BookClubFragment) view).showToastResource(R.string.no_aviliable_network);
            return;
        } else
        {
            refresh();
            return;
        }
    }

    public final void loadNextPage()
    {
        JSONObject jsonobject = new JSONObject();
        try
        {
            AppPrefs appPrefs = AppPrefs.getSingleton();
            jsonobject.put("user_id", AppPrefs.getUserId());
            jsonobject.put("page_size", "10");
            jsonobject.put("filter_goods_id_set", new JSONArray(goodsIds));
            jsonobject.put("p_version", "1");
            // The index advances when the request is built, whatever the response turns out to be;
            // only refresh resets it.
            jsonobject.put("page_index", (new StringBuilder()).append(++pageIndex).toString());
        } catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        BookClubApi.requestMainBookList(false, jsonobject, loadMoreCallback);
    }

    public final void refresh()
    {
        pageIndex = 0;
        firstLoad = bookClubList.isEmpty();
        JSONObject jsonobject = new JSONObject();
        try
        {
            AppPrefs appPrefs = AppPrefs.getSingleton();
            jsonobject.put("user_id", AppPrefs.getUserId());
            jsonobject.put("page_size", "10");
            jsonobject.put("filter_goods_id_set", new JSONArray(goodsIds));
            jsonobject.put("p_version", "1");
            jsonobject.put("page_index", (new StringBuilder()).append(pageIndex).toString());
        } catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        BookClubApi.requestMainBookList(firstLoad, jsonobject, refreshCallback);
    }

    public final void setGoodsIds(List list)
    {
        goodsIds = list;
    }

    public final List getBookClubList()
    {
        if (bookClubList == null)
        {
            bookClubList = new ArrayList<Object>();
        }
        return bookClubList;
    }


    public final boolean isHasMore()
    {
        return hasMore;
    }


    public final void loadBookClubDetail(String sId)
    {
        selectedMpId = sId;
        selectedIndex = -1;
        // A linear search takes the first entry whose mpId matches; a post no longer in the list
        // leaves selectedIndex at -1.
        for (int i = 0; i < bookClubList.size(); i++)
        {
            BookClubEntity bookClubEntity = (BookClubEntity) bookClubList.get(i);
            if (bookClubEntity.mpId.equals(selectedMpId))
            {
                selectedIndex = i;
                break;
            }
        }

        JSONObject jsonobject = new JSONObject();
        try
        {
            jsonobject.put("mp_id", selectedMpId);
            AppPrefs appPrefs = AppPrefs.getSingleton();
            jsonobject.put("user_id", AppPrefs.getUserId());
            jsonobject.put("p_version", "1");
        } catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        // The reply goes to detailCallback, which writes the parsed post back at selectedIndex.
        HttpClient2.post(true,
                false,
                CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.load.bookdata.item"),
                jsonobject.toString(), detailCallback);
    }

    public final BookClubEntity getEntity(int index)
    {
        // Throws IndexOutOfBoundsException for an index outside 0 to size-1.
        return (BookClubEntity) bookClubList.get(index);
    }


    public final void updateNoteNum(String bookId, String flag)
    {
        // Every entry with this book id is adjusted, not only the first, so two posts about one
        // book both change.
        for (int i = 0; i < bookClubList.size(); i++)
        {
            BookClubEntity curBookClubEntity = (BookClubEntity) bookClubList.get(i);
            if (curBookClubEntity.book.bookId.equals(bookId))
            {
                // "1" adds one; any other flag, null included, subtracts one, with no floor at
                // zero.
                if ("1".equals(flag))
                {
                    curBookClubEntity.noteNum++;
                } else
                {
                    curBookClubEntity.noteNum--;
                }
            }
        }
    }


}
