/*
 * Feeds download records into the rows of FileDownLoadStatusActivity. Each row shows a file name,
 * a progress bar with a percentage, a status text and a state icon chosen from fileDownLoadState
 * "0" to "3". getView does the full bind, while updateProgress and updateView patch a row already
 * on screen. updateProgress also writes the new sizes back into the matching entry so a later
 * rebind agrees. viewMode switches each row between the state badge and the delete_img view.
 */
package com.lorvolin.mprepubreader.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.FileDownLoadStatusActivity;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import com.lorvolin.mprepubreader.widgets.nomal.ViewFixedTags;

import app.database.DatabaseManager;
import app.database.DownloadStatusDao;

import java.util.List;

public final class DownloadListAdapter extends BaseAdapter {

    FileDownLoadStatusActivity activity;
    /**
     * Elements are read as DownLoadFileEntity; getCount calls size() directly, so the list must be
     * non-null.
     */
    List items;
    /**
     * 2 shows the state badge on each row; any other value shows delete_img instead.
     */
    private int viewMode = 2;
    DownloadStatusDao downloadStore = DatabaseManager
            .getInstance().getSettingsDao();
    Intent pendingIntent;


    public DownloadListAdapter(FileDownLoadStatusActivity activity,
                               List items) {
        this.activity = activity;
        this.items = items;

    }

