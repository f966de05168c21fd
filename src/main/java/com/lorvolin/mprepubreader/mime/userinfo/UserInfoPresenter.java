/*
 * Drives the personal info screen for UserInfoActivity. loadUserInfo shows the first cached
 * profile, then queries the server through a UserInfoCallback of type 0. Profile changes go
 * through a callback of type 1, which re-queries on success. onViewClicked starts sub-screens with
 * request codes: 0 for the photo screen, nickname and signature, 3 for the city picker, 4 for the
 * album and 1 for the camera. onResult crops chosen photos, uploads the cropped logo and sends
 * city changes. imageName and logoDir name the logo file and survive recreation through saveState
 * and the constructor.
 */
package com.lorvolin.mprepubreader.mime.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.mdroid.cache.CachedList;
import android.support.mdroid.cache.CachedModel;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.TakePhotoActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.application.ApplicationListener;
import com.lorvolin.mprepubreader.common.largeimage.ViewSingleLargeImageActivity;
import com.lorvolin.mprepubreader.entity.UserInfoEntity;
import com.lorvolin.mprepubreader.mime.userinfo.city.CityChooseActivity;
import com.lorvolin.mprepubreader.mime.userinfo.setting.PersonSettingActivity;

import com.lorvolin.epubreader.entity.CommonUtils;

import app.settings.AppEnvironment;
import app.settings.AppPrefs;
import app.note.parser.NoteJsonParser;
import photo.PhotoPicker;
import crop.ImageCropper;

import java.io.File;
import java.util.Objects;

