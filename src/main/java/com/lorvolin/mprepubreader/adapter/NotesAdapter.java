/*
 * Shows notes in a list and binds each row by note type: "2" shows an image, "3" an audio bubble,
 * and any other type plain text, hidden when that text is empty. Images load through an
 * ImageLoader and audio uses VoicePlayer. Tapping a still image reaches openZoomImage, which fills
 * one ZoomImageEntity and location array owned by the adapter and opens the large-image screen.
 * playingPosition marks the one audio row drawn with the wave animation.
 */
package com.lorvolin.mprepubreader.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.audio.FileUtils;
import app.audio.VoicePlayer;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.common.largeimage.ViewSingleLargeImageActivity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.ZoomImageEntity;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;

import java.util.List;

import viewutil.DisplayUtils;

public final class NotesAdapter extends BaseAdapter
{
	/**
	 * note list
	 */
	private List notes;

	/**
	 * context
	 */
	Context context;

	private String playText;

	/**
	 * imageLoader
	 */
	private ImageLoader imageLoader;
	/**
	 * audio player
	 */
	public VoicePlayer audioPlayer;

	/**
	 * initialize note list
	 *
	 * @param notes
	 *            : note list
	 */
	public NotesAdapter(Context context, List notes)
	{
		this.context = context;
		this.notes = notes;
		this.imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
		this.imageLoader.setDefaultImage(R.drawable.loading_default_img);
		this.audioPlayer = VoicePlayer.getInstance();
		this.audioPlayer.autoPlay = true;

		if (TextUtils.isEmpty(this.playText))
			this.playText = context.getResources().getString(R.string.play_ss);
		// The context must be an Activity, because openZoomImage calls overridePendingTransition
		// on it; any other context throws ClassCastException here.
		this.activity = (Activity) context;
		this.zoomEntity = new ZoomImageEntity();
		// Two slots that getLocationOnScreen fills with the image view's x and y in openZoomImage.
		this.location = new int[2];
	}

	public final int getCount()
	{
		if (this.notes != null && this.notes.size() > 0)
			return this.notes.size();
		return 0;
	}

	public final Object getItem(int position)
	{
		// Returns null for a null or empty list rather than throwing.
		if (this.notes != null && this.notes.size() > 0)
			return this.notes.get(position);
		return null;
	}

	public final long getItemId(int position)
	{
		return position;
	}

	private Activity activity;
	private ZoomImageEntity zoomEntity;
	private int[] location;

	/**
	 * 大图片浏览处理
	 */
	static void openZoomImage(NotesAdapter adapter, NotesViewHolder holder, String path)
	{
		// Each call overwrites the same zoomEntity with the image view's screen position, size and
		// path, then sends it as the "mZoomImageEntity" extra.
		Intent intent = new Intent(adapter.context, ViewSingleLargeImageActivity.class);
		holder.picImage.getLocationOnScreen(adapter.location);

		adapter.zoomEntity.LocationX = adapter.location[0];
		adapter.zoomEntity.LocationY = adapter.location[1];
		adapter.zoomEntity.ViewWidth = holder.picImage.getWidth();
		adapter.zoomEntity.ViewHeight = holder.picImage.getHeight();
		adapter.zoomEntity.urlPath = path;
		intent.putExtra("mZoomImageEntity", adapter.zoomEntity);
		adapter.context.startActivity(intent);
		// Zero for both animation ids turns off the default activity transition.
		adapter.activity.overridePendingTransition(0, 0);
	}

	/**
	 * Index of the audio note now playing, or -1 when none; getView compares each audio row
	 * against it.
	 */
	public int playingPosition = -1;

