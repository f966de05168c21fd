/*
 * Builds the "mine" profile screen: it binds the layout's views, creates a MinePresenterImpl and
 * asks it for the user's data, then renders what the presenter hands back through showMineData.
 * Two broadcast receivers registered in onActivityCreated refresh the screen from outside: one
 * reloads data or switches the logged-in layout, the other redraws the unread-message badge. Login
 * state is read from AppPrefs and cached in isLoggedIn by updateLoginViews, and onClick uses that
 * cached flag to choose between opening a feature screen and sending the user to login. Rank
 * movement is worked out by comparing each refreshed rank with the previousRank field.
 */
package com.lorvolin.mprepubreader.mime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.mdroid.cache.f;
import android.support.mdroid.cache.h;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import analytics.Analytics;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ActiveValueActivity;
import com.lorvolin.mprepubreader.activity.AttentionActivity;
import com.lorvolin.mprepubreader.activity.BindingPhoneOtherActivity;
import com.lorvolin.mprepubreader.activity.MessageActivity;
import com.lorvolin.mprepubreader.activity.MyAppSettingActivity;
import com.lorvolin.mprepubreader.activity.MyDownLoadActivity;
import com.lorvolin.mprepubreader.activity.MyFocusActivity;
import com.lorvolin.mprepubreader.activity.MyNotesActivity;
import com.lorvolin.mprepubreader.activity.MyWalletActivity;
import com.lorvolin.mprepubreader.activity.RankingListActivity;
import app.settings.AppPrefs;
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.cart.ShoppingCartActivity;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.MineDataEntity;
import viewutil.DisplayUtils;
import app.audio.StringUtils2;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.mime.order.OrderActivity;
import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;

/**
 * 个人中心
 */
