/*
 * Renders an order-confirmation list in four row layouts chosen by each PagerConfirEntity's
 * INTEMTYPE: 0 a book with cover, price and quantity, 1 the seller's image and name, 2 a subtotal
 * including postage, 3 a freight line. getView inflates the layout for a row's type only when no
 * recycled view is given, stores an OrderViewHolder as its tag, and refills it from the entity on
 * every call. setSelection's edit flag switches book rows between a read-only quantity and plus
 * and minus buttons, whose OrderQuantityClickListener gets this adapter, the holder and the
 * entity. The constructor builds one cover LayoutParams shared by all book rows.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.application.MPREpubReader;
import com.lorvolin.mprepubreader.book.pagerconfir.PagerConfirEntity;

import java.util.List;

import viewutil.DisplayUtils;

public final class PagerConfirAdapter extends BaseAdapter {
    /**
     * Read only by type 0 rows, and only when a row is bound, so a change shows after the list
     * redraws.
     */
    private boolean editMode = false;
    Context context;
    private FrameLayout.LayoutParams iconParams;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private List items;
    Intent refreshIntent;

    /**
     * Starts at -1, meaning no position has been set; only setSelection changes it.
     */
    int selectedPosition = -1;

    public PagerConfirAdapter(List datas, Context context) {
        this.items = datas;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = new ImageLoader(MPREpubReader.getInstance(), 0, 0);
        int iconWidth = CommonUtils.getDimensionPixelSize2(R.dimen.icon_content_width);
        this.imageLoader.setImageSize(iconWidth, iconWidth);
        this.imageLoader.setDefaultImage(R.drawable.default_book_icon);
        // Cover size comes from the shorter screen side, e.g. 1080 x 1920 gives 270 px wide and
        // 270 * 4 / 3 = 360 px tall.
        int smallerDimension = Math.min(DisplayUtils.getScreenWidth(MPREpubReader.getInstance()), DisplayUtils.getScreenHeight(MPREpubReader.getInstance()));
        int imageWidth = smallerDimension / 4;
        int imageHeight = (imageWidth * 4) / 3;
        // One LayoutParams instance is shared by every book cover view this adapter binds.
        this.iconParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        if (this.refreshIntent == null) {
            this.refreshIntent = new Intent("com.updateonedata.booksize");
        }
    }

    /**
     * Only stores the values; nothing is redrawn until the caller calls notifyDataSetChanged.
     */
    public final void setSelection(int position, boolean editMode) {
        this.editMode = editMode;
        selectedPosition = position;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        int itemType = ((PagerConfirEntity) items.get(position)).INTEMTYPE;
        // Only the four known row types have a layout; anything else is reported as -1
        switch (itemType) {
            case 0:
            case 1:
            case 2:
            case 3:
                return itemType;
            default:
                return -1;
        }
    }

    @Override
    public final int getViewTypeCount() {
        // Must match the four values getItemViewType returns for known rows; ListView keeps a
        // separate recycle pool per type, so a convertView always has the layout of the row's type
        // and its tag is filled for that layout.
        return 4;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        View view = convertView;
        int viewType = getItemViewType(position);

        if (convertView == null) {
            holder = new OrderViewHolder();
            switch (viewType) {
                case 0:
                    view = this.inflater.inflate(R.layout.pagerbook_bookmessage, null);
                    holder.bookOtherMsg = view.findViewById(R.id.book_other_msg);
                    holder.addBook = view.findViewById(R.id.add_book);
                    holder.bookIcon = view.findViewById(R.id.book_icons);
                    holder.bookName = view.findViewById(R.id.bookname);
                    holder.bookPrice = view.findViewById(R.id.book_price);
                    holder.bookBuySize = view.findViewById(R.id.book_buy_size);
                    holder.bookLines = view.findViewById(R.id.book_lines);
                    holder.increaseButton = view.findViewById(com.mcs.library.R.id.add);
                    holder.decreaseButton = view.findViewById(R.id.replace);
                    holder.quantityText = view.findViewById(R.id.booksize_edit);
                    holder.addBookView = view.findViewById(R.id.add_book_view);
                    break;
                case 1:
                    view = this.inflater.inflate(R.layout.pagerbook_wonermessage, null);
                    holder.ownerImage = view.findViewById(R.id.woner_img);
                    holder.ownerName = view.findViewById(R.id.woner_names);
                    ((TextView) view.findViewById(R.id.services)).setVisibility(View.GONE);
                    break;
                case 2:
                    view = this.inflater.inflate(R.layout.pagerbook_subtotal, null);
                    holder.subtotalText = view.findViewById(R.id.subto);
                    holder.otherSendsText = view.findViewById(R.id.other_sends);
                    holder.bottomViews = view.findViewById(R.id.bottomviews);
                    break;
                case 3:
                    view = this.inflater.inflate(R.layout.pagerbook_stores, null);
                    holder.freightText = view.findViewById(R.id.freight);
                    break;
            }
            // For a type outside 0 to 3 nothing is inflated and view stays null, so the tag is set
            // only when a layout exists.
            if (view != null) {
                view.setTag(holder);
            }
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        PagerConfirEntity entity = (PagerConfirEntity) items.get(position);
        switch (viewType) {
            case 0:
                // Re-applied on every bind so the shared 3:4 size holds for recycled rows too.
                holder.bookIcon.setLayoutParams(iconParams);
                if (android.text.TextUtils.isEmpty(entity.bookIcon)) {
                    holder.bookIcon.setImageResource(R.drawable.default_book_icon);
                } else {
                    this.imageLoader.displayImage(DisplayUtils.getImageUrl(entity.bookIcon), holder.bookIcon, null);
                }
                holder.bookName.setText(entity.bookName);
                // The price is shown behind a "¥ " prefix.
                CommonUtils.appendAndShow(new StringBuilder("¥ "), entity.bookPrice, holder.bookPrice);
                if (this.editMode) {
                    holder.addBookView.setVisibility(View.VISIBLE);
                    holder.bookBuySize.setVisibility(View.GONE);
                    holder.quantityText.setText(entity.bookBuySize);
                    // New listeners on each bind so they act on this row's entity; 0 is given to
                    // the add button and 1 to the replace button.
                    holder.increaseButton.setOnClickListener(new OrderQuantityClickListener(this, holder, entity, 0));
                    holder.decreaseButton.setOnClickListener(new OrderQuantityClickListener(this, holder, entity, 1));
                } else {
                    holder.addBookView.setVisibility(View.GONE);
                    holder.bookBuySize.setVisibility(View.VISIBLE);
                    CommonUtils.appendAndShow(new StringBuilder("x "), entity.bookBuySize, holder.bookBuySize);
                }
                // INVISIBLE hides the divider but keeps its space, so rows with and without it
                // have the same height.
                if (entity.bookLineisGone) {
                    holder.bookLines.setVisibility(View.INVISIBLE);
                    break;
                } else {
                    holder.bookLines.setVisibility(View.VISIBLE);
                    break;
                }
            case 1:
                if (android.text.TextUtils.isEmpty(entity.wonerImage)) {
                    holder.ownerImage.setImageResource(R.drawable.default_pressicon);
                } else {
                    this.imageLoader.displayImage(DisplayUtils.getImageUrl(entity.wonerImage), holder.ownerImage, null);
                }
                holder.ownerName.setText(entity.wonerName);
                break;
            case 2:
                // Both amounts are joined as they are, e.g. subtotal 58 and postage 10 read "小计: ¥
                // 58（ 包含运费 ¥ 10 ）".
                holder.subtotalText.setText("小计: ¥ " + entity.subtotal + "（ 包含运费 ¥ " + entity.postPriceAll + " ）");
                if (entity.delivery) {
                    holder.otherSendsText.setVisibility(View.VISIBLE);
                } else {
                    holder.otherSendsText.setVisibility(View.GONE);
                }
                // GONE removes the bottom views and their space from the row.
                if (entity.bottomViewisGone) {
                    holder.bottomViews.setVisibility(View.GONE);
                    break;
                } else {
                    holder.bottomViews.setVisibility(View.VISIBLE);
                    break;
                }
            case 3:
                // The freight is shown behind the "运费：¥" prefix.
                CommonUtils.appendAndShow(new StringBuilder("运费：¥"), entity.postPrice, holder.freightText);
                break;
        }
        return view;
    }
}
