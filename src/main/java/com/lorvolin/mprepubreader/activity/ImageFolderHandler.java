/*
 * Takes the result of an image scan, a map from folder name to image paths, and loads it into
 * TakePhotoActivity. All images go into one flat list for the grid, and each folder becomes an
 * ImageFolder for the folder popup. The weak reference is only checked for being cleared, while
 * the updates go through the activity field, which is held strongly.
 */
package com.lorvolin.mprepubreader.activity;

import android.os.Handler;
import android.os.Message;

import com.lorvolin.mprepubreader.entity.ImageFolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ImageFolderHandler extends Handler {
    final TakePhotoActivity activity;
    private WeakReference activityRef;

    public ImageFolderHandler(TakePhotoActivity activity, TakePhotoActivity activity2) {
        this.activity = activity;
        this.activityRef = new WeakReference(activity2);
    }

    @Override
    public final void handleMessage(Message message) {
        TakePhotoActivity activity = (TakePhotoActivity) this.activityRef.get();
        if (activity == null) {
            return;
        }
        // Only what 110 is handled, and its obj must be a Map of folder name to path list or the
        // cast throws.
        if (message.what == 110) {
            Map<String, List<String>> folderMap = (Map) message.obj;
            TakePhotoActivity prodActivity = this.activity;
            prodActivity.imageFiles.clear();
            ArrayList<String> imageFiles = prodActivity.imageFiles;
            ArrayList images = new ArrayList();
            if (folderMap.size() != 0) {
                for (Map.Entry<String, List<String>> entry : folderMap.entrySet()) {
                    List<String> list = entry.getValue();
                    // Camera images go first
                    if (entry.getKey().equals("Camera")) {
                        // Later folders are appended after, so Camera images end up at the front
                        // whatever the map's order. With folders A(2), Camera(3), B(1), the list
                        // is Camera's 3, then A's 2, then B's 1.
                        images.addAll(0, list);
                    } else {
                        images.addAll(list);
                    }
                }
            }
            imageFiles.addAll(images);
            // Folder order follows the map's iteration order; Camera gets no special place here.
            ArrayList<ImageFolder> folders = new ArrayList<>();
            if (folderMap.size() != 0) {
                for (Map.Entry<String, List<String>> entry : folderMap.entrySet()) {
                    List<String> list = entry.getValue();
                    String name = entry.getKey();
                    ImageFolder imageFolder = new ImageFolder();
                    imageFolder.setName(name);
                    imageFolder.setList(list);
                    folders.add(imageFolder);
                }
            }
            prodActivity.imageList = folders;
            prodActivity.folderPopup.setFolders(prodActivity.imageList);
            prodActivity.imageAdapter.notifyDataSetChanged();
        }
    }
}
