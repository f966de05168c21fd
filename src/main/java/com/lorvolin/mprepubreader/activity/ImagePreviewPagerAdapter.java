/*
 * Pager adapter that shows one ImagePreviewFragment per entry of the activity's image list,
 * passing each image's path in the fragment arguments under "path".
 */
package com.lorvolin.mprepubreader.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorvolin.mprepubreader.entity.ImageFile;
import com.lorvolin.mprepubreader.fragment.ImagePreviewFragment;

public final class ImagePreviewPagerAdapter extends FragmentStatePagerAdapter {

    final ImagePreViewActivity activity;

    public ImagePreviewPagerAdapter(ImagePreViewActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The count is read from activity.images on every call rather than cached.
        return activity.images.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Entries are cast to ImageFile, and a new fragment is built on each call for the state
        // adapter to manage.
        String path = ((ImageFile)activity.images.get(position)).getPath();
        Fragment fragment = new ImagePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        fragment.setArguments(bundle);
        return fragment;
    }
}
