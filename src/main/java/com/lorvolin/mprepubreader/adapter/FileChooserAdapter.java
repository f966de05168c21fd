/*
 * Backs a file-picker grid in which folders, EPUB files, PDF files and other files each get their
 * own icon and text colour. Only EPUB and PDF rows that are not already flagged as selected show a
 * check image; its picture follows the row's hidden flag, which setAllChecked sets in bulk. The
 * check image's listener, built on every bind, and setAllChecked both report back through the
 * owning activity, which shows the count of chosen files. selectedItems is shared state that
 * setAllChecked rebuilds from scratch.
 */
package com.lorvolin.mprepubreader.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.FileChooserActivity;

import java.util.ArrayList;

public final class FileChooserAdapter extends BaseAdapter {
    /** Whether a FileInfo row is a folder to open or a file to pick. */
    public enum FileType { DIRECTORY, FILE }

    /**
     * Raw list whose elements are cast to FileInfo; a null element is skipped by setAllChecked but
     * would fail in getView.
     */
    private ArrayList items;
    FileChooserActivity activity;
    private LayoutInflater inflater;
    /**
     * Rebuilt by setAllChecked; public so other classes can read or change it.
     */
    public ArrayList selectedItems;

    public FileChooserAdapter(FileChooserActivity activity, ArrayList items) {
        inflater = null;
        selectedItems = new ArrayList();
        this.activity = activity;
        this.items = items;
        // "layout_inflater" is the string value of Context.LAYOUT_INFLATER_SERVICE.
        inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
    }

    public final FileInfo getItem(int i) {
        return (FileInfo) items.get(i);
    }

    /**
     * Clears the selection, then for each non-null EPUB or PDF row not flagged selected sets its
     * hidden flag to the argument and, when true, adds it. Example: a folder, an unflagged EPUB
     * and a flagged PDF with flag true give one entry and a count of 1; with flag false the list
     * ends empty and the EPUB's flag is cleared.
     */
    public final void setAllChecked(boolean flag) {
        selectedItems.clear();
        for (int i = 0; i < items.size(); i++) {
            FileInfo k = (FileInfo) items.get(i);
            if (k != null) {
                // Rows already flagged selected keep their hidden flag and never enter
                // selectedItems.
                if (k.selected)
                    continue;
                if (k.isEpubFile() || k.isPdfFile()) {
                    k.setHidden(flag);
                    if (flag) {
                        selectedItems.add(k);
                    }
                }
            }
        }
        activity.updateCountText(selectedItems.size());
        notifyDataSetChanged();
    }

    public final int getCount() {
        return items.size();
    }

    /**
     * Reuses the holder kept in the view's tag when there is one; otherwise it inflates a new row
     * and stores the holder on it.
     */
    public final View getView(final int position, View convertView, ViewGroup viewGroup) {
        FileItemHolder holder;
        if (convertView != null && convertView.getTag() != null) {
            holder = (FileItemHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.filechooser_gridview_item, null);
            holder = new FileItemHolder(convertView);
            convertView.setTag(holder);
        }

        FileInfo info = getItem(position);
        holder.fileName.setText(info.getName());
        // Each branch sets visibility explicitly, because a recycled row may still carry the state
        // of another file type.
        if (info.isDirectory()) {
            holder.fileIcon.setImageResource(R.drawable.detroy_selectbook_selector);
            holder.fileName.setTextColor(Color.GRAY);
            if (holder.selectImage.getVisibility() == View.VISIBLE) {
                holder.selectImage.setVisibility(View.GONE);
            }
            if (holder.inputText.getVisibility() == View.VISIBLE) {
                holder.inputText.setVisibility(View.GONE);
            }
        } else if (info.isEpubFile()) {
            holder.fileIcon.setImageResource(R.drawable.epub_selectbook_selector);
            holder.fileName.setTextColor(Color.RED);
            // A selected EPUB shows the input text in place of the check image; an unselected one
            // shows the check image.
            if (info.selected) {
                if (holder.selectImage.getVisibility() == View.VISIBLE)
                    holder.selectImage.setVisibility(View.GONE);
                if (holder.inputText.getVisibility() == View.GONE)
                    holder.inputText.setVisibility(View.VISIBLE);
            } else {
                if (holder.selectImage.getVisibility() == View.GONE)
                    holder.selectImage.setVisibility(View.VISIBLE);
                if (holder.inputText.getVisibility() == View.VISIBLE)
                    holder.inputText.setVisibility(View.GONE);
            }
        } else if (info.isPdfFile()) {
            holder.fileIcon.setImageResource(R.drawable.pdf_selectbook_selector);
            holder.fileName.setTextColor(Color.RED);
            if (info.selected) {
                if (holder.selectImage.getVisibility() == View.VISIBLE) {
                    holder.selectImage.setVisibility(View.GONE);
                }
                if (holder.inputText.getVisibility() == View.GONE) {
                    holder.inputText.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.selectImage.getVisibility() == View.GONE)
                    holder.selectImage.setVisibility(View.VISIBLE);
                if (holder.inputText.getVisibility() == View.VISIBLE)
                    holder.inputText.setVisibility(View.GONE);
            }
        } else {
            holder.fileIcon.setImageResource(R.drawable.unknow_selectbook_selector);
            holder.fileName.setTextColor(Color.GRAY);

            if (holder.selectImage.getVisibility() == View.VISIBLE) {
                holder.selectImage.setVisibility(View.GONE);
            }

            if (holder.inputText.getVisibility() == View.VISIBLE) {
                holder.inputText.setVisibility(View.GONE);
            }
        }

        // Action code 3 ties the check image to this row's FileInfo; a new listener replaces any
        // left from a previous binding.
        holder.selectImage.setOnClickListener(new ItemClickListener(3, this, info));

        // The icon is swapped only while the check image is visible, so folders and other files
        // keep whatever image they last had.
        if (info.isHidden()) {
            if (holder.selectImage.getVisibility() == View.VISIBLE) {
                holder.selectImage.setImageResource(R.drawable.foot_select_edit);
            }
        } else {
            if (holder.selectImage.getVisibility() == View.VISIBLE) {
                holder.selectImage.setImageResource(R.drawable.foot_edit_set);
            }
        }
        return convertView;
    }

    /**
     * Every row reports id 0, so row ids cannot tell rows apart.
     */
    public final long getItemId(int pos) {
        return 0;
    }

}
