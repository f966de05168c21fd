/*
 * Item click handler shared by three owners, with the target cast to CommentPopupWindow,
 * ReportDialog or IsliDownloadPopup according to kind, so a wrong pairing of target and kind fails
 * with a ClassCastException on the first click. Each branch writes the owner's fields directly and
 * then calls its static helper. The download branch checks connectivity first and, on a mobile
 * connection, asks for confirmation before anything starts.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.CommentEntity;
import com.lorvolin.mprepubreader.entity.ReportEnitty;

import app.audio.FileUtils;
import app.util.ToastUtils;

/**
 * Item click handler. Kind 0 replies to a comment, kind 1 picks a report reason, and any other
 * kind downloads from IsliDownloadPopup.
 */
final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    final View.OnClickListener target;

    public ListItemClickListener(View.OnClickListener target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int pos, long id) {
        ReportEnitty reportEnitty;
        int kind = this.kind;
        View.OnClickListener target = this.target;
        switch(kind) {
            case 0:
                ((CommentPopupWindow)target).replyTarget = (CommentEntity) ((CommentPopupWindow)target).comments.get(pos - 1);
                CommentPopupWindow.showReplyInput(((CommentPopupWindow)target));
                return;

            case 1:
                // The row carries its ReportEnitty as a view tag under R.string.report_tags; after
                // it is stored and marked, notifyDataSetChanged redraws the rows so they show the
                // new choice.
                reportEnitty = (ReportEnitty) view.getTag(R.string.report_tags);
                ((ReportDialog)target).selectedReport = reportEnitty;
                ReportDialog.markSelected(((ReportDialog)target), reportEnitty);
                ((ReportDialog)target).reportAdapter.notifyDataSetChanged();
                return;

            default:
                Context context = ((IsliDownloadPopup)target).context;
                // Without any network the code falls through to the error toast; with a network
                // that is neither wifi nor mobile it returns without doing anything.
                if (FileUtils.isNetworkConnected()) {
                    if (FileUtils.isWifiConnected(((IsliDownloadPopup)target).context)) {
                        IsliDownloadPopup.startDownload(((IsliDownloadPopup)target), pos);
                    } else if (FileUtils.isMobileConnected(((IsliDownloadPopup)target).context)) {
                        AlertDialog.Builder dBuilder = new AlertDialog.Builder(((IsliDownloadPopup)target).context);
                        View dialogView = ((Activity)((IsliDownloadPopup)target).context).getLayoutInflater().inflate(R.layout.custom_dialog_layout, null);
                        TextView contentTextView = (TextView) dialogView.findViewById(R.id.content);
                        String message = ((IsliDownloadPopup)target).context.getString(R.string.save_isli_net_content);
                        contentTextView.setText(message);
                        TextView ep_save_use_net_list_continue = (TextView) dialogView.findViewById(R.id.confirm);
                        TextView ep_cancel_save_use_net_list = (TextView) dialogView.findViewById(R.id.cancel);
                        message = ((IsliDownloadPopup)target).context.getString(R.string.save_isli_net_continue);
                        ep_save_use_net_list_continue.setText(message);
                        message = ((IsliDownloadPopup)target).context.getString(R.string.save_isli_net_pause);
                        ep_cancel_save_use_net_list.setText(message);
                        AlertDialog dialog = dBuilder.create();
                        // Continue and cancel each get their own listener holding this dialog, and
                        // the continue listener also keeps pos.
                        ep_save_use_net_list_continue.setOnClickListener(new ReportConfirmClickListener(this, dialog, pos));
                        ep_cancel_save_use_net_list.setOnClickListener(new DialogClickListener2(this, dialog, 1));
                        dialog.show();
                        // The custom layout is set after show, replacing the content the
                        // AlertDialog installs when first shown, and the dialog is made
                        // non-cancelable so one of its buttons must be used.
                        dialog.setContentView(dialogView);
                        dialog.setCancelable(false);
                    }

                    return;
                    
                }

                ToastUtils.show(R.string.network_error, Toast.LENGTH_SHORT);
        }
    }
}