public final class MineFragment extends BaseFragment implements
        View.OnClickListener, MineView {

    /**
     * Casts without checking, so passing anything other than a MinePresenter throws
     * ClassCastException.
     */
    @Override
    public final void setPresenter(Object presenter) {
        this.presenter = (MinePresenter) presenter;
    }

    MinePresenter presenter;

    View rootView;

    public CircleImageView avatarImage;
    public TextView nameText, levelText, messageNumText, noteNumText, buyCartNumText, orderNumText,
            focusPeopleText, focusPressText;
    public ImageView settingsButton, focusPeopleImage, focusPressImage;
    public RelativeLayout messageLayout, noteLayout, orderLayout, walletLayout, focusPeopleLayout, focusPressLayout, buyCartLayout;
    public LinearLayout rankLayout;
    public View downloadStatus;
    private LinearLayout peopleLayout;
    public TextView rankNumText, rankChangeText, loginNoticeText;
    private ImageView rankImage;
    private AppPrefs userSession;
    /**
     * Starts at "0" so the first refreshed rank has nothing to compare against: showMineData only
     * draws a change when the previous rank is above zero.
     */
    private String previousRank = "0";
    private String focusPublishNum = "";
    private h imageLoader;
    private f imageCallback;
    private BroadcastReceiver actionReceiver;
    private BroadcastReceiver messageReceiver;
    /**
     * Cached by updateLoginViews; onClick and updateAvatar read this copy, not AppPrefs, so it is
     * only as fresh as the last updateLoginViews call.
     */
    private boolean isLoggedIn;
    /**
     * Set only after super.onDestroy(); recycleBitmap recycles bitmaps only once this is true.
     */
    private boolean isDestroyed = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses an existing root view; because onDestroyView nulls rootView, a recreated view
        // hierarchy is always inflated again.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_my_info, container, false);
        }
        return rootView;
    }

    @Override
    public final void onResume() {
        // Redraws the unread badge on every resume, so counts that changed while another screen
        // was on top are shown.
        updateMessageCount();
        super.onResume();
        Analytics.onResume(
                new WeakReference<Context>(getActivity()).get(),
                "MineFragment");
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        userSession = AppPrefs.getInstance();
        /**
         * 注册广播接收器
         */

        actionReceiver = new BroadcastReceiver() {

            @Override
            public final void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(
                        "action_change_status")) {
                    updateLoginViews();
                } else {
                    requestData();
                    if (rootView != null) {
                        rootView.requestFocus();
                    }
                }
            }
        };
        /**
         * 当有消息到来，更新未读消息展示数量
         */
        messageReceiver = new BroadcastReceiver() {

            @Override
            public final void onReceive(Context context, Intent intent) {
                // Repeats the filter's two actions, so both of them lead to a badge redraw.
                if (intent.getAction().equals("com.lorvolin.mprepubreader.change.message")
                        || intent.getAction().equals("com.lorvolin.mprepubreader.update.message.count")) {
                    updateMessageCount();
                }

            }
        };

        IntentFilter mIntentFilter2 = new IntentFilter();
        mIntentFilter2.addAction("com.lorvolin.mprepubreader.update.message.count");
        mIntentFilter2.addAction("com.lorvolin.mprepubreader.change.message");

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("action_refresh_mine");
        mIntentFilter.addAction("action_update_focus");
        mIntentFilter.addAction("action_change_status");
        mIntentFilter.addAction("action_refresh_logininfo");
        mIntentFilter.addAction("confim.order.success");

        // Receivers are registered on the host activity, not the fragment, so they must be
        // unregistered on the same activity in onDestroyView or onDestroy.
        if (getActivity() != null) {
            getActivity().registerReceiver(actionReceiver, mIntentFilter);
            getActivity().registerReceiver(messageReceiver, mIntentFilter2);
        }

        peopleLayout = (LinearLayout) rootView
                .findViewById(R.id.people_layout);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        levelText = (TextView) rootView.findViewById(R.id.tv_level);
        messageNumText = (TextView) rootView
                .findViewById(R.id.tv_message_num);
        noteNumText = (TextView) rootView.findViewById(R.id.note_num);
        buyCartNumText = (TextView) rootView.findViewById(R.id.buy_cart_num);
        orderNumText = (TextView) rootView.findViewById(R.id.order_num);
        focusPeopleText = (TextView) rootView.findViewById(R.id.focus_people_txt);
        focusPressText = (TextView) rootView.findViewById(R.id.focus_press_txt);
        focusPeopleImage = (ImageView) rootView.findViewById(R.id.focus_people_img);
        focusPressImage = (ImageView) rootView.findViewById(R.id.focus_press_img);
        focusPeopleLayout = (RelativeLayout) rootView.findViewById(R.id.focus_people_layout);
        focusPressLayout = (RelativeLayout) rootView.findViewById(R.id.focus_press_layout);
        rankLayout = (LinearLayout) rootView.findViewById(R.id.ll_rank);
        rankNumText = (TextView) rootView.findViewById(R.id.rank_num);
        rankImage = (ImageView) rootView.findViewById(R.id.rank_img);
        downloadStatus = rootView.findViewById(R.id.download_status);
        rankChangeText = (TextView) rootView.findViewById(R.id.rank_change);
        loginNoticeText = (TextView) rootView.findViewById(R.id.login_notice);
        avatarImage = (CircleImageView) rootView.findViewById(R.id.people_img);
        settingsButton = (ImageView) rootView.findViewById(R.id.iv_set);
        messageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_message);
        noteLayout = (RelativeLayout) rootView.findViewById(R.id.note_lay);
        orderLayout = (RelativeLayout) rootView.findViewById(R.id.order_lay);
        walletLayout = (RelativeLayout) rootView.findViewById(R.id.wallet_lay);
        buyCartLayout = (RelativeLayout) rootView.findViewById(R.id.buy_cart_view);
        //层级点击事件
        nameText.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        rankLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        noteLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        downloadStatus.setOnClickListener(this);
        levelText.setOnClickListener(this);
        focusPressLayout.setOnClickListener(this);
        focusPeopleLayout.setOnClickListener(this);
        buyCartLayout.setOnClickListener(this);

        // Both this loader and imageCallback must exist before showMineData runs, because
        // showMineData passes them to the avatar loads.
        imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        int avatarSize = MPREpubReader.getInstance().getResources().getDimensionPixelSize(R.dimen.icon_width);//头像大小
        imageLoader.b(R.drawable.default_people_img);
        imageLoader.a(avatarSize, avatarSize);
        // Shows level "1" until showMineData fills in the real level number.
        levelText.setText(String.format(getString(R.string.mime_level), "1"));

        imageCallback = new f() {
            // Both overrides hand the bitmap to the presenter only while the fragment is attached,
            // so a load that finishes after the fragment leaves its activity is not forwarded.
            @Override
            public final void b(Bitmap loadedImageBitmap) {
                if (isAdded() && getActivity() != null) {
                    presenter.handleAvatarBitmap(loadedImageBitmap);
                }
            }

            @Override
            public final Bitmap a(Bitmap loadedImageBitmap) {
                if (isAdded() && getActivity() != null) {
                    presenter.handleAvatarBitmap(loadedImageBitmap);
                }
                // Returns the same bitmap it was given, after passing it on to the presenter.
                return loadedImageBitmap;
            }
        };

        // The presenter is created only when an activity is present, and requestData below
        // dereferences it, so this method must run while attached.
        if (getActivity() != null) {
            //初始化prestener
            presenter = new MinePresenterImpl(this);
        }

        // 强制刷新一次个人数据
        requestData();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onDestroy() {
        if (getActivity() != null) {
            // onDestroyView and onDestroy both unregister the same receivers; unregistering a
            // receiver that is no longer registered throws IllegalArgumentException, which this
            // catch absorbs on the second call.
            try{
                getActivity().unregisterReceiver(actionReceiver);
                getActivity().unregisterReceiver(messageReceiver);
            }catch (Exception e){}
        }
        super.onDestroy();
        isDestroyed = true;
    }

    @Override
    public final void onDestroyView() {
        // Passes 0 as the resource for the avatar before the view is dropped.
        DisplayUtils.setImageResource(0, avatarImage);
        rootView =null;
        // With the loader null, showMineData takes its else branch and shows mine_default_img
        // instead of loading an avatar.
        imageLoader =null;
        if (getActivity() != null) {
            try{
                getActivity().unregisterReceiver(actionReceiver);
                getActivity().unregisterReceiver(messageReceiver);
            }catch (Exception e){}
        }
        super.onDestroyView();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Reapplies login-dependent visibility each time the screen starts, since the user may
        // have logged in or out elsewhere.
        updateLoginViews();
    }

    /**
     * 触发presenter，获取个人对应的数据
     */
    public final void requestData() {
        // Throws NullPointerException if called before onActivityCreated has created the
        // presenter.
        presenter.loadMineData();
    }

    @Override
    public final void setPreviousRank(String previousRank) {//用来比较是否升级
        this.previousRank = previousRank;
    }

    /**
     * 获取当前账号用户id
     *
     */
    @Override
    public final String getUserId() {
        // The getInstance() result is not used; the user id comes from the static
        // AppPrefs.getUserId().
        AppPrefs.getInstance();
        return AppPrefs.getUserId();
    }

    @Override
    public final void showMineData(MineDataEntity messageData, boolean refreshFlag) {
        // A null entity or a missing activity skips all rendering, but the badge and login views
        // below are still refreshed.
        if (messageData != null && getActivity() != null) {

            getActivity();
            AppPrefs.getInstance();
            String imgUrl = AppPrefs.getLogoUrl();

            // When logged in with a live loader: a refresh loads the locally saved logo URL and
            // clears the presenter's avatar cache; a normal load prefers the server's logoUrl
            // (with imageCallback), falls back to the saved URL, and finally to
            // default_people_img.
            if (imageLoader != null && AppPrefs.isLoggedIn()) {
                if (refreshFlag) {
                    if (imgUrl != null && !StringUtils2.isEmpty(imgUrl)) {
                        imageLoader.a(DisplayUtils.getImageUrl(imgUrl), avatarImage);
                        presenter.clearAvatarCache();//主动的清掉缓存
                    } else {
                        avatarImage.setImageDrawable(getResources().getDrawable(
                                R.drawable.default_people_img));
                    }
                } else {
                    if (!StringUtils2.isEmpty(messageData.logoUrl)) {
                        imageLoader.a(DisplayUtils.getImageUrl(messageData.logoUrl),
                                avatarImage, imageCallback);
                    } else if (StringUtils2.isEmpty(messageData.logoUrl)
                            && !StringUtils2.isEmpty(imgUrl)) {
                        // 服务器返回为空时使用本地保存的头像地址
                        imageLoader.a(DisplayUtils.getImageUrl(imgUrl), avatarImage);
                        presenter.clearAvatarCache();
                    } else if (StringUtils2.isEmpty(messageData.logoUrl) && StringUtils2.isEmpty(imgUrl)) {
                        avatarImage.setImageDrawable(getResources().getDrawable(
                                R.drawable.default_people_img));
                    }
                }

            } else {
                // Logged-out users, or a destroyed view with no loader, get mine_default_img.
                avatarImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.mine_default_img));
            }

            // Every field below is written only when it is non-null, so a missing value leaves the
            // previous text on screen.
            if (null != messageData.nickName) {
                nameText.setText(messageData.nickName);
            }

            if (null != messageData.levelNum && isAdded() && getActivity() != null) {
                levelText.setText(String.format(getString(R.string.mime_level), messageData.levelNum));
            }

            // orderNum drives the cart badge: "0" blanks it and any other value is shown as is.
            if (messageData.orderNum != null && !"0".equals(messageData.orderNum)) {
                buyCartNumText.setText(messageData.orderNum);
            } else if (messageData.orderNum != null && "0".equals(messageData.orderNum)) {
                buyCartNumText.setText("");
            }

            // allOrderNum fills the order count only when it is non-zero; a "0" leaves the old
            // text.
            if (messageData.allOrderNum != null && !"0".equals(messageData.allOrderNum)) {
                orderNumText.setText(messageData.allOrderNum);
            }

            if (messageData.focusPublishNum != null) {
                focusPublishNum = messageData.focusPublishNum;
                focusPressText.setText(messageData.focusPublishNum);
            }

            if (messageData.contactNum != null) {
                focusPeopleText.setText(messageData.contactNum);
            }

            if (messageData.noteNum != null) {// 笔记的条目数量
                noteNumText.setText(messageData.noteNum);
            }

            if (messageData.rank != null) {
                rankNumText.setText(messageData.rank);
            }

            // Rank movement is recomputed only on a refresh; a normal load always shows "0".
            if (refreshFlag) {// 如果是刷新操作，更新升降级

                try {
                    // A null or non-numeric rank makes Integer.valueOf throw, and the catch shows
                    // "0" while leaving previousRank unchanged.
                    int rank = Integer.valueOf(messageData.rank);
                    int pre = Integer.valueOf(previousRank);

                    // A smaller rank number is treated as climbing. With pre 10 and rank 12,
                    // change is 2, so mine_down is shown with "-2"; with pre 10 and rank 7, change
                    // is -3, so mine_up is shown with "3"; an equal rank shows mine_up with "0".
                    if (pre > 0) {
                        int change = rank - pre;
                        if (change > 0) {
                            DisplayUtils.setImageResource(R.drawable.mine_down, rankImage);
                            rankChangeText.setText(pre - rank + "");
                        } else if (change < 0) {
                            DisplayUtils.setImageResource(R.drawable.mine_up, rankImage);
                            rankChangeText.setText(pre - rank + "");
                        } else if (rank == pre) {
                            DisplayUtils.setImageResource(R.drawable.mine_up, rankImage);
                            rankChangeText.setText(pre - rank + "");
                        }

                    }
                    // Stored even when pre was 0, so the next refresh compares against this rank.
                    previousRank = String.valueOf(rank);
                } catch (Exception e) {
                    rankChangeText.setText("0");
                }
            } else {
                rankChangeText.setText("0");
            }

        }
        //消息数量更新判断
        updateMessageCount();
        // 登录状态设置
        updateLoginViews();

    }

    /**
     * Toggles between the two layouts: logged-in users see counts, level and rank; logged-out
     * users see placeholder images, the login notice, a "click login" name, blanked message and
     * note counts, and the default avatar.
     */
    final void updateLoginViews() {
        isLoggedIn = AppPrefs.isLoggedIn();
        if (isLoggedIn) {
            focusPeopleText.setVisibility(View.VISIBLE);
            focusPressText.setVisibility(View.VISIBLE);
            focusPressImage.setVisibility(View.GONE);
            focusPeopleImage.setVisibility(View.GONE);
            levelText.setVisibility(View.VISIBLE);
            loginNoticeText.setVisibility(View.GONE);
            rankLayout.setVisibility(View.VISIBLE);
            orderNumText.setVisibility(View.VISIBLE);
        } else {
            nameText.setText(getString(R.string.click_login));
            focusPeopleText.setVisibility(View.GONE);
            focusPressText.setVisibility(View.GONE);
            focusPressImage.setVisibility(View.VISIBLE);
            focusPeopleImage.setVisibility(View.VISIBLE);
            levelText.setVisibility(View.GONE);
            loginNoticeText.setVisibility(View.VISIBLE);
            rankLayout.setVisibility(View.GONE);
            // Only the text is cleared here; updateMessageCount separately decides whether the
            // badge is visible.
            messageNumText.setText("");
            orderNumText.setVisibility(View.GONE);
            noteNumText.setText("");
            avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.mine_default_img));
        }

    }

    /**
     * Picks the placeholder from the cached isLoggedIn, not from AppPrefs.
     */
    @Override
    public final void updateAvatar() {
        if (getResources() == null) {
            return;
        }
        if (isLoggedIn) {
            avatarImage.setImageDrawable(getResources().getDrawable(
                    R.drawable.default_people_img));
        } else {
            avatarImage.setImageDrawable(getResources().getDrawable(
                    R.drawable.mine_default_img));
        }
    }

    /**
     * Before onDestroy has run the bitmap is left alone; afterwards it is recycled unless it is
     * null or already recycled.
     */
    @Override
    public final void recycleBitmap(Bitmap loadedImageBitmap) {
        if (isDestroyed) {
            if (loadedImageBitmap != null && !loadedImageBitmap.isRecycled()) {
                loadedImageBitmap.recycle();
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // Ignores the click when DisplayUtils.isFastClick(1000L) reports one; this check comes
        // first, before any login check.
        if (DisplayUtils.isFastClick(1000L)) {
            return;
        }
        // Settings opens whatever the login state and receives that state through the "isLogin"
        // extra.
        if (v.getId() == R.id.iv_set) {
            Intent mySetIntent = new Intent(getActivity(),
                    MyAppSettingActivity.class);
            mySetIntent.putExtra("isLogin", isLoggedIn);
            startActivity(mySetIntent);
        } else if (isLoggedIn) {
            switch (v.getId()) {
                case R.id.tv_level://跳转到活跃值界面
                    startActivity(new Intent(getActivity(), ActiveValueActivity.class));
                    break;
                case R.id.rl_message://跳到消息界面
                    // Login type "5" opens BindingPhoneOtherActivity with request code 4369
                    // instead of the message list.
                    if (AppPrefs.getLoginType().equals("5")) {
                        // 跳转到绑定手机界面
                        startActivityForResult(new Intent(getActivity(),BindingPhoneOtherActivity.class),
                                4369);

                    } else {
                        startActivity(new Intent(getActivity(), MessageActivity.class));
                    }
                    break;
                case R.id.ll_rank://跳转到排行榜界面
                    startActivity(new Intent(getActivity(), RankingListActivity.class));
                    break;
                case R.id.people_img:
                    // 跳转到我的主页 (获取用户id)
                    AppPrefs.getInstance();
                    // Opens the user's own page with their id from AppPrefs and "comefrom" set to
                    // 1.
                    startActivity(new Intent(getActivity(), ContactInfoActivity.class).putExtra("userId", AppPrefs.getUserId()).putExtra("comefrom", 1));
                    break;
                case R.id.note_lay://笔记跳转界面
                    startActivity(new Intent(getActivity(), MyNotesActivity.class));
                    break;
                case R.id.order_lay://订单跳转界面
                    startActivity(new Intent(getActivity(), OrderActivity.class));
                    break;
                case R.id.wallet_lay://钱包跳转界面
                    startActivity(new Intent(getActivity(), MyWalletActivity.class));
                    break;
                case R.id.focus_press_layout://关注出版社界面
                    startActivity(new Intent(getActivity(), MyFocusActivity.class));
                    break;
                case R.id.focus_people_layout://关注的人界面
                    startActivity(new Intent(getActivity(), AttentionActivity.class));
                    break;
                case R.id.buy_cart_view://购物车界面
                    startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
                    break;
                case R.id.download_status://下载界面
                    startActivity(new Intent(getActivity(), MyDownLoadActivity.class));
                    break;
                default:
                    break;
            }
        } else {
            // Any view other than settings opens LoginActivity for a result with request code 4145
            // when logged out.
            startActivityForResult(new Intent(getActivity(),
                            LoginActivity.class),
                    4145);
        }
    }

    /**
     * Reads the application's unread count: 0 hides the badge, 1 to 99 show the number (5 gives
     * "5"), and anything above 99 shows "99+" (150 gives "99+").
     */
    final void updateMessageCount() {
        if (MPREpubReader.getInstance().getUnreadMessageCount() > 0) {
            messageNumText.setVisibility(View.VISIBLE);
            if (MPREpubReader.getInstance().getUnreadMessageCount() > 99) {
                messageNumText.setText("99+");
            } else {
                messageNumText.setText(""
                        + MPREpubReader.getInstance().getUnreadMessageCount());
            }

        } else {
            messageNumText.setVisibility(View.GONE);
        }
    }
}
