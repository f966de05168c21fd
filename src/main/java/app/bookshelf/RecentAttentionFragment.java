/*
 * Recent attention update list page. onCreateView builds the empty view, starts a background load
 * in mode 1, and registers a receiver for the change-message broadcast. bindAdapter attaches the
 * adapter and click handlers, and refreshList reloads the rows for the current user. The items
 * list is shared with the adapter and the delete listener, so it is updated in place rather than
 * replaced.
 */
package app.bookshelf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.audio.FileUtils;
import app.database.ActionUpdateDao;
import app.database.DatabaseManager;
import app.database.SessionDao;
import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.ActionCommentAdapter;
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近关注消息页
 */
public class RecentAttentionFragment extends BaseFragment {
    DatabaseManager attentionStore;
    ActionUpdateDao messageStore;
    List items;
    ActionCommentAdapter adapter;
    Handler handler = new MessageHandler(this, 1);
    SessionDao dataStore;
    Dialog dialog;
    private ListView recentList;
    private DefaultView emptyView;
    /**
     * Created with this page and mode 1. It is registered in onCreateView and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver changeReceiver = new ContactBroadcastReceiver(this, 1);

    // 页面仍挂在 Activity 上时，建立列表适配器并绑定点击事件
    static void bindAdapter(RecentAttentionFragment fragment) {
        // A detached fragment has no activity to build the adapter with, so the call does nothing
        // then.
        if (fragment.getActivity() != null) {
            // The adapter wraps the same items list object, so later in-place changes to items
            // appear after a notify.
            ActionCommentAdapter listAdapter = fragment.adapter = new ActionCommentAdapter(fragment.getActivity(),
                    fragment.items, 0);
            fragment.recentList.setAdapter(listAdapter);
            fragment.recentList.setEmptyView(fragment.emptyView);
            fragment.recentList.setOnItemLongClickListener(new ItemLongClickListener(fragment, 2));
            fragment.recentList.setOnItemClickListener(new ListItemClickListener(fragment, 2));
        }
    }

    public final void refreshList() {
        ActionUpdateDao store = this.messageStore;
        AppPrefs.getInstance();
        ArrayList list = store.loadActions(AppPrefs.getUserId());
        // An empty result shows the empty view, and any rows hide it.
        if (list.size() > 0) {
            this.emptyView.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
        }
        // Clearing and refilling keeps the list object the adapter holds; assigning a new list
        // would leave the adapter showing the old rows.
        this.items.clear();
        this.items.addAll(list);
        BaseAdapter listAdapter = this.adapter;
        // Before bindAdapter has run the adapter is null, and only the list contents change.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    public final void loadList() {
        new DataLoadThread(this, 1).start();
    }

    public final void showDeleteDialog(int position) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        this.dialog = dialog;
        // The no-title feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View viewInflate = LayoutInflater.from(getActivity()).inflate(R.layout.comfirm_dialog, (ViewGroup) null);
        ((TextView) viewInflate.findViewById(R.id.comfirm_text)).setText(R.string.delete_message_comfirm);
        ((TextView) viewInflate.findViewById(R.id.cancel_text)).setOnClickListener(new ViewClickListener(this, 2));
        ((TextView) viewInflate.findViewById(R.id.sure_text)).setOnClickListener(new DeleteUpdateListener(this, position));
        this.dialog.setContentView(viewInflate);
        this.dialog.show();
    }

    public final void clearMessages() {
        this.messageStore.markAllRead();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewInflate = inflater.inflate(R.layout.recentattention_fragment, (ViewGroup) null);
        this.recentList = (ListView) viewInflate.findViewById(R.id.recent_list);
        DefaultView defaultView = (DefaultView) viewInflate.findViewById(R.id.recent_defualt_view);
        this.emptyView = defaultView;
        defaultView.iconView.setBackgroundResource(R.drawable.no_state_msg);
        this.emptyView.setMessage(getActivity().getString(R.string.no_state_message), "");
        this.attentionStore = DatabaseManager.getInstance();
        loadList();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lorvolin.mprepubreader.change.message");
        // This registration is paired with unregisterReceiver in onDestroy.
        FileUtils.registerReceiver(getActivity(), this.changeReceiver, intentFilter);
        return viewInflate;
    }

    @Override
    public final void onDestroy() {
        // Unregistering runs before super.onDestroy, while getActivity still returns the host.
        getActivity().unregisterReceiver(this.changeReceiver);
        super.onDestroy();
    }
}
