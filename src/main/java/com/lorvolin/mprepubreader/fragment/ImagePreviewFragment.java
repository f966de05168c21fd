/*
 * Shows one image file, whose path comes from the "path" argument, in a zoomable ImageView. Glide
 * decodes the file as a bitmap into PreviewImageTarget, which sets the bitmap and refreshes the
 * zoom attacher. A tap on the image goes to PreviewCallback.
 */
package com.lorvolin.mprepubreader.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseFragment;

import com.bumptech.glide.Glide;
import zoom.ZoomAttacher;

import java.io.File;

public class ImagePreviewFragment extends BaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_image_preview, container, false);
        ImageView imageView = view.findViewById(R.id.preview_image);
        // 使可以支持缩放
        ZoomAttacher previewController = new ZoomAttacher(imageView);
        // Needs a non-null container and a "path" argument. The bitmap arrives asynchronously, so
        // the zoom attacher is refreshed again once the bitmap is set.
        Glide.with(container.getContext()).load(new File(getArguments().getString("path"))).asBitmap().into(new PreviewImageTarget(imageView, previewController));
        previewController.setOnTapListener(new PreviewCallback(this));
        return view;
    }
}
