/*
 * Binds StateEntity items to feed rows that show a relative publish time, an optional forward
 * header, and one content block chosen by contentType: a book card, a book summary, or a note that
 * may be text, image or voice. getView reuses recycled rows through ChatMessageViewHolder and sets
 * every block's visibility on each bind, loading covers and note images through
 * contentImageLoader. Click handling goes to listener objects built with this adapter, the entity
 * or note, and an action code. playingPosition marks the one row whose voice bubble animates,
 * until stopAudio clears it.
 */
package com.lorvolin.mprepubreader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.activity.ContentDetailActivity;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.NoteBaseEntity;
import com.lorvolin.mprepubreader.entity.NotesEntity;
import com.lorvolin.mprepubreader.entity.StateEntity;
import com.lorvolin.mprepubreader.entity.ZoomImageEntity;
import com.lorvolin.mprepubreader.publishstore.PublishStoreActivity;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;

import app.audio.FileUtils;
import app.audio.VoicePlayer;
import viewutil.DisplayUtils;
import app.settings.AppPrefs;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public final class StateListAdapter extends BaseAdapter {
    
    /**
     * Position of the row whose voice note is playing, or -1 for none; getView animates only that
     * row's bubble and stopAudio resets it to -1.
     */
    int playingPosition = -1;
    Context context;
	Activity activity;
	
    private List items;
	/**
	 * Suffix appended to each voice note's duration text, filled from the play_ss string resource
	 * in the constructor.
	 */
	private String playLabel;
	private ImageLoader peopleImageLoader;
	private ImageLoader pressImageLoader;
	private ImageLoader contentImageLoader;
	private int screenWidth;

	int[] location;
	ZoomImageEntity zoomImage;

	VoicePlayer audioPlayer;
    
    public StateListAdapter(Context ctx, List items) {
        this.items = items;
        this.context = ctx;
		int mode = MPREpubReader.appState;
		AppPrefs.getInstance();
        AppPrefs.getUserId();
        // Screen width is read once here and later used to size the book card of each newly
        // inflated row.
        this.screenWidth = DisplayUtils.getScreenWidth(MPREpubReader.getInstance());
		this.peopleImageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
		this.contentImageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
		this.pressImageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
		// Avatars and press icons share the icon_width size, while content images use
		// icon_content_width; each loader gets its own default image.
		int peopleImgSize = CommonUtils.getDimensionPixelSize2(R.dimen.icon_width);
		int imgSize = CommonUtils.getDimensionPixelSize2(R.dimen.icon_content_width);
		this.contentImageLoader.setDefaultImage(R.drawable.loading_default_img);
		this.peopleImageLoader.setDefaultImage(R.drawable.default_people_img);
		this.pressImageLoader.setDefaultImage(R.drawable.default_pressicon);
		this.peopleImageLoader.setImageSize(peopleImgSize, peopleImgSize);
		this.pressImageLoader.setImageSize(peopleImgSize, peopleImgSize);
		this.contentImageLoader.setImageSize(imgSize, imgSize);
		audioPlayer = VoicePlayer.getInstance();
		// Turns on autoPlay for the VoicePlayer instance returned by getInstance, the same call
		// getView and stopAudio use.
		audioPlayer.autoPlay = true;
		if (TextUtils.isEmpty(this.playLabel)) {
			this.playLabel = CommonUtils.getStringResource(R.string.play_ss);
		}
		// The context must be an Activity or this cast throws ClassCastException.
		this.activity = (Activity)this.context;
		// zoomImage and the two-element location array are allocated once per adapter, not per
		// bind.
		this.zoomImage = new ZoomImageEntity();
		this.location = new int[2];
    }

    /**
     * Opens ContentDetailActivity with the row position and the given mpId as extras, started from
     * the adapter's context.
     */
    static void openContentDetail(StateListAdapter adapter, int position, String mpId) {
        Intent intent = new Intent(adapter.context, ContentDetailActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("mpId", mpId);
        adapter.context.startActivity(intent);
    }

    /**
     * Opens PublishStoreActivity with the entity's owner under the extra key "cp".
     */
    static void openPublishStore(StateListAdapter adapter, StateEntity entity) {
        Intent intent = new Intent(adapter.context, PublishStoreActivity.class);
        intent.putExtra("cp", entity.owner);
        adapter.context.startActivity(intent);
    }
    
    @Override
    public final int getCount() {
        return this.items.size();
    }
    
    @Override
    public final Object getItem(int pos) {
        return this.items.get(pos);
    }
    
    @Override
    public final long getItemId(int pos) {
        return pos;
    }

	@Override
	public final View getView(final int pos, View convertView, ViewGroup parent) {
		ChatMessageViewHolder holder;
		StateEntity entity = (StateEntity) items.get(pos);
		// A new row is inflated only when no recycled view is passed; otherwise the holder in the
		// tag is reused, which is why every branch below sets both shown and hidden states instead
		// of relying on layout defaults.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.state_list_item, null);
			holder = new ChatMessageViewHolder(this);
			holder.leftContainer = (LinearLayout)convertView.findViewById(R.id.ll_state_item);
			LinearLayout mainLayout = (LinearLayout)convertView.findViewById(R.id.state_layout);
			holder.leftName = (TextView)convertView.findViewById(R.id.tv_book_club_publish_time);
			holder.leftTime = (TextView)convertView.findViewById(R.id.bookfriend_context_month);
			holder.leftAvatar = (ImageView)convertView.findViewById(R.id.bookfriend_book_img);
			holder.leftStatus = (TextView)convertView.findViewById(R.id.book_info_perface);
			holder.leftSize = (TextView)convertView.findViewById(R.id.book_name);
			holder.leftDuration = (TextView)convertView.findViewById(R.id.book_autor_name);
			holder.leftBubble = convertView.findViewById(R.id.rl_book_club_book_item);

			LinearLayout mainLayout1 = (LinearLayout)convertView.findViewById(R.id.ll_book_club_book_item);
			// The book card's height is half of the screen width minus 60dp (via dip2px); for a
			// 1080 px screen at density 3 that is (1080 - 180) / 2 = 450 px, set only when the row
			// is inflated.
			int itemHeight = (screenWidth - DisplayUtils.dip2px(context, 60.0F)) / 2;
			RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams)mainLayout1.getLayoutParams();
			params3.height = itemHeight;
			mainLayout1.setLayoutParams(params3);

			holder.rightContainer = (LinearLayout)convertView.findViewById(R.id.bookfriend_share_layout);
			holder.rightName = (TextView)convertView.findViewById(R.id.bookfriend_context_share_des);
			holder.rightTime = (TextView)convertView.findViewById(R.id.bookfriend_context_item_share_from);
			holder.rightText = (TextView)convertView.findViewById(R.id.tv_book_club_user_comment);
			holder.rightBubbleLayout = (LinearLayout)convertView.findViewById(R.id.tv_book_club_source_content);
			holder.leftText = (TextView)convertView.findViewById(R.id.tv_note_source);
			holder.rightPlay = convertView.findViewById(R.id.note_pic_layout);
			holder.rightAvatar = (ImageView)convertView.findViewById(R.id.note_pic_img);
			holder.rightStatus = (ImageView)convertView.findViewById(R.id.note_pic_img_gif);
			holder.rightProgress = convertView.findViewById(R.id.note_audio_layout);
			holder.audioBubble = (AudioPlayBubble)convertView.findViewById(R.id.spack_view);
			holder.rightBubble = convertView.findViewById(R.id.note_txt_layout);
			holder.rightDuration = (TextView)convertView.findViewById(R.id.note_text_txt);
			holder.leftPlay = convertView.findViewById(R.id.bookfriend_note_takeoff_layout);
			holder.leftProgress = convertView.findViewById(R.id.bookfriend_summ_takeoff_layout);
			holder.container = convertView.findViewById(R.id.ll_book_club_origin_content);
			holder.timeLabel = (TextView)convertView.findViewById(R.id.notesumm_source);
			convertView.setTag(holder);
		} else {
			holder = (ChatMessageViewHolder) convertView.getTag();
		}

		// The listener is rebuilt on every bind so a recycled row always carries its current
		// position and entity.
		holder.leftContainer.setOnClickListener(new AdapterClickListener(StateListAdapter.this, pos
				, entity, 4));

		if (entity != null) {
			String date = entity.date;
			// A null or blank date skips the whole time block, so the parser never receives an
			// empty string.
			if (date != null && !date.trim().isEmpty()) {
				// Resets the text size and hides the month label first, because the older-date
				// case below enlarges the day number and shows the month on these same recycled
				// views.
				holder.leftName.setTextSize(13.0F);
				holder.leftTime.setVisibility(View.GONE);
				final int TIME_TYPE_JUST = 1;
				final int TIME_TYPE_TODAY = 2;
				final int TIME_TYPE_YESTERDAY = 3;
				final int TIME_TYPE_BEFORE_YESTERDAY = 4;
				final int TIME_TYPE_NORMAL_YEAR = 5;
				final int TIME_TYPE_OTHER_YEAR = 6;

                String publishDate = entity.date;
                Calendar publishTime = Calendar.getInstance();
                final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // The string is parsed in the device's default time zone; on failure the
                    // exception is only logged and publishTime keeps the current time from
                    // getInstance, so the gap below is near zero and the row reads as just now.
                    publishTime.setTime(format.parse(publishDate));
                } catch (final ParseException ex) {
                    ex.printStackTrace();
                }

                Calendar now = Calendar.getInstance();
                int type = 0;
                // a publish time in the future counts as "just now"
                long time = now.before(publishTime) ? 0L : now.getTimeInMillis() - publishTime.getTimeInMillis();
                // Integer division by 60000 gives whole minutes, so gaps up to 10 minutes 59
                // seconds count as just now: 659999 ms gives 10, 660000 ms gives 11.
                if (time / 60000L <= 10L) {
                    type = TIME_TYPE_JUST;
                } else {
                    int year;
                    // Within one year the gap is the difference in day-of-year.
                    if (publishTime.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                        // Because this compares calendar days, an item published at 23:50 and
                        // viewed 40 minutes later, after midnight, gives 1 and shows as yesterday.
                        year = now.get(Calendar.DAY_OF_YEAR) - publishTime.get(Calendar.DAY_OF_YEAR);
                    } else {
                        // Across years the gap is the days left in the publish year plus the
                        // day-of-year reached now, with the loop adding year lengths only when the
                        // year difference is 2 or more; for day 365 of a 366-day year viewed on
                        // day 2 of the next, the loop runs 0 times and the total is (366 - 365) +
                        // 2 = 3.
                        year = now.get(Calendar.YEAR) - publishTime.get(Calendar.YEAR);
                        int totalDay = 0;

                        for (int i = 0; i < year - 1; ++i) {
                            Calendar yearCalendar = Calendar.getInstance();
                            // Each year's length is taken from a date inside that year.
                            yearCalendar.set(publishTime.get(Calendar.YEAR) + i, Calendar.FEBRUARY, 1);
                            totalDay += yearCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
                        }

                        totalDay += publishTime.getActualMaximum(Calendar.DAY_OF_YEAR) - publishTime.get(Calendar.DAY_OF_YEAR);
                        totalDay += now.get(Calendar.DAY_OF_YEAR);
                        year = totalDay;
                    }

                    // The variable named year now holds a day count: 0, 1 and 2 map to today,
                    // yesterday and the day before, and larger gaps show the date, split only by
                    // whether the year matches.
                    if (year == 0) {
                        type = TIME_TYPE_TODAY;
                    } else if (year == 1) {
                        type = TIME_TYPE_YESTERDAY;
                    } else if (year == 2) {
                        type = TIME_TYPE_BEFORE_YESTERDAY;
                    } else if (publishTime.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                        type = TIME_TYPE_NORMAL_YEAR;
                    } else {
                        type = TIME_TYPE_OTHER_YEAR;
                    }
                }

                switch (type) {
                    case TIME_TYPE_JUST:
                        holder.leftName.setText(context.getString(R.string.just_now));
                        break;
                    case TIME_TYPE_TODAY:
                        holder.leftName.setText(context.getString(R.string.today));
                        break;
                    case TIME_TYPE_YESTERDAY:
                        holder.leftName.setText(context.getString(R.string.yesterday));
                        break;
                    case TIME_TYPE_BEFORE_YESTERDAY:
                        holder.leftName.setText(context.getString(R.string.before_yesterday));
                        break;
                    case TIME_TYPE_NORMAL_YEAR:
                    case TIME_TYPE_OTHER_YEAR:
                        // Older entries show the day of the month large, with the month
                        // (zero-based, hence + 1) underneath.
                        holder.leftName.setText(String.valueOf(publishTime.get(Calendar.DAY_OF_MONTH)));
                        holder.leftName.setTextSize(18.0F);
                        String timeStr = "" + (publishTime.get(Calendar.MONTH) + 1) + "月";
                        holder.leftTime.setText(timeStr);
                        holder.leftTime.setVisibility(View.VISIBLE);
                        break;
                }
            }
		}

		// Any nonzero contentType shows the forward header with a listener using action 3;
		// contentType 0 hides it and clears its texts so a recycled row shows nothing stale.
		if (entity.contentType != 0) {
			holder.rightContainer.setVisibility(View.VISIBLE);
			holder.rightContainer.setOnClickListener(new NoteItemClickListener(StateListAdapter.this
					, entity, holder, 3));
			// forwardText must not be null here; an empty string hides the forwarded remark.
			if (!entity.forwardText.equals("")) {
				holder.rightText.setVisibility(View.VISIBLE);
				holder.rightText.setText(entity.forwardText);
			} else {
				holder.rightText.setVisibility(View.GONE);
				holder.rightText.setText("");
			}

			int contentType = entity.contentType;
			// Types 2 and 3 name the source book, wrapping ownerName in 《》 under the
			// forward_from_book label; other types use forward_from with the plain ownerName.
			if (contentType != 2 && contentType != 3) {
				holder.rightName.setText(context.getString(R.string.forward_from));
				holder.rightTime.setText(entity.owner.ownerName);
			} else {
				holder.rightName.setText(context.getString(R.string.forward_from_book));
				holder.rightTime.setText("《" + entity.owner.ownerName + "》");
			}
		} else {
			holder.rightContainer.setVisibility(View.GONE);
			holder.rightText.setVisibility(View.GONE);
			holder.rightName.setText("");
			holder.rightTime.setText("");
			holder.rightText.setText("");
		}

		if (entity.book != null) {
			// A takeOffFlag of "0" loads the cover from its URL; any other value shows the fixed
			// bf_takeoff_book_bg image.
			if ("0".equals(entity.book.takeOffFlag)) {
                contentImageLoader.displayImage(DisplayUtils.getImageUrl(entity.book.bookImage), holder.leftAvatar, null);
            } else {
                holder.leftAvatar.setImageResource(R.drawable.bf_takeoff_book_bg);
            }
		}

		boolean showLeftBook = false;
		boolean showSummary = false;
		boolean showComment = false;
        // contentType picks one block: 0 and 1 the book card, 2 a note, 3 a summary; any other
        // value leaves all three flags false and changes none of the blocks.
        switch (entity.contentType) {
            case 0:
            case 1:
                showLeftBook = true;
                break;
            case 2:
                showComment = true;
                break;
            case 3:
                showSummary = true;
                break;
        }

		if (showLeftBook) {
			holder.leftBubble.setVisibility(View.VISIBLE);
			holder.rightBubbleLayout.setVisibility(View.GONE);
			holder.container.setVisibility(View.GONE);
			// The book card reads entity.book directly, so types 0 and 1 need a non-null book.
			holder.leftStatus.setText(entity.book.bookDes);
			holder.leftSize.setText(entity.book.bookName);
			holder.leftDuration.setText(entity.book.bookAuthor);
		} else if (showSummary || showComment) {
			holder.leftBubble.setVisibility(View.GONE);
			if (showSummary) {
				holder.rightBubbleLayout.setVisibility(View.GONE);
				holder.container.setVisibility(View.VISIBLE);
				// The summary source is shown only when both the book and the abstract have
				// take-off flag "0"; otherwise the take-off layout replaces it.
				if (!"0".equals(entity.book.takeOffFlag) || !"0".equals(entity.abstr.take_off_flag)) {
					holder.timeLabel.setVisibility(View.GONE);
					holder.leftProgress.setVisibility(View.VISIBLE);
				} else {
					holder.timeLabel.setVisibility(View.VISIBLE);
					holder.timeLabel.setText(entity.abstr.abstract_source);
					holder.leftProgress.setVisibility(View.GONE);
				}
			} else if (showComment) {
				holder.rightBubbleLayout.setVisibility(View.VISIBLE);
				holder.container.setVisibility(View.GONE);
				// All three note blocks are hidden first and the note_type branch below re-shows
				// the one it needs, so a recycled row never keeps a block from another kind of
				// note.
				holder.rightPlay.setVisibility(View.GONE);
				holder.rightProgress.setVisibility(View.GONE);
				holder.rightBubble.setVisibility(View.GONE);
				// note_type "2" is an image note, "3" a voice note and any other value a text
				// note; each falls back to the take-off layout when the book or note flag is not
				// "0".
				if ("2".equals(entity.note.note_type)) {
					if ("0".equals(entity.book.takeOffFlag) && "0".equals(entity.note.take_off_flag)) {
						holder.leftText.setVisibility(View.VISIBLE);
						holder.leftText.setText(entity.note.note_source_content);
						holder.rightDuration.setVisibility(View.VISIBLE);
						holder.leftPlay.setVisibility(View.GONE);
						holder.rightPlay.setVisibility(View.VISIBLE);
						NoteBaseEntity note = entity.note;
						String url = note.note_media_path;
						holder.rightPlay.setVisibility(View.VISIBLE);
						contentImageLoader.displayImage(DisplayUtils.getImageUrl(url), holder.rightAvatar, null);
						// A gif extension shows the gif marker and routes taps to
						// ItemClickListener with action 9; other images go to
						// NoteItemClickListener with action 4.
						if ("gif".equals(FileUtils.getExtension(url))) {
							holder.rightStatus.setVisibility(View.VISIBLE);
							holder.rightAvatar.setOnClickListener(new ItemClickListener(
									9, StateListAdapter.this, note));
						} else {
							holder.rightStatus.setVisibility(View.GONE);
							holder.rightAvatar.setOnClickListener(new NoteItemClickListener(StateListAdapter.this
									, holder, note, 4));
						}
					} else {
						holder.leftPlay.setVisibility(View.VISIBLE);
						holder.leftText.setVisibility(View.GONE);
						holder.rightDuration.setVisibility(View.GONE);
						holder.rightPlay.setVisibility(View.GONE);
					}
				} else if ("3".equals(entity.note.note_type)) {
					if ("0".equals(entity.book.takeOffFlag) && "0".equals(entity.note.take_off_flag)) {
						holder.leftText.setVisibility(View.VISIBLE);
						holder.rightDuration.setVisibility(View.VISIBLE);
						holder.leftText.setText(entity.note.note_source_content);
						NotesEntity note = entity.note;
						holder.rightProgress.setVisibility(View.VISIBLE);
						// Only the row at playingPosition animates its bubble with the player's
						// animation; every other row is set to the stopped state, including a
						// recycled view that last showed the playing row.
						if (this.playingPosition != pos) {
							VoicePlayer.getInstance().getAnimation();
							holder.audioBubble.showStopped();
						} else {
							holder.audioBubble.startWaveAnimation(VoicePlayer.getInstance().getAnimation());
						}

						// The playback callback and the click dispatcher are both rebuilt per bind
						// with this row's position and note.
						holder.audioBubble.listener = new AudioPlayCallback(StateListAdapter.this
								, pos, 2);
						holder.audioBubble.setTime(note.spackTime + this.playLabel);
						holder.audioBubble.mainLayout.setOnClickListener(new ItemClickDispatcher(
								StateListAdapter.this, pos, holder, note, 4));
						holder.leftPlay.setVisibility(View.GONE);
						holder.rightProgress.setVisibility(View.VISIBLE);
					} else {
						holder.leftPlay.setVisibility(View.VISIBLE);
						holder.rightDuration.setVisibility(View.GONE);
						holder.leftText.setVisibility(View.GONE);
						holder.rightProgress.setVisibility(View.GONE);
					}
				} else {
					// Text notes show the quoted source and the note text only when neither the
					// book nor the note is taken off.
					if ("0".equals(entity.book.takeOffFlag) && "0".equals(entity.note.take_off_flag)) {
						holder.leftText.setVisibility(View.VISIBLE);
						holder.rightDuration.setVisibility(View.VISIBLE);
						holder.leftText.setText(entity.note.note_source_content);
						NoteBaseEntity note = entity.note;
						holder.rightBubble.setVisibility(View.VISIBLE);
						holder.rightDuration.setText(note.note_text_content);
						holder.leftPlay.setVisibility(View.GONE);
						holder.rightBubble.setVisibility(View.VISIBLE);
					} else {
						holder.rightDuration.setVisibility(View.GONE);
						holder.leftText.setVisibility(View.GONE);
						holder.leftPlay.setVisibility(View.VISIBLE);
						holder.rightBubble.setVisibility(View.GONE);
					}
				}
			}
		}

		return convertView;
	}

    /**
     * Stops playback only while the player's MediaPlayer is playing; clearing playingPosition
     * makes every row render stopped on its next bind.
     */
    public final void stopAudio() {
        if (VoicePlayer.getInstance().mediaPlayer.isPlaying()) {
            this.playingPosition = -1;
            VoicePlayer.getInstance().stopAll();
        }
    }
}
