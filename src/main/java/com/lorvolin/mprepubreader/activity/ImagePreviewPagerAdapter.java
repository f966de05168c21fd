package com.lorvolin.mprepubreader.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lorvolin.mprepubreader.entity.ImageFile;
import com.lorvolin.mprepubreader.fragment.ImagePreviewFragment;

/**
 * Pager adapter that builds one image preview fragment per entry in the activity's image list.
 */
public final class ImagePreviewPagerAdapter extends FragmentStatePagerAdapter {

    final ImagePreViewActivity activity;

    public ImagePreviewPagerAdapter(ImagePreViewActivity imagepreviewactivity, FragmentManager fragmentManager) {
        super(fragmentManager);
        activity = imagepreviewactivity;
    }

    @Override
    public int getCount() {
        return activity.images.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment receives only the image path under the "path" key, so the preview fragment
        // must read that same key.
        Object obj = ((ImageFile)activity.images.get(position)).getPath();
        Fragment fragment = new ImagePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", ((String) (obj)));
        fragment.setArguments(bundle);
        return fragment;
    }
}
