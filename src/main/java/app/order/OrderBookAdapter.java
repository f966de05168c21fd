/*
 * Supplies rows to an AdapterView from a list of HashMaps, each holding an Integer under TYPE and
 * an object under DATA. TYPE 16 rows show an OrderEntity's publisher icon, name and status. TYPE
 * 32 rows show a BookEntity's sized cover, name, formatted price and amount. TYPE 64 rows inflate
 * a fixed settlement layout with no data bound. getItemViewType maps these codes to view types 0
 * to 2, matching the count of three from getViewTypeCount. One ImageLoader, configured in the
 * constructor, loads every image.
 */
package app.order;

import android.content.Context;
import android.support.mdroid.cache.BitmapLoaderBase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.OrderEntity;
import de.hdodenhof.circleimageview.CircleImageView;

import app.order.ui2.ImageConfig;

import viewutil.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class OrderBookAdapter extends BaseAdapter {
    private ArrayList items;
    private Context context;
    private ImageLoader imageLoader;

    public OrderBookAdapter(Context context) {
        this.context = context;
        // items starts empty, so the list shows no rows until entries are added to it.
        this.items = new ArrayList();
        // The loader is built with zero sizes, then given the shared icon width and a default book
        // drawable before any row uses it.
        this.imageLoader = new ImageLoader(context, 0, 0);
        this.imageLoader.setImageSize(ImageConfig.iconContentWidth);
        this.imageLoader.setDefaultImage(R.drawable.default_book_icon);
    }

    @Override
    public final int getViewTypeCount() {
        // This must equal the number of distinct view types getItemViewType can return, not
        // counting IGNORE_ITEM_VIEW_TYPE, so adding a TYPE code means raising it.
        return 3;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int i) {
        // Returns the row map's DATA entry; a map without DATA yields null, which getView then
        // casts and dereferences.
        return ((HashMap) this.items.get(i)).get("DATA");
    }

    @Override
    public final long getItemId(int i) {
        // Row ids are just positions, so they shift whenever rows are inserted or removed.
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // Every row map must hold an Integer under TYPE, or intValue throws. For known types a
        // fresh layout is inflated on each call and the recycled view is not reused.
        int itemViewType = ((Integer) ((HashMap) this.items.get(i)).get("TYPE")).intValue();
        switch (itemViewType) {
            case 16:
                View storeRow = LayoutInflater.from(this.context).inflate(R.layout.layout_order_store_item, null);
                CircleImageView cicleIconImageView = (CircleImageView) storeRow.findViewById(R.id.iv_order_publish_icon);
                TextView publisherText = (TextView) storeRow.findViewById(R.id.tv_order_publish_name);
                TextView statusText = (TextView) storeRow.findViewById(R.id.tv_order_status);
                OrderEntity orderEntity = (OrderEntity) getItem(i);
                // The publisher icon URL is used as stored, while book covers below go through
                // DisplayUtils.getImageUrl first.
                this.imageLoader.displayImage(orderEntity.pressImage, cicleIconImageView, null);
                publisherText.setText(orderEntity.publisher);
                statusText.setText(orderEntity.order_status);
                return storeRow;
            case 32:
                View bookRow = LayoutInflater.from(this.context).inflate(R.layout.layout_order_book_item, null);
                ImageView coverView = (ImageView) bookRow.findViewById(R.id.iv_order_book_icon);
                ImageView pdfTypeIcon = (ImageView) bookRow.findViewById(R.id.iv_order_type_pdf);
                ImageView mprTypeIcon = (ImageView) bookRow.findViewById(R.id.iv_order_type_mpr);
                FrameLayout frameLayout = (FrameLayout) bookRow.findViewById(R.id.fl_order_book_layout);
                TextView nameText = (TextView) bookRow.findViewById(R.id.tv_order_book_name);
                TextView priceText = (TextView) bookRow.findViewById(R.id.tv_order_book_price);
                TextView amountText = (TextView) bookRow.findViewById(R.id.tv_order_book_number);
                View orderItemLine = bookRow.findViewById(R.id.v_order_item_line);
                BookEntity bookEntity = (BookEntity) getItem(i);
                Context context2 = this.context;
                BitmapLoaderBase bitmapLoaderBase = this.imageLoader;
                int contentWidth = ImageConfig.iconContentWidth;
                // Cover width and height come from ImageConfig's two helpers, and the 20 and 15 dp
                // top and bottom margins are converted to pixels for this device.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ImageConfig.getQuarterShortSide(), ImageConfig.getThirdShortSide());
                layoutParams.setMargins(0, DisplayUtils.dip2px(context2, 20.0f), 0, DisplayUtils.dip2px(context2, 15.0f));
                coverView.setLayoutParams(layoutParams);
                bitmapLoaderBase.displayImage(DisplayUtils.getImageUrl(bookEntity.bookImage), coverView, null);
                nameText.setText(bookEntity.bookName);
                // Fills the format_price resource string with bookPrice as its only argument.
                priceText.setText(String.format(context2.getResources().getString(R.string.format_price), new Object[]{bookEntity.bookPrice}));
                // The builder already holds the x prefix when it is passed to
                // CommonUtils.appendAndShow along with bookAmount and the amount view.
                StringBuilder amountBuilder = new StringBuilder("x");
                CommonUtils.appendAndShow(amountBuilder, bookEntity.bookAmount, amountText);
                return bookRow;
            case 64:
                // Settlement rows bind no data, so the layout is returned exactly as inflated.
                return LayoutInflater.from(this.context).inflate(R.layout.layout_order_settlement_column_item, null);
            default:
                // An unknown TYPE gets back whatever view was passed in, which may be null;
                // getItemViewType marks such rows as not recycled.
                return view;
        }
    }

    @Override
    public final int getItemViewType(int i) {
        int type = ((Integer) ((HashMap) this.items.get(i)).get("TYPE")).intValue();
        // Map TYPE 16, 32 and 64 to view types 0, 1 and 2; other rows are not recycled.
        return type == 16 ? 0 : type == 32 ? 1 : type == 64 ? 2 : IGNORE_ITEM_VIEW_TYPE;
    }
}
