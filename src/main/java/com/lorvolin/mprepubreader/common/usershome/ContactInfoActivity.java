/*
 * Shows another user's profile page: a header with avatar, name, follow button, details and a
 * horizontal strip of read books, above a pull-to-refresh list of that user's activity entries
 * with a loading footer. onCreate builds every view and adapter first, then creates a
 * ContactInfoPresenter and asks it to load, so the presenter and its request callbacks can call
 * the show methods at any point afterwards. User actions are forwarded to the presenter, several
 * of them through ContactInfoCallback and ListScrollListener instances. A receiver registered for
 * action_refresh_mine reloads the profile and is unregistered in onDestroy.
 */
package com.lorvolin.mprepubreader.common.usershome;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.mdroid.cache.ImageCallback;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.FileUtils;
import app.audio.VoicePlayer;
import app.settings.AppPrefs;
import app.util.StorageSpaceUtil;
import viewutil.DisplayUtils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.AttentionRequestActivity;
import com.lorvolin.mprepubreader.activity.ReadAllBooksActivity;
import com.lorvolin.mprepubreader.adapter.HorizontalBookAdapter;
import com.lorvolin.mprepubreader.adapter.StateListAdapter;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.book.bookdetail.BookDetailActivity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.UserInfoEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.mime.userinfo.UserInfoActivity;
import com.lorvolin.mprepubreader.widgets.nomal.ConfirmPopupWindow;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;

import contract.ContactInfoView;
import contract.PresenterContract;

import java.util.ArrayList;

/**
 * 联系人详情
 */
public class ContactInfoActivity extends BaseActivity implements ContactInfoView, View.OnClickListener {

    private PullToRefreshListView listView;

    private StateListAdapter listAdapter;

    private PopupWindow popupWindow;

    private View headerView;

    private View footerView;

    private View menuView;

    /**
     * Raw list shared by reference with StateListAdapter. showDynamicList changes it in place and
     * then notifies the adapter, so replacing the object would detach it from the adapter.
     */
    private ArrayList dynamicList;

    /**
     * Shared with HorizontalBookAdapter in the same way; showUserInfo refills it with at most ten
     * books.
     */
    private ArrayList<BookEntity> bookList;

    private ImageView backgroundImage;// 背景图片

    private TextView nameView;

    private ImageView headImage;

    private TextView attentionView;

    private TextView levelView;

    private TextView locationView;

    private TextView separatorView;// 性别和地址中间的分隔符

    private TextView recentDynamicView;

    private TextView allReadBooksNumberView;

    private TextView sexView;

    private ConfirmPopupWindow noAttentionDialog;

    private View backImage;

    private TextView privateMessageView;

    /**
     * Same object as this, set in onCreate and used as the Context for intents.
     */
    private ContactInfoActivity activity;

    private BroadcastReceiver refreshReceiver;

    /**
     * Package-private so the helper listener classes can reach it; every caller casts it to
     * ContactInfoPresenter.
     */
    PresenterContract presenter;

    /**
     * Id of the profile shown, read from the userId extra; an avatar tap compares it with the
     * stored user id to decide what to open.
     */
    private String userId;

    private TextView sendMessageView;

    private TextView cancelAttentionView;

    private String loginUserId;

    /**
     * Read from the comefrom extra, with 0 as the default. Whether it equals 1 sets the visibility
     * of the follow and message buttons, and the value is passed on to onActionClick.
     */
    private int comeFrom;

    private DefaultView emptyView;

    private RelativeLayout loadingLayout;

    /**
     * Pixel height of the book strip, computed once in onCreate.
     */
    private int bookListHeight;

    private RecyclerView booksListView;

    private LinearLayout allReadBooksLayout;

    private LinearLayout readBooksLayout;

    private ImageLoader imageLoader;

    /**
     * Shared avatar callback; a loaded avatar triggers the background blur through it.
     */
    private ImageCallback imageLoadListener;

    private HorizontalBookAdapter recyclerAdapter;

