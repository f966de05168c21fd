/*
 * Handles the profile-setup step after phone registration. It reads the RegisterRequestEntity
 * passed under "regisEnty" for the phone number and collects a nickname, sex, sign, city and an
 * optional avatar. The avatar flow goes through onActivityResult: TakePhotoActivity (request 0)
 * returns a file path, the system crop intent (request 2) returns a 300×300 bitmap, and that
 * bitmap is saved to logoDir + logoFileName. The city comes from CityChooseActivity (request 3).
 * Submitting uploads the avatar first when that file exists, through NoteJsonParser with
 * uploadCallback; otherwise it goes straight to submitUserInfo(true), which is also reachable
 * through the static submitFilledUserInfo. The server reply arrives on the handler, and the Back
 * key is blocked.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.RegisterRequestEntity;
import com.lorvolin.mprepubreader.entity.UserInfoEntity;
import com.lorvolin.mprepubreader.mime.userinfo.city.CityChooseActivity;

import app.audio.FileUtils;
import app.audio.StringUtils2;
import app.note.parser.NoteJsonParser;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.account.AccountApi;
import http.ResultCallback;
import photo.PhotoPicker;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class RegesiterSettingActivity extends BaseActivity implements View.OnClickListener{
    private EditText nicknameEdit;
    private TextView womanButton;
    private TextView manButton;
    private TextView areaView;
    private EditText signEdit;
    private String phoneNumber;
    /**
     * "<session value>_logo.png", set in onCreate; the crop result is saved under this name and
     * the upload sends it as image_name.
     */
    private String logoFileName;
    private String logoDir;
    private String userId;
    private ImageView iconView;
    private PhotoPicker photoCropper;
    /**
     * "男" or "女"; onCreate starts it at "男" and the two sex buttons switch it.
     */
    private String sex;
    private ResultCallback uploadCallback;
    private Handler handler;

    public RegesiterSettingActivity() {
       // Both callbacks are bound to this activity in the constructor, before any request can be
       // sent.
       this.uploadCallback = new ActivityCallback(this, 19);
       this.handler = new ActivityMessageHandler(this, 23);
   }

   /**
    * Static entry point that lets same-package classes run the full (validated) submit.
    */
   static void submitFilledUserInfo(RegesiterSettingActivity activity) {
      activity.submitUserInfo(true);
   }

   /**
    * When true, sends the entered profile after validating the nickname; when false, sends an
    * all-blank profile (the skip path). Either way the server reply goes to the handler.
    */
   final void submitUserInfo(boolean isRegisterRequest) {
      UserInfoEntity userInfo = new UserInfoEntity();
      if(isRegisterRequest == true) {
         userInfo.userInfoNumber = this.phoneNumber;
         String nickName = this.nicknameEdit.getText().toString();
         if(nickName.equals("")) {
            nickName = "";
         }

         userInfo.userInfoNickname = nickName;
         userInfo.userInfoSex = this.sex;
         userInfo.userInfoSign = this.signEdit.getText().toString();
         userInfo.liveCity = this.areaView.getText().toString();
         // The nickname must be 2 to 10 characters and pass StringUtils2.isLegalName. For example,
         // "A" (length 1) shows the max-length toast and nothing is sent; a failing check returns
         // before the request.
         if(userInfo.userInfoNickname.length() <= 10 && userInfo.userInfoNickname.length() >= 2) {
            if(!userInfo.userInfoNickname.equals("") && !StringUtils2.isLegalName(userInfo.userInfoNickname)) {
               this.showToast(this.getString(R.string.nick_name_legal));
               return;
            }
         } else {
        	 this.showToast(this.getString(R.string.nick_name_maxlength));
            return;
         }
      } else {
         // The skip path still calls the server, with every field blank, including the phone
         // number.
         userInfo.userInfoNumber = "";
         userInfo.userInfoNickname = "";
         userInfo.userInfoSex = "";
         userInfo.userInfoSign = "";
         userInfo.liveCity = "";
      }

      AccountApi.updateUserInfo(userInfo, this.handler);
   }

   @Override
   protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
      // A cancelled result from any request code stops here, so a half-finished photo or city
      // choice leaves the current values unchanged.
      if(resultCode == RESULT_CANCELED) {
         super.onActivityResult(requestCode, resultCode, intent);
         return;
      }
      // Request codes 0, 1 and 4 deliver a photo file that is passed on to cropping
      if((requestCode != 0) && (requestCode != 1) && (requestCode != 4)) {
         // The crop result: with return-data set, the cropped image arrives as the "data"
         // parcelable. It is written to the avatar file, which the upload button later checks for.
         if(requestCode == 2) {
            if(intent != null) {
               Bundle bundle = intent.getExtras();
               if(bundle != null) {
                  Bitmap originalBitmap = (Bitmap)bundle.getParcelable("data");
                  FileUtils.saveBitmap(originalBitmap, this.logoDir + this.logoFileName);
                  this.iconView.setImageDrawable(new BitmapDrawable(originalBitmap));
               }
            }
         } else if(requestCode == 3) {
             // When only a province comes back, it is shown alone; with no province, the area text
             // is left unchanged.
             String province = intent.getStringExtra("province");
            String city = intent.getStringExtra("city");
            if(province != null && city != null) {
               this.areaView.setText(province + " " + city);
            } else if(province != null && city == null){
            	this.areaView.setText(province);
            }
         }

         super.onActivityResult(requestCode, resultCode, intent);
         return;
      }

      // The photo path is read from "path" first and then from "photoFile". For example, an intent
      // carrying only "photoFile" gives null on the first read, switches the key, and finds the
      // path on the second read.
      String key = "path";
      String path;
      File file;
      if(intent != null) {
         path = intent.getStringExtra(key);
         if(path == null) {
            key = "photoFile";
         }

         path = intent.getStringExtra(key);
         if(path != null) {
            file = new File(path);
         } else {
            file = null;
         }
      } else {
         file = null;
      }

      // No usable path means no crop step.
      if(file == null) {
         return;
      }

      PhotoPicker cropper = this.photoCropper;
      Intent cropIntent = new Intent("com.android.camera.action.CROP");
      cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      cropIntent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
              ? FileProvider.getUriForFile(cropper.activity, "com.lorvolin.mprepubreader.fileProvider", file)
              : Uri.fromFile(file), "image/*");
      cropIntent.putExtra("crop", "true");
      cropIntent.putExtra("scale", true);
      // addFlags keeps the two grant flags that addFlags set earlier.
      cropIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
      // Asks for a square crop scaled to 300×300 and returned inline as a bitmap, which the
      // request-2 branch above expects in "data".
      cropIntent.putExtra("aspectX", 1);
      cropIntent.putExtra("aspectY", 1);
      cropIntent.putExtra("outputX", 300);
      cropIntent.putExtra("outputY", 300);
      cropIntent.putExtra("return-data", true);
      // Request code 2 is the one the bitmap branch above handles.
      cropper.activity.startActivityForResult(cropIntent, 2);
      super.onActivityResult(requestCode, resultCode, intent);
   }

   @Override
   public final void onClick(View v) {
      switch(v.getId())
      {
      case R.id.cancle_layout:
         // Skip: sends the blank profile.
         this.submitUserInfo(false);
      break;
      case R.id.root_view:
	  InputMethodManager imm = ((InputMethodManager)this.getSystemService("input_method"));
	  View focusView = this.getCurrentFocus();
	  // getCurrentFocus returns null when no view has focus; a null token hides nothing.
	  IBinder token = focusView != null ? focusView.getWindowToken() : null;
	  // Hides the keyboard when the background is tapped.
	  imm.hideSoftInputFromWindow(token, 0);
      break;
      case R.id.register_setting_sex_woman:
          this.sex = "女";
         // Selecting one sex highlights that button and clears the other's background, so only one
         // is highlighted at a time.
         this.womanButton.setBackgroundResource(R.drawable.sex_bg);
         this.manButton.setBackgroundResource(0);
         this.womanButton.setTextColor(Color.WHITE);
         this.manButton.setTextColor(-13421516);
      break;
      case R.id.register_setting_sex_man:
          this.sex = "男";
         this.womanButton.setBackgroundResource(0);
         this.manButton.setBackgroundResource(R.drawable.sex_bg);
         this.womanButton.setTextColor(-13421516);
         this.manButton.setTextColor(Color.WHITE);
      break;
      case R.id.area_choose_edit_layout:
         Intent cityIntent = new Intent(this, CityChooseActivity.class);
        // Request code 3 routes the chosen province and city back to onActivityResult.
        this.startActivityForResult(cityIntent, 3);
      break;
     case R.id.load_layout:
              // The avatar file exists only after a successful crop, so without one the profile is
              // submitted directly. With one, the upload goes first, and its callback decides what
              // follows.
              File file = new File(this.logoDir + this.logoFileName);
              if(file.exists()) {
                  JSONObject getCodeJson = new JSONObject();

                  try {
                      getCodeJson.put("user_id", this.userId);
                      getCodeJson.put("image_name", this.logoFileName);
                      getCodeJson.put("image_type", "0");
                  } catch (JSONException ex) {
                      ex.printStackTrace();
                  }

                  // Sends the avatar file together with the user id and file name in the JSON;
                  // image_type is fixed at "0".
                  NoteJsonParser.requestRegisterLogoUpload(this, file.getPath(), getCodeJson, this.uploadCallback);
              } else {
                  this.submitUserInfo(true);
              }

      break;
      case R.id.register_setting_icon_imageview://头像点击处理
              // Hides the keyboard before leaving for the photo screen, then starts it with
              // request code 0, which onActivityResult sends to cropping.
              InputMethodManager pl = ((InputMethodManager)this.getSystemService("input_method"));
              View view = this.getCurrentFocus();
              IBinder iBinder = view != null ? view.getWindowToken() : null;
              pl.hideSoftInputFromWindow(iBinder, 0);
              Intent intent = new Intent(this, TakePhotoActivity.class);
              this.startActivityForResult(intent, 0);

      break;
      }
   }

   @Override
   protected final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_register_setting);
      MPREpubReader.getInstance().addActivity(this);
      MPREpubReader.getInstance().addLoginActivity(this);
      this.setHttpTaskCancelOnDestory(false);
      // The starting intent must carry this extra; it is dereferenced without a check.
      RegisterRequestEntity registerEntity = (RegisterRequestEntity)this.getIntent().getSerializableExtra("regisEnty");
      this.phoneNumber = registerEntity.phoneNumber;
      StringBuilder nameBuilder = (new StringBuilder());
      // The session value serves as the user id and as the prefix of the avatar file name.
      String userInfoEnty = CommonUtils.getSessionValue();
      this.userId = userInfoEnty;
      nameBuilder.append(userInfoEnty).append("_logo.png");
      String logoName = nameBuilder.toString();
      this.logoFileName = logoName;
      // The avatar directory is the cache base path plus two string resources, ending with "/" so
      // the file name can be appended directly.
      String logoPath = AppEnvironment.getCacheBasePath() + MPREpubReader.getInstance().getString(R.string.dir) + MPREpubReader.getInstance().getString(R.string.logo_dir) + "/";
      this.logoDir = logoPath;
      // The picker gets the same file name and directory that this class uses to save and upload
      // the avatar.
      this.photoCropper = new PhotoPicker(this, logoName, logoPath);
      this.findViewById(R.id.root_view).setOnClickListener(this);
      this.iconView = (ImageView)this.findViewById(R.id.register_setting_icon_imageview);
      this.nicknameEdit = (EditText)this.findViewById(R.id.register_setting_eidtview_name);
      this.womanButton = (TextView)this.findViewById(R.id.register_setting_sex_woman);
      this.womanButton.setOnClickListener(this);
      this.manButton = (TextView)this.findViewById(R.id.register_setting_sex_man);
      this.manButton.setOnClickListener(this);
      RelativeLayout areaLayout = (RelativeLayout)this.findViewById(R.id.area_choose_edit_layout);
      areaLayout.setOnClickListener(this);
      this.areaView = (TextView)this.findViewById(R.id.register_setting_eidtview_erea);
      this.signEdit = (EditText)this.findViewById(R.id.register_setting_eidtview_sign);
      this.findViewById(R.id.load_layout).setOnClickListener(this);
      this.findViewById(R.id.cancle_layout).setOnClickListener(this);
      this.iconView.setOnClickListener(this);
      // Puts the cursor in the nickname field first.
      this.nicknameEdit.setFocusable(true);
      this.nicknameEdit.requestFocus();
      this.nicknameEdit.setFocusableInTouchMode(true);
      this.sex = "男";
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // Undoes both registrations made in onCreate.
      MPREpubReader.getInstance().removeActivity(this);
      MPREpubReader.getInstance().removeLoginActivity(this);
   }

   @Override
   public final boolean onKeyDown(int KeyCode, KeyEvent event) {
      // BACK is swallowed so the user must either submit or skip.
      return KeyCode == KeyEvent.KEYCODE_BACK?true:super.onKeyDown(KeyCode, event);
   }

   /**
    * Stores the nickname typed in this screen under "nickname" (commit writes synchronously), then
    * broadcasts "action_refresh_logininfo" and asks the application to refresh its login state.
    */
   public final void saveNickname() {
      AppPrefs prefs = AppPrefs.getInstance();
      String nickname = this.nicknameEdit.getText().toString();
      AppPrefs.getEditor().putString("nickname", nickname).commit();

      Intent refreshIntent = new Intent("action_refresh_logininfo");
      this.sendBroadcast(refreshIntent);
      MPREpubReader.getInstance().refreshLoginState();
   }
}
