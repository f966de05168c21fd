/*
 * Shows the user's collections in a two-tab pager: one tab lists collections the user saved, the
 * other lists collections that come from friends. Each tab is a pull-to-refresh list with a
 * load-more footer. onCreate builds both pages, fills each list from the model cache under a key
 * ending in the session value, and wires the popup used to cancel a collection. It then asks
 * ReaderRequests for the first page of each tab. Static helpers take the activity as an argument
 * and apply replies, failures and removals to its lists. Per-tab pending flags keep at most one
 * page request in flight per tab.
 */
package com.lorvolin.mprepubreader.activity;

import app.audio.FileUtils;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.mdroid.cache.CachedList;
import android.support.mdroid.cache.CachedModel;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.BookClubAdapter;
import com.lorvolin.mprepubreader.adapter.NoteListAdapter;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.CollectionFormFriend;
import com.lorvolin.mprepubreader.widgets.TabIndicator.TabPageIndicator;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;
import com.lorvolin.mprepubreader.widgets.nomal.WifiDownloadDialog;

import app.adapter.ViewListPagerAdapter;
import app.audio.VoicePlayer;
import app.bookclub.ReaderRequests;
import app.settings.AppPrefs;
import viewutil.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static helpers read and write the package-private fields below directly, so this state is
 * shared between the activity and every caller of those helpers.
 */
