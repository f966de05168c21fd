/*
 * Shows the user's profile page (avatar, nickname, level, rank change, order, note and follow
 * counts, unread-message badge) and sends taps to the matching screens. onActivityCreated
 * registers two StatusReceivers, finds the views, builds the image loader and AvatarLoadCallback,
 * then creates a MineDataLoader and starts a load. The loader calls back into bindMineData, with
 * cached data first and the network result later, or into showDefaultAvatar. refreshLoginState
 * sets the isLogin flag that decides whether taps open screens or LoginActivity. onDestroyView
 * drops the root view and image loader, and onDestroy unregisters the receivers and marks the
 * fragment destroyed so recycleBitmap may free bitmaps.
 */
package mine;

import analytics.Analytics;
import app.audio.FileUtils;
import app.audio.StringUtils2;
import app.settings.AppPrefs;
import viewutil.DisplayUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.mdroid.cache.ImageCallback;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.CommonUtils;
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
import com.lorvolin.mprepubreader.application.BaseFragment;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.cart.ShoppingCartActivity;
import com.lorvolin.mprepubreader.common.usershome.ContactInfoActivity;
import com.lorvolin.mprepubreader.entity.MineDataEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;
import com.lorvolin.mprepubreader.mime.order.OrderActivity;
import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;

public final class MineFragment extends BaseFragment implements MineView, View.OnClickListener{
	
	/**
	 * Passed as the resource id to DisplayUtils.setImageResource for the avatar when the view is
	 * torn down.
	 */
	public static final int DEFAULT_FLAG = 0;
	//头像
	public CircleImageView avatarImage;
	//名字
	public TextView nameText;
	//等级
	public TextView levelText;
	//消息池中的消息
	public TextView messageNumText;
	//购物车
	public TextView buyCartNumText;
	//笔注数量
	public TextView noteNumText;
	//订单数量
	public TextView orderNumText;
	//关注出版社数量
	public TextView focusPressText;
	//关注人数量
	public TextView focusPeopleText;
	//综合排名
	public TextView rankText;
	//排名变化
	public TextView rankChangeText;
	//排名变化图标
	private ImageView rankImage;
	//显示登录
	public TextView loginNoticeText;
	//排名布局
	public LinearLayout rankLayout;
	//下载
	public View downloadStatusView;
	/**
	 * Shown in place of the follow counts while logged out; refreshLoginState always sets these
	 * two opposite to focusPressText and focusPeopleText.
	 */
	public ImageView focusPressImage;
	public ImageView focusPeopleImage;
	public RelativeLayout focusPeopleLayout;
	public RelativeLayout focusPressLayout;
	/**
	 * Mode 0 receiver for profile and status broadcasts, with a mode 1 receiver for message-count
	 * broadcasts below; both are registered in onActivityCreated and unregistered in onDestroy.
	 */
	private BroadcastReceiver statusReceiver;
	private BroadcastReceiver messageReceiver;
	/**
	 * Set only by refreshLoginState; onClick and showDefaultAvatar read it, so it holds the state
	 * at the last refresh rather than a live AppPrefs check.
	 */
	private boolean isLogin;
	/**
	 * Rank from the previous cached bind, kept as text; "0" means there is no earlier rank, and
	 * that suppresses the rank-change icon and label.
	 */
	private String lastRank = "0";
	/**
	 * Created in onActivityCreated and cleared in onDestroyView; while it is null, bindMineData
	 * shows the logged-out placeholder avatar.
	 */
	private ImageLoader imageLoader;
	/**
	 * Created in onActivityCreated only when an activity is attached; it refers back to this
	 * fragment only weakly.
	 */
	MineDataLoader presenter;
	public RelativeLayout messageLayout;
	public RelativeLayout noteLayout;
	public RelativeLayout orderLayout;
	public RelativeLayout walletLayout;
	/**
	 * Assigned in onActivityCreated; onClick reads the login type from it and bindMineData reads
	 * the stored logo URL.
	 */
	private AppPrefs userManager;
	public RelativeLayout buyCartLayout;
	/**
	 * Passed to the image loader only when the avatar comes from fresh server data, so only that
	 * path starts a new blur.
	 */
	private ImageCallback loadCallback;
	/**
	 * Kept across onCreateView calls and read by StatusReceiver to request focus; cleared in
	 * onDestroyView.
	 */
	View rootView;
	//设置
	public TextView iv_set;
	/**
	 * Becomes true at the end of onDestroy; until then recycleBitmap does nothing.
	 */
	private boolean isDestroy = false;
	public MineFragment() {
		
	}
	
