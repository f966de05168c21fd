/*
 * Lists image folders in a RecyclerView. Each row shows the folder's first image as a cover loaded
 * with Glide, its name, its image count and a mark on the selected row. A click, handled by
 * AdapterClickListener kind 1, updates selectedPosition, redraws and passes the folder to the
 * ResultListener set through setListener. setFolders replaces the whole list.
 */
package com.lorvolin.mprepubreader.adapter;

import android.view.ViewGroup;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.ImageFile;
import com.lorvolin.mprepubreader.entity.ImageFolder;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import app.adapter.ResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ImageFolderAdapter extends RecyclerView.Adapter {
    ResultListener listener;
    private List folders = new ArrayList();
    /**
     * Row that shows the selected mark. It starts at the first folder.
     */
    int selectedPosition = 0;
    private Context context;

    public ImageFolderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return this.folders.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int n) {
        FolderViewHolder folderID = (FolderViewHolder) viewHolder;

        ImageFolder imageFolder = (ImageFolder)this.folders.get(n);
        // Reads the folder's first image, so every folder must hold at least one image or get(0)
        // throws.
        DrawableRequestBuilder request = Glide.with(this.context).load(new File(((ImageFile)imageFolder.getList().get(0)).getPath()));
        request.placeholder(R.drawable.ic_placeholder);
        request.error(R.drawable.ic_placeholder);
        request.centerCrop();
        request.into(folderID.cover);
        folderID.folderName.setText(imageFolder.getName());
        // Prefixing an empty string turns the count into text. An int passed to setText would be
        // read as a resource id.
        folderID.imageCountText.setText("" + imageFolder.getList().size());
        // 8 is View.GONE and 0 is View.VISIBLE, so only the row at selectedPosition shows the
        // mark.
        folderID.selectedMark.setVisibility(this.selectedPosition != n ? 8 : 0);
        // A new listener on each bind ties the click to this row's current position and folder.
        folderID.itemView.setOnClickListener(new AdapterClickListener(this, n, imageFolder, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int n) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_folder, recyclerView, false);
        return new FolderViewHolder(view);
    }

    public final void setFolders(List list) {
        // Keeps the given list by reference and redraws every row.
        this.folders = list;
        notifyDataSetChanged();
    }

    public final void setListener(ResultListener resultListener) {
        this.listener = resultListener;
    }
}
