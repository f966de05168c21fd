/*
 * Pager adapter that builds one image view per page from a list of image paths and loads each
 * image through the browsing screen's image loader. The imageView field holds the view created
 * most recently, which need not be the page on screen, because the pager can build neighbouring
 * pages ahead of time.
 */
package com.lorvolin.mprepubreader.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.lorvolin.mprepubreader.widgets.nomal.MatrixImageView;

import java.util.ArrayList;
import java.util.List;

import viewutil.DisplayUtils;

/**
 * A {@link PagerAdapter} that shows one image per page.
 */
final class MutilPicPagerAdapter extends PagerAdapter {

    public MatrixImageView imageView;
    final MutilPicBrowseActivity activity;
    public List imagePaths;

    public MutilPicPagerAdapter(MutilPicBrowseActivity activity, ArrayList data) {
        this.activity = activity;
        this.imagePaths = data;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        // A null list gives zero pages instead of an exception.
        return imagePaths == null ? 0 : imagePaths.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        imageView = new MatrixImageView(container.getContext());
        imageView.listener = new MultiCallbackHandler(this, 16);
        activity.imageLoader.displayImage(DisplayUtils.getImageUrl((String) this.imagePaths.get(position)), imageView, null);
        // The image fills the page.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Each page object is the view itself, so identity decides the match.
        return view == object;
    }
}
