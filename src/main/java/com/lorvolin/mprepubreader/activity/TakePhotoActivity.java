/*
 * Lets the user pick one image from a grid or take a new photo, and returns the chosen file path
 * to the calling activity through setResult. onCreate builds the grid only once the
 * manage-external-storage permission is granted; otherwise it shows a request dialog. Grid cell 0
 * is the camera cell, so grid position p maps to imageFiles index p - 1 in the preview, send and
 * item-click paths. A camera capture is written to tempPhotoFile, whose path is kept across
 * recreation through the saved instance state so onActivityResult can still return it. Picks made
 * in the preview activity come back through the same onActivityResult.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.audio.StateStore;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.adapter.ImageGridAdapter;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.entity.ImageFile;
import com.lorvolin.mprepubreader.widgets.nomal.FolderPopupWindow;
import app.settings.AppEnvironment;
import app.settings.AppPrefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for toolbar clicks and grid item clicks, and switches on the view id or
 * the grid position.
 */
public class TakePhotoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final int ZERO_INDEX = 0;


    /**
     * The dialog is not cancelable, so its positive button is the only way to close it. Only
     * "camera" and "rw" set a title and message; any other kind still shows the button, with no
     * text above it.
     */
    static void showPermissionDeniedDialog(TakePhotoActivity takePhotoActivity, String permissionKind) {
        AlertDialog.Builder builder = new AlertDialog.Builder(takePhotoActivity);
        if (permissionKind.equals("camera")) {
            builder.setTitle(R.string.camera_permission_ungranted);
            builder.setMessage(R.string.goto_setting_camera_permission);
        } else if (permissionKind.equals("rw")) {
            builder.setTitle(R.string.rw_permission_ungranted);
            builder.setMessage(R.string.goto_setting_rw_permission);
        }
        builder.setPositiveButton(R.string.goto_seeting, new DialogButtonListener(takePhotoActivity, 1));
        builder.setCancelable(false);
        AlertDialog alertDialogCreate = builder.create();
        alertDialogCreate.show();
        // Positive button text is tinted dark gray; the dialog must be shown
        // first or getButton returns null.
        alertDialogCreate.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
    }

    private GridView imageGrid;
    private LinearLayout folderLayout;
    private RelativeLayout toolbarLayout;
    private TextView backImage;
    TextView sendButton;
    TextView folderNameView;
    FolderPopupWindow folderPopup;
    TextView previewText;
    List imageList;
    /**
     * Holds ImageFile entries; the grid adapter gets this same list instance. Index i here is grid
     * cell i + 1, because cell 0 is the camera.
     */
    ArrayList imageFiles;
    ImageGridAdapter imageAdapter;
    private File photoDir;
    /**
     * Output file for the camera app. It is restored from the "tempImgFile" key in onCreate, so
     * the result path survives recreation while the camera is open.
     */
    private File tempPhotoFile;
    /**
     * Created as a field initializer; onDestroy removes everything still queued on it.
     */
    final Handler handler = new ImageFolderHandler(this, this);

    /**
     * Needs the content view set in onCreate, because every findViewById here depends on it.
     * onCreate calls it only when storage access is granted, so without that permission the grid,
     * adapter and listeners stay unset.
     */
    final void initViews() {
        this.toolbarLayout = (RelativeLayout) this.findViewById(R.id.my_toolbar);
        this.imageGrid = (GridView) this.findViewById(R.id.image_selector);
        this.backImage = (TextView) this.findViewById(R.id.back_img);
        this.sendButton = (TextView) this.findViewById(R.id.send);
        this.previewText = (TextView) this.findViewById(R.id.preview_text);
        this.folderLayout = (LinearLayout) this.findViewById(R.id.folder_layout);
        this.folderNameView = (TextView) this.findViewById(R.id.folder_name);
        this.folderPopup = new FolderPopupWindow(this);
        this.folderPopup.selectItem(new TakePhotoCallback(this, 3));
        this.imageGrid.setOnItemClickListener(this);
        this.backImage.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);
        this.folderLayout.setOnClickListener(this);
        this.previewText.setOnClickListener(this);

        // The list is created before the adapter so the adapter and this activity refer to the
        // same list.
        this.imageFiles = new ArrayList();
        this.imageAdapter = new ImageGridAdapter(this, this.imageFiles);
        this.imageAdapter.setListener(new TakePhotoCallback(this, 2));
        this.imageGrid.setAdapter(this.imageAdapter);
        // Photos go into a per-user subfolder, for example notePicsDir + "42" + separator for user
        // id 42; mkdirs is only attempted when the folder is missing.
        this.photoDir = new File(AppEnvironment.notePicsDir + AppPrefs.getInstance().getUserId() + File.separator);
        if (!this.photoDir.exists()) {
            this.photoDir.mkdirs();
        }
        // The background thread starts last, after the adapter and photoDir exist.
        new Thread(new MultiTaskRunnable(this, 7)).start();
    }

    /**
     * "camera" selects the camera message and any other type the storage message. The type is
     * passed on to the positive-button listener. builder.show() returns a dialog that is already
     * shown, so getButton does not return null here.
     */
    private void showPermissionRequestDialog(String permissionType) {
        String message = getString(permissionType.equals("camera") ? R.string.tokePhoto_permission_request_msg
                : R.string.rw_permission_request_msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_request_title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.enter, new TakePhotoPermissionListener(this, permissionType));
        builder.setNegativeButton(R.string.reject, new DialogButtonListener(this, 0));
        AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
    }

    /**
     * Does nothing when no installed app handles IMAGE_CAPTURE. Each capture reuses the name
     * "temp.jpgx", so it overwrites the previous temp photo. A failing createNewFile is only
     * printed, and the camera is still launched.
     */
    public final void openCamera() {
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (cameraIntent.resolveActivity(this.getPackageManager()) != null) {
            // Uses the per-user photo folder when external storage is mounted, otherwise the app
            // cache directory.
            if (Environment.getExternalStorageState().equals("mounted")) {
                this.tempPhotoFile = new File(this.photoDir, "temp.jpgx");
            } else {
                this.tempPhotoFile = new File(this.getCacheDir(), "temp.jpgx");
            }
            if (!this.tempPhotoFile.exists()) {
                try {
                    this.tempPhotoFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            this.tempPhotoFile.getAbsolutePath();
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The flags grant the camera app read and write access to the output uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri photoUri;
            // newer Android versions need a content uri instead of a file uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // getUriForFile throws IllegalArgumentException unless this authority is
                // registered for a FileProvider whose paths cover the file's directory.
                photoUri = FileProvider.getUriForFile(this, "com.lorvolin.mprepubreader.fileProvider", this.tempPhotoFile);
            } else {
                photoUri = Uri.fromFile(this.tempPhotoFile);
            }
            // "output" is the MediaStore EXTRA_OUTPUT key, so the camera writes the full image to
            // photoUri instead of returning a thumbnail in the result intent.
            intent.putExtra("output", photoUri);
            intent.putExtra("android.intent.extra.screenOrientation", 1);
            // Request code 1001 is the one onActivityResult matches to return tempPhotoFile.
            this.startActivityForResult(intent, 1001);
        }
    }

    /**
     * Request 1001 (camera) returns the temp file under the key "photoFile". Request 0 (preview)
     * forwards data's "path" under "path", the same key the send button uses. Other nonzero codes
     * are ignored, and a null result intent for request 0 also leaves the activity open.
     */
    @Override
    protected final void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Canceled results leave the activity open.
        if (resultCode == RESULT_OK) {
            if (reqCode != 0) {
                if (reqCode == 1001) {
                    this.setResult(RESULT_OK, new Intent().putExtra("photoFile", this.tempPhotoFile.getAbsolutePath()));
                    this.finish();
                }
                return;
            }
            if (data != null) {
                String path = data.getStringExtra("path");
                this.setResult(RESULT_OK, new Intent().putExtra("path", path));
                this.finish();
            }
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                this.finish();
                break;
            case R.id.folder_layout:
                if (this.folderPopup.isShowing()) {
                    this.folderPopup.dismiss();
                } else {
                    this.folderPopup.showAsDropDown(this.toolbarLayout);
                }
                break;
            case R.id.preview_text:
                // A checked position of 0 or less means no picked image. Otherwise position 3, for
                // example, maps to imageFiles index 2.
                if (this.imageAdapter.getCheckedPosition() > 0) {
                    Intent intent = new Intent(this, ImagePreViewActivity.class);
                    intent.putExtra("position", this.imageAdapter.getCheckedPosition() - 1);
                    // The list is handed to the preview activity through the shared StateStore
                    // instead of through intent extras.
                    StateStore.getInstance().setPending(this.imageFiles);
                    this.startActivityForResult(intent, 0);
                }
                break;
            case R.id.send:
                if (this.imageAdapter.getCheckedPosition() > 0) {
                    // The picked entry is cast to ImageFile because imageFiles is a raw list.
                    String path = ((ImageFile) this.imageFiles.get(this.imageAdapter.getCheckedPosition() - 1)).getPath();
                    this.setResult(RESULT_OK, new Intent().putExtra("path", path));
                    this.finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_take_photo);
        // Recovers the camera output path when the activity is recreated before the camera result
        // arrives.
        if (savedInstanceState != null && savedInstanceState.getString("tempImgFile") != null) {
            this.tempPhotoFile = new File(savedInstanceState.getString("tempImgFile"));
        }
        if (XXPermissions.isGrantedPermission(this, PermissionLists.getManageExternalStoragePermission())) {
            this.initViews();
        } else {
            // The grid lists the phone's images, so it waits for storage access; the camera is
            // asked for when its cell is tapped.
            this.showPermissionRequestDialog("rw");
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, so nothing posted to the
        // handler runs after destruction.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int pos, long id) {
        // the first grid cell opens the camera
        if (pos == 0) {
            if (XXPermissions.isGrantedPermission(this, PermissionLists.getCameraPermission())) {
                this.openCamera();
            } else {
                this.showPermissionRequestDialog("camera");
            }
        } else {
            Intent intent = new Intent(this, ImagePreViewActivity.class);
            // For example, tapping grid cell 1 opens the preview at imageFiles index 0.
            intent.putExtra("position", pos - 1);
            StateStore.getInstance().setPending(this.imageFiles);
            this.startActivityForResult(intent, 0);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle save) {
        super.onSaveInstanceState(save);
        // Only set once openCamera has chosen a file; onCreate reads this same key back.
        if (this.tempPhotoFile != null) {
            save.putString("tempImgFile", this.tempPhotoFile.getAbsolutePath());
        }
    }
}
