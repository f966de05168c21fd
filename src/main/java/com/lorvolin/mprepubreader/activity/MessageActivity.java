package com.lorvolin.mprepubreader.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.widgets.TabIndicator.TabPageRedIndicator;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import app.adapter.TabPagerAdapter;
import app.audio.FileUtils;
import app.bookshelf.PrivateSessionFragment;
import app.bookshelf.RecentAttentionFragment;
import app.bookshelf.SystemMessageFragment;
import app.database.DatabaseManager;
import app.settings.AppPrefs;
import app.pay.packet.StatusBarUtils;

/**
 * Tabbed message centre with system, attention and private-session tabs. It registers itself on
 * the application object so broadcasts and other screens can refresh it.
 */
public class MessageActivity extends FragmentActivity {

    private TitleBarView titleBar;
    private ViewPager pager;
    private TabPageRedIndicator indicator;
    public String[] messageTypes;
    AppPrefs appPrefs;
    private BroadcastReceiver receiver;
    int currentTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_layout);
        StatusBarUtils.setStatusBar(this);
        MPREpubReader.getInstance().addActivity(this);

        receiver = new ActivityBroadcastReceiver(this, 10);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorvolin.mprepubreader.ATTENTION_CHANGE");
        filter.addAction("com.lorvolin.mprepubreader.change.message");
        // Registered here and unregistered in onDestroy; both actions are handled by
        // ActivityBroadcastReceiver.
        FileUtils.registerReceiver(this, receiver, filter);

        messageTypes = getResources().getStringArray(R.array.message_types);
        MPREpubReader.getInstance().messageActivity = this;
        DatabaseManager.getInstance();
        appPrefs = AppPrefs.getInstance();

        // Only positions above zero are taken; a missing or zero extra leaves tab 0.
        if (getIntent().getIntExtra("position", -1) > 0) {
            currentTab = getIntent().getIntExtra("position", -1);
        }

        titleBar = findViewById(R.id.title_bar_view);
        titleBar.setup(View.VISIBLE, View.GONE, View.GONE,
                getString(R.string.recent_message));
        titleBar.getBackButton().setOnClickListener(new MultiActionClickListener(this, 16));

        pager = findViewById(R.id.pager);
        pager.clearOnPageChangeListeners();
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), messageTypes);
        pager.setAdapter(adapter);
        indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        pager.setCurrentItem(currentTab);
        indicator.setOnPageChangeListener(new PageChangeDispatcher(this, 3));
    }

    /**
     * Reloads the fragment for one tab and shows its red dot if that type still has unread
     * messages. The tags assume the pager adapter's "android:switcher:<position>" naming; a
     * fragment not yet created is skipped.
     */
    public void refreshTab(int position) {
        switch (position) {
            case 0:
                SystemMessageFragment unreadFragment = (SystemMessageFragment) getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:0");
                if (unreadFragment != null) {
                    unreadFragment.loadMessages();
                }
                if (appPrefs.hasNewSystemMsg()) {
                    showRedDot(position);
                }
                break;
            case 1:
                RecentAttentionFragment attentionFragment = (RecentAttentionFragment) getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:1");
                if (attentionFragment != null) {
                    attentionFragment.loadList();
                }
                if (appPrefs.hasNewStateMsg()) {
                    showRedDot(position);
                }
                break;
            case 2:
                PrivateSessionFragment sessionFragment = (PrivateSessionFragment) getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:2");
                if (sessionFragment != null) {
                    sessionFragment.loadSessions();
                }
                if (appPrefs.hasNewPrivateMsg()) {
                    showRedDot(position);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        MPREpubReader.getInstance().removeActivity(this);
        // Clears the application's reference so no later broadcast or caller reaches a destroyed
        // activity.
        MPREpubReader.getInstance().messageActivity = null;
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 如果当前有未读的消息，则点击切换回去之后改为已读
        switch (currentTab) {
            case 0:
                if (appPrefs.hasNewSystemMsg()) {
                    appPrefs.setNewSystemMsg(false);
                }
                break;
            case 1:
                if (appPrefs.hasNewStateMsg()) {
                    appPrefs.setNewStateMsg(false);
                }
                break;
            case 2:
                if (appPrefs.hasNewPrivateMsg()) {
                    appPrefs.setNewPrivateMsg(false);
                }
                break;
            default:
                break;
        }
        // If MainActivity is still alive this screen just closes; otherwise MainActivity is
        // started with CLEAR_TOP so back does not leave the app.
        if (MPREpubReader.getInstance().isActivityRunning(MainActivity.class.getName())) {
            finish();
        } else {
            Intent mIntent = new Intent(this, MainActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
        }
    }

    public void hideRedDot(int position) {
        indicator.hideRedDot(position);
    }

    public void showRedDot(int position) {
        indicator.showRedDot(position);
    }

}
