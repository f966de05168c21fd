/*
 * Builds the personal info screen and hands every decision to a UserInfoPresenter. onCreate looks
 * up the views and creates the photo choice dialog, the sex choice popup and the avatar image
 * loader. It then creates the presenter, whose constructor registers itself back through
 * setPresenter, wires the click listeners and asks the presenter to load the profile. Clicks go to
 * presenter.onViewClicked by view id, and activity results go to presenter.onResult. The presenter
 * calls back into showUserInfo, setAvatarBitmap, setCityText, showSexPopup and dismissPopup to
 * update the screen.
 */
package com.lorvolin.mprepubreader.mime.userinfo;

import app.audio.StringUtils2;
import app.audio.VoicePlayer;
import app.pay.packet.StatusBarUtils;
import app.settings.AppPrefs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.entity.UserInfoEntity;
import de.hdodenhof.circleimageview.CircleImageView;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;
import com.lorvolin.mprepubreader.widgets.nomal.ChooseDialog;
import com.lorvolin.mprepubreader.widgets.nomal.TaggedText;

import viewutil.DisplayUtils;

public class UserInfoActivity extends Activity implements UserInfoView, android.view.View.OnClickListener {
    private TitleBarView titleBar;
    private CircleImageView avatarView;
    private ChooseDialog photoDialog;
    private PopupWindow sexPopup;
    private View iconLayout, nicknameLayout, sexLayout, cityLayout, signLayout, popupView;
    private TextView nicknameText, sexText, cityText, signText, dynamicText, levelText;
    UserInfoPresenter presenter;
    private ImageLoader imageLoader;
    private Button manButton;
    private Button femaleButton;
    /**
     * Keeps the bundle from onCreate so the presenter can restore the pending logo file name and
     * directory after the activity is recreated.
     */
    private Bundle savedState;

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_userinfo);
        StatusBarUtils.setStatusBar(this);

        savedState = bundle;
        titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
        // Only the title text and the back button are set up here.
        titleBar.setup(View.VISIBLE, View.GONE, View.GONE, getString(R.string.person_msgs));

        iconLayout = findViewById(R.id.personal_info_relaylayout_icon);
        nicknameLayout = findViewById(R.id.personal_info_relaylayout_nike_name);
        levelText = (TextView) findViewById(R.id.personal_info_level);
        sexLayout = findViewById(R.id.personal_info_relaylayout_sex_choose);
        cityLayout = findViewById(R.id.personal_info_relaylayout_city);
        signLayout = findViewById(R.id.personal_info_relaylayout_sign_name);
        avatarView = (CircleImageView) findViewById(R.id.personal_info_img);
        nicknameText = (TextView) findViewById(R.id.personal_info_nike_name);
        sexText = (TextView) findViewById(R.id.personal_info_sex);
        cityText = (TextView) findViewById(R.id.personal_info_addr);
        signText = (TextView) findViewById(R.id.personal_info_sign_name);
        dynamicText = (TextView) findViewById(R.id.personal_info_recent_dynamic);

        // Order matters to the dialog: the local picture choice comes first and taking a photo
        // comes second.
        String[] photoChoices = new String[]{
                getString(R.string.choose_local_pic),
                getString(R.string.take_photo)
            };
        TaggedText dialogTitle = new TaggedText(0);
        dialogTitle.text = getString(R.string.pic_choose);
        photoDialog = new ChooseDialog(
            UserInfoActivity.this,
            photoChoices,
            dialogTitle
        );
        photoDialog.setCanceledOnTouchOutside(true);

        popupView = LayoutInflater.from(this).inflate(R.layout.sex_choose_pop, null);
        manButton = (Button) popupView.findViewById(R.id.btn_man);
        femaleButton = (Button) popupView.findViewById(R.id.btn_female);

        // This view is focusable, and the popup is created with focusable true, so the popup takes
        // key and touch input while it is shown.
        popupView.setFocusable(true);

        // Width is 200dp and height wraps the content. showSexPopup relies on this width when it
        // offsets the popup.
        sexPopup = new PopupWindow(popupView, DisplayUtils.dip2px(UserInfoActivity.this, 200.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // An empty background drawable is set because, on older Android versions, a PopupWindow
        // without a background does not dismiss on an outside touch.
        sexPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        sexPopup.setOutsideTouchable(true);

        // The avatar loader shows the default people image until a picture loads and requests
        // images sized 100dp square.
        imageLoader = new ImageLoader(UserInfoActivity.this, 0, 0);
        imageLoader.setDefaultImage(R.drawable.default_people_img);
        imageLoader.setImageSize(DisplayUtils.dip2px(UserInfoActivity.this, 100.0F), DisplayUtils.dip2px(UserInfoActivity.this, 100.0F));

        // The presenter is created only after every view is found, because loadUserInfo below may
        // call showUserInfo at once with cached data.
        presenter = new UserInfoPresenter(this, UserInfoActivity.this, this.savedState);

        avatarView.setOnClickListener(this);
        iconLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        // Action codes used here are 0 for going back, 1 for the man button and 2 for the female
        // button. ActionClickListener switches on these codes.
        titleBar.getBackButton().setOnClickListener(new ActionClickListener(this, 0));
        // Two separate instances of the same listener type serve both dialog callbacks, one
        // opening the album and one opening the camera.
        photoDialog.choiceListener = new PhotoChoiceListener(this);
        photoDialog.cancelListener = new PhotoChoiceListener(this);
        manButton.setOnClickListener(new ActionClickListener(this, 1));
        femaleButton.setOnClickListener(new ActionClickListener(this, 2));
        presenter.loadUserInfo();
        MPREpubReader.getInstance().addActivity(this);
    }

    /**
     * Called from the presenter's constructor with the presenter itself. Passing anything other
     * than a UserInfoPresenter throws ClassCastException.
     */
    public final void setPresenter(Object presenterObj) {
        presenter = (UserInfoPresenter) presenterObj;
    }
    public final void showSexPopup() {
        // Shifts the popup 185dp left of the sex text's left edge, so the 200dp-wide popup ends
        // 15dp to the right of that edge.
        sexPopup.showAsDropDown(sexText, -DisplayUtils.dip2px(UserInfoActivity.this, 185.0F), 0);
    }

    public final void dismissPopup() {
        sexPopup.dismiss();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the presenter, including photo, crop, city and settings results.
        // The presenter decides what to do by request code and result code.
        presenter.onResult(requestCode, resultCode, data);
    }

    @Override
    public final void onClick(View view) {
        presenter.onViewClicked(view.getId());
    }

    @Override
    public final void onBackPressed() {
        // Uses the same result code as the title bar back action, so the caller sees 1001 however
        // the user leaves.
        setResult(1001);
        super.onBackPressed();
    }

    /**
     * inCache true means the entity came from the local cache. In that case the avatar shows the
     * logo URL saved in preferences, whatever the entity's own logo is.
     */
    public final void showUserInfo(UserInfoEntity entity, boolean inCache) {
        if (entity != null) {
            AppPrefs.getInstance().getClass();
            String savedLogo = AppPrefs.getLogoUrl();
            if (inCache) {
                imageLoader.displayImage(DisplayUtils.getImageUrl(savedLogo), avatarView, null);
            } else {
                // This branch handles a fresh server answer. It broadcasts a refresh of the mine
                // screen. A non-empty entity logo is saved to preferences and shown. Otherwise the
                // saved logo is shown if there is one, and the default image is used when both are
                // empty.
                sendBroadcast(new Intent("action_refresh_mine"));
                if (StringUtils2.isEmpty(entity.userInfoLogo)) {
                    // With the entity logo already known to be empty, this test reduces to whether
                    // the saved logo is empty. An empty saved logo goes to the default image, and
                    // a non-empty one goes to the else branch.
                    if (!StringUtils2.isEmpty(entity.userInfoLogo) || StringUtils2.isEmpty(savedLogo)) {
                        if (StringUtils2.isEmpty(entity.userInfoLogo) && StringUtils2.isEmpty(savedLogo)) {
                            avatarView.setImageDrawable(getResources().getDrawable(R.drawable.default_people_img));
                        }
                    } else {
                        imageLoader.displayImage(DisplayUtils.getImageUrl(savedLogo), avatarView, null);
                    }
                } else {
                    AppPrefs.getSingleton().setLogoUrl(entity.userInfoLogo);
                    imageLoader.displayImage(DisplayUtils.getImageUrl(entity.userInfoLogo), avatarView, null);
                }
            }
            nicknameText.setText(entity.userInfoNickname);
            String sex;
            // An empty sex leaves the previous text unchanged. The first gender value maps to the
            // man string, and any other non-empty value maps to the woman string.
            if (!TextUtils.isEmpty(entity.userInfoSex)) {
                sex = entity.userInfoSex;
                if ("男".equals(sex)) {
                    sexText.setText(getString(R.string.sex_man));
                } else {
                    sexText.setText(R.string.sex_wman);
                }
            }
            cityText.setText(entity.liveCity);
            sex = entity.userInfoSign;
            // A null or blank signature shows the default signature text. The dynamic text still
            // gets the raw signature in both branches.
            if (sex == null || ((sex = entity.userInfoSign.trim()) != null && sex.isEmpty())) {
                signText.setText(R.string.default_signature);
                dynamicText.setText(entity.userInfoSign);
            } else {
                signText.setText(entity.userInfoSign);
                dynamicText.setText(entity.userInfoSign);
            }

            // A null level leaves the level text unchanged.
            sex = entity.userLevel;
            if (sex != null) {
                levelText.setText(sex);
            }
        }
    }

    /**
     * Passes the cropped bitmap to the image loader as its placeholder. The avatar view itself is
     * not touched here.
     */
    public final void setAvatarBitmap(Bitmap loadedImage) {
        imageLoader.setPlaceholder(loadedImage);
    }

    public final void setCityText(String cityName) {
        cityText.setText(cityName);
    }

    @Override
    public final void onPause() {
        // Stops all voice playback whenever the screen leaves the foreground.
        VoicePlayer.getInstance().stopAll();
        super.onPause();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The presenter writes the logo directory and image name, and its constructor reads them
        // back when the activity is recreated.
        presenter.saveState(bundle);
    }

}
