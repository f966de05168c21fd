/*
 * Backs a list with one of two row types picked at construction. The two-argument constructor sets
 * mode 1 and binds download entries: cover, name, author, progress counters and a cached or paused
 * status. The six-argument constructor sets mode 0 and binds comment entries, whose delete and
 * profile taps are handled by CommentClickListener3. Both modes share the same fields but give
 * several of them different meanings, so downloadingText, downloadDoneText, itemWidth and
 * sizeFormat must be read according to mode. getView dispatches on mode and recycles rows through
 * a view holder kept in the view's tag, and updateItemView refreshes one download row in place.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.audio.StringUtils2;
import app.settings.AppPrefs;
import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.entity.CommentEntity;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import viewutil.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every BaseAdapter method here switches on mode, but getCount, getItem and getItemId behave the
 * same in both modes and simply index into items.
 */
public final class CommentAdapter2 extends BaseAdapter {
    Context context;
    /**
     * In mode 1 this is a format pattern with one slot for the in-progress counter; in mode 0 it
     * holds the fourth constructor argument, which CommentClickListener3 sends as goods_id.
     */
    String  downloadingText;
    /**
     * In mode 1 this is the format pattern for the completed counter; in mode 0 it holds the third
     * constructor argument, which is sent as mp_id when a share comment is deleted.
     */
    String  downloadDoneText;
    /**
     * Raw list of DownLoadFileEntity in mode 1 or CommentEntity in mode 0; getView casts each
     * element to the matching type, so a list holding the wrong type fails with ClassCastException
     * when the row is bound.
     */
    List items;
    /**
     * Cover width in pixels in mode 1; in mode 0 it is the width argument, and
     * CommentClickListener3 uses the share-comment delete when it is non-zero and the book-comment
     * delete when it is zero.
     */
    int itemWidth;
    int itemHeight;
    private ImageLoader imageLoader;
    // icon LayoutParams in download mode, LayoutInflater in comment mode
    private Object      inflater;
    // 0 = comment list, 1 = download list
    public final int mode;
    /**
     * Size format pattern in mode 1; in mode 0 it holds the signed-in user id from AppPrefs, which
     * is compared with each comment's author to show the delete label and is sent as user_id on
     * delete.
     */
    String sizeFormat;
    /**
     * Holds the Handler passed in mode 0; mode 1 leaves the String "0" here, and download-mode
     * getView casts it to String and shows the caching status when it equals "1".
     */
    Object handler = "0";


    /**
     * Download-mode constructor: the list must hold DownLoadFileEntity objects.
     */
    public CommentAdapter2(Context context, List list) {
        this.mode = 1;
        this.context = context;
        this.items = list;
        imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        // The image size is set to the icon_content_width dimension on both axes, with
        // default_book_icon as the fallback image.
        int re = CommonUtils.getDimensionPixelSize2(R.dimen.icon_content_width);
        imageLoader.setImageSize(re, re);
        imageLoader.setDefaultImage(R.drawable.default_book_icon);
        // Cover cell width is a fifth of the shorter screen side, and the height keeps a 3:4
        // ratio. On a 1080x1920 screen that gives 1080/5 = 216 px wide and 216*4/3 = 288 px high,
        // with integer division dropping any remainder.
        int levels = (Math.min(DisplayUtils.getScreenWidth(MPREpubReader.getInstance()), DisplayUtils.getScreenHeight(MPREpubReader.getInstance())) / 5);
        this.itemWidth = levels;
        this.itemHeight = levels * 4 / 3;

        // This single LayoutParams instance is applied to iconTop and iconBottom of every row in
        // getView.
        this.inflater = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        // Each of these three strings is passed to String.format with a single argument in both
        // getView and updateItemView.
        downloadingText = CommonUtils.getStringResource(R.string.downloading);
        downloadDoneText = CommonUtils.getStringResource(R.string.down_done);
        sizeFormat = CommonUtils.getStringResource(R.string.down_sizes);
    }

    /**
     * Comment-mode constructor: arrayList must hold CommentEntity objects. str1 is stored in
     * downloadDoneText and str2 in downloadingText, and width is later read by
     * CommentClickListener3 to pick the delete request.
     */
    public CommentAdapter2(Context context, ArrayList arrayList, String str1, String str2, int width, Handler handler) {
        this.mode = 0;
        // The inflater is stored as Object, so getView casts it back to LayoutInflater before
        // inflating.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.context = context;
        this.items = arrayList;
        this.downloadingText = str2;
        this.downloadDoneText = str1;
        this.itemWidth = width;
        this.itemHeight = 1;
        this.handler = handler;
        imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        imageLoader.setDefaultImage(R.drawable.default_people_img);
        AppPrefs.getInstance().getClass();
        // The current user id is read once here and kept in sizeFormat for getView and the click
        // listener.
        this.sizeFormat = AppPrefs.getUserId();
        // The avatar size is 50dp converted to pixels by DisplayUtils.dip2px and is used for both
        // width and height.
        int re = DisplayUtils.dip2px(context, 50.0f);
        imageLoader.setImageSize(re, re);
    }

