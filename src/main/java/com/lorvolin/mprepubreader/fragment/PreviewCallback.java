/*
 * Zoom tap listener that casts its fragment to ImagePreviewFragment and that fragment's activity
 * to ImagePreViewActivity, then toggles the activity's toolbar.
 */
package com.lorvolin.mprepubreader.fragment;

import com.lorvolin.mprepubreader.activity.ImagePreViewActivity;
import com.lorvolin.mprepubreader.application.BaseFragment;

import zoom.TapListener;

final class PreviewCallback implements TapListener
{
    final BaseFragment fragment;

    public PreviewCallback(BaseFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onTap()
    {
        ((ImagePreViewActivity) ((ImagePreviewFragment) fragment).getActivity()).toggleToolbar();
    }
}
