package com.lorvolin.mprepubreader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * View references for one notification row: who did what, the book or note it was about, and the
 * note's picture, audio or text part.
 */
final class ActionItemHolder {
    public TextView operateText;
    public TextView replyText;
    public TextView contentText;
    public CircleImageView avatarView;
    public ImageView pointView;
    public TextView nameText;
    public TextView authorText;
    public ImageView bookImageView;
    public ImageView pdfView;
    public TextView bookNameText;
    public TextView noteSourceText;
    public TextView summSourceText;
    public View summLayout;
    public View noteLayout;
    public View bookLayout;
    public TextView timeText;
    public TextView actionText;
    public View picLayout;
    public ImageView picImageView;
    public View audioLayout;
    public AudioPlayBubble audioBubble;
    public View txtLayout;
    public TextView textTxtView;
}
