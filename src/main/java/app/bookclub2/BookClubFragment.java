/*
 * Hosts the book club list: a pull-to-refresh ListView backed by BookClubAdapter, with its data
 * held by BookClubPresenter. onStart wires up the list listeners, a broadcast receiver, a
 * BookClubHandler and a global layout listener that watches the visible window height. It then
 * builds the presenter and the adapter and calls presenter.init. Public methods such as
 * showEmptyView, refreshItems and the mode setters update the list for callers. The helper classes
 * in this package read and write the fragment's package-private fields directly, such as
 * selectedPosition, selectedAction, visibleHeight and the layout flags, so those fields are shared
 * state among them.
 */
package app.bookclub2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import app.audio.FileUtils;
import app.audio.VoicePlayer;
import app.settings.AppPrefs;

import java.lang.ref.WeakReference;
import java.util.List;

import analytics.Analytics;

/**
 * Book club list screen; its views are built once per view in onStart, because needsInit guards it.
 */
public final class BookClubFragment extends BaseFragment implements BookClubHost
{
    /**
     * Kept across onCreateView calls while non-null and cleared in onDestroyView, so a new view is
     * inflated only after the old one has been destroyed.
     */
    private ViewGroup rootView;
    /**
     * Reset in onDestroyView, so after the view is recreated, onStart binds the list fields again.
     */
    private boolean needsInit = true;

    /**
     * Unregistered in both onDestroyView and onDestroy. Unregistering a receiver that is not
     * registered throws, and the empty catch blocks absorb that.
     */
    private BroadcastReceiver receiver;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    PullToRefreshListView listView;
    public BookClubAdapter listAdapter;
    private DefaultView emptyView;

    MainTabListener host;

    /**
     * layoutPending lets KeyboardLayoutListener record the first visible height as the baseline in
     * lastVisibleHeight. measurePending stops it from sending another scroll message until the
     * height returns to that baseline.
     */
    boolean layoutPending = true;
    int lastVisibleHeight = 0;
    boolean measurePending = false;

    /**
     * Set by BookClubHandler from the message's arg1, what and arg2. selectedAction chooses the
     * scroll formula in ScrollPositionTask, and selectedPosition picks the row it measures.
     */
    public int selectedPosition = 0;
    BookClubEntity selectedEntity;
    public int selectedType;
    public int selectedAction = 0;

    Handler handler;

    //小书友内容部分
    BookClubPresenter presenter;  //小书友相关数据加载

    /**
     * heightSum accumulates cached row heights in KeyboardLayoutListener. visibleHeight is the
     * window height recorded when it changed, and ScrollPositionTask uses it as the base for
     * scroll offsets.
     */
    int heightSum;
    int visibleHeight;
    /**
     * Read from the isFirstShow preference in onStart. ListScrollCallback clears only this
     * in-memory copy after showing the double-click hint.
     */
    boolean firstShow = false;

    String logTag = BookClubFragment.class.getName();

    public final void clearClubItems()
    {
        // Despite its name, this only asks the presenter to refresh; it does not clear any list
        // itself.
        presenter.refresh();
    }

    public final void enableBothRefresh()
    //同时支持拉至头部和拉至尾部刷新数据
    {
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    public final void setClubList(List list)
    {
        presenter.setGoodsIds(list);
    }

    public final void enablePullFromStart()
    //支持拉至头部刷新数据
    {
        this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    public final void showEmptyView()
    //显示空视图
    {
        emptyView.setMessage(MPREpubReader.getInstance().getString(R.string.no_bookfriend), MPREpubReader.getInstance().getString(R.string.no_bookfriend_txt));
        emptyView.setImage(R.drawable.icon_search);
        emptyView.setVisibility(View.VISIBLE);
        TextView titleText = emptyView.titleText;
        titleText.setText(getString(R.string.bf_intruduce));
        titleText.setVisibility(View.VISIBLE);
        titleText.setTextSize(20.0f);
        TextView hintText = emptyView.hintView;
        hintText.setText(R.string.enrich_your_bf);
        hintText.setVisibility(View.VISIBLE);
        TextView actionText = emptyView.actionText;
        actionText.setTextSize(20.0f);
        actionText.setTextColor(MPREpubReader.getInstance().getResources().getColor(R.color.bf_action_textColor_selected));
        emptyView.actionText.setOnClickListener(new PopupClickListener(this, 2));

        // Ends any running refresh animation after 50 ms, limits pulling to the top, and redraws
        // the list.
        postRefreshDelayed();
        enablePullFromStart();
        listAdapter.notifyDataSetChanged();
    }


    public final void refreshItems()
    //刷新帖子列表
    {
        // Sends the refresh-point broadcast app-wide before ending the refresh animation. The null
        // checks allow this call before onStart or after onDestroyView.
        MPREpubReader.getInstance().sendBroadcast(new Intent("com.lorvolin.mprepubreader.refresh.point"));
        postRefreshDelayed();
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }


    //更新某个item
    public final void updateItemByTag(BookClubEntity bookClubEntity, int position, String tag)
    {
        // Finds the row by its string tag among the attached views. A row that is off-screen is
        // not found and is left unchanged here.
        View view = listView.findViewWithTag(tag);
        if (view != null) {
            NoteViewHolder holder = (NoteViewHolder) view.getTag(-6710887);
            listAdapter.bindHolder(position, holder, bookClubEntity);
        }
    }

    public final void postRefreshDelayed()
    {
        // Mode 3 reaches the default branch of ScrollPositionTask, which calls onRefreshComplete.
        // A new Handler is created on the calling thread's Looper each time, so this must run on a
        // thread that has a Looper.
        new Handler().postDelayed(new ScrollPositionTask(this, 3), 50);
    }


    //listview滚动到顶部
    public final void scrollToTop()
    {
        listView.getRefreshableView().setSelection(0);
    }


    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public final void onAttach(Context context) {
        // The host activity must implement MainTabListener, or this cast throws ClassCastException
        // on attach.
        host = (MainTabListener) context;
        super.onAttach(context);
    }


    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = (ViewGroup)layoutInflater.inflate(R.layout.fragment_book_friends, container, false);
        }
        return rootView;
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();

        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }


