/*
 * Caches the four child views of a file list row, found once by id from the row view, so a
 * recycled row can be rebound without repeating findViewById.
 */
package com.lorvolin.mprepubreader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

final class FileItemHolder {
    ImageView fileIcon;
    TextView fileName;
    ImageView selectImage;
    TextView inputText;

    public FileItemHolder(View convert) {
        this.fileIcon = (ImageView) convert.findViewById(R.id.imgFileIcon);
        this.fileName = (TextView) convert.findViewById(R.id.tvFileName);
        this.selectImage = (ImageView) convert.findViewById(R.id.select_image);
        this.inputText = (TextView) convert.findViewById(R.id.inputs);
    }
}