	public final View getView(final int position, View view, ViewGroup parent)
	{
		NotesEntity entity;
		NotesViewHolder holder;
		if (view == null)
		{
			view = LayoutInflater.from(this.context).inflate(R.layout.notes_list_item, null);

			holder = new NotesViewHolder();
			holder.resourceText = (TextView) view.findViewById(R.id.note_res);
			holder.textLayout = view.findViewById(R.id.note_txt_layout);
			holder.noteText = (TextView) view.findViewById(R.id.note_text_txt);
			holder.picLayout = view.findViewById(R.id.note_pic_layout);
			holder.picImage = (ImageView) view.findViewById(R.id.note_pic_img);
			holder.gifImage = (ImageView) view.findViewById(R.id.note_pic_img_gif);
			holder.audioLayout = view.findViewById(R.id.note_audio_layout);
			holder.audioBubble = (AudioPlayBubble) view.findViewById(R.id.spack_view);
			holder.contextLayout = view.findViewById(R.id.context_layout);
			view.setTag(holder);
		}
		else
			holder = (NotesViewHolder) view.getTag();

		// Every section is hidden first because a recycled view may still show the sections of its
		// previous note; the branches below turn back on only what this note needs.
		holder.picLayout.setVisibility(View.GONE);
		holder.audioLayout.setVisibility(View.GONE);
		holder.textLayout.setVisibility(View.GONE);

		entity = (NotesEntity) this.notes.get(position);

		holder.resourceText.setText(entity.note_source_content);

		if ("2".equals(entity.note_type))
		{

			// 图片
			holder.picLayout.setVisibility(View.VISIBLE);
			holder.contextLayout.setVisibility(View.VISIBLE);

			this.imageLoader.displayImage(DisplayUtils.getImageUrl(entity.note_media_path),
					holder.picImage, null);
			// The file extension picks the click handler: a "gif" path shows gifImage and gets
			// ItemClickListener with action 5, while any other path hides gifImage and gets
			// NoteItemClickListener with the holder.
			String s = FileUtils.getExtension(entity.note_media_path);

			if ("gif".equals(s))
			{
				// GIF图片
				holder.gifImage.setVisibility(View.VISIBLE);
				holder.picImage.setOnClickListener(new ItemClickListener(
						5, this, entity));
			}
			else
			{
				holder.gifImage.setVisibility(View.GONE);
				holder.picImage.setOnClickListener(new NoteItemClickListener(this,
						holder, entity, 2));
			}
		}
		else if ("3".equals(entity.note_type))
		{
			// 音频
			holder.audioLayout.setVisibility(View.VISIBLE);
			holder.contextLayout.setVisibility(View.VISIBLE);

			AnimationDrawable animationDrawable = VoicePlayer.getInstance().getAnimation();
			// Rows are recycled, so every audio row other than playingPosition is reset to
			// stopped, and a reused view does not keep animating.
			if (playingPosition != position)
				holder.audioBubble.showStopped();
			else
				holder.audioBubble.startWaveAnimation(animationDrawable);

			holder.audioBubble.listener = new AudioPlayCallback(this, position, 1);
			// spackTime is joined with the localized suffix that the constructor loaded into
			// playText.
			holder.audioBubble.setTime(entity.spackTime + playText);
			holder.audioBubble.mainLayout.setOnClickListener(new ItemClickDispatcher(this,
					position, holder, entity, 2));
		}
		else
		{
			String noteContent = entity.note_text_content;
			// A non-image, non-audio note with null or empty text hides both the context and text
			// layouts.
			if (!TextUtils.isEmpty(noteContent))
			{
				// 纯文本
				holder.contextLayout.setVisibility(View.VISIBLE);
				holder.textLayout.setVisibility(View.VISIBLE);
				holder.noteText.setText(noteContent);
			}
			else
			{
				holder.contextLayout.setVisibility(View.GONE);
				holder.textLayout.setVisibility(View.GONE);
			}
		}

		// The note is stored under the foot_tag key so that code holding only the row view can get
		// it; the holder keeps the default tag slot.
		view.setTag(R.string.foot_tag, entity);
		return view;
	}

}