    /**
     * Returns early for a null view, bar or item, and without drawing when loadSize or fileSize is
     * 0. Example: loadSize 300 of fileSize 1200 gives 25, shown as "25%".
     */
    public void updateProgress(View itemView, DownLoadFileEntity item) {
        if (itemView == null)
            return;
        ProgressBar bar = (ProgressBar) itemView
                .findViewById(R.id.down_progressBar);
        TextView textView = (TextView) itemView.findViewById(R.id.percent_text);
        if (bar == null || item == null) {
            return;
        }
        bar.setVisibility(View.VISIBLE);
        long totalLength = item.fileSize;
        try {
            totalLength = item.loadSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (0 == totalLength || 0 == item.fileSize) {
            return;
        }
        int progress = (int) ((float) totalLength / item.fileSize * 100F);

        // 绘画Progress
        bar.setProgress(progress);
        textView.setText(progress + "%");

        // Copies loadSize, fileSize and filePosition into the first entry with the same fileId, so
        // getView later redraws the same progress; without a match nothing changes.
        foo: {
            for (int i = 0; i < items.size(); i++) {
                DownLoadFileEntity temp = (DownLoadFileEntity) items.get(i);
                if (item.fileId.equals(temp.fileId)) {
                    temp.loadSize = item.loadSize;
                    temp.fileSize = item.fileSize;
                    temp.filePosition = item.filePosition;
                    break foo;
                }
            }
        }
        return;
    }

    /**
     * Rebinds every row so the new mode takes effect at once.
     */
    public void setViewMode(int mode) {
        this.viewMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row once and keeps its views in a DownloadItemHolder under foot_grid_tag.
     * subtitleView is percent_text and progressTextView is download_status_text.
     */
    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        DownloadItemHolder holder;
        int progress;
        if (itemView == null) {
            itemView = new ViewFixedTags(activity);
            ((ViewFixedTags) itemView).inflateLayout(R.layout.filedwonlayout_item);
            holder = new DownloadItemHolder();
            holder.rootView = itemView.findViewById(R.id.root_view);
            holder.titleView = (TextView) itemView
                    .findViewById(R.id.file_name);
            holder.subtitleView = (TextView) itemView
                    .findViewById(R.id.percent_text);
            holder.coverImage = (ImageView) itemView
                    .findViewById(R.id.delete_img);
            holder.badgeImage = (ImageView) itemView
                    .findViewById(R.id.status_img);
            holder.progressTextView = (TextView) itemView
                    .findViewById(R.id.download_status_text);
            holder.progressBar = (ProgressBar) itemView
                    .findViewById(R.id.down_progressBar);
            ((ViewFixedTags) itemView).setTag(R.string.foot_grid_tag, holder);
        } else {
            holder = (DownloadItemHolder) itemView
                    .getTag(R.string.foot_grid_tag);
        }

        DownLoadFileEntity item = (DownLoadFileEntity) items
                .get(position);
        holder.rootView.setTag(item.fileId);
        holder.titleView.setText(item.fileName);
        // percent_text is shown by default and hidden only in state "2". A state outside "0" to
        // "3" leaves the bar, badge and status text of a reused row as they were.
        holder.subtitleView.setVisibility(View.VISIBLE);
        holder.progressTextView
                .setOnClickListener(new DownloadActionListener(this, item, 1));
        // fileDownLoadState must be non-null, since equals is called on it.
        if (item.fileDownLoadState.equals("2")) {
            holder.progressTextView.setText(R.string.down_status_done);
            holder.progressBar.setVisibility(View.GONE);
            holder.subtitleView.setVisibility(View.GONE);
            holder.progressTextView.setVisibility(View.VISIBLE);
            holder.badgeImage.setImageResource(R.drawable.download_finish_icon);
        } else if (item.fileDownLoadState.equals("1")) {
            // Float division turns loadSize 600 of 1200 into 50. With a fileSize of 0, the Java
            // cast gives 0 for 0/0 and Integer.MAX_VALUE for a positive loadSize.
            progress = (int) ((float) item.loadSize / item.fileSize * 100F);
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(progress);
            holder.subtitleView.setText(progress + "%");
            holder.progressTextView.setVisibility(View.GONE);
            holder.badgeImage
                    .setImageResource(R.drawable.file_pause_icon);
        } else if (item.fileDownLoadState.equals("0")) {
            progress = (int) ((float) item.loadSize / item.fileSize * 100F);
            // In state "0" a computed 100 or more is shown as 1 instead.
            if (progress >= 100) {
                progress = 1;
            }
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(progress);
            holder.subtitleView.setText(progress + "%");
            holder.progressTextView.setVisibility(View.GONE);
            holder.badgeImage.setImageResource(R.drawable.file_start_icon);
        } else if (item.fileDownLoadState.equals("3")) {
            progress = (int) ((float) item.loadSize / item.fileSize * 100F);
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(progress);
            // State "3" keeps the bar but puts the waiting text where the percentage would be.
            holder.subtitleView.setText(R.string.waiting);
            holder.progressTextView.setVisibility(View.GONE);
            holder.badgeImage.setImageResource(R.drawable.download_finish_icon);
        }
        if (viewMode == 2) {
            holder.coverImage.setVisibility(View.GONE);
            holder.badgeImage.setVisibility(View.VISIBLE);
        } else {
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.badgeImage.setVisibility(View.GONE);
        }
        // The badge listener gets type 0 and the status text type 1, each with the entry;
        // delete_img gets an ItemClickListener3 with the position and type 4.
        holder.badgeImage.setOnClickListener(new DownloadActionListener(this,
                item, 0));
        holder.coverImage.setOnClickListener(new ItemClickListener3(this,
                position, 4));
        // The bound entry rides on the row under foot_tag.
        itemView.setTag(R.string.foot_tag, item);
        return itemView;
    }

    /**
     * 改变状态
     */
    public void updateView(View convertView, DownLoadFileEntity item) {

        if (convertView == null) {
            return;
        }
        // Touches only the status text, percent text, bar and icon of a row on screen; item must
        // be non-null. States "0" and "1" swap the badge without touching bar or percent, which
        // updateProgress supplies.
        TextView status = (TextView) convertView
                .findViewById(R.id.download_status_text);
        TextView percentText = (TextView) convertView
                .findViewById(R.id.percent_text);
        ProgressBar bar = (ProgressBar) convertView
                .findViewById(R.id.down_progressBar);
        ImageView badge = (ImageView) convertView.findViewById(R.id.status_img);
        // States "2" and "3" share the finish icon and differ in showing the done text versus the
        // waiting text.
        if (item.fileDownLoadState.equals("2")) {
            status.setVisibility(View.VISIBLE);
            percentText.setVisibility(View.GONE);
            bar.setVisibility(View.GONE);
            status.setText(activity.getString(R.string.down_status_done));
            badge.setImageResource(R.drawable.download_finish_icon);
        } else if (item.fileDownLoadState.equals("0")) {
            status.setVisibility(View.GONE);
            badge.setImageResource(R.drawable.file_start_icon);
        } else if (item.fileDownLoadState.equals("1")) {
            status.setVisibility(View.GONE);
            badge.setImageResource(R.drawable.file_pause_icon);
        } else if (item.fileDownLoadState.equals("3")) {
            status.setVisibility(View.GONE);
            percentText.setVisibility(View.VISIBLE);
            percentText.setText(R.string.waiting);
            badge.setImageResource(R.drawable.download_finish_icon);
        }
    }
}
