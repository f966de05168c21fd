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

/**
 * Profile setup shown right after registration: nickname, sex, city, sign and avatar, then an
 * update through AccountApi. The screen is registered as a login activity, so saveNickname can
 * close the whole login flow.
 */
public class RegesiterSettingActivity extends BaseActivity implements View.OnClickListener{
    private EditText nicknameEdit;
    private TextView womanButton;
    private TextView manButton;
    private TextView areaView;
    private EditText signEdit;
    private String phoneNumber;
    private String logoFileName;
    private String logoDir;
    private String userId;
    private ImageView iconView;
    private PhotoPicker photoCropper;
    private String sex;
    private ResultCallback uploadCallback;
    private Handler handler;

    public RegesiterSettingActivity() {
       this.uploadCallback = new ActivityCallback(this, 19);
       this.handler = new ActivityMessageHandler(this, 23);
   }

   static void submitFilledUserInfo(RegesiterSettingActivity activity) {
      activity.submitUserInfo(true);
   }

   /**
    * With true, the form is validated and sent. With false, empty fields are sent, which is the
    * skip path.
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
         // The nickname must be 2 to 10 characters. The earlier equals check leaves an empty name
         // empty, so it fails here with the length message.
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
      // A cancelled result has no data, so it goes straight to the superclass.
      if(resultCode == RESULT_CANCELED) {
         super.onActivityResult(requestCode, resultCode, intent);
         return;
      }
      // Request codes 0, 1 and 4 deliver a photo file that is passed on to cropping
      if((requestCode != 0) && (requestCode != 1) && (requestCode != 4)) {
         if(requestCode == 2) {
            if(intent != null) {
               Bundle bundle = intent.getExtras();
               if(bundle != null) {
                  // Relies on the crop intent below setting "return-data" to true, so the bitmap
                  // arrives in the "data" extra.
                  Bitmap originalBitmap = (Bitmap)bundle.getParcelable("data");
                  String s = this.logoDir;
                  // The bitmap is saved under logoDir + logoFileName, the same path load_layout
                  // checks before uploading.
                  FileUtils.saveBitmap(originalBitmap, s + this.logoFileName);
                  Bitmap bitmap = originalBitmap;
                  BitmapDrawable drawable = new BitmapDrawable(bitmap);
                  this.iconView.setImageDrawable(drawable);
               }
            }
         } else if(requestCode == 3) {
             // The intent is not null-checked on this path.
             String province = intent.getStringExtra("province");
            String city = intent.getStringExtra("city");
            if(province != null && city != null) {
               // Province and city are joined with one space. When only the province is set, the
               // province is shown alone.
               this.areaView.setText(province + " " + city);
            } else if(province != null && city == null){
            	this.areaView.setText(province);
            }
         }

         super.onActivityResult(requestCode, resultCode, intent);
         return;
      }

      String key = "path";
      String path;
      File file;
      if(intent != null) {
         path = intent.getStringExtra(key);
         // Tries the "path" extra first and falls back to "photoFile" when it is absent.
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
      cropIntent.putExtra("aspectX", 1);
      cropIntent.putExtra("aspectY", 1);
      // A square 1:1 crop at 300x300 px keeps the returned bitmap small enough for the intent
      // extras.
      cropIntent.putExtra("outputX", 300);
      cropIntent.putExtra("outputY", 300);
      cropIntent.putExtra("return-data", true);
      // Code 2 routes the cropped result back to the bitmap branch above.
      cropper.activity.startActivityForResult(cropIntent, 2);
      super.onActivityResult(requestCode, resultCode, intent);
   }

   @Override
   public final void onClick(View v) {
      switch(v.getId())
      {
      case R.id.cancle_layout:
         this.submitUserInfo(false);
      break;
      case R.id.root_view:
	  InputMethodManager imm = ((InputMethodManager)this.getSystemService("input_method"));
	  View focusView = this.getCurrentFocus();
	  // getCurrentFocus returns null when no view has focus; a null token hides nothing.
	  IBinder token = focusView != null ? focusView.getWindowToken() : null;
	  imm.hideSoftInputFromWindow(token, 0);
      break;
      case R.id.register_setting_sex_woman:
          this.sex = "女";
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
        this.startActivityForResult(cityIntent, 3);
      break;
     case R.id.load_layout:
              String filePath = this.logoDir + this.logoFileName;
              File file = new File(filePath);
              // The avatar is uploaded only when a cropped file exists. Otherwise the profile is
              // sent directly, and the upload callback is expected to continue the submit.
              if(file.exists()) {
                  JSONObject getCodeJson = new JSONObject();

                  try {
                      getCodeJson.put("user_id", this.userId);
                      getCodeJson.put("image_name", this.logoFileName);
                      getCodeJson.put("image_type", "0");
                  } catch (JSONException ex) {
                      ex.printStackTrace();
                  }

                  String uploadUrl = file.getPath();
                  NoteJsonParser.requestRegisterLogoUpload(this, uploadUrl, getCodeJson, this.uploadCallback);
              } else {
                  this.submitUserInfo(true);
              }

      break;
      case R.id.register_setting_icon_imageview://头像点击处理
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
      MPREpubReader app = MPREpubReader.getInstance();
      RegesiterSettingActivity activity = this;
      app.addActivity(activity);
      MPREpubReader loginApp = MPREpubReader.getInstance();
      loginApp.addLoginActivity(activity);
      // Requests are left running when the screen is destroyed, so an upload or update can still
      // finish after leaving it.
      this.setHttpTaskCancelOnDestory(false);
      RegisterRequestEntity registerEntity = (RegisterRequestEntity)this.getIntent().getSerializableExtra("regisEnty");
      // The extra "regisEnty" is required, because it is read without a null check.
      String phone = registerEntity.phoneNumber;
      this.phoneNumber = phone;
      StringBuilder nameBuilder = (new StringBuilder());
      String userInfoEnty = CommonUtils.getSessionValue();
      this.userId = userInfoEnty;
      // The logo file name is the session value plus "_logo.png", so each user gets a separate
      // file in the shared directory.
      StringBuilder nameWithId = nameBuilder.append(userInfoEnty);
      String logoFileName_1 = "_logo.png";
      nameWithId.append(logoFileName_1);
      String logoName = nameBuilder.toString();
      this.logoFileName = logoName;
      StringBuilder logoDirBuilder = (new StringBuilder());
      StringBuilder withBase = logoDirBuilder.append(AppEnvironment.getCacheBasePath());
      String dir = MPREpubReader.getInstance().getString(R.string.dir);
      StringBuilder withDir = withBase.append(dir);
      String logoDir = MPREpubReader.getInstance().getString(R.string.logo_dir);
      StringBuilder withLogoDir = withDir.append(logoDir);
      String separator = "/";
      String logoPath = withLogoDir.append(separator).toString();
      this.logoDir = logoPath;
      PhotoPicker cropper = new PhotoPicker(this, logoName, logoPath);
      this.photoCropper = cropper;
      View window = this.findViewById(R.id.root_view);
      View.OnClickListener listener = this;
      window.setOnClickListener(listener);
      ImageView iconImage = (ImageView)this.findViewById(R.id.register_setting_icon_imageview);
      this.iconView = iconImage;
      EditText nameEdit = (EditText)this.findViewById(R.id.register_setting_eidtview_name);
      this.nicknameEdit = nameEdit;
      TextView womanText = (TextView)this.findViewById(R.id.register_setting_sex_woman);
      this.womanButton = womanText;
      this.womanButton.setOnClickListener(listener);
      TextView manText = (TextView)this.findViewById(R.id.register_setting_sex_man);
      this.manButton = manText;
      this.manButton.setOnClickListener(listener);
      RelativeLayout areaLayout = (RelativeLayout)this.findViewById(R.id.area_choose_edit_layout);
      areaLayout.setOnClickListener(listener);
      TextView areaText = (TextView)this.findViewById(R.id.register_setting_eidtview_erea);
      this.areaView = areaText;
      EditText signText = (EditText)this.findViewById(R.id.register_setting_eidtview_sign);
      this.signEdit = signText;
      this.findViewById(R.id.load_layout).setOnClickListener(listener);
      this.findViewById(R.id.cancle_layout).setOnClickListener(listener);
      this.iconView.setOnClickListener(listener);
      this.nicknameEdit.setFocusable(true);
      this.nicknameEdit.requestFocus();
      EditText focusEdit = this.nicknameEdit;
      focusEdit.setFocusableInTouchMode(true);
      // Male is the default, matching a form that starts with no sex chosen.
      this.sex = "男";
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      MPREpubReader app = MPREpubReader.getInstance();
      RegesiterSettingActivity activity = this;
      app.removeActivity(activity);
      MPREpubReader loginApp = MPREpubReader.getInstance();
      loginApp.removeLoginActivity(activity);
   }

   @Override
   public final boolean onKeyDown(int KeyCode, KeyEvent event) {
      // BACK is swallowed so the user must either submit or skip.
      return KeyCode == KeyEvent.KEYCODE_BACK?true:super.onKeyDown(KeyCode, event);
   }

   public final void saveNickname() {
      AppPrefs prefs = AppPrefs.getInstance();
      EditText nameEdit = this.nicknameEdit;
      String nickname = nameEdit.getText().toString();
      // commit writes the value synchronously before the broadcast, so receivers of the refresh
      // read the new nickname.
      AppPrefs.getEditor().putString("nickname", nickname).commit();

      Intent refreshIntent = new Intent("action_refresh_logininfo");
      this.sendBroadcast(refreshIntent);
      MPREpubReader app = MPREpubReader.getInstance();
      app.refreshLoginState();
   }
}