	/**
	 * Badge text is capped: a count of 150 shows "99+", while 7 shows "7".
	 */
	final void updateMessageCount() {
        // A count of zero or less hides the badge.
        if (MPREpubReader.getInstance().getUnreadMessageCount() > 0) {
            messageNumText.setVisibility(View.VISIBLE);
            if (MPREpubReader.getInstance().getUnreadMessageCount() > 99) {
                messageNumText.setText("99+");
            } else {
                messageNumText.setText(new StringBuilder().append(MPREpubReader.getInstance().getUnreadMessageCount()).toString());
            }
        } else {
            messageNumText.setVisibility(View.GONE);
        }
    }
	
	/**
	 * 
	 *
	 * 	 判断是否登录
	 */
	final void refreshLoginState() {
        // Nothing happens once the fragment is detached, because getString and getResources need
        // an attached context.
        if (isAdded()) {
            if (AppPrefs.isLoggedIn()) {
            	// Logged in: counts, level and rank are shown and the placeholders and login
            	// notice hidden; the texts themselves are left for bindMineData to fill.
            	isLogin = true;
                focusPeopleText.setVisibility(View.VISIBLE);
                focusPressText.setVisibility(View.VISIBLE);
                focusPressImage.setVisibility(View.GONE);
                focusPeopleImage.setVisibility(View.GONE);
                levelText.setVisibility(View.VISIBLE);
                loginNoticeText.setVisibility(View.GONE);
                rankLayout.setVisibility(View.VISIBLE);
            } else {
            	// Logged out: the name shows the login prompt and the message, order and note
            	// texts and avatar are reset, so no counts from an earlier state remain on screen.
            	isLogin = false;
                nameText.setText(getString(R.string.click_login));
                focusPeopleText.setVisibility(View.GONE);
                focusPressText.setVisibility(View.GONE);
                focusPressImage.setVisibility(View.VISIBLE);
                focusPeopleImage.setVisibility(View.VISIBLE);
                levelText.setVisibility(View.GONE);
                loginNoticeText.setVisibility(View.VISIBLE);
                rankLayout.setVisibility(View.GONE);
                messageNumText.setText("");
                orderNumText.setText("");
                noteNumText.setText("");
                avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.mine_default_img));
            }
        }
    }
	
	@Override
	public final void onClick(View view) {
        // Any tap that DisplayUtils.isFastClick(1000L) reports as too quick is dropped entirely.
        if (!DisplayUtils.isFastClick(1000L)) {
        	//跳到设置
            if (view.getId() == R.id.iv_set) {
                Intent settingsIntent = new Intent(getActivity(), MyAppSettingActivity.class);
                settingsIntent.putExtra("isLogin", this.isLogin);
                startActivity(settingsIntent);
           // 如果是登录用户
            } else if (this.isLogin) {
            	//判断用户view
                switch (view.getId()) {
                    // Ids without a case here, such as the name text, do nothing for a logged-in
                    // user.
                    case R.id.download_status:
                    	//我的下载的个人中心 
                        startActivity(new Intent(getActivity(), MyDownLoadActivity.class));
                        break;
                    case R.id.rl_message:
                        // getLoginType() must return non-null here, since equals is called on its
                        // result.
                        final String loginType = this.userManager.getLoginType();
                        //登录类型为"5"时先提醒绑定手机号
                        if (loginType.equals("5")) {
                            // Returns before MessageActivity is opened; the binding screen's
                            // result comes back under request code 4369.
                            startActivityForResult(new Intent(getActivity(), BindingPhoneOtherActivity.class),
                            		4369);
                            return;
                        }
                        //跳消息中心
                        startActivity(new Intent(getActivity(), MessageActivity.class));
                        break;
                    case R.id.note_lay:
                        //跳笔注
                         startActivity(new Intent(this.getActivity(), MyNotesActivity.class));
                        break;
                    case R.id.order_lay:
                    	//跳交易
                        startActivity(new Intent(getActivity(), OrderActivity.class));
                        break;
                    case R.id.buy_cart_view:
                    	//跳购物车
                        startActivity(new Intent(this.getActivity(), ShoppingCartActivity.class));
                        break;
                    case R.id.wallet_lay:
                    	//跳钱包
                        startActivity(new Intent(getActivity(), MyWalletActivity.class));
                        break;
                    // An avatar tap opens the user's own contact page, passing the stored user id
                    // and comefrom 1.
                    case R.id.people_img:
                        Intent contactIntent = new Intent(getActivity(), ContactInfoActivity.class);
                        contactIntent.putExtra("userId", AppPrefs.getInstance().getUserId());
                        contactIntent.putExtra("comefrom",
                        		1);
                        startActivity(contactIntent);
                        break;
                    case R.id.tv_level:
                         startActivity(new Intent(getActivity(), ActiveValueActivity.class));
                        break;
                    case R.id.ll_rank:
                        startActivity(new Intent(getActivity(), RankingListActivity.class));
                        break;
                    case R.id.focus_people_layout:
                        startActivity(new Intent(getActivity(), AttentionActivity.class));
                        break;
                    case R.id.focus_press_layout:
                        startActivity(new Intent(getActivity(), MyFocusActivity.class));
                }
            } else {
                // Logged out: every tap other than settings opens LoginActivity under request code
                // 4145.
                startActivityForResult(new Intent(getActivity(), LoginActivity.class),
                		4145);
            }
        }
    }

	

    /**
     * Frees a bitmap only after onDestroy has set isDestroy, and never one that is null or already
     * recycled; before that the call is a no-op. UiHandler calls it with the loader's blur bitmap.
     */
    public final void recycleBitmap(Bitmap bitmap) {
        if (this.isDestroy && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Called by fetchMineData with the cached rank just before that same entity is bound.
     */
    public final void setLastRank(String lastRank) {
        this.lastRank = lastRank;
    }

    /**
     * @param isFromCache 是否是从缓存中
     */
    public final void bindMineData(MineDataEntity mineDataEntity, boolean isFromCache) {
        // With no activity nothing is bound, but the message badge and login state at the end
        // still run.
        if (getActivity() != null) {
        	//读取保存的头像地址
            this.getActivity();
            this.userManager.getInstance().getClass();
            // This is the logo URL saved by the last successful parseUserInfo; it is used for
            // cached binds and when the entity has no URL.
            String logoUrl = this.userManager.getLogoUrl();
            //判断头像
            if (this.imageLoader != null) {
                if (AppPrefs.isLoggedIn()) {
                	//从缓存
                    if (isFromCache) {
                        if (logoUrl == null || StringUtils2.isEmpty(logoUrl)) {
                            this.avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.default_people_img));
                        } else {
                            this.imageLoader.displayImage(DisplayUtils.getImageUrl(logoUrl),
                            		this.avatarImage, null);
                            this.presenter.loadBlurLogoFromCache();
                        }
                    } else if (!StringUtils2.isEmpty(mineDataEntity.logoUrl)) {
                        // Fresh server URL: loadCallback hands the loaded avatar to
                        // LogoBlurThread, which blurs it and saves the result.
                        this.imageLoader.displayImage(
                        		DisplayUtils.getImageUrl(mineDataEntity.logoUrl),
                        		this.avatarImage, loadCallback);
                    } else if (StringUtils2.isEmpty(mineDataEntity.logoUrl) && !StringUtils2.isEmpty(logoUrl)) {
                        // The server sent no URL, so the stored one is used together with its
                        // saved blur.
                        this.imageLoader.displayImage(DisplayUtils.getImageUrl(logoUrl),
                        		this.avatarImage,  null);
                        this.presenter.loadBlurLogoFromCache();
                    } else if (StringUtils2.isEmpty(mineDataEntity.logoUrl) && StringUtils2.isEmpty(logoUrl)) {
                        // No URL from either source, so the default avatar image is shown.
                        this.avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.default_people_img));
                    }
                } else {
                    // Logged out, or the image loader is gone after onDestroyView: the logged-out
                    // placeholder is shown.
                    this.avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.mine_default_img));
                }
            } else {
                this.avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.mine_default_img));
            }
            //判断昵称
            String nickName = mineDataEntity.nickName;
            // A null field leaves the previous text in place instead of blanking it.
            if (nickName != null) {
                this.nameText.setText(nickName);
            }
            //当前等级
            String levelNum = mineDataEntity.levelNum;
            // isAdded is checked because getString throws when the fragment is detached.
            if (levelNum != null && isAdded() && getActivity() != null) {
                this.levelText.setText(String.format(getString(R.string.mime_level), levelNum));
            }
            // orderNum feeds the shopping-cart badge and allOrderNum the order badge; "0" clears
            // the text so no zero badge shows, and null leaves it unchanged.
            String orderNum = mineDataEntity.orderNum;
            if (orderNum != null && !"0".equals(orderNum)) {
                this.buyCartNumText.setText(mineDataEntity.orderNum);
            } else if (mineDataEntity.orderNum != null && "0".equals(mineDataEntity.orderNum)) {
                this.buyCartNumText.setText("");
            }
            String allOrderNum = mineDataEntity.allOrderNum;
            if (allOrderNum != null && !"0".equals(allOrderNum)) {
                this.orderNumText.setText(mineDataEntity.allOrderNum);
            } else if (allOrderNum != null) {
                this.orderNumText.setText("");
            }
            String focusPublishNum = mineDataEntity.focusPublishNum;
            if (focusPublishNum != null) {
                this.focusPressText.setText(focusPublishNum);
            }
            String contactNum = mineDataEntity.contactNum;
            if (contactNum != null) {
                this.focusPeopleText.setText(contactNum);
            }
            String noteNum = mineDataEntity.noteNum;
            if (noteNum != null) {
                this.noteNumText.setText(noteNum);
            }
            String rank = mineDataEntity.rank;
            if (rank != null) {
                this.rankText.setText(rank);
            }
            //排名
            if (isFromCache) {
                try {
                    // Rank change is computed only for cached binds. i = newRank - oldRank, and
                    // the label shows oldRank - newRank. Old 10, new 15: i = 5, mine_down
                    // drawable, label "-5". Old 15, new 10: mine_up, "5". Equal ranks: mine_up,
                    // "0". fetchMineData sets lastRank to the cached rank first, so that path
                    // lands in the equal case.
                    int newRank = Integer.valueOf(mineDataEntity.rank).intValue();
                    int oldRank = Integer.valueOf(this.lastRank).intValue();
                    // A lastRank of "0", or any value of zero or below, skips the icon and the
                    // label.
                    if (oldRank > 0) {
                        int i = newRank - oldRank;
                        if (i > 0) {
                            DisplayUtils.setImageResource(R.drawable.mine_down, this.rankImage);
                            rankChangeText.setText(new StringBuilder().append(oldRank - newRank).toString());
                        } else if (i < 0) {
                            DisplayUtils.setImageResource(R.drawable.mine_up, this.rankImage);
                            rankChangeText.setText(new StringBuilder().append(oldRank - newRank).toString());
                        } else if (newRank == oldRank) {
                            DisplayUtils.setImageResource(R.drawable.mine_up, this.rankImage);
                            rankChangeText.setText(new StringBuilder().append(oldRank - newRank).toString());
                        }
                    }
                    // Remembered as text for the next cached bind.
                    this.lastRank = newRank + "";
                } catch (Exception e) {
                    // A rank that is null or not an integer throws NumberFormatException here, and
                    // the label falls back to "0".
                    rankChangeText.setText("0");
                }
            } else {
                // Binds of server data always show a change of "0".
                rankChangeText.setText("0");
            }
        }
        updateMessageCount();
        // Run last, so the logged-out state overrides any texts bound just above.
        refreshLoginState();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused while rootView is set; onDestroyView clears it, so the next
        // creation inflates a fresh view.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_my_info, container, false);
        }
        return this.rootView;
    }

    public final void loadMineData() {
        this.presenter.fetchMineData();
    }


    @Override
    public final void onDestroy() {
        // Both receivers are unregistered; the exception raised for a receiver that was never
        // registered is swallowed.
        if (this.getActivity() != null) {
            try {
                getActivity().unregisterReceiver(statusReceiver);
                getActivity().unregisterReceiver(messageReceiver);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
        // Set after super.onDestroy, so any later recycleBitmap call from UiHandler frees the blur
        // bitmap.
        this.isDestroy = true;
    }

    
    @Override
    public final void onStart() {
        super.onStart();
        // Re-applies the login visibility each time the fragment starts, for example on return
        // from LoginActivity.
        refreshLoginState();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.getActivity();
        // Assigned before loadMineData and before any tap, both of which read it.
        this.userManager = AppPrefs.getInstance();
        // Covers re-creation: receivers from an earlier onActivityCreated are unregistered before
        // new ones replace them.
        if (this.statusReceiver != null && getActivity() != null) {
            try {
                getActivity().unregisterReceiver(statusReceiver);
                getActivity().unregisterReceiver(messageReceiver);
            } catch (Exception e) {
            }
        }
        // Mode 0 handles the five status actions and mode 1 the two message-count actions;
        // StatusReceiver switches on this mode.
        this.statusReceiver = new StatusReceiver(this, 0);
        this.messageReceiver = new StatusReceiver(this, 1);
        //自定义过滤
        IntentFilter messageFilter = new IntentFilter();
        messageFilter.addAction("com.lorvolin.mprepubreader.update.message.count");
        messageFilter.addAction("com.lorvolin.mprepubreader.change.message");
        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction("action_refresh_mine");
        statusFilter.addAction("action_update_focus");
        statusFilter.addAction("action_change_status");
        statusFilter.addAction("action_refresh_logininfo");
        statusFilter.addAction("confim.order.success");
        if (getActivity() != null) {
            FileUtils.registerReceiver(getActivity(),
            		statusReceiver, statusFilter);
            FileUtils.registerReceiver(getActivity(),
            		messageReceiver, messageFilter);
        }
        //初始化布局
        LinearLayout peopleLayout = (LinearLayout) this.rootView.findViewById(R.id.people_layout);
        // Every view must be found before loadMineData runs, because fetchMineData binds cached
        // data into them at once.
        this.nameText = (TextView) this.rootView.findViewById(R.id.tv_name);
        this.levelText = (TextView) this.rootView.findViewById(R.id.tv_level);
        this.messageNumText = (TextView) this.rootView.findViewById(R.id.tv_message_num);
        this.noteNumText = (TextView) this.rootView.findViewById(R.id.note_num);
        this.buyCartNumText = (TextView) this.rootView.findViewById(R.id.buy_cart_num);
        this.orderNumText = (TextView) this.rootView.findViewById(R.id.order_num);
        this.focusPeopleText = (TextView) this.rootView.findViewById(R.id.focus_people_txt);
        this.focusPressText = (TextView) this.rootView.findViewById(R.id.focus_press_txt);
        this.focusPeopleImage = (ImageView) this.rootView.findViewById(R.id.focus_people_img);
        this.focusPressImage = (ImageView) this.rootView.findViewById(R.id.focus_press_img);
        this.focusPeopleLayout = (RelativeLayout) this.rootView.findViewById(R.id.focus_people_layout);
        this.focusPressLayout = (RelativeLayout) this.rootView.findViewById(R.id.focus_press_layout);
        this.rankLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_rank);
        this.rankText = (TextView) this.rootView.findViewById(R.id.rank_num);
        this.rankImage = (ImageView) this.rootView.findViewById(R.id.rank_img);
        
        this.downloadStatusView = this.rootView.findViewById(R.id.download_status);
        this.rankChangeText = (TextView) this.rootView.findViewById(R.id.rank_change);
        this.loginNoticeText = (TextView) this.rootView.findViewById(R.id.login_notice);
        this.avatarImage = (CircleImageView) this.rootView.findViewById(R.id.people_img);
        this.iv_set = (TextView) this.rootView.findViewById(R.id.iv_set);
        this.messageLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_message);
        this.noteLayout = (RelativeLayout) this.rootView.findViewById(R.id.note_lay);
        this.orderLayout = (RelativeLayout) this.rootView.findViewById(R.id.order_lay);
        this.walletLayout = (RelativeLayout) this.rootView.findViewById(R.id.wallet_lay);
        this.buyCartLayout = (RelativeLayout) this.rootView.findViewById(R.id.buy_cart_view);
        // Each clickable view shares this fragment as listener, and onClick dispatches on the view
        // id.
        this.nameText.setOnClickListener(this);
        this.avatarImage.setOnClickListener(this);
        this.rankLayout.setOnClickListener(this);
        this.messageLayout.setOnClickListener(this);
        this.noteLayout.setOnClickListener(this);
        this.orderLayout.setOnClickListener(this);
        this.walletLayout.setOnClickListener(this);
        this.iv_set.setOnClickListener(this);
        
        this.downloadStatusView.setOnClickListener(this);
        this.levelText.setOnClickListener(this);
        this.focusPressLayout.setOnClickListener(this);
        this.focusPeopleLayout.setOnClickListener(this);
        this.buyCartLayout.setOnClickListener(this);
        //初始化异步图片加载器
        this.imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        int dimenInt = CommonUtils.getDimensionPixelSize2(R.dimen.icon_width);
        this.imageLoader.setDefaultImage(R.drawable.default_people_img);
        this.imageLoader.setImageSize(dimenInt, dimenInt);
        // The level shows "1" until bindMineData supplies the real level.
        this.levelText.setText(String.format(getString(R.string.mime_level), "1"));
        // Built before loadMineData starts the fetch whose server reply is bound using this
        // callback.
        this.loadCallback = new AvatarLoadCallback(this);
        
        if (getActivity() != null) {
            this.presenter = new MineDataLoader(this);
        }
        loadMineData();
    }

    @Override
    public final void onDestroyView() {
        DisplayUtils.setImageResource(DEFAULT_FLAG, this.avatarImage);
        // Clearing rootView forces a fresh inflate next time; clearing imageLoader makes any later
        // bindMineData show the placeholder avatar.
        this.rootView = null;
        this.imageLoader = null;
        super.onDestroyView();
    }

    /**
	 * 简介 显示默认图片
	 * 
	 * @Return type void
	 */
	public final void showDefaultAvatar() {
		// Picks the placeholder from isLogin as set by the last refreshLoginState; fetchMineData
		// calls this when nothing is cached.
		if(getResources()!= null){
		if(isLogin){
			avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.default_people_img));
		}else {
			avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.mine_default_img));
		}
		
	   }
	}

	@Override
    public final void onResume() {
		// Refreshes the badge before super.onResume, so a count that changed while the screen was
		// away shows on return.
		updateMessageCount();
        super.onResume();
        Analytics.onResume((Context) new WeakReference<>(getActivity()).get(),
        		"MineFragment");
    }
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		 super.onSaveInstanceState(outState);
		 
	}
}