@SuppressLint("InlinedApi")
public class CollectionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set when onCreate finds no cached friend list. Cleared when a cached list is found and after
     * every friend reply. Its value goes with each friend request and decides whether
     * onNetworkConnected reloads the friend tab.
     */
    private boolean friendNeedRefresh;
    /**
     * Index of the last friend page applied. A refresh resets it to 0, and a load-more asks for
     * this value plus one.
     */
    public int friendPageIndex;
    /**
     * True only when onCreate found no cached owner list; loadOwnerPage passes it along with each
     * owner request.
     */
    boolean ownerNeedRefresh;
    public int ownerPageIndex;
    private DefaultView friendEmptyView;
    /**
     * Holds CollectionFormFriend items. friendAdapter reads this same list object, so every change
     * must be followed by notifyDataSetChanged.
     */
    private ArrayList friendItems;
    /**
     * Footer under the friend list; a failed friend load hides the whole footer, not just its
     * loading state.
     */
    private View friendLoadMoreView;
    private View friendPage;
    private int friendPageSize;
    /**
     * Set once a friend request is sent and cleared by a reply or a failure; while it is set,
     * further friend loads are ignored.
     */
    boolean friendRequestPending;
    /**
     * Holds BookClubEntity items shared with ownerAdapter; saveCache(false) stores it under the
     * owner cache key.
     */
    ArrayList ownerItems;
    private View ownerLoadMoreView;
    int ownerPageSize;
    /**
     * Full-window popup holding the cancel-collection actions; while it shows, the back key
     * dismisses it first.
     */
    PopupWindow popupWindow;
    BookClubAdapter ownerAdapter;
    BookClubEntity selectedBookClub;
    DefaultView ownerEmptyView;
    /**
     * Owner-tab twin of friendRequestPending. loadOwnerPage sets it, and finishOwnerLoad clears
     * it.
     */
    boolean ownerRequestPending;
    PullToRefreshListView ownerList;
    private View ownerPage;
    /**
     * Loading-state view inside the owner footer, hidden at start and again when an owner load
     * ends.
     */
    View ownerLoadingState;
    PullToRefreshListView friendList;
    /**
     * Set to false in onCreate; while it stays false, each onNetworkConnected reloads the owner
     * tab from page 0.
     */
    boolean ownerFetched;
    /**
     * Pager pages in tab order: the owner page at position 0 and the friend page at position 1,
     * matching the title array in onCreate.
     */
    private final ArrayList pagerViews;
    boolean ownerRequesting;
    View collectionView;
    View friendLoadingState;
    /**
     * Set back to true by every owner refresh.
     */
    boolean ownerFirstPage;
    ReaderRequests collectionRequest;
    /**
     * Set true by a friend refresh, and set false once a reply brings fewer items than
     * friendPageSize.
     */
    boolean friendHasMore;
    /**
     * The single BookEntity reused by friendToBook, so each call overwrites the object that the
     * previous call returned.
     */
    private BookEntity cachedBook;
    private Handler deleteHandler;
    NoteListAdapter friendAdapter;
    private Handler friendHandler;
    /**
     * Id of the collection a cancel targets. sendCancelCollection sends it, and the two remove
     * helpers match list items against it.
     */
    String sourceId;
    /**
     * Type sent with a cancel request; it starts as "0".
     */
    String collectionType;
    private Handler ownerHandler;


    /**
     * Three handlers are built with codes 0, 1 and 2. The code-0 handler goes with owner page
     * requests, code 1 with friend page requests, and code 2 with cancel requests.
     */
    public CollectionActivity() {
        pagerViews = new ArrayList<View>();
        ownerRequestPending = false;
        ownerFirstPage = true;
        ownerPageIndex = 0;
        ownerPageSize = 10;
        friendRequestPending = false;
        friendHasMore = true;
        friendPageIndex = 0;
        friendPageSize = 10;
        collectionType = "0";
        ownerHandler = new CollectionHandler(this, 0);
        friendHandler = new CollectionHandler(this, 1);
        deleteHandler = new CollectionHandler(this, 2);
    }

    /**
     * Copies a friend item into the shared cachedBook. Content types "1" and "3" take the note's
     * end position as the last read position. Any other type, for example "2", takes the
     * abstract's start position (studybeginCfi). The preface always comes from the note's source
     * content.
     */
    static BookEntity friendToBook(CollectionActivity activity, CollectionFormFriend friend) {
        if (activity.cachedBook == null) {
            activity.cachedBook = new BookEntity();
        }
        activity.cachedBook.bookId = friend.bookId;
        activity.cachedBook.bookName = friend.bookName;
        activity.cachedBook.bookPerface = friend.note_source_content;
        if ("1".equals(friend.content_type) || "3".equals(friend.content_type)) {
            activity.cachedBook.last_read_cfi = friend.cfi_end_pos;
        } else {
            activity.cachedBook.last_read_cfi = friend.studybeginCfi;
        }
        return activity.cachedBook;
    }

    /**
     * Books whose trialFlag is "1" are refused with a toast. Otherwise the reader is opened with
     * fromType 4, but only over Wi-Fi; without Wi-Fi a WifiDownloadDialog is shown and no activity
     * starts. A null book skips the trial check and is put in the intent as it is.
     */
    static void openBook(CollectionActivity activity, BookClubEntity value) {
        if (value.book != null && "1".equals(value.book.trialFlag)) {
            activity.showToast(R.string.no_shi_read);
        } else {
            BookEntity book = value.book;
            Intent intent = new Intent(activity, ReaderActivity.class);
            intent.putExtra("mBookEntity", book);
            intent.putExtra("fromType", 4);
            if (FileUtils.isWifiConnected(MPREpubReader.getInstance())) {
                activity.startActivity(intent);
            } else {
                new WifiDownloadDialog(activity).show();
            }
        }
    }

    /**
     * Needs sourceId and collectionType set beforehand, because both go into the request. The
     * reply goes to deleteHandler. A JSONException while filling the object is only printed, and
     * the request is still sent with whatever fields were already put.
     */
    static void sendCancelCollection(CollectionActivity activity) {
        JSONObject network = new JSONObject();
        try {
            network.put("user_id", AppPrefs.getInstance().getUserId());
            network.put("p_version", "1");
            network.put("type", activity.collectionType);
            network.put("source_id", activity.sourceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.collectionRequest.cancelCollection(network, activity.deleteHandler);
    }

    /**
     * Ends an owner load that brought no data. It shows the empty view when the list holds
     * nothing, hides the footer's loading state and stops the pull indicator.
     */
    static void finishOwnerLoad(CollectionActivity activity) {
        // A failed load ends the request, so a pull or a scroll can ask again.
        activity.ownerRequestPending = false;
        if (activity.ownerItems.size() == 0 && activity.ownerEmptyView.getVisibility() == View.GONE) {
            activity.ownerEmptyView.setVisibility(View.VISIBLE);
        }
        if (activity.ownerLoadingState != null) {
            activity.ownerLoadingState.setVisibility(View.GONE);
        }
        if (activity.ownerList != null) {
            activity.ownerList.onRefreshComplete();
        }
    }

    /**
     * Applies one friend-tab reply. data is the raw JSON text, and params is the request that was
     * sent, whose page_index tells a refresh from a load-more. Null data counts as no result: the
     * request still ends and the loading UI is hidden, but the items are left untouched.
     */
    static void handleFriendResponse(CollectionActivity activity, JSONObject params, String data) {
        List collectionByFriendData;
        if (data == null) {
            collectionByFriendData = null;
        } else {
            // Parse the "status" array of the response into friend collection items
            ArrayList parsed = new ArrayList();
            try {
                // A reply without a "status" array yields an empty list, which is handled like an
                // empty page.
                JSONArray status = new JSONObject(data).optJSONArray("status");
                if (status != null) {
                    for (int i = 0; i < status.length(); i++) {
                        JSONObject item = status.getJSONObject(i);
                        CollectionFormFriend friend = new CollectionFormFriend();
                        friend.sendTime = item.optString("time");
                        friend.content_type = item.optString("content_type");
                        friend.userName = item.optString("user_nickname");
                        friend.userId = item.optString("user_id");
                        friend.friendContentId = item.optString("content_id");
                        friend.userImage = item.optString("user_logo_url");
                        friend.bookId = item.optString("goods_id");
                        friend.book_takeoff_flag = item.optString("book_takeoff_flag");
                        friend.trialFlag = item.optString("trial_flag");
                        friend.bookName = item.optString("book_name");
                        // An item of the other content type has no "note", and keeps its note
                        // fields empty.
                        JSONObject note = item.optJSONObject("note");
                        if (note != null) {
                            friend.noteId = note.optString("id");
                            friend.note_source_content = note.optString("note_source_content");
                            friend.note_type = note.optString("note_type");
                            friend.note_mut_url = note.optString("note_mut_url");
                            friend.note_mut_duration = note.optString("note_mut_duration");
                            friend.note_video_cover_path = note.optString("note_video_cover_path");
                            friend.note_content = note.optString("note_content");
                            friend.cfi_start_pos = note.optString("cfi_start_pos");
                            friend.cfi_end_pos = note.optString("cfi_end_pos");
                            friend.take_off_flag = note.optString("takeoff_flag");
                            friend.off_goods_readable = note.optString("off_goods_readable");
                        }
                        // The same applies to "abstract".
                        JSONObject summary = item.optJSONObject("abstract");
                        if (summary != null) {
                            friend.studyID = summary.optString("id");
                            friend.studyContents = summary.optString("abstract_source_content");
                            friend.studybeginCfi = summary.optString("cfi_start_pos");
                            friend.studyendCfi = summary.optString("cfi_end_pos");
                        }
                        parsed.add(friend);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            collectionByFriendData = parsed;
        }
        // The reply ends the request, so the next pull or scroll can send another.
        if (activity.friendNeedRefresh) {
            activity.friendNeedRefresh = false;
        }
        activity.friendRequestPending = false;
        if (activity.friendLoadingState != null) {
            activity.friendLoadingState.setVisibility(View.GONE);
        }
        if (activity.friendList != null) {
            activity.friendList.onRefreshComplete();
        }
        // A null or empty page shows the empty view only when nothing is listed yet, and it turns
        // off footer dividers.
        if (collectionByFriendData == null || collectionByFriendData.size() == 0) {
            if (activity.friendItems.size() == 0 && activity.friendEmptyView.getVisibility() == View.GONE) {
                activity.friendEmptyView.setVisibility(View.VISIBLE);
            }
            activity.friendList.getRefreshableView().setFooterDividersEnabled(false);
        }
        if (collectionByFriendData == null || collectionByFriendData.size() <= 0) {
            activity.friendList.getRefreshableView().setDividerHeight(0);
        }
        // A short page ends paging. With friendPageSize 10, a reply of 7 items sets friendHasMore
        // to false, while 10 items leave it true; a null list leaves the flag alone.
        if (collectionByFriendData != null && collectionByFriendData.size() < activity.friendPageSize) {
            activity.friendHasMore = false;
        }
        // A page index above 0 means a load-more request, so the parsed items are appended and the
        // stored index advances to that page. Page 0 is a refresh and replaces the list.
        // A null list, when data was null, leaves the items and the index as they are.
        if (collectionByFriendData != null && params.optInt("page_index") > 0) {
            activity.friendPageIndex = params.optInt("page_index");
            activity.friendItems.addAll(collectionByFriendData);
        } else if (collectionByFriendData != null) {
            activity.friendItems.clear();
            activity.friendItems.addAll(collectionByFriendData);
        }
        // The empty view is hidden as soon as any item arrives.
        if (collectionByFriendData != null && collectionByFriendData.size() > 0 && activity.friendEmptyView.getVisibility() == View.VISIBLE) {
            activity.friendEmptyView.setVisibility(View.GONE);
        }
        if (activity.friendAdapter != null) {
            activity.friendAdapter.notifyDataSetChanged();
        }
        // Persists the whole merged friend list, which is what the next onCreate restores before
        // the network answers.
        activity.saveCache(true);
    }

    /** A pull-to-refresh without a network ends in the friend list's failed-load state at once. */
    static void showNetworkError(CollectionActivity activity) {
        if (!FileUtils.isNetworkConnected()) {
            onFriendLoadFailed(activity);
        }
    }

    /**
     * Owner-tab counterpart of showNetworkError: without a network, the owner load ends at once
     * through finishOwnerLoad.
     */
    static void showOwnerNetworkError(CollectionActivity activity) {
        if (!FileUtils.isNetworkConnected()) {
            finishOwnerLoad(activity);
        }
    }

    /**
     * Ends a friend load that brought no data. friendHasMore and friendPageIndex stay as they
     * were, so the same page is asked for again next time.
     */
    static void onFriendLoadFailed(CollectionActivity activity) {
        activity.friendRequestPending = false;
        if (activity.friendItems.size() == 0 && activity.friendEmptyView.getVisibility() == View.GONE) {
            activity.friendEmptyView.setVisibility(View.VISIBLE);
        }
        if (activity.friendLoadMoreView != null) {
            activity.friendLoadMoreView.setVisibility(View.GONE);
        }
        if (activity.friendList != null) {
            activity.friendList.onRefreshComplete();
        }
        if (activity.friendAdapter != null) {
            activity.friendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops the first owner item whose mpId equals sourceId and refreshes the adapter. If the scan
     * meets an item with an empty mpId before a match, it returns at once and skips the empty-view
     * check. Unlike removeFriendItem, it does not write the cache.
     */
    static void removeOwnerItem(CollectionActivity activity) {
        if (activity.ownerItems != null) {
            for (int i = 0; i < activity.ownerItems.size(); i++) {
                String unique = ((BookClubEntity) activity.ownerItems.get(i)).mpId;
                if (TextUtils.isEmpty(unique)) {
                    return;
                }
                // sourceId must be non-null here, since equals is called on it.
                if (activity.sourceId.equals(unique)) {
                    activity.ownerItems.remove(i);
                    activity.ownerAdapter.notifyDataSetChanged();
                    break;
                }
            }
            // Removing the last item shows the empty view.
            if (activity.ownerItems.size() == 0 && activity.ownerEmptyView.getVisibility() == View.GONE) {
                activity.ownerEmptyView.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * The same match-and-remove as removeOwnerItem, keyed on friendContentId and with the same
     * early return on an empty id. It is followed by the friend tab's empty-list styling and a
     * save of the friend cache.
     */
    static void removeFriendItem(CollectionActivity activity) {
        if (activity.friendItems != null) {
            for (int i = 0; i < activity.friendItems.size(); i++) {
                String unique = ((CollectionFormFriend) activity.friendItems.get(i)).friendContentId;
                if (TextUtils.isEmpty(unique)) {
                    return;
                }
                if (activity.sourceId.equals(unique)) {
                    activity.friendItems.remove(i);
                    activity.friendAdapter.notifyDataSetChanged();
                    break;
                }
            }
            // With no items left, the dividers are removed and the empty view is shown.
            if (activity.friendItems == null || activity.friendItems.size() <= 0) {
                activity.friendList.getRefreshableView().setDividerHeight(0);
                if (activity.friendEmptyView.getVisibility() == View.GONE) {
                    activity.friendEmptyView.setVisibility(View.VISIBLE);
                }
            }
            activity.saveCache(true);
            // Footer dividers stay on only while items remain.
            if (activity.friendItems != null && activity.friendItems.size() <= 0) {
                activity.friendList.getRefreshableView().setFooterDividersEnabled(false);
            } else {
                activity.friendList.getRefreshableView().setFooterDividersEnabled(true);
            }
        }

    }


    /**
     * Builds and sends one owner-page request unless one is already pending. A refresh resets to
     * page 0. A load-more asks for ownerPageIndex + 1 (page 2 after page 1) and does not change
     * ownerPageIndex itself. Page size and index are sent as strings.
     */
    final void loadOwnerPage(boolean refresh) {
        if (!ownerRequestPending) {
            JSONObject request = new JSONObject();
            try {
                request.put("user_id", AppPrefs.getInstance().getUserId());
                request.put("p_version", "1");
                request.put("page_size", "" + ownerPageSize);
                if (refresh) {
                    ownerFirstPage = true;
                    ownerPageIndex = 0;
                    request.put("page_index", "" + ownerPageIndex);
                } else {
                    request.put("page_index", "" + (ownerPageIndex + 1));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The pending flag is set only after the request call returns; every path that ends
            // the load must clear it, or the owner tab stops loading.
            collectionRequest.getCollection(ownerNeedRefresh, request, ownerHandler);
            ownerRequestPending = true;
        }
    }

    /**
     * Friend-tab counterpart of loadOwnerPage; a refresh also sets friendHasMore back to true.
     * With friendPageIndex at 1, a load-more sends page_index "2", and handleFriendResponse stores
     * 2 once the reply is applied.
     */
    final void loadFriendPage(boolean refresh) {
        if (!friendRequestPending) {
            JSONObject request = new JSONObject();
            try {
                request.put("p_version", "1");
                request.put("user_id", AppPrefs.getInstance().getUserId());
                request.put("page_size", "" + friendPageSize);
                if (refresh) {
                    friendHasMore = true;
                    friendPageIndex = 0;
                    request.put("page_index", "" + friendPageIndex);
                } else {
                    request.put("page_index", "" + (friendPageIndex + 1));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            collectionRequest.getFriendCollection(friendNeedRefresh, request, friendHandler);
            friendRequestPending = true;
        }
    }

    /**
     * Attaches scroll, refresh and item-click listeners. The code passed is 0 for the friend list
     * and 1 for the owner list, the reverse of the long-click listeners set in onCreate.
     */
    private void bindPullListeners(boolean friend) {
        if (friend) {
            friendList.setOnScrollListener(new CollectionScrollListener(this, 0));
            friendList.setOnRefreshListener(new CollectionLoadCallback(this, 0));
            friendList.setOnItemClickListener(new CollectionItemClickListener(this, 0));
        } else {
            ownerList.setShowIndicator(false);
            ownerList.setOnScrollListener(new CollectionScrollListener(this, 1));
            ownerList.setOnRefreshListener(new CollectionLoadCallback(this, 1));
            ownerList.setOnItemClickListener(new CollectionItemClickListener(this, 1));
        }
    }

    /**
     * Writes the chosen list to the model cache under a fixed prefix joined with the session
     * value. onCreate reads the same keys, so the lists are kept apart per session value. Each
     * call replaces the list stored before.
     */
    final void saveCache(boolean friend) {
        String userId = CommonUtils.getSessionValue();
        if (friend) {
            CachedList cache = new CachedList("key_collection_page_friend".concat(userId));
            cache.setList(friendItems);
            cache.save(MPREpubReader.getInstance().getModelCache());
        } else {
            CachedList cache = new CachedList("key_collection_page".concat(userId));
            cache.setList(ownerItems);
            cache.save(MPREpubReader.getInstance().getModelCache());
        }
    }

    /**
     * Only the title bar's back button is handled; it closes the activity.
     */
    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.titlebar_back) {
            finish();
        }
    }

    /**
     * Builds both tabs, fills them from the cache when possible, prepares the cancel popup, and
     * then sends the first-page request for each tab. The item lists are created before the
     * adapters because each adapter is handed that same list object.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_dialogview);
        collectionView = findViewById(R.id.collection_view);
        ownerItems = new ArrayList();
        friendItems = new ArrayList();
        collectionRequest = ReaderRequests.getInstance();
        LayoutInflater inflater = LayoutInflater.from(this);
        ownerPage = inflater.inflate(R.layout.collection_from_owen, null);
        friendPage = inflater.inflate(R.layout.collection_from_friend, null);
        pagerViews.add(ownerPage);
        pagerViews.add(friendPage);
        ViewListPagerAdapter viewListPagerAdapter = new ViewListPagerAdapter(pagerViews, new String[]{getString(R.string.collection_formowner), getString(R.string.collection_fromuser)});
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(viewListPagerAdapter);
        ownerEmptyView = (DefaultView) ownerPage.findViewById(R.id.defaultview_owen);
        friendEmptyView = (DefaultView) friendPage.findViewById(R.id.defaultview_friend);

        // Offline, the empty views keep whatever they show by default; onNetworkConnected sets the
        // no-collection message and image later.
        if (hasNetwork()) {
            ownerEmptyView.setMessage(getResources().getString(R.string.no_collect_messages), null);
            ownerEmptyView.setImage(R.drawable.icon_no_data);
            friendEmptyView.setMessage(getResources().getString(R.string.no_collect_messages), null);
            friendEmptyView.setImage(R.drawable.icon_no_data);
        }
        TabPageIndicator mTabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mTabPageIndicator.setViewPager(viewPager);
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBarView.findViewById(R.id.titlebar_back).setOnClickListener(this);
        ((TextView) titleBarView.findViewById(R.id.titlebar_text)).setText(R.string.collections);
        titleBarView.setMidImageVisibility(View.GONE);
        titleBarView.setRightTextVisibility(View.GONE);

        // Page changes go to a dispatcher built with code 0.
        mTabPageIndicator.setOnPageChangeListener(new PageChangeDispatcher(this, 0));

        ownerFetched = false;
        ownerList = (PullToRefreshListView) ownerPage.findViewById(R.id.from_owen_list);
        ownerAdapter = new BookClubAdapter(ownerItems, this);

        ownerList.setAdapter(ownerAdapter);
        // The footer is added as non-selectable, so taps on it are not treated as item clicks.
        ownerLoadMoreView = LayoutInflater.from(this).inflate(R.layout.load_more_view, null);
        ownerLoadingState = ownerLoadMoreView.findViewById(R.id.loading_state_layout);
        ownerLoadingState.setVisibility(View.GONE);
        ownerList.getRefreshableView().addFooterView(ownerLoadMoreView, null, false);
        // Long clicks use code 0 for the owner list, the opposite of its pull listeners.
        ownerList.getRefreshableView().setOnItemLongClickListener(new CollectionItemLongClickListener(this, 0));
        bindPullListeners(false);
        friendList = (PullToRefreshListView) friendPage.findViewById(R.id.from_friend_list);
        friendList.setShowIndicator(false);
        friendList.getRefreshableView().setHeaderDividersEnabled(false);
        // 调用自动以的adapter
        friendAdapter = new NoteListAdapter(this, friendItems, 0);
        friendList.setAdapter(friendAdapter);
        friendLoadMoreView = LayoutInflater.from(this).inflate(R.layout.load_more_view, null);
        friendLoadingState = friendLoadMoreView.findViewById(R.id.loading_state_layout);
        friendLoadingState.setVisibility(View.GONE);

        friendList.getRefreshableView().addFooterView(friendLoadMoreView, null, false);
        friendList.getRefreshableView().setOnItemLongClickListener(new CollectionItemLongClickListener(this, 1));
        bindPullListeners(true);

        // The keys end with the session value, matching those written by saveCache.
        String userId = CommonUtils.getSessionValue();
        CachedList cachedList = CachedModel.find(MPREpubReader.getInstance().getModelCache(), "key_collection_page".concat(userId), CachedList.class);

        // Cached owner items are shown at once and the list is put into its refreshing state.
        // ownerNeedRefresh is false only in this case.
        if (cachedList != null && cachedList.size() > 0) {
            ownerItems.clear();
            ownerItems.addAll(cachedList.getList());
            if (ownerEmptyView.getVisibility() == View.VISIBLE) {
                ownerEmptyView.setVisibility(View.GONE);
            }
            if (ownerAdapter != null) {
                ownerAdapter.notifyDataSetChanged();
            }
            ownerNeedRefresh = false;
            ownerList.setRefreshing(true);
        } else {
            ownerNeedRefresh = true;
        }
        CachedList cachedbyfriend = CachedModel.find(MPREpubReader.getInstance().getModelCache(), "key_collection_page_friend".concat(userId), CachedList.class);

        // The same restore for the friend tab, which also clears friendNeedRefresh so that
        // onNetworkConnected will reload it.
        if (cachedbyfriend != null && cachedbyfriend.size() > 0) {
            if (friendItems != null) {
                friendItems.clear();
                friendItems.addAll(cachedbyfriend.getList());
            }
            if (friendEmptyView.getVisibility() == View.VISIBLE) {
                friendEmptyView.setVisibility(View.GONE);
            }
            if (friendAdapter != null) {
                friendAdapter.notifyDataSetChanged();
            }

            if (friendList != null) {
                if (friendItems != null && friendItems.size() <= 0) {
                    friendList.getRefreshableView().setFooterDividersEnabled(false);
                } else {
                    friendList.getRefreshableView().setFooterDividersEnabled(true);
                }
            }
            if (friendNeedRefresh) {
                friendNeedRefresh = false;
            }
            if (friendList != null) {
                friendList.setRefreshing(true);
            }
        } else {
            friendNeedRefresh = true;
        }


        // The popup content holds the cancel and delete actions.
        View view = getLayoutInflater().inflate(R.layout.cancl_collectionpop, null);

        // MATCH_PARENT for both sizes makes the popup cover the whole window, so a tap on
        // parentview can dismiss it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.popupAnimations);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // One listener class serves all four views, with codes 0 to 3 in order for parentview,
        // cancl_collection, text and delete_collection.
        view.findViewById(R.id.parentview).setOnClickListener(new CollectionClickListener(this, 0));
        view.findViewById(R.id.cancl_collection).setOnClickListener(new CollectionClickListener(this, 1));
        TextView deletetv = (TextView) view.findViewById(R.id.text);
        deletetv.setOnClickListener(new CollectionClickListener(this, 2));
        view.findViewById(R.id.delete_collection).setOnClickListener(new CollectionClickListener(this, 3));
        deletetv.setText(getResources().getString(R.string.delete_collections));
        // The first pages are requested only after the lists, adapters and footers exist, since
        // the replies update those views.
        loadOwnerPage(true);
        loadFriendPage(true);
        // Registers with the application object; onDestroy removes it again.
        MPREpubReader.getInstance().addActivity(this);
    }

    @Override
    protected final void onDestroy() {
        // Unregisters before the superclass teardown, pairing with addActivity in onCreate.
        MPREpubReader.getInstance().removeActivity(this);
        super.onDestroy();
    }


    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open popup and consumes the key; otherwise the default handling
        // runs.
        if (popupWindow != null && popupWindow.isShowing() && KeyEvent.KEYCODE_BACK == keyCode) {
            popupWindow.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reloads tabs from page 0 when the network returns, and fills in the empty views' message
     * that onCreate skipped offline. The owner tab reloads while ownerFetched is false. The friend
     * tab reloads only while friendNeedRefresh is false, which holds after a friend reply or when
     * a cached friend list was found. A pending request makes either reload a no-op.
     */
    @Override
    public final void onNetworkConnected() {
        super.onNetworkConnected();
        if (!ownerFetched) {
            loadOwnerPage(true);
        }

        if (!friendNeedRefresh) {
            loadFriendPage(true);
        }

        if (ownerEmptyView.getVisibility() == View.VISIBLE) {
            ownerEmptyView.setMessage(getResources().getString(R.string.no_collect_messages), null);
            ownerEmptyView.setImage(R.drawable.icon_no_data);
        }

        if (friendEmptyView.getVisibility() == View.VISIBLE) {
            friendEmptyView.setMessage(getResources().getString(R.string.no_collect_messages), null);
            friendEmptyView.setImage(R.drawable.icon_no_data);
        }
    }

    /**
     * All VoicePlayer playback stops whenever the screen leaves the foreground.
     */
    @Override
    protected final void onPause() {
        super.onPause();
        VoicePlayer.getInstance().stopAll();
    }


}