    /**
     * True only for non-null text with at least one non-whitespace character, so "  " counts as
     * missing.
     */
    private static boolean hasText(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /**
     * Adds one page of entries. The request callback passes reset as true when the page index is
     * 0, so a refresh replaces the old entries instead of appending to them. The empty view
     * follows the accumulated size: a reset with an empty page shows it, while an empty later page
     * leaves the earlier entries on screen.
     */
    public final void showDynamicList(ArrayList dataList, boolean reset) {
        setVisibility(checkNotNull(loadingLayout), View.GONE);
        checkNotNull(listView).onRefreshComplete();
        if (reset) {
            dynamicList.clear();
        }
        dynamicList.addAll(dataList);
        if (dynamicList.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Called from AvatarHandler with the blurred avatar, which is passed through
     * StorageSpaceUtil.fitBitmap against the background view before it is shown.
     */
    public final void setBackgroundBitmap(Bitmap result) {
        backgroundImage.setImageBitmap(StorageSpaceUtil.fitBitmap(backgroundImage, result));
    }

    /**
     * Both follow-state methods broadcast action_update_focus on every call, including when
     * showUserInfo sets the initial state.
     */
    public final void showFollowButton() {
        attentionView.setBackgroundResource(R.drawable.person_concern_bg);
        attentionView.setTextColor(Color.rgb(255, 255, 255));
        attentionView.setText(R.string.subscrib);
        sendBroadcast(new Intent("action_update_focus"));
    }

    public final void showFollowedButton() {
        attentionView.setBackgroundResource(R.drawable.person_concerned_bg);
        attentionView.setTextColor(Color.rgb(59, 173, 252));
        attentionView.setText(R.string.subscribed);
        sendBroadcast(new Intent("action_update_focus"));
    }

    /**
     * Opens the unfollow confirmation centred over the header; confirming reaches the presenter's
     * unsubscribeAccount through ContactInfoCallback.
     */
    public final void showMenu() {
        noAttentionDialog.showAtLocation(headerView, Gravity.CENTER, 0, 0);
    }

    /**
     * Stops both the footer indicator and the pull-to-refresh animation before showing the
     * message, so neither keeps running after a failed page.
     */
    public final void showLoadError(String info) {
        setVisibility(checkNotNull(loadingLayout), View.GONE);
        checkNotNull(listView).onRefreshComplete();
        showToast(info);
    }

    /**
     * Shows the footer spinner and jumps to the adapter's last position so the spinner comes into
     * view.
     */
    public final void showLoadingMore() {
        loadingLayout.setVisibility(View.VISIBLE);
        listView.getRefreshableView().setSelection(listAdapter.getCount());
    }

    /**
     * The result comes back through onActivityResult, which passes only the result code to the
     * presenter.
     */
    public final void startAttentionRequest() {
        Intent intent = new Intent(this, AttentionRequestActivity.class);
        intent.putExtra("targetId", userId);
        startActivityForResult(intent, 101);

    }

    public final void openBookDetail(BookEntity book) {
        Intent bookIntent = new Intent(activity, BookDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("book", book);
        bookIntent.putExtras(bundle);
        startActivity(bookIntent);
    }

    /**
     * Passes the count text exactly as given, together with the contact id.
     */
    public final void openAllBooks(String allBooksNumber) {
        Intent allReadBooksIntent = new Intent(activity, ReadAllBooksActivity.class);
        allReadBooksIntent.putExtra("book_count", allBooksNumber);
        allReadBooksIntent.putExtra("contact_id", userId);
        startActivity(allReadBooksIntent);
    }

    /**
     * Only stops the list adapter's audio playback.
     */
    public final void reloadList() {
        listAdapter.stopAudio();
    }

    /**
     * Every request code started from this page, whether 0, 101 or 4145, reaches
     * onAttentionResult; the presenter receives only the result code.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((ContactInfoPresenter) presenter).onAttentionResult(resultCode);
    }

    @Override
    public final void onClick(View v) {
        // When DisplayUtils.isFastClick reports a repeat tap within 1000 ms, the click is dropped,
        // so a double tap does not open two pages or send two requests.
        if (DisplayUtils.isFastClick(1000L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.person_back_img:
                ((ContactInfoPresenter) presenter).closePage();
                break;
            // Tapping your own avatar opens the editor for that profile; tapping anyone else's
            // avatar goes to the presenter's large-logo view.
            case R.id.person_head_img:
                boolean isSelf = userId.equals(AppPrefs.getInstance().getUserId());
                if (isSelf) {
                    Intent intent = new Intent(ContactInfoActivity.this, UserInfoActivity.class);
                    intent.putExtra("userId", userId);
                    startActivityForResult(intent, 0);
                } else {
                    ((ContactInfoPresenter) presenter).openLargeLogo();
                }
                break;
            case R.id.tv_attention:
                // Follow and private message both check CommonUtils.isCurrentUserId("3") first;
                // when it holds, they open LoginActivity with request code 4145 instead.
                if (CommonUtils.isCurrentUserId("3")) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 4145);
                } else {
                    ((ContactInfoPresenter) presenter).refreshAttentionView();
                }
                break;
            case R.id.ll_all_read_books:
                ((ContactInfoPresenter) presenter).showReadBooksCount();
                break;
            case R.id.tv_person_private_message:
                if (CommonUtils.isCurrentUserId("3")) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 4145);
                } else {
                    ((ContactInfoPresenter) presenter).onActionClick(comeFrom);
                }
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_info);
        refreshReceiver = new UserRefreshReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_refresh_mine");
        FileUtils.registerReceiver(this, refreshReceiver, filter);

        listView = (PullToRefreshListView) findViewById(R.id.person_info_listview);
        backImage = findViewById(R.id.person_back_img);
        privateMessageView = (TextView)findViewById(R.id.tv_person_private_message);

        headerView = LayoutInflater.from(this).inflate(R.layout.person_info_head, null, false);
        backgroundImage = (ImageView) headerView.findViewById(R.id.iv_background);
        nameView = (TextView) headerView.findViewById(R.id.tv_name);
        headImage = (ImageView) headerView.findViewById(R.id.person_head_img);
        attentionView = (TextView) headerView.findViewById(R.id.tv_attention);
        levelView = (TextView) headerView.findViewById(R.id.person_head_level);
        emptyView = (DefaultView) headerView.findViewById(R.id.recent_defualt_view);
        locationView = (TextView) headerView.findViewById(R.id.tv_contact_location);
        sexView = (TextView) headerView.findViewById(R.id.tv_contact_sex);
        separatorView = (TextView) headerView.findViewById(R.id.tv_separator);
        recentDynamicView = (TextView) headerView.findViewById(R.id.personal_info_recent_dynamic);
        readBooksLayout = (LinearLayout) headerView.findViewById(R.id.ll_read_books);
        allReadBooksLayout = (LinearLayout) headerView.findViewById(R.id.ll_all_read_books);
        allReadBooksNumberView = (TextView) headerView.findViewById(R.id.tv_person_all_read_books_number);
        booksListView = (RecyclerView) headerView.findViewById(R.id.rv_books_list);
        // Header and footer are added before setAdapter below, the order that older ListView
        // versions require.
        listView.getRefreshableView().addHeaderView(headerView);

        footerView = LayoutInflater.from(this).inflate(R.layout.load_more_view, null);
        loadingLayout = (RelativeLayout) footerView.findViewById(R.id.loading_state_layout);
        loadingLayout.setVisibility(View.GONE);
        // Passing isSelectable as false keeps the footer from being clicked or selected as a list
        // item.
        listView.getRefreshableView().addFooterView(footerView, null, false);

        menuView = LayoutInflater.from(this).inflate(R.layout.person_menu, null);
        cancelAttentionView = (TextView) menuView.findViewById(R.id.cancel_attention);
        sendMessageView = (TextView)menuView.findViewById(R.id.send_message);

        // Sized 120 by 45 dp. The background drawable is set so that touches outside can dismiss
        // the popup on older platform versions.
        popupWindow = new PopupWindow(menuView, DisplayUtils.dip2px(this, 120.0F),
                DisplayUtils.dip2px(this, 45.0F));
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        noAttentionDialog = new ConfirmPopupWindow(this, getString(R.string.no_attention_anymore));
        Intent intent = getIntent();
        // The caller must supply the userId extra, because the avatar branch of onClick calls
        // equals on it.
        userId = intent.getStringExtra("userId");
        comeFrom = intent.getIntExtra("comefrom",0);
        activity = this;
        loginUserId = CommonUtils.getSessionValue();

        // Avatar loader that shows the default portrait until a 40 by 40 dp image arrives.
        imageLoader = new ImageLoader(this, 0, 0);
        imageLoader.setDefaultImage(R.drawable.default_people_img);
        imageLoader.setImageSize(DisplayUtils.dip2px(this, 40.0F), DisplayUtils.dip2px(this, 40.0F));
        imageLoadListener = new ContactInfoCallback(this);

        listView.setShowIndicator(false);
        emptyView.setMessage(getString(R.string.no_state_message), null);
        emptyView.actionText.setVisibility(View.GONE);
        readBooksLayout.setVisibility(View.GONE);
        // The read-books count starts as "0" and keeps that value when the profile has no count.
        allReadBooksNumberView.setText(String.format(getResources().getString(R.string.person_all_read_books_number), "0"));

        setVisibility(attentionView, comeFrom != 1);
        setVisibility(privateMessageView, comeFrom != 1);

        // The smaller screen side minus the 120 dp margin, taken a quarter at a time, then times 4
        // over 3, all in integer division. With a 1080 px short side and 360 px for the margin:
        // (1080 - 360) / 4 = 180, 180 * 4 = 720, 720 / 3 = 240 px.
        bookListHeight = (Math.min(DisplayUtils.getScreenWidth(MPREpubReader.getInstance()), DisplayUtils.getScreenHeight(MPREpubReader.getInstance())) - DisplayUtils.dip2px(this, 120.0F)) / 4 * 4 / 3 ;
        ViewGroup.LayoutParams layoutParams = booksListView.getLayoutParams();
        layoutParams.height = bookListHeight;
        booksListView.setLayoutParams(layoutParams);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this); //RecyclerView的布局管理，是一个LayoutManager的子类。
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        booksListView.setLayoutManager(linearLayoutManager); // RecyclerView需要通过setLayoutManager进行显示。
        bookList = new ArrayList<BookEntity>();
        recyclerAdapter = new HorizontalBookAdapter(this, bookList);
        booksListView.setAdapter(recyclerAdapter); // RecyclerView需要通过setAdapter设置数据。

        dynamicList = new ArrayList();
        listAdapter = new StateListAdapter(this, dynamicList);
        listView.setAdapter(listAdapter);
        // Created only after both lists and adapters exist, because its request callbacks fill
        // them.
        presenter = new ContactInfoPresenter(activity, this, loginUserId, userId);
        backImage.setOnClickListener(this);
        listView.setOnScrollListener(new ListScrollListener(this));
        // Each ContactInfoCallback only forwards to this activity's presenter, so separate
        // instances behave alike.
        listView.setOnRefreshListener(new ContactInfoCallback(this));
        headImage.setOnClickListener(this);
        privateMessageView.setOnClickListener(this);
        attentionView.setOnClickListener(this);
        allReadBooksLayout.setOnClickListener(this);
        cancelAttentionView.setOnClickListener(this);
        sendMessageView.setOnClickListener(this);
        recyclerAdapter.setCallback(new ContactInfoCallback(this));
        noAttentionDialog.setConfirmListener(new ContactInfoCallback(this));

        // Runs last, once every view, adapter and listener is in place.
        loadData();
    }

    @Override
    protected final void onDestroy() {
        ((ContactInfoPresenter) presenter).detach();
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open unfollow confirmation and returns false without calling super,
        // so the page stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (noAttentionDialog.isShowing()) {
                noAttentionDialog.dismiss();
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        // Stops all voice playback whenever the page leaves the foreground.
        VoicePlayer.getInstance().stopAll();
        super.onPause();
    }

    public final void loadData() {
        ((ContactInfoPresenter) presenter).loadUserInfo();
    }

    /**
     * Missing fields either hide their row or leave the earlier value. The name, follow button and
     * read count stay as they were, while the level, location, sex and signature rows are hidden.
     */
    public final void showUserInfo(UserInfoEntity userInfo) {
        if (hasText(userInfo.userInfoNickname)) {
            nameView.setText(userInfo.userInfoNickname);
        }
        if (hasText(userInfo.friend_flag)) {
            if (userInfo.friend_flag.equals("0")) {
                showFollowButton();
            } else {
                showFollowedButton();
            }
        }
        if (hasText(userInfo.userLevel)) {
            setVisibility(levelView, View.VISIBLE);
            levelView.setText(userInfo.userLevel);
        } else {
            setVisibility(levelView, View.GONE);
        }
        if (hasText(userInfo.userInfoLogo)) {
            String logoUrl = DisplayUtils.getImageUrl(userInfo.userInfoLogo);
            imageLoader.displayImage(logoUrl, headImage, imageLoadListener);
        }
        if (hasText(userInfo.liveCity)) {
            setVisibility(locationView, View.VISIBLE);
            setVisibility(separatorView, View.VISIBLE);
            // Keeps only the text after the last space, so "Province City" shows "City". With no
            // space, lastIndexOf returns -1, the substring starts at 0 and the whole string is
            // kept.
            String city = userInfo.liveCity.substring(userInfo.liveCity.lastIndexOf(" ") + 1);
            locationView.setText(city);
        } else {
            setVisibility(locationView, View.GONE);
            setVisibility(separatorView, View.GONE);
        }
        if (hasText(userInfo.userInfoSex)) {
            setVisibility(sexView, View.VISIBLE);
            // Only the exact value 男 selects sex_man; any other non-empty value shows sex_wman.
            if ("男".equals(userInfo.userInfoSex)) {
                sexView.setText(getString(R.string.sex_man));
            } else {
                sexView.setText(R.string.sex_wman);
            }
        } else {
            setVisibility(sexView, View.GONE);
        }
        if (hasText(userInfo.userReadBooksCount)) {
            allReadBooksNumberView.setText(String.format(getResources().getString(R.string.person_all_read_books_number), userInfo.userReadBooksCount));
        }
        if (hasText(userInfo.userInfoSign)) {
            setVisibility(recentDynamicView, View.VISIBLE);
            recentDynamicView.setText(userInfo.userInfoSign);
        } else {
            setVisibility(recentDynamicView, View.GONE);
        }
        // Shows at most the first ten books. With fifteen books in the profile, indices 0 to 9 are
        // copied and the strip stays visible; with none, or a null list, the read-books section is
        // hidden.
        bookList.clear();
        if (userInfo.mBookList != null) {
            if (userInfo.mBookList.size() <= 10) {
                bookList.addAll(userInfo.mBookList);
            } else {
                for (int i = 0; i < 10; i++) {
                    bookList.add(userInfo.mBookList.get(i));
                }
            }
        }
        if (bookList.size() == 0) {
            setVisibility(readBooksLayout, View.GONE);
        } else {
            setVisibility(readBooksLayout, View.VISIBLE);
        }

        if (recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used when the profile request fails. It hides the optional rows but leaves the name, avatar
     * and follow state as they are.
     */
    public final void hideUserInfo() {
        setVisibility(levelView, View.GONE);
        setVisibility(locationView, View.GONE);
        setVisibility(separatorView, View.GONE);
        setVisibility(recentDynamicView, View.GONE);
    }
}
