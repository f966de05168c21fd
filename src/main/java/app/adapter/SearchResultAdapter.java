/*
 * Binds network search results, each a book or a shop, into list rows, and overlays a download
 * percentage on book covers. getView keeps the holder under the collection_tag key and the entity
 * under net_tags, and puts the bookId on rootView. updateDownloadProgress receives a row view and
 * a download record. It updates that row's overlay directly and stores the sizes on the matching
 * entity, so a later getView can show the same percentage. Book covers and shop owner images come
 * from two ImageLoaders sized in the constructor.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;
import com.lorvolin.mprepubreader.entity.NetWorkSearchEntity;
import com.lorvolin.mprepubreader.widgets.nomal.ViewFixedTags;
import viewutil.DisplayUtils;

import java.util.List;

public final class SearchResultAdapter extends BaseAdapter {
    /**
     * Loads book covers at icon_width square, with default_book_icon as the default image.
     */
    private ImageLoader coverLoader;
    /**
     * Loads shop owner images at icon_content_width square, with default_pressicon as the default
     * image.
     */
    private ImageLoader ownerLoader;
    public Context context;
    /**
     * Raw list whose elements getView and updateDownloadProgress cast to NetWorkSearchEntity.
     */
    public List entities;
    private int itemHeight;
    private int itemWidth;
    private FrameLayout.LayoutParams coverLayoutParams;

    public SearchResultAdapter(List<NetWorkSearchEntity> netWowrkList, Context context) {
        entities = netWowrkList;
        this.context = context;
        coverLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        int contentIconWidth = CommonUtils.getDimensionPixelSize2(R.dimen.icon_content_width);
        int iconWidth = CommonUtils.getDimensionPixelSize2(R.dimen.icon_width);
        coverLoader.setImageSize(iconWidth, iconWidth);
        coverLoader.setDefaultImage(R.drawable.default_book_icon);
        MPREpubReader.getInstance().getResources().getString(R.string.notework_result);
        ownerLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        ownerLoader.setImageSize(contentIconWidth, contentIconWidth);
        ownerLoader.setDefaultImage(R.drawable.default_pressicon);
        // cover is a quarter of the shorter screen side, with a 3:4 aspect ratio
        itemWidth = Math.min(DisplayUtils.getScreenWidth(MPREpubReader.getInstance()), DisplayUtils.getScreenHeight(MPREpubReader.getInstance())) / 4;
        // Example: a 1080 by 1920 screen gives a 270 by 360 cover.
        itemHeight = (itemWidth * 4) / 3;
        coverLayoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
    }

    /**
     * Hides progress_layout inside the given view only when it is showing; a null view is ignored.
     * The view must contain progress_layout, or findViewById returns null and the visibility call
     * throws.
     */
    public static void hideProgressLayout(View view) {
        if (view != null) {
            View progressLayout = view.findViewById(R.id.progress_layout);
            if (progressLayout.getVisibility() == View.VISIBLE) {
                progressLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the cover source. An empty bookImage gives the default icon. An isLocal of "0" uses
     * the bitmap already held on the entity, or the default when there is none. Any other isLocal
     * loads the image URL through coverLoader.
     */
    private void loadCover(CommentViewHolder commentViewHolder, NetWorkSearchEntity netWorkSearchEntity) {
        if (!TextUtils.isEmpty(netWorkSearchEntity.bookImage)) {
            if ("0".equals(netWorkSearchEntity.isLocal)) {
                Bitmap bitmap = netWorkSearchEntity.mConverIcon;
                if (bitmap != null) {
                    commentViewHolder.avatarImage.setImageBitmap(bitmap);
                } else {
                    commentViewHolder.avatarImage.setImageResource(R.drawable.default_book_icon);
                }
            } else {
                coverLoader.displayImage(DisplayUtils.getImageUrl(netWorkSearchEntity.bookImage), commentViewHolder.avatarImage, null);
            }
        } else {
            commentViewHolder.avatarImage.setImageResource(R.drawable.default_book_icon);
        }
    }

    @Override
    public final int getCount() {
        // A null or empty list reports zero rows instead of throwing.
        if (entities != null && entities.size() > 0) {
            return entities.size();
        }
        return 0;
    }

    @Override
    public final Object getItem(int i) {
        // Returns null for a null or empty list; an out-of-range position on a filled list still
        // throws from List.get.
        if (entities != null && entities.size() > 0) {
            return entities.get(i);
        }
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        CommentViewHolder commentViewHolder;
        // A new row is inflated through ViewFixedTags and its views cached in a holder. A recycled
        // row gets its holder back from the same keyed tag.
        if (view == null) {
            ViewFixedTags viewFixedTags = new ViewFixedTags(context);
            viewFixedTags.inflateLayout(R.layout.network_search_item);
            commentViewHolder = new CommentViewHolder();
            commentViewHolder.rootView = viewFixedTags.findViewById(R.id.root_views);
            commentViewHolder.avatarView = viewFixedTags.findViewById(R.id.progress_layout);
            commentViewHolder.nameText = (TextView) viewFixedTags.findViewById(R.id.progress_precent);
            commentViewHolder.actionView = viewFixedTags.findViewById(R.id.bookview);
            commentViewHolder.dividerTop = viewFixedTags.findViewById(R.id.bookView);
            commentViewHolder.dividerBottom = viewFixedTags.findViewById(R.id.owenviews);
            commentViewHolder.contentText = (TextView) viewFixedTags.findViewById(R.id.book_name);
            commentViewHolder.dateText = (TextView) viewFixedTags.findViewById(R.id.authors);
            commentViewHolder.replyText = (TextView) viewFixedTags.findViewById(R.id.contents);
            commentViewHolder.avatarImage = (ImageView) viewFixedTags.findViewById(R.id.book_icon);
            commentViewHolder.countText = (TextView) viewFixedTags.findViewById(R.id.booksize);
            commentViewHolder.likeText = (TextView) viewFixedTags.findViewById(R.id.recommend_username);
            commentViewHolder.likeIcon = (ImageView) viewFixedTags.findViewById(R.id.recommender_pic);
            commentViewHolder.moreIcon = (ImageView) viewFixedTags.findViewById(R.id.type_pdf);
            commentViewHolder.dividerLine = viewFixedTags.findViewById(R.id.pagerbooks);
            // Stored under a key so it does not clash with the entity put under net_tags at the
            // end of getView.
            viewFixedTags.setTag(R.string.collection_tag, commentViewHolder);
            view = viewFixedTags;
        } else {
            commentViewHolder = (CommentViewHolder) view.getTag(R.string.collection_tag);
        }
        NetWorkSearchEntity netWorkSearchEntity = (NetWorkSearchEntity) entities.get(i);
        // The root view carries the bookId of whichever entity the row shows now.
        commentViewHolder.rootView.setTag(netWorkSearchEntity.bookId);
        // Only the first row shows the header with the total count. Other rows hide it, since a
        // recycled first row would otherwise keep it.
        if (i == 0) {
            commentViewHolder.actionView.setVisibility(View.VISIBLE);
            commentViewHolder.countText.setText(String.format(context.getString(R.string.search_result_count), Integer.valueOf(netWorkSearchEntity.searchBookAndWonerSize)));
        } else {
            commentViewHolder.actionView.setVisibility(View.GONE);
        }
        // This only runs while the overlay is visible and some size is known. A tolsize of 0
        // shows 0% rather than dividing by it. Example: 30 of 120 gives 25%.
        if (commentViewHolder.avatarView.getVisibility() == View.VISIBLE && (netWorkSearchEntity.currentSize > 0 || netWorkSearchEntity.tolsize > 0)) {
            commentViewHolder.nameText.setVisibility(View.VISIBLE);
            TextView textView = commentViewHolder.nameText;
            // The cast truncates, so 1 of 3 shows 33%.
            int percent = netWorkSearchEntity.tolsize > 0 ? (int) ((((float) netWorkSearchEntity.currentSize) / ((float) netWorkSearchEntity.tolsize)) * 100.0f) : 0;
            CommonUtils.appendIntAndShow(new StringBuilder(), percent, "%", textView);
        }
        // isBook selects the layout: "book" shows the book part and hides the shop part, and
        // "shop" does the reverse. Any other value leaves these views as the recycled row last had
        // them.
        if ("book".equals(netWorkSearchEntity.isBook)) {
            if (commentViewHolder.dividerTop.getVisibility() == View.GONE) {
                commentViewHolder.dividerTop.setVisibility(View.VISIBLE);
            }
            commentViewHolder.dividerBottom.setVisibility(View.GONE);
            // Cover and progress overlay share one LayoutParams, so both take the 3:4 cover size.
            if (coverLayoutParams != null) {
                commentViewHolder.avatarImage.setLayoutParams(coverLayoutParams);
                commentViewHolder.avatarView.setLayoutParams(coverLayoutParams);
            }
            // The taken-off background appears only when isCanRead is not "1" and takeOffFlag is
            // "1". Every other combination loads the normal cover.
            if (!TextUtils.isEmpty(netWorkSearchEntity.isCanRead) && "1".equals(netWorkSearchEntity.isCanRead)) {
                loadCover(commentViewHolder, netWorkSearchEntity);
            } else if (TextUtils.isEmpty(netWorkSearchEntity.takeOffFlag) || !"1".equals(netWorkSearchEntity.takeOffFlag)) {
                loadCover(commentViewHolder, netWorkSearchEntity);
            } else {
                commentViewHolder.avatarImage.setImageResource(R.drawable.bf_takeoff_book_bg);
            }
            String bookName = netWorkSearchEntity.bookName;
            String bookAuthor = netWorkSearchEntity.bookAuthor;
            // Paper books show dividerLine and never moreIcon. Other books show moreIcon only when
            // bookType is "pdf".
            if (netWorkSearchEntity.isPagerBook) {
                commentViewHolder.dividerLine.setVisibility(View.VISIBLE);
                commentViewHolder.moreIcon.setVisibility(View.GONE);
            } else {
                commentViewHolder.dividerLine.setVisibility(View.GONE);
                if ("pdf".equals(netWorkSearchEntity.bookType)) {
                    commentViewHolder.moreIcon.setVisibility(View.VISIBLE);
                } else {
                    commentViewHolder.moreIcon.setVisibility(View.GONE);
                }
            }
            // highlight the part of the text that matched the search
            if (-1 != netWorkSearchEntity.book_BeginIndex) {
                SpannableStringBuilder nameBuilder = new SpannableStringBuilder(bookName);
                // The begin and end indexes must lie inside bookName, or setSpan throws.
                nameBuilder.setSpan(new ForegroundColorSpan(Color.rgb(59, 173, 252)), netWorkSearchEntity.book_BeginIndex, netWorkSearchEntity.book_EndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                commentViewHolder.contentText.setText(nameBuilder);
            } else {
                commentViewHolder.contentText.setText(bookName);
            }
            // The author is highlighted the same way, and both indexes must lie inside bookAuthor.
            if (-1 != netWorkSearchEntity.bookautor_BeginIndex) {
                SpannableStringBuilder authorBuilder = new SpannableStringBuilder(bookAuthor);
                authorBuilder.setSpan(new ForegroundColorSpan(Color.rgb(59, 173, 252)), netWorkSearchEntity.bookautor_BeginIndex, netWorkSearchEntity.bookautor_EndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                commentViewHolder.dateText.setText(authorBuilder);
            } else {
                commentViewHolder.dateText.setText(bookAuthor);
            }
            String bookDes = netWorkSearchEntity.bookDes;
            // An empty description clears the recycled row's earlier text.
            if (!TextUtils.isEmpty(bookDes)) {
                commentViewHolder.replyText.setText(bookDes.trim());
            } else {
                commentViewHolder.replyText.setText("");
            }
        } else if ("shop".equals(netWorkSearchEntity.isBook)) {
            if (commentViewHolder.dividerBottom.getVisibility() == View.GONE) {
                commentViewHolder.dividerBottom.setVisibility(View.VISIBLE);
            }
            commentViewHolder.dividerTop.setVisibility(View.GONE);
            String ownerName = netWorkSearchEntity.ownerName;
            // Owner name highlighting follows the same -1 rule and index range as the book name.
            if (-1 != netWorkSearchEntity.woner_BeginIndex) {
                SpannableStringBuilder ownerBuilder = new SpannableStringBuilder(ownerName);
                ownerBuilder.setSpan(new ForegroundColorSpan(Color.rgb(59, 173, 252)), netWorkSearchEntity.woner_BeginIndex, netWorkSearchEntity.woner_EndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                commentViewHolder.likeText.setText(ownerBuilder);
            } else {
                commentViewHolder.likeText.setText(ownerName);
            }
            // Requested on every shop bind with the current ownerImage URL.
            ownerLoader.displayImage(DisplayUtils.getImageUrl(netWorkSearchEntity.ownerImage), commentViewHolder.likeIcon, null);
        }
        // Stores the bound entity under net_tags so code holding only the row view can reach it.
        view.setTag(R.string.net_tags, netWorkSearchEntity);
        // Runs after the percentage is written, so each bind ends with the overlay hidden until
        // updateDownloadProgress shows it again.
        hideProgressLayout(commentViewHolder.rootView);
        return view;
    }

    /**
     * Updates one row's overlay from a download record; a null view does nothing. States "2" and
     * "4" hide the overlay and its text and redraw the whole list. Any other state, or a null
     * record, makes the overlay visible.
     */
    public final void updateDownloadProgress(View view, DownLoadFileTable.FileEntity fileEntity) {
        if (view != null) {
            TextView progressText = (TextView) view.findViewById(R.id.progress_precent);
            View progressLayout = view.findViewById(R.id.progress_layout);
            if (fileEntity != null) {
                String state = fileEntity.fileDownLoadState;
                if ("2".equals(state) || "4".equals(state)) {
                    if (progressLayout.getVisibility() == View.VISIBLE) {
                        progressLayout.setVisibility(View.GONE);
                    }
                    if (progressText.getVisibility() == View.VISIBLE) {
                        progressText.setVisibility(View.GONE);
                    }
                    notifyDataSetChanged();
                    return;
                }
            }
            if (progressLayout.getVisibility() == View.GONE) {
                progressLayout.setVisibility(View.VISIBLE);
            }
            // A percentage needs both the text view and a record. Example: fileSize "200" and
            // fileLoadSize "50" give 25%.
            if (progressText != null && fileEntity != null) {
                // fileSize must parse, or NumberFormatException escapes. An unparsable loaded size
                // falls back to zero, and a zero total shows 0%.
                long totalSize = Long.parseLong(fileEntity.fileSize);
                long loadedSize = 0;
                try {
                    loadedSize = Long.parseLong(fileEntity.fileLoadSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CommonUtils.appendIntAndShow(new StringBuilder(), totalSize > 0 ? (int) ((((float) loadedSize) / ((float) totalSize)) * 100.0f) : 0, "%", progressText);
                int i = 0;
                // Linear search for the entity whose bookId equals fileId. The first match stores
                // the loaded and total sizes, which lets getView redraw the percentage, and the
                // method returns. No match leaves every entity unchanged.
                while (i < entities.size()) {
                    NetWorkSearchEntity netWorkSearchEntity = (NetWorkSearchEntity) entities.get(i);
                    if (!fileEntity.fileId.equals(netWorkSearchEntity.bookId)) {
                        i++;
                    } else {
                        netWorkSearchEntity.currentSize = loadedSize;
                        netWorkSearchEntity.tolsize = Long.parseLong(fileEntity.fileSize);
                        return;
                    }
                }
            }
        }
    }

}
