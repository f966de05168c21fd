/*
 * Opens a local media file handed over by another app. For an ACTION_VIEW intent it resolves the
 * data URI to a file path and takes a name from it. It then forwards a logged-in user to
 * MediaPlayerActivity with that file, or sends a logged-out user to LoginActivity, and finishes
 * itself on every path.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.login.LoginActivity;

import app.settings.AppPrefs;
import viewutil.DisplayUtils;

public class MediaOpenLocalActivity extends BaseActivity {
    private String filePath;
    private String fileName;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MPREpubReader.getInstance().addActivity(this);
        Intent intent = getIntent();
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            String result = DisplayUtils.getPath(MPREpubReader.getInstance(), uri);
            if (!TextUtils.isEmpty(result)) {
                filePath = result;
                try {
                    // Takes the text between the last "/" and the last ".", so
                    // "/sdcard/a/song.mp3" gives "song"; with no "." the end index is -1,
                    // substring throws, and fileName stays null.
                    String name = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                    if (!TextUtils.isEmpty(name)) {
                        fileName = name;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Setting intent to null marks that no usable file path was found.
                intent = null;
            }
        } else {
            intent = null;
        }
        Class<?> toClass;
        // The null-intent check applies only to logged-in users; a logged-out user goes to
        // LoginActivity with no file extras.
        if (AppPrefs.getInstance().isLoggedIn()) {
            toClass = MediaPlayerActivity.class;
            if (intent == null) {
                showToast(R.string.media_type_unknow);
                finish();
                return;
            }
        } else {
            toClass = LoginActivity.class;
        }

        Intent toIntent = new Intent(this, toClass);
        if (toClass == MediaPlayerActivity.class) {
            DownLoadFileEntity mDownLoadFileEntity = new DownLoadFileEntity();
            mDownLoadFileEntity.fileSavePath = filePath;
            mDownLoadFileEntity.fileName = fileName;
            // The player receives the path and name in a DownLoadFileEntity under
            // "mDownLoadFileEntity", together with isSdOpen set to true.
            toIntent.putExtra("mDownLoadFileEntity", mDownLoadFileEntity);
            toIntent.putExtra("isSdOpen", true);
        }

        startActivity(toIntent);
        finish();
    }

}
