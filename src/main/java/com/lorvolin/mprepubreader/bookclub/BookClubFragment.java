/*
 * Shows the book club feed in a pull-to-refresh list and acts as the view side of a presenter. The
 * presenter built in onStart owns the entity list, the adapter renders that list, and the
 * presenter calls back into the BookClubView methods here to show content, the empty screen or
 * errors. Setup runs once per view hierarchy in the first onStart, guarded by needsLoad, and
 * onDestroyView tears it down and resets that flag. Broadcasts drive refreshes and item changes,
 * and scrolling to the end drives paging. A Handler shared with the adapter carries both
 * comment-panel requests and list repositioning after the window's visible height changes.
 */
package com.lorvolin.mprepubreader.bookclub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.MainActivity;
import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import viewutil.DisplayUtils;
import com.lorvolin.mprepubreader.util.ReaderConfig;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import java.lang.ref.WeakReference;
import java.util.List;

public final class BookClubFragment extends BaseFragment
        implements BookClubView {

    String logTag;
    BookClubPresenter presenter;

    public BookClubAdapter bookClubAdapter;
    /**
     * Pixel offset taken from arg2 of a non-3 handler message and passed on to the comment panel.
     */
    public int offset;
    PullToRefreshListView pullToRefreshList;
    Handler refreshHandler;
    /**
     * Running sum of item heights from scrollPosition back towards 0, rebuilt on each layout
     * change that differs from baseHeight.
     */
    int accumulatedHeight;
    /**
     * Height of the visible window frame at the time the reposition message was sent; the
     * handler's layout branches subtract from it.
     */
    int visibleHeight;
    /**
     * Set on the first global layout so that frame's height becomes baseHeight; later frames are
     * compared against it.
     */
    boolean initialMeasure = true;
    int baseHeight = 0;
    /**
     * True after a reposition message has been sent for the current changed height, so further
     * layout passes at that height send no more. Cleared once the height returns to baseHeight.
     */
    boolean scrollPending = false;
    /**
     * Adapter position of the item that last opened the comment panel, from arg1 of a non-3
     * message.
     */
    public int scrollPosition = 0;
    /**
     * The what value of the last non-3 message; 0, 1 and 2 choose how the list is repositioned
     * when message 3 arrives.
     */
    public int refreshMode = 0;
    /**
     * The attached context, cast in onAttach; the empty view's action calls it to find book
     * friends.
     */
    BookClubListener host;
    private ViewGroup rootView;
    private DefaultView defaultView;

    private BroadcastReceiver receiver;
    BookClubEntity selectedEntity;
    /**
     * Read from preferences on setup; when true, the first paging at the list's end also shows the
     * guide, then it is cleared for the life of this view.
     */
    boolean firstShow = false;
    /**
     * True until setup completes in onStart; onDestroyView sets it back so a new view hierarchy is
     * set up again.
     */
    private boolean needsLoad = true;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public BookClubFragment() {
        logTag = getClass().getName();
    }

    @Override
    public final void onResult(Object obj) {
    }

    @Override
    public final void showEmptyView() {
        // Relies on onStart having already found defaultView and created the adapter, so this is
        // only valid after the presenter's first load starts.
        defaultView.setMessage(MPREpubReader.getInstance().getString(R.string.no_bookfriend), MPREpubReader.getInstance().getString(R.string.no_bookfriend_txt));
        defaultView.setImage(R.drawable.icon_search);
        defaultView.setVisibility(View.VISIBLE);
        TextView textView = defaultView.titleText;
        textView.setText(getString(R.string.bf_intruduce));
        textView.setVisibility(View.VISIBLE);
        textView.setTextSize(20.0f);
        TextView textView2 = defaultView.hintView;
        textView2.setText(R.string.enrich_your_bf);
        textView2.setVisibility(View.VISIBLE);
        TextView textView3 = defaultView.actionText;
        textView3.setTextSize(20.0f);
        textView3.setTextColor(MPREpubReader.getInstance().getResources().getColor(R.color.bf_action_textColor_selected));
        // The action text opens friend search through the host activity, which onAttach requires
        // to implement BookClubListener.
        defaultView.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onFindBookFriends();
            }
        });

        // The empty state leaves only pull-down enabled, since there is nothing to page past.
        completeRefresh();
        disablePullUp();
        bookClubAdapter.notifyDataSetChanged();
    }

    @Override
    public final void enablePullUp() {

        // BOTH allows pulling from either end; PULL_FROM_START, used by disablePullUp, keeps only
        // pull-down refresh.
        pullToRefreshList.setMode(Mode.BOTH);
    }

    @Override
    public final void disablePullUp() {
        pullToRefreshList.setMode(Mode.PULL_FROM_START);
    }

    @Override
    public final void showContent() {

        // Notifies other screens through an app-wide broadcast before hiding the empty view. The
        // null checks let the presenter call this even after onDestroyView has cleared the views.
        MPREpubReader.getInstance().sendBroadcast(new Intent("com.lorvolin.mprepubreader.refresh.point"));
        completeRefresh();
        if (defaultView != null) {
            defaultView.setVisibility(View.GONE);
        }
        if (bookClubAdapter != null) {
            bookClubAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onRefreshFailed() {

        completeRefresh();
        showToastResource(R.string.no_aviliable_network);
    }

    @Override
    public final void onDataChanged() {
        if (bookClubAdapter != null) {
            bookClubAdapter.notifyDataSetChanged();
        }
        completeRefresh();
    }

    @Override
    public final void onLoadMoreFailed() {

        // Paging and refresh failures are handled the same way: stop the spinner and show the
        // no-network toast.
        onRefreshFailed();
    }

    @Override
    public final void updateItem(BookClubEntity bookClubEntity, int i, String str) {
        // Only rows currently attached to the list can be found by tag; if the row tagged with
        // this string is off screen, nothing is updated here.
        View findViewWithTag = pullToRefreshList.findViewWithTag(str);
        if (findViewWithTag != null) {
            // The row keeps its view holder under this key, so the adapter can update the row in
            // place without a full notifyDataSetChanged.
            BookClubViewHolder bookClubViewHolder = (BookClubViewHolder) findViewWithTag.getTag(-6710887);
            bookClubAdapter.updateItem(bookClubViewHolder, i, bookClubEntity);
        }
    }

    @Override
    public final void completeRefresh() {

        // The Handler binds to the calling thread's looper. After 50 ms it ends the header or
        // footer spinner, and the null check covers views destroyed in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {

                if (pullToRefreshList != null) {
                    pullToRefreshList.onRefreshComplete();
                }
            }
        }, 50);
    }

    @Override
    public final void showNetworkUnavailable() {

        showToastResource(R.string.no_aviliable_network);
    }

    @Override
    public final void onAttach(Context context) {

        // Throws ClassCastException if the host does not implement BookClubListener. The cast
        // happens before super.onAttach.
        host = (BookClubListener) context;
        super.onAttach(context);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated root is kept and returned again on later calls until onDestroyView clears
        // it, so repeat calls do not inflate again.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_book_friends, container, false);
        }
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // 只在每次创建视图后的首次启动时初始化
        if (needsLoad) {
            AppPrefs.getInstance();
            firstShow = AppPrefs.getPrefs().getBoolean("isFirstShow", true);
            // Every view lookup here depends on rootView from onCreateView, so this block must run
            // after the view is created.
            pullToRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.bf_content_listview);
            defaultView = (DefaultView) rootView.findViewById(R.id.recent_defualt_view);

            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null) {
                        switch (action) {
                            // After a login change, the adapter gets the new user id and the old
                            // entities are dropped before reloading, so no rows from the previous
                            // user remain.
                            case "action_refresh_logininfo":
                                Log.e("ttt", "ACTION_REFRESH_LOGININFO");
                                BookClubAdapter adapter = bookClubAdapter;
                                AppPrefs.getInstance();
                                adapter.setUserId(AppPrefs.getUserId());
                                presenter.getEntities().clear();
                                presenter.refresh();
                                break;
                            case "action_refresh_item":
                                // Refreshes one entity; a missing "id" extra passes null to the
                                // presenter.
                                String bookId = intent.getStringExtra("id");
                                presenter.refreshItem(bookId);
                                break;
                            case "action_refresh_all":
                            case "action_connection_save":
                                presenter.refresh();
                                // A full refresh also tells other components, through the app-wide
                                // group-add broadcast, that groups may have changed.
                                MPREpubReader.getInstance().sendBroadcast(new Intent("com.lorvolin.mprepubreader.ACTION_BOOK_GROUP_ADD"));
                                break;
                            case "action_refresh_some":
                                // Errors while refreshing the listed items are only logged. The
                                // adapter is still notified afterwards, so any partial changes are
                                // drawn.
                                try {
                                    String bookIds = intent.getStringExtra("bookid");
                                    String read = intent.getStringExtra("change");
                                    presenter.refreshItems(bookIds, read);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                bookClubAdapter.notifyDataSetChanged();
                                break;
                            case "action_delete_item":
                                // A missing extra gives -1, which is passed to removeItem as is.
                                int position = intent.getIntExtra("position", -1);
                                bookClubAdapter.removeItem(position);
                                break;
                        }
                    }
                }
            };

            refreshHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // What 3 comes from the layout listener and repositions the list. Any other
                    // what comes from a row request: its arg1, arg2 and what are stored and the
                    // comment panel opens. The stored what then picks the branch for the next
                    // message 3.
                    if (msg.what == 3) {
                        switch (refreshMode) {
                            case 0:
                                ((ListView) pullToRefreshList.getRefreshableView()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clamps scrollPosition to the last adapter index, for the
                                        // case where the list shrank since the row was chosen;
                                        // with an empty adapter nothing is positioned.
                                        if (bookClubAdapter.getCount() <= scrollPosition) {
                                            scrollPosition = bookClubAdapter.getCount() - 1;
                                        }
                                        if (bookClubAdapter.getCount() != 0) {
                                            // Builds a fresh row view, not the on-screen one, and
                                            // measures its first inner child. measure(0, 0) is an
                                            // UNSPECIFIED spec, so the result is the child's
                                            // natural height.
                                            ViewGroup viewGroup = (ViewGroup) bookClubAdapter.getView(scrollPosition, null, null);
                                            ViewGroup shelfListItemView = (ViewGroup) viewGroup.getChildAt(0);
                                            new StringBuilder("child count:").append(shelfListItemView.getChildCount());
                                            View childAt = shelfListItemView.getChildAt(0);
                                            childAt.measure(0, 0);
                                            int measuredHeight = childAt.getMeasuredHeight();
                                            // Example: visibleHeight 1200, topBarHeight 150, child
                                            // height 200 and 42 dp at density 2 (84 px) give 1200
                                            // - 150 - 200 - 84 = 766. The row is placed 766 px
                                            // below the list top. The + 1 on the next line turns
                                            // the adapter position into a list position, because
                                            // the pull-to-refresh list adds a header row before
                                            // the adapter's rows.
                                            int height = visibleHeight - ((MainActivity) getContext()).topBarHeight - measuredHeight - DisplayUtils.dip2px(getContext(), (float) 42);
                                            ((ListView) pullToRefreshList.getRefreshableView()).setSelectionFromTop(scrollPosition + 1, height);
                                        }
                                    }
                                }, 500);
                                break;
                            case 1:
                                ((ListView) pullToRefreshList.getRefreshableView()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Mode 1 measures the first two children of the row's
                                        // inner group and the first item in its third child. Their
                                        // sum is i, and child 1's height enters the offset again
                                        // beside i, with an 85 dp margin.
                                        ViewGroup viewGroup = (ViewGroup) bookClubAdapter.getView(scrollPosition, null, null);
                                        ViewGroup shelfListItemView = (ViewGroup) viewGroup.getChildAt(0);
                                        View childAt = shelfListItemView.getChildAt(0);
                                        childAt.measure(0, 0);
                                        int measuredHeight = childAt.getMeasuredHeight();
                                        View childAt2 = shelfListItemView.getChildAt(1);
                                        childAt2.measure(0, 0);
                                        int measuredHeight2 = childAt2.getMeasuredHeight();
                                        ViewGroup bookInfoView = (ViewGroup) ((ViewGroup) ((ViewGroup) bookClubAdapter.getView(scrollPosition, null, null)).getChildAt(0)).getChildAt(2);
                                        View bookItem = bookInfoView.getChildAt(0);
                                        bookItem.measure(0, 0);
                                        int i = measuredHeight + measuredHeight2 + bookItem.getMeasuredHeight();
                                        int height = visibleHeight - ((MainActivity) getActivity()).topBarHeight - (i + measuredHeight2) - DisplayUtils.dip2px(getActivity(), (float) 85);
                                        ((ListView) pullToRefreshList.getRefreshableView()).setSelectionFromTop(scrollPosition + 1, height);
                                    }
                                });
                                break;
                            case 2:
                                ((ListView) pullToRefreshList.getRefreshableView()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Mode 2 adds the second item of the third child to the
                                        // mode 1 measurements. Example: heights 100, 40, 120 and
                                        // 60 with visibleHeight 1200, topBarHeight 150 and 85 dp =
                                        // 170 px give 1200 - 150 - 320 - 170 = 560.
                                        ViewGroup viewGroup = (ViewGroup) bookClubAdapter.getView(scrollPosition, null, null);
                                        ViewGroup shelfListItemView = (ViewGroup) viewGroup.getChildAt(0);
                                        View childAt = shelfListItemView.getChildAt(0);
                                        childAt.measure(0, 0);
                                        int measuredHeight = childAt.getMeasuredHeight();
                                        View childAt2 = shelfListItemView.getChildAt(1);
                                        childAt2.measure(0, 0);
                                        int measuredHeight2 = childAt2.getMeasuredHeight();
                                        ViewGroup shelfListItemView2 = (ViewGroup) bookClubAdapter.getView(scrollPosition, null, null);
                                        ViewGroup bookInfoView = (ViewGroup) ((ViewGroup) shelfListItemView2.getChildAt(0)).getChildAt(2);
                                        View bookItem = bookInfoView.getChildAt(0);
                                        bookItem.measure(0, 0);
                                        int measuredHeight3 = bookItem.getMeasuredHeight();
                                        View childAt4 = bookInfoView.getChildAt(1);
                                        childAt4.measure(0, 0);
                                        int measuredHeight4 = childAt4.getMeasuredHeight();
                                        int height = visibleHeight - ((MainActivity) getActivity()).topBarHeight - (measuredHeight + measuredHeight3 + measuredHeight4 + measuredHeight2) - DisplayUtils.dip2px(getActivity(), (float) 85);
                                        ((ListView) pullToRefreshList.getRefreshableView()).setSelectionFromTop(scrollPosition + 1, height);
                                    }
                                });
                                break;
                        }
                    } else {
                        // Records which row asked for the panel and how, so a later resize can
                        // keep that row in view above the panel.
                        scrollPosition = msg.arg1;
                        offset = msg.arg2;
                        refreshMode = msg.what;
                        selectedEntity = presenter.getEntity(scrollPosition);
                        ((MainActivity) getActivity()).showCommentPanel(selectedEntity, offset);
                    }
                }
            };

            // BOTH starts with paging enabled. The scroll listener below drops to PULL_FROM_START
            // when the presenter reports no more data.
            pullToRefreshList.setShowIndicator(false);
            pullToRefreshList.setMode(Mode.BOTH);

            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction("action_refresh_item");
            intentFilter.addAction("action_refresh_all");
            intentFilter.addAction("action_connection_save");
            intentFilter.addAction("action_refresh_some");
            intentFilter.addAction("action_delete_item");
            intentFilter.addAction("action_refresh_logininfo");

            // The exported flag argument exists from API 33; RECEIVER_NOT_EXPORTED limits delivery
            // to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= 33) {
                getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(receiver, intentFilter);
            }

            pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A pull-down reloads through the presenter and clears per-row state in the
                    // adapter. A pull-up only stops the footer spinner, since paging is started by
                    // the scroll listener.
                    presenter.refresh();
                    bookClubAdapter.resetState();
                }

                @Override
                public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    completeRefresh();
                }
            });

            pullToRefreshList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
                @Override
                public final void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, Mode direction) {

                    // Labels are set again on every pull event. The header's drawable then depends
                    // on state: the flip image while pulling and the progress drawable while
                    // refreshing.
                    ILoadingLayout headerLoadingLayout = pullToRefreshList.getLoadingLayoutProxy(true, false);
                    headerLoadingLayout.setRefreshingLabel(getContext().getString(R.string.data_refreshing));
                    headerLoadingLayout.setLastUpdatedLabel("");

                    ILoadingLayout footerLoadingLayout = pullToRefreshList.getLoadingLayoutProxy(false, true);
                    footerLoadingLayout.setLastUpdatedLabel("");
                    footerLoadingLayout.setReleaseLabel(getContext().getString(R.string.data_loding));
                    footerLoadingLayout.setRefreshingLabel(getContext().getString(R.string.data_loding));
                    footerLoadingLayout.setPullLabel(getContext().getString(R.string.data_loding));
                    footerLoadingLayout.setLoadingDrawable(getContext().getResources().getDrawable(R.drawable.refresh_loading_data_progressbar));

                    switch (state) {
                        case PULL_TO_REFRESH:
                        case RELEASE_TO_REFRESH:
                        case MANUAL_REFRESHING:
                        case OVERSCROLLING:
                            headerLoadingLayout.setLoadingDrawable(getContext().getResources().getDrawable(R.drawable.default_ptr_flip));
                            break;
                        case REFRESHING:
                            headerLoadingLayout.setLoadingDrawable(getContext().getResources().getDrawable(R.drawable.refresh_loading_data_progressbar));
                            break;
                    }
                }
            });

            pullToRefreshList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // State 0 is the idle scroll state. Paging is only checked when scrolling
                    // stops with the last row visible.
                    if (scrollState == 0) {
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {

                            // Without a network only the toast is shown, and paging can be tried
                            // again on a later scroll.
                            if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                                showToastResource(R.string.no_aviliable_network);
                                return;
                            }

                            // When the presenter has nothing more, pull-up is switched off and no
                            // load starts.
                            if (!presenter.hasMore()) {
                                pullToRefreshList.setMode(Mode.PULL_FROM_START);
                                return;
                            }

                            ((ListView) pullToRefreshList.getRefreshableView()).setSelection(view.getLastVisiblePosition());
                            // Keeps the last row in view and puts the list into its refreshing
                            // state without scrolling, so the footer spinner shows while loadMore
                            // runs; the presenter's callbacks end it through completeRefresh.
                            pullToRefreshList.setRefreshing(false);
                            if (firstShow) {
                                ((MainActivity) getActivity()).showGuide();
                                firstShow = false;
                            }
                            presenter.loadMore();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            // 可见区域高度变化时，发送消息调整列表位置
            final Window window = getActivity().getWindow();
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // Measures the window area not covered by system views on every layout pass of
                    // the content view.
                    Rect rect = new Rect();

                    window.getDecorView().getWindowVisibleDisplayFrame(rect);
                    if (initialMeasure) {
                        baseHeight = rect.bottom - rect.top;
                        initialMeasure = false;
                    }
                    // Only a height different from the first one measured triggers repositioning,
                    // and scrollPending limits it to one message per change.
                    if (rect.bottom - rect.top != baseHeight) {
                        if (!scrollPending) {
                            accumulatedHeight = 0;
                            // Walks back from scrollPosition adding row heights and sends message
                            // 3 once they pass the visible height, or at once when scrollPosition
                            // is 0. If the rows above never fill the frame, no message is sent.
                            // Example: a 900 px frame and rows of 400 px send it on the third row.
                            for (int position = scrollPosition; position >= 0; position--) {
                                accumulatedHeight = accumulatedHeight + bookClubAdapter.getItemHeight(position);
                                if (scrollPosition == 0 || accumulatedHeight > rect.bottom - rect.top) {
                                    visibleHeight = rect.bottom - rect.top;
                                    Message msg = refreshHandler.obtainMessage();
                                    msg.what = 3;
                                    refreshHandler.sendMessage(msg);
                                    scrollPending = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        scrollPending = false;
                    }
                }
            };
            // Registered on the content view of the activity window, outside this fragment's
            // views, which is why onDestroyView removes it explicitly.
            window.getDecorView().findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

            AppPrefs.getInstance();
            // The presenter receives this fragment as its view and the current user id. The
            // adapter below shares the presenter's entity list, so changes the presenter makes
            // appear after notifyDataSetChanged.
            BookClubPresenterImpl bookClubPresenterImpl = new BookClubPresenterImpl(
                    getActivity(),
                    this,
                    AppPrefs.getUserId());
            presenter = bookClubPresenterImpl;

            AppPrefs.getInstance();
            // The adapter gets refreshHandler so rows can send the non-3 messages handled above.
            bookClubAdapter = new BookClubAdapter(
                    new WeakReference<Context>(getActivity()).get(),
                    getActivity().getLayoutInflater(),
                    AppPrefs.getUserId(),
                    presenter.getEntities(),
                    refreshHandler);
            pullToRefreshList.setAdapter(bookClubAdapter);

            // Loads only after the adapter is attached, because the presenter's callbacks notify
            // the adapter and may touch the views.
            presenter.loadData();
            needsLoad = false;
        }
    }

    @Override
    public final void onResume() {
        // The flag in ReaderConfig is reset elsewhere. When it is false here, the list is redrawn
        // once and the flag set, so later resumes skip the redraw until it is reset again.
        if (!ReaderConfig.getInstance().refreshed) {
            ReaderConfig.getInstance().refreshed = true;
            if (bookClubAdapter != null) {
                bookClubAdapter.notifyDataSetChanged();
            }
        }
        super.onResume();
        com.analytics.agent.PageStatistics.onPageStart("BookClubFragment");
        com.analytics.agent.PageStatistics.onPageResume(getActivity(), "BookClubFragment");
    }

    @Override
    public void onPause() {

        // ReaderConfig's pause hook runs before the superclass pause and the page statistics end
        // call.
        ReaderConfig.getInstance().onPause();
        super.onPause();
        com.analytics.agent.PageStatistics.onPageEnd("BookClubFragment");
    }

    public final void scrollToTop() {
        ((ListView) pullToRefreshList.getRefreshableView()).setSelection(0);
    }

    public final void reloadData() {
        presenter.refresh();
    }

    /**
     * Passes the names through to the presenter; any list change reaches the screen through the
     * presenter's callbacks.
     */
    public final void updateNames(List<String> newFirstNames) {
        presenter.updateNames(newFirstNames);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The receiver and listeners stay registered while stopped; they are released in
        // onDestroyView.
        Log.i(logTag, "On Stop");
    }

    @Override
    public void onDestroyView() {
        // Views and the adapter are dropped with the view hierarchy. The receiver and layout
        // listener are released too, and the next onStart sets them up again with the new view.
        try {
            // Failures are ignored, for example when the receiver was never registered because
            // setup did not run.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {

        }
        if (layoutListener != null) {
            // Uses the activity's content view, matching where onStart registered it. The field is
            // cleared so a second call does nothing.
            getActivity().getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            layoutListener = null;
        }
        needsLoad = true;
        pullToRefreshList = null;
        bookClubAdapter = null;
        defaultView = null;
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered in the first onStart after each view is created and is
        // normally already released in onDestroyView, so unregistering here can fail. Such
        // failures are ignored.
        try {
            // Uses getActivity(), which throws NullPointerException if the fragment is already
            // detached; the catch also swallows that.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {

        }
    }
}
