/*
 * Feeds a RecyclerView with the orders plus one load-more footer at the end. The view type comes
 * from the number of books in an order, onCreateViewHolder turns that type into the matching
 * holder, and onBindViewHolder passes the order to that holder's bind. The editMode flag is set by
 * RefreshTask and cleared by OrderRequestCallback, and it decides whether the footer is shown
 * while a page loads.
 */
package app.order.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.entity.OrderEntity;
import com.lorvolin.mprepubreader.widgets.nomal.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public final class OrderListAdapter extends RecyclerView.Adapter {
    public boolean editMode = false;
    private Context context;
    /**
     * This is the same list object the fragment owns, so orders added there appear here after a
     * notify call, with no copying.
     */
    private List items;
    private ImageLoader imageLoader;

    public OrderListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        this.imageLoader = new ImageLoader(context, 0, 0);
        this.imageLoader.setImageSize(100);
        this.imageLoader.setDefaultImage(R.drawable.default_pressicon);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int i) {
        // Order types 1 to 3 all use this layout; the footer types inflate load_more_footer into
        // the parent instead.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.paid_pbook_order_item_layout, null);
        switch (i) {
            case 1:
                return new PaidOrderViewHolder(this.context, inflate);
            case 2:
                return new OrderStatusViewHolder(this.context, inflate);
            case 3:
                return new OrderBookViewHolder(this.context, inflate);
            case 4:
                return new ItemViewHolder(LayoutInflater.from(this.context).inflate(R.layout.load_more_footer, recyclerView, false));
            default:
                return new ItemViewHolder(LayoutInflater.from(this.context).inflate(R.layout.load_more_footer, recyclerView, false));
        }
    }

    @Override
    public final int getItemViewType(int i) {
        // the position after the last order is the load-more footer
        if (i == this.items.size()) {
            return 4;
        }
        // One book gives type 1, two books give type 2, and zero or three or more give type 3.
        switch (((OrderEntity) this.items.get(i)).mBookList.size()) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 3;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        getItemViewType(i);
        switch (getItemViewType(i)) {
            case 1:
                ((PaidOrderViewHolder) viewHolder).bind((OrderEntity) this.items.get(i));
                break;
            case 2:
                ((OrderStatusViewHolder) viewHolder).bind((OrderEntity) this.items.get(i));
                break;
            case 3:
                ((OrderBookViewHolder) viewHolder).bind((OrderEntity) this.items.get(i));
                break;
            case 4:
                // The footer is visible only while editMode is set, which is while a further page
                // is being requested.
                if (this.editMode) {
                    ((ItemViewHolder) viewHolder).itemView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    ((ItemViewHolder) viewHolder).itemView.setVisibility(View.GONE);
                    return;
                }
            default:
                if (this.editMode) {
                    ((ItemViewHolder) viewHolder).itemView.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolder) viewHolder).itemView.setVisibility(View.GONE);
                }
        }
    }

    @Override
    public final int getItemCount() {
        // One extra slot holds the footer: 20 orders give a count of 21, with the footer at
        // position 20.
        return this.items.size() + 1;
    }

    @Override
    public final long getItemId(int i) {
        // Positions double as ids, so an id follows the slot rather than the order in it.
        return (long) i;
    }
}