import http.HttpClient2;
import http.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoPresenter implements ApplicationListener {
    /**
     * Set by loadUserInfo and replaced by each successful query reply. The nickname and signature
     * clicks read their hint text from it.
     */
    UserInfoEntity userInfo;
    /**
     * Shared with the update callback, which sets it, and the query callback, which clears it
     * after showing the toast.
     */
    boolean showSuccessToast = false;
    UserInfoView view;
    private Context context;
    private ResultCallback infoCallback;
    private ResultCallback updateCallback;
    private PhotoPicker photoHelper;
    private String userId;
    /**
     * Together with logoDir this names the file the crop result uploads, read as logoDir +
     * imageName.
     */
    private String imageName;
    private String logoDir;
    private Bundle savedState;

    public UserInfoPresenter(UserInfoView view, Context context, Bundle savedState) {
    	this.view = view;
    	this.context = context;
    	this.savedState = savedState;
    	userId = CommonUtils.getSessionValue();
    	infoCallback = new UserInfoCallback(this, 0);
    	updateCallback = new UserInfoCallback(this, 1);
    	Bundle bundle = this.savedState;
    	// After recreation, the saved name and directory are restored. Otherwise a new name is
    	// built, so user 42 at elapsed time 123456 ms gets "42_123456_logo.jpg".
    	if (bundle != null) {
    		String imageName = bundle.getString("imageName");
    		this.imageName = imageName;
    		logoDir = this.savedState.getString("logoLocalPath");
    	} else {
            AppPrefs.getInstance().getClass();
    		imageName = AppPrefs.getUserId() + "_" + SystemClock.elapsedRealtime() + "_logo.jpg";
    		logoDir = AppEnvironment.getCacheBasePath() + MPREpubReader.getInstance().getString(R.string.dir) + MPREpubReader.getInstance().getString(R.string.logo_dir) + "/";
    	}
    	photoHelper = new PhotoPicker(Objects.requireNonNull(((UserInfoActivity) view)), imageName, logoDir);
    	((UserInfoActivity) view).setPresenter(this);
    }

    /**
     * Asks the server for the user's own profile, with user_id and query_user_id both set to the
     * session user. The reply goes to infoCallback.
     */
    final void requestUserInfo() {
        JSONObject params = new JSONObject();
        try {
            params.put("p_version", "1");
            params.put("user_id", this.userId);
            params.put("query_user_id", this.userId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        HttpClient2.post(true, false, CommonUtils.appendEncoded(new StringBuilder(), AppEnvironment.serverUrl, "url.killer.user.baseinfo"), params.toString(), infoCallback);
    }

    public final void openImagePicker(boolean is_album) {
        AppPrefs.getInstance().getClass();
        // Each pick gets a fresh time-based name so uploads do not reuse an earlier file name.
        imageName = AppPrefs.getUserId() + "_" + SystemClock.elapsedRealtime() + "_logo.jpg";
        logoDir = AppEnvironment.getCacheBasePath() + MPREpubReader.getInstance().getString(R.string.dir) + MPREpubReader.getInstance().getString(R.string.logo_dir) + "/";
        photoHelper.setTarget(imageName, logoDir);
        if (is_album) {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("image/*");
            // Album picks come back to onResult with request code 4.
            photoHelper.activity.startActivityForResult(intent, 4);
        } else {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The camera is launched only while external storage is in the "mounted" state.
            // Otherwise a toast reports that the SD card is unavailable.
            if (Environment.getExternalStorageState().equals("mounted")) {
                File file = new File(PhotoPicker.tempImagePath);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // From Android N on, the camera needs a content URI from the FileProvider, because
                // passing a file URI to another app throws there.
                intent.putExtra("output",
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(photoHelper.activity, "com.lorvolin.mprepubreader.fileProvider", file)
                        : Uri.fromFile(file));
                intent.putExtra("orientation", 1);
                intent.setFlags(134217728);
                intent.putExtra("return-data", false);
                // Camera shots come back to onResult with request code 1.
                photoHelper.activity.startActivityForResult(intent, 1);
            } else {
                Context activity = photoHelper.activity;
                Toast.makeText(activity, activity.getString(R.string.sdcard_not_available), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final void onViewClicked(int res) {
        Intent intent;
        switch (res) {
            case R.id.personal_info_relaylayout_city:
                UserInfoActivity activity = (UserInfoActivity) view;
                activity.getClass();
                intent = new Intent(activity, CityChooseActivity.class);
                activity.startActivityForResult(intent, 3);
                break;
            case R.id.personal_info_relaylayout_icon:
                UserInfoActivity photoActivity = (UserInfoActivity) view;
                photoActivity.getClass();
                intent = new Intent(photoActivity, TakePhotoActivity.class);
                photoActivity.startActivityForResult(intent, 0);
                break;
            case R.id.personal_info_relaylayout_nike_name: {
                String userInfoNickname = userInfo.userInfoNickname;
                String title = context.getString(R.string.person_name);
                UserInfoActivity nicknameActivity = (UserInfoActivity) view;
                intent = new Intent(nicknameActivity, PersonSettingActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("hint", userInfoNickname);
                intent.putExtra("title", title);
                nicknameActivity.startActivityForResult(intent, 0);
                break;
            }
            case R.id.personal_info_relaylayout_sex_choose:
            	((UserInfoActivity) view).showSexPopup();
                break;
            case R.id.personal_info_img:
                // The large image viewer opens only when the profile has a non-blank logo URL.
                // Otherwise the click does nothing.
                if (userInfo != null && userInfo.userInfoLogo != null && !userInfo.userInfoLogo.trim().isEmpty()) {
                    UserInfoActivity imageActivity = (UserInfoActivity) view;
                    intent = new Intent(imageActivity, ViewSingleLargeImageActivity.class);
                    intent.putExtra("url", userInfo.userInfoLogo);
                    imageActivity.startActivity(intent);
                }
                break;
            case R.id.personal_info_relaylayout_sign_name: {
                String userInfoSign = userInfo.userInfoSign;
                String title = context.getString(R.string.person_sign_change);
                UserInfoActivity signActivity = (UserInfoActivity) view;
                intent = new Intent(signActivity, PersonSettingActivity.class);
                intent.putExtra("type", 4);
                intent.putExtra("hint", userInfoSign);
                intent.putExtra("title", title);
                signActivity.startActivityForResult(intent, 0);
                break;
            }
        }
    }

    /**
     * A 1001 result refreshes the profile first, whatever the request code, and the checks below
     * still run.
     */
    public final void onResult(int reqCode, int res, Intent data) {
        if (res == 1001) {
            requestUserInfo();
        }
        // Code 0 is shared with the nickname and signature screens. Their results carry no path
        // and no data URI, so they return below without cropping.
        if (reqCode == 0 || reqCode == 1 || reqCode == 4) {
            File photoFile = null;
            Uri picked = null;
            String path;
            // The path extra wins, then the photoFile extra. Only an album result with neither
            // falls back to the data URI.
            if (data != null) {
                path = data.getStringExtra("path");
                if (path == null) {
                    path = data.getStringExtra("photoFile");
                }
                if (path != null) {
                    photoFile = new File(path);
                } else if (reqCode == 4) {
                    picked = data.getData();
                }
            }
            // A successful camera result without a path in the intent uses the temporary image
            // that the camera was told to write.
            if (photoFile == null && reqCode == 1 && res == Activity.RESULT_OK) {
                photoFile = new File(PhotoPicker.tempImagePath);
            }
            if (photoFile == null && picked == null) {
                return;
            }
            // hand the picked or captured photo to the cropper, which answers with 6709
            Uri source = picked != null ? picked : Uri.fromFile(photoFile);
            // The crop writes back to the same temporary path the camera uses, so the crop branch
            // below decodes that file.
            Uri destination = Uri.fromFile(new File(PhotoPicker.tempImagePath));
            ImageCropper cropper = new ImageCropper(source, destination);
            cropper.applyDefaults();
            cropper.start(photoHelper.activity);
        } else if (reqCode != 3) {
            // A cancelled crop uploads nothing.
            if (reqCode == ImageCropper.REQUEST_CROP && res == Activity.RESULT_OK) {
                Bitmap corpImage = BitmapFactory.decodeFile(PhotoPicker.tempImagePath);
                ((UserInfoActivity) view).setAvatarBitmap(corpImage);
                // The upload runs only if a file already exists at logoDir + imageName. Otherwise
                // only the placeholder bitmap changes.
                if (new File(logoDir + imageName).exists()) {
                    JSONObject object = new JSONObject();
                    try {
                    	object.put("user_id", userId);
                    	object.put("image_name", imageName);
                    	object.put("image_type", "0");
                    } catch (JSONException jsonEx) {
                        jsonEx.printStackTrace();
                    }
                    NoteJsonParser.requestRegisterLogoUpload(context, new File(logoDir + imageName).getPath(), object, updateCallback);
                }
            }
        } else if (data != null) {
            try {
                JSONObject parameters = new JSONObject();
                parameters.put("user_id", userId);
                parameters.put("p_version", "1");
                String livesIn = data.getStringExtra("province");
                String city = data.getStringExtra("city");
                // Traced cases: ("A", "B") gives "A B", (null, "B") gives "" and ("A", null) keeps
                // "A".
                if (livesIn != null && city != null) {
                    livesIn = livesIn + " " + city;
                } else if (livesIn == null || city != null) {
                    livesIn = "";
                }
                ((UserInfoActivity) view).setCityText(livesIn);
                parameters.put("livein", livesIn);
                // The city text is updated locally before the server answers. updateCallback then
                // re-queries the profile on success.
                NoteJsonParser.requestUpdateInfo(updateCallback, parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the pending logo target under the keys the constructor reads back from the restored
     * bundle.
     */
    public final void saveState(Bundle bundle) {
        bundle.putString("logoLocalPath", logoDir);
        bundle.putString("imageName", imageName);
    }

    public final void loadUserInfo() {
        UserInfoEntity infoEntity = null;
        // The first cached entry is used only when the cached list exists and is not empty.
        CachedList<UserInfoEntity> cachedList = (CachedList<UserInfoEntity>) CachedModel.find(MPREpubReader.getInstance().getModelCache(), "userinfoList", CachedList.class);
        if (cachedList != null && cachedList.size() > 0) {
        	infoEntity = cachedList.get(0);
        }
        // With no cache, an empty entity stands in so the click handlers have an object to read.
        userInfo = infoEntity;
        if (userInfo != null) {
            ((UserInfoActivity) view).showUserInfo(userInfo, true);
        } else {
            userInfo = new UserInfoEntity(0);
        }
        requestUserInfo();
        infoEntity = userInfo;
        // The list saved here holds whatever userInfo is when requestUserInfo returns, either the
        // cached entry or the empty one.
        CachedList<UserInfoEntity> uiList = new CachedList<>("userinfoList");
        uiList.addItem(infoEntity);
        uiList.save(MPREpubReader.getInstance().getModelCache());
    }

    /**
     * Sends the gender change through the update callback. The popup is dismissed even when
     * building or sending the request throws.
     */
    public final void updateGender(String sex) {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", userId);
            params.put("p_version", "1");
            params.put("gender", sex);
            NoteJsonParser.requestUpdateInfo(updateCallback, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ((UserInfoActivity) view).dismissPopup();
    }
}
