/*
 * Caches the views of one note row for reuse; ItemClickDispatcher kind 0 reads its audioBubble to
 * toggle playback.
 */
package com.lorvolin.mprepubreader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;

final class NoteItemHolder5 {
    ImageView avatarView;
    TextView nameView;
    TextView deleteView;
    TextView textView;
    TextView timeView;
    TextView contentTextView;
    AudioPlayBubble audioBubble;
    ImageView imageView;
    View lineView;
}
