/*
 * Adapts the fragment's order list into rows: one row per order, plus a trailing load-more footer.
 * Each order's row type is chosen by how many books it holds. One book uses PaperOrderHolder1, two
 * books use PaperOrderHolder2, and any other count uses PaperOrderHolderOther. The footer's
 * visibility follows footerVisible, which the fragment sets and then refreshes by notifying the
 * footer position.
 */
package com.lorvolin.mprepubreader.mime.order.paid.pbook;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.entity.OrderEntity;
import com.lorvolin.mprepubreader.widgets.nomal.ItemViewHolder;

import java.util.List;

public class PaidPBookOrderItemAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<OrderEntity> orders;
    private final int typeOne = 1;
    private final int typeTwo = 2;
    private final int typeThree = 3;
    private final int typeFooter = 4;
    /**
     * Read only when the footer row is bound, so a change shows only after position orders.size()
     * is notified.
     */
    public boolean footerVisible = false;
    private ImageLoader imageLoader;

    public PaidPBookOrderItemAdapter(Context context, List<OrderEntity> orders) {
        super();
        this.context = context;
        this.orders = orders;
        imageLoader = new ImageLoader(context, 0, 0);
        imageLoader.setImageSize(100);
        imageLoader.setDefaultImage(R.drawable.default_pressicon);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        new StringBuilder().append(viewType);
        View view = LayoutInflater.from(context).inflate(R.layout.paid_pbook_order_item_layout,null);
        switch (viewType) {
            case typeOne:
                return new PaperOrderHolder1(view,context);
            case typeTwo:
                return new PaperOrderHolder2(view, context);
            case typeThree:
                return new PaperOrderHolderOther(view,context);
        }
        // Every view type other than 1 to 3 gets the footer holder; getItemViewType yields
        // typeFooter only for the last position.
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.load_more_footer, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        new StringBuilder().append(position).append("  getItemViewType(position)").append(getItemViewType(position));
        // The casts rely on onCreateViewHolder having built the matching holder class for the same
        // view type.
        switch (getItemViewType(position)) {
            case typeOne:
                ((PaperOrderHolder1) holder).bind(orders.get(position));
                break;
            case typeTwo:
                ((PaperOrderHolder2) holder).bindOrder(orders.get(position));
                break;
            case typeThree:
                ((PaperOrderHolderOther) holder).bindOrder(orders.get(position));
                break;
            default:
                ItemViewHolder footViewHolder = (ItemViewHolder)holder;
                if (footerVisible){
                    footViewHolder.itemView.setVisibility(View.VISIBLE);
                }else {
                    footViewHolder.itemView.setVisibility(View.GONE);
                }
        }
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer, so the count is at least 1 even with no orders.
        return orders.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 orders, positions 0 to 4 are orders and position 5 is the footer.
        if (position == orders.size()) {
            return typeFooter;
        }
        // Orders with 0 books, or with 3 or more, fall through to typeThree.
        switch (orders.get(position).mBookList.size()){
            case 1:
                return typeOne;
            case 2:
                return typeTwo;
        }
        return typeThree;
    }
}
