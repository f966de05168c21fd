/*
 * Lists the current user's attention entries, read from SessionDao.listSessions, and shows a
 * placeholder view when there are none. The attentions list is handed to ContactRecentAdapter once
 * in onCreate. refreshAttentions later re-queries the store and refills that same list, so the
 * adapter keeps showing current data. A receiver registered for the ATTENTION_CHANGE action lives
 * until onDestroy. showGroupDialog builds a dialog that lets the user pick from a given list, with
 * cancel and confirm buttons.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.ContactRecentAdapter;
import com.lorvolin.mprepubreader.adapter.SelectableListAdapter;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;
import com.lorvolin.mprepubreader.entity.MessageEntity;

import app.database.DatabaseManager;
import app.database.SessionDao;
import java.util.ArrayList;

import app.settings.AppPrefs;
import app.audio.FileUtils;

public class RequestAttentionActivity extends BaseActivity {

    private TitleBarView titleBar;
    private ListView listView;
    private DefaultView emptyView;
    /**
     * The adapter holds this exact instance, so it must be refilled in place and never reassigned
     * after onCreate.
     */
    ArrayList<MessageEntity> attentions;
    ContactRecentAdapter adapter;
    SessionDao attentionStore;
    private DatabaseManager attentionManager;
    /**
     * Replaced by a new Dialog on each showGroupDialog call.
     */
    Dialog groupDialog;
    int selectedIndex;
    String selectedId;
    ArrayList groupList;
    /**
     * Needs attentionStore, emptyView and attentions, which are all set in onCreate. The
     * placeholder is shown exactly when the query returns zero rows.
     */
    public final void refreshAttentions() {
        ArrayList list = attentionStore.listSessions(AppPrefs.getInstance().getUserId());
        if (list.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        attentions.clear();
        attentions.addAll(list);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A new dialog and a new SelectableListAdapter over list are built on every call. The confirm
     * listener receives that adapter so it can read what was chosen.
     */
    public final void showGroupDialog(ArrayList list) {
        this.groupDialog = new Dialog(this, R.style.CustomDialog);
        this.groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.add_group_dialog, null);
        this.groupDialog.setContentView(view);
        Button cancelBtn = (Button) view.findViewById(R.id.group_cancel_btn);
        Button sureBtn = (Button) view.findViewById(R.id.group_sure_btn);
        ListView gridView = (ListView) view.findViewById(R.id.group_dialog_list);

        // This local adapter shadows the field of the same name; the activity's list adapter is
        // untouched.
        final SelectableListAdapter adapter = new SelectableListAdapter(this, list);
        gridView.setAdapter(adapter);
        cancelBtn.setOnClickListener(new RequestAttentionClickListener(this,
                                                                       1));
        sureBtn.setOnClickListener(new DispatchClickListener(10, this,
                                                             adapter));
        this.groupDialog.show();
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attention_layout);
        titleBar = (TitleBarView) this.findViewById(R.id.title_bar_view);
        titleBar.setup(0, 8,
                       8, getString(R.string.focus));
        titleBar.getBackButton().setOnClickListener(new RequestAttentionClickListener(this, 0));

        emptyView = (DefaultView) findViewById(R.id.recent_defualt_view);
        emptyView.setMessage(getString(R.string.no_message), "");
        emptyView.setImage(R.drawable.icon_no_data);

        listView = (ListView) this.findViewById(R.id.attention_list);
        attentionManager=DatabaseManager.getInstance();
        // The field is declared further down but assigned here, before registration; onDestroy
        // unregisters this same object.
        changeReceiver = new ActivityBroadcastReceiver(this, 23);
        IntentFilter attentionFilter = new IntentFilter("com.lorvolin.mprepubreader.ATTENTION_CHANGE");
        FileUtils.registerReceiver(this, changeReceiver, attentionFilter);
        // The store must be fetched before the first listSessions call on the next line.
        attentionStore = attentionManager.getSessionDao();
        attentions = attentionStore.listSessions(AppPrefs.getInstance().getUserId());
        if (attentions.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter = new ContactRecentAdapter(this, attentions, handler);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new ListLongClickListener(this, 6));
        listView.setOnItemClickListener(new RequestAttentionItemListener(this));

    }

    private BroadcastReceiver changeReceiver;

    /**
     * Field initialisers run before onCreate, so the handler already exists when it is passed to
     * the adapter.
     */
    Handler handler = new ActivityMessageHandler(this,26);


    @Override
    protected final void onDestroy() {
        super.onDestroy();
        unregisterReceiver(changeReceiver);
    }
}