    @Override
    public final int getCount() {
        switch (mode) {
            default:
                return items.size();
        }
    }


    @Override
    public final Object getItem(int i) {
        switch (mode) {
            default:
                return items.get(i);
        }
    }

    /**
     * Row ids are just positions, so an id does not follow an item when the list changes.
     */
    @Override
    public final long getItemId(int i) {
        switch (mode) {
            default:
                return (long) i;
        }
    }

    /**
     * A non-null convertView is assumed to carry the holder type of this adapter's mode in its
     * tag, which matches because mode is fixed for the adapter's lifetime.
     */
    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        switch (mode) {
            case 0: {
                CommentViewHolder4 holder;
                if (view == null) {
                    // The row is inflated with a null parent, so the root layout parameters from
                    // the XML are not resolved against the list.
                    view = ((LayoutInflater) this.inflater).inflate(R.layout.comment_list_item, null);
                    CommentViewHolder4 newHolder = new CommentViewHolder4();
                    newHolder.avatarView = (ImageView) view.findViewById(R.id.comment_user_pic);
                    newHolder.usernameView = (TextView) view.findViewById(R.id.comment_username);
                    newHolder.replyUsernameView = (TextView) view.findViewById(R.id.replay_username);
                    newHolder.contentView = (TextView) view.findViewById(R.id.comment_item_txt);
                    newHolder.timeView = (TextView) view.findViewById(R.id.comment_time);
                    newHolder.deleteView = (TextView) view.findViewById(R.id.comment_del_txt);
                    view.setTag(newHolder);
                    holder = newHolder;
                } else {
                    holder = (CommentViewHolder4) view.getTag();
                }
                CommentEntity commentEntity = (CommentEntity) this.items.get(i);
                holder.usernameView.setText(commentEntity.commentUsername);
                // Only replies carry a non-empty commentReplyid. For a reply, an "@" prefix and
                // the reply name are passed to CommonUtils.appendAndShow for the reply label;
                // otherwise the label is hidden so a recycled row does not keep an earlier reply
                // name.
                if (!StringUtils2.isEmpty(commentEntity.commentReplyid)) {
                    holder.replyUsernameView.setVisibility(View.VISIBLE);
                    TextView textView = holder.replyUsernameView;
                    CommonUtils.appendAndShow(new StringBuilder("@"), commentEntity.commentReplyname, textView);
                } else {
                    holder.replyUsernameView.setVisibility(View.GONE);
                }
                if (holder.timeView.getVisibility() != View.VISIBLE) {
                    holder.timeView.setVisibility(View.VISIBLE);
                }
                holder.timeView.setText(commentEntity.commentTime);
                holder.contentView.setText(commentEntity.commentContent);
                holder.deleteView.setText(this.context.getString(R.string.delete));
                // Delete appears only on the signed-in user's own comments: sizeFormat holds that
                // user's id here, so a comment whose commentUserid matches shows the label and
                // every other comment hides it.
                if (sizeFormat.equals(commentEntity.commentUserid)) {
                    holder.deleteView.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteView.setVisibility(View.GONE);
                }
                // New listeners are attached on every bind so they capture the entity now at this
                // position, not the one a recycled row showed before; action 0 deletes and action
                // 1 opens the profile.
                holder.deleteView.setOnClickListener(new CommentClickListener3(this, commentEntity, 0));
                holder.avatarView.setOnClickListener(new CommentClickListener3(this, commentEntity, 1));
                // The default avatar is set before the image loader runs, so a recycled row starts
                // from the placeholder rather than the previous commenter's picture.
                holder.avatarView.setImageResource(R.drawable.default_people_img);
                this.imageLoader.displayImage(DisplayUtils.getImageUrl(commentEntity.commentUserimage), holder.avatarView, null);
                return view;
            }
            default: {
                DownLoadFileEntity entity;
                LogisticsViewHolder holder;
                if (view == null) {
                    view = LayoutInflater.from(this.context).inflate(R.layout.mydownload_item, null);
                    holder = new LogisticsViewHolder();
                    holder.textName = (TextView) view.findViewById(R.id.book_names);
                    holder.textAuthor = (TextView) view.findViewById(R.id.book_autor);
                    holder.textDate = (TextView) view.findViewById(R.id.down_status_text);
                    holder.iconCover = (ImageView) view.findViewById(R.id.down_status_img);
                    holder.iconTop = (ImageView) view.findViewById(R.id.book_icon_foot);
                    holder.lineTop = view.findViewById(R.id.bookview);
                    ImageView pdfIcon = (ImageView) view.findViewById(R.id.type_pdf);
                    holder.iconBottom = (ImageView) view.findViewById(R.id.image_bg);
                    holder.textTop = (TextView) view.findViewById(R.id.downloading);
                    holder.textTime = (TextView) view.findViewById(R.id.down_done);
                    holder.textDesc = (TextView) view.findViewById(R.id.down_size);
                    view.setTag(holder);
                } else {
                    holder = (LogisticsViewHolder) view.getTag();
                }
                // The shared cover LayoutParams are applied on every bind, not only when the row
                // is first inflated.
                if ((android.widget.FrameLayout.LayoutParams)this.inflater != null ) {
                    holder.iconTop.setLayoutParams((android.widget.FrameLayout.LayoutParams)this.inflater);
                    holder.iconBottom.setLayoutParams((android.widget.FrameLayout.LayoutParams)this.inflater);
                }
                entity = (DownLoadFileEntity) this.items.get(i);
                holder.textName.setText(entity.bookName);
                holder.textAuthor.setText(entity.bookAuthor);
                // A state of "2" shows the cover overlay here, but the status branch below sets
                // iconCover visibility again in every case, so that branch decides the final
                // state.
                if (entity.fileDownLoadState.equals("2")) {
                    holder.iconCover.setVisibility(View.VISIBLE);
                }
                // A negative downIng is shown as 0; for example, -1 is formatted as 0 through
                // downloadingText.
                holder.textTop.setText(String.format(this.downloadingText,
                        (entity.downIng < 0 ? 0 : entity.downIng)));
                holder.textTime.setText(String.format(this.downloadDoneText,
                        entity.downDone));
                holder.textDesc.setText(String.format(this.sizeFormat,
                        entity.downSize));

                // Without a cover URL the default book icon is set directly, which also replaces
                // any cover a recycled row was showing.
                if (!TextUtils.isEmpty(entity.bookIcon)) {
                    this.imageLoader.displayImage(
                            DisplayUtils.getImageUrl(entity.bookIcon), holder.iconTop, null);
                } else {
                    holder.iconTop.setImageResource(R.drawable.default_book_icon);
                }

                // The status is chosen in this order. A finished download (downDone equal to
                // downSize) shows the overlay and hides the status text. Otherwise a positive
                // downIng or a handler value of "1" shows the caching text, and anything else
                // shows the pausing text. For example, downDone 40, downSize 100 and downIng 0
                // with handler "0" shows pausing.
                if (entity.downDone == entity.downSize) {
                    holder.iconCover.setVisibility(View.VISIBLE);
                    holder.textDate.setVisibility(View.GONE);
                } else if (entity.downIng > 0
                        || ((String) handler).equals("1")) {
                    holder.iconCover.setVisibility(View.GONE);
                    holder.textDate.setVisibility(View.VISIBLE);
                    holder.textDate.setText(R.string.caching);
                } else {
                    holder.iconCover.setVisibility(View.GONE);
                    holder.textDate.setVisibility(View.VISIBLE);
                    holder.textDate.setText(R.string.pausing);
                }

                // The entity is also stored under the foot_grid_tag key, separate from the holder
                // in the plain tag, so code holding only the row view can recover which download
                // it shows.
                view.setTag(R.string.foot_grid_tag, entity);

                return view;
            }
        }
    }


    /**
     * Refreshes the counters and status of a row already bound by download-mode getView, whose tag
     * must hold a LogisticsViewHolder; a null entity leaves the row unchanged. It repeats
     * getView's clamping and status order but does not read handler, so only a finished download
     * or a positive downIng moves the status away from pausing.
     */
    public final void updateItemView(View view, DownLoadFileEntity downLoadFileEntity) {
        if (downLoadFileEntity != null) {
            LogisticsViewHolder tag = (LogisticsViewHolder) view.getTag();

            String str = this.downloadingText;
            Object[] objArr = new Object[1];
            int intValue = downLoadFileEntity.downIng;
            if (intValue < 0) {
                intValue = 0;
            }
            objArr[0] = intValue;
            tag.textTop.setText(String.format(str, objArr));
            tag.textTime.setText(String.format(this.downloadDoneText, downLoadFileEntity.downDone));
            tag.textDesc.setText(String.format(this.sizeFormat, downLoadFileEntity.downSize));
            if (downLoadFileEntity.downDone == downLoadFileEntity.downSize) {
                tag.iconCover.setVisibility(View.VISIBLE);
                tag.textDate.setVisibility(View.GONE);
            } else if (downLoadFileEntity.downIng > 0) {
                tag.iconCover.setVisibility(View.GONE);
                tag.textDate.setVisibility(View.VISIBLE);
                tag.textDate.setText(R.string.caching);
            } else {
                tag.iconCover.setVisibility(View.GONE);
                tag.textDate.setVisibility(View.VISIBLE);
                tag.textDate.setText(R.string.pausing);
            }
        }
    }


    /**
     * Comment mode always reports itself as non-empty, so an AdapterView showing it will not
     * switch to its empty view even with zero comments. Download mode uses the BaseAdapter
     * default, which is getCount() == 0.
     */
    @Override
    public final boolean isEmpty() {
        switch (mode) {
            case 0:
                return false;
            default:
                return super.isEmpty();
        }
    }
}
