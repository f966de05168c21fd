/*
 * Main screen of the reader app. It holds a tab indicator, a title bar whose buttons are handled
 * in onClick, a reply input for book club comments, and popups for file transfer and pausing a
 * DownloadTask. Tab pages are looked up as fragments tagged "android:switcher:" plus the tab
 * index. onCreate builds the views, starts and binds the backup service, registers broadcast
 * receivers that onDestroy unregisters, and shows a privacy dialog until a flag is stored.
 * currentTab steers back-key handling, the title menu and result handling. showReplyInput stores
 * the item and position that submitComment later reads to build its request.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.lorvolin.codescanner.CaptureActivity;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.epubreader.view.SizeChangedListenerLayout;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.bluetooth.BleBluetoothService;
import com.lorvolin.mprepubreader.entity.BookClubEntity;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;
import com.lorvolin.mprepubreader.fragment.RecommendWebFragment;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.service.BackUploadService;
import com.lorvolin.mprepubreader.transfer.WebService;
import com.lorvolin.mprepubreader.widgets.TabIndicator.TabIndicator;
import com.lorvolin.mprepubreader.widgets.nomal.BookFriendFilterMenu;
import com.lorvolin.mprepubreader.widgets.nomal.MainInputView;

import app.account.AccountApi;
import analytics.Analytics;
import analytics.AppConfig;
import app.bookclub.BookClubApi;
import app.bookclub.BookClubController;
import app.bookclub.PrivacyDialog;
import app.bookclub2.BookClubFragment;
import app.bookclub2.MainTabListener;
import app.bookshelf.BookShelfFragment;
import app.audio.Base642;
import app.audio.FileUtils;
import app.database.DatabaseManager;
import app.database.FootprintDao;
import download.DownloadTask;
import mine.MineFragment;
import app.settings.AppPrefs;
import app.pay.packet.StatusBarUtils;
import viewutil.DisplayUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the title bar buttons and as the tab listener for the book club
 * page; tab switching itself goes through tabIndicator and the MainTabCallbacks objects created in
 * initView.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, MainTabListener
{
    /**
     * Starting value of oldIndex, kept when no saved state holds a usable index.
     */
    public static final int DEFAULT_INDEX = 0;
    private ReadHistoryEntity readHistory;
    String pendingTag;
    BroadcastReceiver transferReceiver;
    View buyedView;

    private View titleMidLayout;
    public TextView titleMidText, tabText, messagePointText;
    ImageView qrShowImage;
    RelativeLayout messageLayout;
    private MainInputView mainInputView;
    public TabIndicator tabIndicator;
    TextView searchImage;
    BookClubController versionUpdater;
    String[] titles;
    private SharedPreferences.Editor prefsEditor;
    TextView searchIcon;
    TextView doubleClickView;
    public int inputHeight;
    public NotificationManager notificationManager;
    TextView localFailImage;
    View titleBar;
    private TextView cancelText;
    PopupWindow transferPopup;
    private FootprintDao bookDao;
    /**
     * Selected tab index, starting at 2. From the casts on tag lookups: 0 holds
     * RecommendWebFragment, 1 BookShelfFragment, 2 BookClubFragment and 3 MineFragment.
     */
    int currentTab = 2;

    /**
     * Item being replied to, set by showReplyInput; while it is null, submitComment returns
     * without sending.
     */
    private BookClubEntity bookClub = null;

    /**
     * Position in bookClub.commentList of the comment being answered; -1 means the reply targets
     * the item itself and is sent with "-1" targets.
     */
    private int commentIndex = -1;

    /**
     * Written to the instance state bundle in onSaveInstanceState and read back in onCreate.
     */
    private int oldIndex = DEFAULT_INDEX;

    /**
     * All four receivers share one class and differ only by the code given as the second argument.
     * This one (3) is registered for locale changes; codes 0 to 2 are registered in onCreate.
     */
    private BroadcastReceiver localeReceiver = new MainBroadcastReceiver(this, 3);
    /**
     * Passed as the handler argument of the comment requests made in submitComment.
     */
    private Handler handler = new ActivityMessageHandler(this, 11);
    private BroadcastReceiver pointReceiver = new MainBroadcastReceiver(this, 0);
    private BroadcastReceiver versionReceiver = new MainBroadcastReceiver(this, 1);
    private BroadcastReceiver loginReceiver = new MainBroadcastReceiver(this, 2);

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Runs only on ACTION_DOWN, so moves and ups of the same gesture pass through unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            View view = getCurrentFocus();
            // A touch outside the visible reply input hides it; the event still continues below.
            if (mainInputView.getVisibility() == View.VISIBLE && mainInputView.isTouchOutside(ev))
            {
                mainInputView.setVisibility(View.INVISIBLE);
            }
            // 点击位置不低于输入框顶部时收起软键盘
            boolean hideInput = false;
            if (view != null && view instanceof EditText)
            {
                int[] location = {0, 0};
                view.getLocationInWindow(location);
                int top = location[1];
                // Compares the touch Y with the focused EditText's top in window coordinates. With
                // the top at 1500, a touch at 1200 gives !(1200 > 1500), which is true, so the
                // keyboard is hidden; a touch at 1600 leaves it open.
                if (!(ev.getY() > top))
                {
                    hideInput = true;
                }
            }
            if (hideInput)
            {
                if (view != null)
                {
                    view.clearFocus();
                }
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (view != null && imm.isActive())
                {
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Consumes the down event so the view under the finger does not get it; if the
                    // input method is not active, the event falls through to super instead.
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 隐藏和显示标题栏
     *
     * @param visible
     */
    public final void setTitleBarVisible(boolean visible)
    {
        // Only switches between VISIBLE and GONE; a bar that is INVISIBLE is left as it is in both
        // branches.
        if (visible)
        {
            if (titleBar.getVisibility() == View.GONE)
            {
                titleBar.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (titleBar.getVisibility() == View.VISIBLE)
            {
                titleBar.setVisibility(View.GONE);
            }
        }
    }

    /*
     * 监听系统语言改变 更新界面语言
     */
    private void addLocaleChangeListener()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Uses the exported registration helper, unlike the receivers registered in onCreate;
        // onDestroy unregisters this receiver.
        FileUtils.registerExportedReceiver(this, localeReceiver, filter);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Branches on the result code, not the request code, so a 1001 result from any launched
        // activity applies. MineFragment reloads its data only when tab 3 is selected and its
        // fragment exists.
        switch (resultCode)
        {
            case 1001:
            {
                if (currentTab == 3)
                {
                    MineFragment mine = (MineFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:3");
                    if (mine != null)
                    {
                        mine.loadMineData();
                    }
                }
            }
            break;
        }
    }

    private void initView()
    {
        cancelText = (TextView)findViewById(R.id.cancle);
        cancelText.setOnClickListener(this);
        titleBar = findViewById(R.id.title_bar);
        localFailImage = (TextView)findViewById(R.id.local_fail);
        localFailImage.setOnClickListener(this);
        buyedView = findViewById(R.id.buyed);
        buyedView.setOnClickListener(this);
        ((ImageView)findViewById(R.id.message_img)).setOnClickListener(this);
        searchImage = (TextView)findViewById(R.id.search_img);
        searchImage.setOnClickListener(this);
        messagePointText = (TextView)findViewById(R.id.message_text_point);
        titleMidLayout = findViewById(R.id.title_mid_layout);
        titleMidLayout.setOnClickListener(this);
        titleMidText = (TextView)findViewById(R.id.title_mid_txt);
        messageLayout = (RelativeLayout)findViewById(R.id.message_layout);
        qrShowImage = (ImageView)findViewById(R.id.qr_show);
        qrShowImage.setOnClickListener(this);
        searchIcon = (TextView)findViewById(R.id.search_img);
        mainInputView = (MainInputView)findViewById(R.id.main_input_layout);
        // Separate MainTabCallbacks objects, each bound to this activity, serve as input listener,
        // tab listener and size-change listener.
        mainInputView.setInputListener(new MainTabCallbacks(this));
        doubleClickView = (TextView)findViewById(R.id.main_double_click_view);
        titles = getResources().getStringArray(R.array.titles);
        tabIndicator = (TabIndicator)findViewById(R.id.indicator);
        tabIndicator.setTabListener(new MainTabCallbacks(this));
        tabIndicator.initTabs();
        // The activity starts on currentTab; its page is made through the same path a tap takes.
        tabIndicator.setCurrentTab(currentTab);
        // Reaches into the layout built by initTabs: the third tab's RelativeLayout, then its
        // third child. This is why it must run after initTabs.
        tabText = (TextView)((RelativeLayout)tabIndicator.tabContainer.getChildAt(2)).getChildAt(2);

        SizeChangedListenerLayout sizeChangedListenerLayout = (SizeChangedListenerLayout)findViewById(R.id.sizechange_id);
        sizeChangedListenerLayout.setSizeChangeListener(new MainTabCallbacks(this));

        // Runs last, after the title bar views it does not depend on are bound.
        initTranferView();
    }

    private void initTranferView()
    {
        // transfer popup window
        View v_tranfer_menu = getLayoutInflater().inflate(R.layout.layout_transfer_window, null);
        View v_pause_menu = getLayoutInflater().inflate(R.layout.layout_pause_view, null);

        // Full-screen focusable popup; touches outside it do not dismiss it.
        transferPopup = new PopupWindow(v_tranfer_menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        transferPopup.setFocusable(true);
        transferPopup.setOutsideTouchable(false);

        PopupWindow pauseWindow = new PopupWindow(v_pause_menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pauseWindow.setFocusable(true);
        pauseWindow.setOutsideTouchable(false);

        RelativeLayout rlTransfer =  v_tranfer_menu.findViewById(R.id.rl_transfer);

        TextView tv_local_transfer =  v_tranfer_menu.findViewById(R.id.tv_local_transfer);
        TextView tv_wifi_transfer =  v_tranfer_menu.findViewById(R.id.tv_wifi_transfer);

        // One DownloadTask is created and started here. It is shared by the wifi-transfer
        // listener, the transfer receiver and the pause-exit listener.
        DownloadTask downloadTask = new DownloadTask(this);
        downloadTask.init();
        downloadTask.start();

        // Holds the download task and the pause window.
        transferReceiver = new TransferReceiver(this, downloadTask, pauseWindow);

        // The click listeners are told apart by their integer codes and receive the objects they
        // act on.
        rlTransfer.setOnClickListener(new MainClickListener(this, 1));
        tv_local_transfer.setOnClickListener(new MainClickListener(this, 2));
        tv_wifi_transfer.setOnClickListener(new DispatchClickListener(6, this, downloadTask));

        // pause popup window
        TextView tv_pause_continue =  v_pause_menu.findViewById(R.id.tv_pause_continue);
        TextView tv_pause_exit =  v_pause_menu.findViewById(R.id.tv_pause_exit);
        // Continue acts on the pause window only; exit also gets the download task.
        tv_pause_continue.setOnClickListener(new DispatchClickListener(7, this, pauseWindow));
        tv_pause_exit.setOnClickListener(new DialogClickListener(this, downloadTask, pauseWindow, 2));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtils.setStatusBar(this);
        // Restores oldIndex only when the bundle holds a value other than -1, so the DEFAULT_INDEX
        // fallback on the next line is never used.
        if (savedInstanceState != null && savedInstanceState.getInt("oldIndex", -1) != -1)
        {
            oldIndex = savedInstanceState.getInt("oldIndex", DEFAULT_INDEX);
        }

        // Binds every view before anything below touches them, including the transfer popup that
        // onClick shows.
        initView();
        startBackupService();

        IntentFilter loginFilter = new IntentFilter("action_refresh_logininfo");

        IntentFilter versionFilter = new IntentFilter("com.lorvolin.mprepubreader.version.update");

        IntentFilter menuFilter = new IntentFilter();
        menuFilter.addAction("com.lorvolin.mprepubreader.refresh.point");
        menuFilter.addAction("com.lorvolin.mprepubreader.ACTION_BOOK_GROUP_ADD");

        // These three registrations go through the non-exported helper and are undone one by one
        // in onDestroy.
        FileUtils.registerReceiver(this, loginReceiver, loginFilter);
        FileUtils.registerReceiver(this, versionReceiver, versionFilter);
        FileUtils.registerReceiver(this, pointReceiver, menuFilter);

        // The Bluetooth service started here is stopped in onDestroy.
        startService(new Intent(this, BleBluetoothService.class));

        // Creates the controller once per activity, then calls checkUpdate with false; onDestroy
        // releases it.
        if (versionUpdater == null)
        {
            versionUpdater = new BookClubController(this);
        }
        versionUpdater.checkUpdate(false);

        // XMPP info is fetched only for a logged-in user.
        if (AppPrefs.getSingleton().isLoggedIn())
        {
            AccountApi.fetchXmppInfo();
        }

        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        MPREpubReader.getInstance().addActivity(this);
        int mode = Analytics.mode;
        AppConfig.enabled = false;
        addLocaleChangeListener();
        //隐私权
        SharedPreferences preferences = getSharedPreferences("is", Context.MODE_PRIVATE);
        boolean isAgreePrivacy = preferences.getBoolean("isAgreePrivacy", false);
        prefsEditor = preferences.edit();
        if (!isAgreePrivacy)
        {
            PrivacyDialog privacyDialog = new PrivacyDialog(this);
            // The dialog is given this file's editor.
            privacyDialog.prefsEditor = prefsEditor;
            privacyDialog.show();
        }
    }

    /**
     * 保存指定路径的本地文件到数据库中
     *
     * @param activity
     * @param path
     *            ：本地文件绝对路径
     */
    static void saveLocalBook(MainActivity activity, String path)
    {
        // Null or empty paths return at once, so nothing is saved or broadcast.
        if (TextUtils.isEmpty(path))
        {
            return;
        }
        if (!TextUtils.isEmpty(path))
        {
            // The id is the Base64 form of the path's bytes with every '/' removed; removeHistory
            // derives it the same way.
            String bookId = Base642.encode(path.getBytes()).replace("/", "");
            if (activity.bookDao == null)
            {
                activity.bookDao = DatabaseManager.getInstance().getBookDao();
            }
            // An existing record is reused unchanged; the fields below are filled only for a new
            // one.
            activity.readHistory = activity.bookDao.getBookRecord(bookId);
            if (activity.readHistory == null)
            {
                activity.readHistory = new ReadHistoryEntity();
                activity.readHistory.bookId = bookId;
                String tmp = DisplayUtils.getFileName(path);
                activity.readHistory.bookName = tmp;
                activity.readHistory.isLocal = "0";
                activity.readHistory.localBookPath = path;
                activity.readHistory.book_local_path = path;
                // Takes the text after the last '.', so "/sdcard/a.epub" gives "epub". With no
                // '.', lastIndexOf gives -1 and substring(0) returns the whole path.
                activity.readHistory.bookType = path.substring(path.lastIndexOf(".") + 1, path.length());
            }
        }

        // An empty path returns early, so this runs only after readHistory was set for the
        // given path.
        if (activity.bookDao == null)
        {
            activity.bookDao = DatabaseManager.getInstance().getBookDao();
        }

        // Listeners get "updateDb" only when the upsert reports a positive result.
        long ret = activity.bookDao.upsertEntity(activity.readHistory);
        if (ret > 0)
        {
            Intent intent = new Intent("updateDb");
            activity.sendBroadcast(intent);
        }
    }

    /**
     * 从数据库中删除指定路径的本地文件信息
     *
     * @param activity
     * @param path
     *            ：本地文件绝对路径
     */
    static void removeHistory(MainActivity activity, String path)
    {
        if (TextUtils.isEmpty(path))
            return;
        // This id strips every '/' from the Base64 output, as saveLocalBook does, so a path maps
        // to the same id it was saved under.
        String bookId = Base642.encode(path.getBytes()).replace("/", "");
        if (activity.bookDao == null)
        {
            activity.bookDao = DatabaseManager.getInstance().getBookDao();
        }
        // The broadcast fires only when at least one row was deleted.
        int ret = activity.bookDao.deleteByBookId(bookId);
        if (ret > 0)
        {
            Intent intent = new Intent("updateDb");
            activity.sendBroadcast(intent);
        }

    }

    static void refreshItem(MainActivity activity)
    {
        // Clears and hides the reply input before announcing the refresh.
        activity.mainInputView.clearInput();
        activity.mainInputView.setVisibility(View.GONE);
        DisplayUtils.hideKeyboard(activity.mainInputView);

        Intent intent = new Intent("action_refresh_item");
        // Reads the mpId of bookClub, which showReplyInput sets.
        intent.putExtra("id", activity.bookClub.mpId);
        activity.sendBroadcast(intent);
    }

    @Override
    public final void onClick(View v)
    {
        // The login type is read for every click. In the purchased-books and QR branches, "3"
        // opens LoginActivity (request 4145) and "5" opens BindingPhoneOtherActivity (request
        // 4369) in place of the target screen.
        String sessionValue = AppPrefs.getInstance().getLoginType();

        switch (v.getId())
        {
            case R.id.buyed:
            {
                if (sessionValue.equals("3"))
                {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 4145);
                    // This break leaves the whole switch, so BuyedBookActivity is not started.
                    break;
                }
                if (sessionValue.equals("5"))
                {
                    Intent intent = new Intent(this, BindingPhoneOtherActivity.class);
                    startActivityForResult(intent, 4369);
                    break;
                }
                startActivity(new Intent(this, BuyedBookActivity.class));
            }
            break;
            case R.id.cancle:
            {
                // Cancel leaves search mode and resets the shelf's pull mode, but only when the
                // shelf fragment exists.
                if (getSupportFragmentManager().findFragmentByTag("android:switcher:1") != null)
                {
                    BookShelfFragment bookShelf = (BookShelfFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:1");
                    if (bookShelf != null)
                    {
                        bookShelf.resetPullMode();
                        setSearchMode(false);
                    }
                }
            }
            break;
            case R.id.search_img:
            {
                Intent intent = new Intent(MainActivity.this, NetworkBookSearchActivity.class);
                // The search screen is opened with indexPage 2.
                intent.putExtra("indexPage", 2);
                startActivity(intent);
            }
            break;

            case R.id.qr_show:
            {
                if (sessionValue.equals("3"))
                {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 4145);
                    break;
                }
                if (sessionValue.equals("5"))
                {
                    Intent intent = new Intent(this, BindingPhoneOtherActivity.class);
                    startActivityForResult(intent, 4369);
                    break;
                }
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.title_mid_layout:
            {
                // The filter menu exists only for the book club tab and is anchored to the title
                // layout.
                if (currentTab == 2)
                {
                    BookFriendFilterMenu menu = new BookFriendFilterMenu(this);
                    menu.showFilterMenu(titleMidLayout);// :点击头部选项栏弹出菜单
                }
                break;
            }
            case R.id.local_fail:
            {
                // With storage-management permission granted, the transfer popup is centred on
                // screen; localFailImage only supplies the window to attach to.
                if (XXPermissions.isGrantedPermission(this, PermissionLists.getManageExternalStoragePermission()))
                {
                    transferPopup.showAtLocation(localFailImage, Gravity.CENTER, 0, 0);
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.permission_request_title);
                    builder.setMessage(R.string.rw_permission_request_msg);
                    // Both dialog buttons use PermissionDialogListener, with codes 0 and 1.
                    builder.setPositiveButton(R.string.enter, new PermissionDialogListener(this, 0));
                    builder.setNegativeButton(R.string.reject, new PermissionDialogListener(this, 1));
                    AlertDialog dialog = builder.show();
                    // Button colours are set after show, because AlertDialog.getButton returns the
                    // buttons only once the dialog has been created.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue_text_color));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.nomal_text_color));
                }
            }
            break;
            case R.id.message_img:
            {
                Intent intent = new Intent(this, MessageActivity.class);
                // Opening messages hides the unread dot and cancels notification 1002 before
                // starting MessageActivity with request code 1.
                messagePointText.setVisibility(View.GONE);
                notificationManager.cancel(1002);
                startActivityForResult(intent, 1);
            }
            break;

        }
    }

    public final void startBackupService()
    {
        Intent i = new Intent(this, BackUploadService.class);

        // The service is started only if it is not already running. On API 26 and above,
        // startForegroundService is used in place of startService. Binding happens in every
        // case.
        if (!DisplayUtils.isServiceRunning(this, BackUploadService.class.getName()))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                startForegroundService(i);
            }
            else
            {
                startService(i);
            }
        }

        // Binds through the application singleton's connection; onDestroy unbinds the same object.
        MPREpubReader reader = MPREpubReader.getInstance();
        bindService(i, reader.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        // The options menu comes from R.menu.menu_item; its exit item is handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_item, menu);
        return true;
    }

    @Override
    public final void onDestroy()
    {
        if (versionUpdater != null)
        {
            versionUpdater.release();
        }

        int state = WebService.state;
        // The web service is stopped by sending it a STOP action through startService, not by
        // stopService.
        Intent stopIntent = new Intent(this, WebService.class);
        stopIntent.setAction("com.lorvolin.action.STOP_WEB_SERVICE");
        startService(stopIntent);

        stopService(new Intent(this, BleBluetoothService.class));

        super.onDestroy();

        // Pairs with the bindService call in startBackupService.
        unbindService(MPREpubReader.getInstance().serviceConnection);

        unregisterReceiver(versionReceiver);
        unregisterReceiver(pointReceiver);
        unregisterReceiver(loginReceiver);
        // Pairs with addActivity in onCreate.
        MPREpubReader.getInstance().removeActivity(this);

        if (localeReceiver != null)
        {
            unregisterReceiver(localeReceiver);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back-key handling runs from top to bottom. On tab 0 with the web fragment present, the
        // task is moved back, but the method does not return here, so the checks below still run.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (currentTab == 0)
            {
                RecommendWebFragment web = (RecommendWebFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:0");
                if (web != null)
                {
                    moveTaskToBack(true);
                }
            }
            // A visible double-click hint takes the back press: it is hidden and "isFirstShow" is
            // stored as false, so the key goes no further.
            if (doubleClickView.getVisibility() == View.VISIBLE)
            {
                doubleClickView.setVisibility(View.GONE);
                SharedPreferences.Editor editor = AppPrefs.getInstance().getPrefs().edit();
                editor.putBoolean("isFirstShow", false);
                editor.apply();
                return true;
            }
            // Next priority is the reply input, which is hidden instead of leaving the screen.
            if (mainInputView.getVisibility() == View.VISIBLE)
            {
                mainInputView.setVisibility(View.INVISIBLE);
            }
            else
            {
                // On the shelf, the static BookShelfFragment.needRefresh decides the outcome. When
                // set, back first dismisses a shelf popup, or else leaves search and pull mode;
                // when clear, the task is moved back.
                if (currentTab == 1)
                {
                    BookShelfFragment bookShelf = (BookShelfFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:1");
                    if (BookShelfFragment.needRefresh)
                    {
                        if (!bookShelf.dismissPopupIfShowing())
                        {
                            setSearchMode(false);
                            bookShelf.resetPullMode();
                        }
                    }
                    else
                    {
                        moveTaskToBack(true);
                    }
                }
                else if (currentTab == 2)
                {
                    // On the book club tab, an open free-book popup is dismissed first; otherwise
                    // the task goes to the background.
                    BookClubFragment bookClubFragment = (BookClubFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:2");

                    PopupWindow popupWindow = bookClubFragment.listAdapter.freeBookPopup;
                    if (popupWindow != null && popupWindow.isShowing())
                    {
                        bookClubFragment.listAdapter.freeBookPopup.dismiss();
                    }
                    else
                    {
                        moveTaskToBack(true);
                    }
                }
                else
                {
                    moveTaskToBack(true);
                }
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            // The menu key opens the options menu and is reported as handled.
            super.openOptionsMenu();
            return true;
        }
        // Every back path except the double-click hint returns false.
        return false;
    }

    public final void showReplyInput(int position, BookClubEntity item)
    {
        // Stores the target item and comment position for submitComment and refreshItem.
        bookClub = item;
        commentIndex = position;
        mainInputView.showReplyHint(position, item);
        // Records the input view's height as it is right after the reply hint is shown.
        inputHeight = mainInputView.getHeight();
    }

    static void submitComment(final MainActivity activity, final String content)
    {
        if (activity.bookClub == null)
        {
            return;
        }
        // A non-zero contentType sends a share comment keyed by mp_id; zero sends a book review
        // keyed by goods_id and shop_id.
        if (activity.bookClub.contentType != 0) // 朋友圈数据
        {
            String sessionValue = CommonUtils.getSessionValue();
            JSONObject commentJson = new JSONObject();
            try
            {
                commentJson.put("user_id", sessionValue);
                commentJson.put("comment_content", content);
                commentJson.put("mp_id", activity.bookClub.mpId);
                commentJson.put("p_version", "1");
                // A set commentIndex picks the answered comment, giving to_user_id as a string and
                // to_comment_id; otherwise both are "-1".
                if (activity.commentIndex != -1)
                {
                    commentJson.put("to_user_id", "" + activity.bookClub.commentList.get(activity.commentIndex).commentUserid);
                    commentJson.put("to_comment_id", activity.bookClub.commentList.get(activity.commentIndex).commentId);
                }
                else
                {
                    commentJson.put("to_user_id", "-1");
                    commentJson.put("to_comment_id", "-1");
                }
            }
            catch (JSONException e)
            {
                // A JSONException is only printed, and the partly filled object is still sent
                // below.
                e.printStackTrace();
            }
            Context mContext = (Context)(new WeakReference<>(activity).get());
            // get() on a fresh WeakReference returns the handler itself, so the request receives
            // activity.handler.
            BookClubApi.requestSendShareComment(commentJson, (new WeakReference<Handler>(activity.handler).get()));
            // The input is hidden as soon as the request is issued, without waiting for its
            // result.
            activity.mainInputView.setVisibility(View.GONE);// 发送后隐藏输入框
            DisplayUtils.hideKeyboard(activity.mainInputView);
        }
        else// 书评
        {
            String sessionValue = CommonUtils.getSessionValue();
            JSONObject commentJson = new JSONObject();
            try
            {
                commentJson.put("user_id", sessionValue);
                commentJson.put("comment_content", content);
                commentJson.put("p_version", "1");
                commentJson.put("goods_id", activity.bookClub.book.bookId);
                commentJson.put("shop_id", activity.bookClub.owner.ownerId);
                if (activity.commentIndex != -1)
                {
                    commentJson.put("to_user_id", "" + activity.bookClub.commentList.get(activity.commentIndex).commentUserid);
                    commentJson.put("to_comment_id", activity.bookClub.commentList.get(activity.commentIndex).commentId);
                }
                else
                {
                    commentJson.put("to_user_id", "-1");
                    commentJson.put("to_comment_id", "-1");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            int pVersion = MPREpubReader.appState;
            // The book review request uses the same handler as the share comment request.
            BookClubApi.requestSendBookComment(commentJson, (new WeakReference<Handler>(activity.handler).get()));
            activity.mainInputView.setVisibility(View.GONE);
            DisplayUtils.hideKeyboard(activity.mainInputView);
        }
    }

    @Override
    protected final void onPause()
    {
        super.onPause();
        // Pairs with Analytics.onResume in onResume.
        Analytics.onPause((Context)(new WeakReference<>(this).get()));
    }

    public final void setSearchMode(boolean isSearchMode)
    {
        // Search mode hides the search and local-file buttons and shows cancel.
        if (isSearchMode)
        {
            searchImage.setVisibility(View.GONE);
            cancelText.setVisibility(View.VISIBLE);
            localFailImage.setVisibility(View.GONE);
        }
        else
        {
            searchImage.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.GONE);
            // Leaving search mode shows the local-file button again only on the shelf tab.
            if (currentTab == 1 && localFailImage.getVisibility() == View.GONE)
            {
                localFailImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /** 显示双击提示 **/
    public final void showDoubleClickHint()
    {
        // onKeyDown hides this hint on back and stores isFirstShow as false.
        doubleClickView.setVisibility(View.VISIBLE);
        doubleClickView.setOnClickListener(new MainClickListener(this, 0));
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState)
    {
        // Saves oldIndex, which onCreate reads back when the value is not -1.
        outState.putInt("oldIndex", oldIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected final void onResume()
    {
        super.onResume();
        Context context = (Context)(new WeakReference<>(this).get());
        Analytics.onResume(context);
        Analytics.onPageStart(context, "MainActivity");

        // The application-wide jumpToShelf flag switches to tab 1 once and is then cleared, so
        // later resumes keep the user's tab.
        if (MPREpubReader.getInstance().jumpToShelf && currentTab != 1)
        {
            currentTab = 1;
            tabIndicator.setCurrentTab(1);
            MPREpubReader.getInstance().jumpToShelf = false;
        }
    }

    @Override
    public final void onPanelClosed(int featureId, Menu menu)
    {
        super.onPanelClosed(featureId, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the exit item has an action, yet every item returns true.
        switch (item.getItemId())
        {
            case R.id.exit:
            {
                MPREpubReader.getInstance().exitApp();
                return true;
            }
        }
        return true;
    }

    @Override
    protected final void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent.
        setIntent(intent);
        Intent it = getIntent();
        if (it != null)
        {
            // A "to_recommend" extra selects tab 0; otherwise the "item" extra, defaulting to 1,
            // picks the tab. Only the recommend branch assigns currentTab here.
            boolean isRecommend = it.getBooleanExtra("to_recommend", false);
            if (isRecommend)
            {
                currentTab = 0;
                tabIndicator.setCurrentTab(0);
            }
            else
            {
                int item = intent.getIntExtra("item", 1);
                tabIndicator.setCurrentTab(item);
            }
        }
        else
        {
            int item = intent.getIntExtra("item", 1);
            tabIndicator.setCurrentTab(item);
        }

    }

}
