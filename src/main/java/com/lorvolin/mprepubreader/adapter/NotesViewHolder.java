/*
 * Caches one note row's views; NotesAdapter fills it on inflation and toggles its image, audio and
 * text layouts per note.
 */
package com.lorvolin.mprepubreader.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;

final class NotesViewHolder
{
	View picLayout;
	AudioPlayBubble audioBubble;
	ImageView picImage;
	TextView noteText;
	TextView resourceText;
	ImageView gifImage;
	View textLayout;
	View contextLayout;
	View audioLayout;
}