    @Override
    public final void onDestroyView() {
        if (layoutListener != null) {
            // Removes the listener from the same content view it was added to in onStart.
            // getActivity must still be non-null at this point.
            getActivity().getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        needsInit = true;
        // Clearing the view fields lets the null checks in refreshItems, onResume and the delayed
        // refresh task skip their work while no view exists.
        listView = null;
        listAdapter = null;
        emptyView = null;
        rootView = null;
        super.onDestroyView();
    }


    @Override
    public final void onPause() {
        // Stops all voice playback whenever the fragment leaves the foreground.
        VoicePlayer.getInstance().stopAll();

        super.onPause();
        Analytics.onPause();
    }


    @Override
    public final void onResume() {

        // When autoPlay was off, it is switched back on and the list is redrawn.
        if (!VoicePlayer.getInstance().autoPlay) {
            VoicePlayer.getInstance().autoPlay = true;
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }

        super.onResume();
        Analytics.onPageStart("BookClubFragment");
        Analytics.onResume(getActivity(), "BookClubFragment");
    }


    @Override
    public final void onStart() {
        super.onStart();

        if (needsInit) {

            getActivity();
            // The flag defaults to true when the preference has never been written.
            firstShow = AppPrefs.getInstance().getPrefs().getBoolean("isFirstShow", true);

            listView = rootView.findViewById(R.id.bf_content_listview);
            emptyView = rootView.findViewById(R.id.recent_defualt_view);

            receiver = new BookClubReceiver(this);
            handler = new BookClubHandler(this);

            listView.setShowIndicator(false);
            listView.setMode(PullToRefreshBase.Mode.BOTH);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_refresh_item");
            intentFilter.addAction("action_refresh_all");
            intentFilter.addAction("action_connection_save");
            intentFilter.addAction("action_refresh_some");
            intentFilter.addAction("action_delete_item");
            intentFilter.addAction("action_refresh_logininfo");
            // Registers the receiver through FileUtils for the six actions that BookClubReceiver
            // dispatches on.
            FileUtils.registerReceiver(getActivity(), receiver, intentFilter);

            listView.setOnRefreshListener(new ListLoadCallback(this));
            listView.setOnPullEventListener(new PullRefreshCallback(this));
            listView.setOnScrollListener(new ListScrollCallback(this));

            Window window = getActivity().getWindow();
            // The global layout listener is added to the window content view and is removed in
            // onDestroyView.
            layoutListener = new KeyboardLayoutListener(this, window);
            window.getDecorView().findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

            FragmentActivity activity = getActivity();
            getActivity();
            AppPrefs.getInstance();
            AppPrefs.getUserId();

            // The adapter is built from the presenter's list, so the presenter must exist first.
            // presenter.init runs only after the adapter is attached to the list.
            presenter = new BookClubPresenter(activity, this);
            // The WeakReference is dereferenced immediately, so the adapter receives a plain
            // Context reference.
            listAdapter = new BookClubAdapter(new WeakReference<Context>(getActivity()).get(), getActivity().getLayoutInflater(), CommonUtils.getSessionValue(), presenter.getBookClubList(), handler);
            listView.setAdapter(listAdapter);
            presenter.init();

            needsInit = false;
        }
    }


    @Override
    public final void onStop() {
        super.onStop();
        Log.i(logTag, "On Stop");
    }
}
