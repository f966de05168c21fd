/*
 * Shows the cart as a RecyclerView list with one row per element of `orders` (cast to
 * PaperCartEntity), followed by one extra row for `removedItems` when that list has entries. Both
 * lists and the presenter are taken once in the constructor. Row type 1 is built as a
 * PublisherViewHolder over paper_book_layout; type 2 is an InvalidViewHolder over a new
 * InvalidLayout. A single ImageLoader is created here and read by every PublisherViewHolder to
 * draw publisher logos.
 */
package app.cart;

import android.view.ViewGroup;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.cart.fragment.InvalidLayout;
import com.lorvolin.mprepubreader.entity.PaperCartEntity;

import app.order.ui2.ImageConfig;

import java.util.ArrayList;

public final class CartAdapter2 extends RecyclerView.Adapter {
    /**
     * Each element is cast to PaperCartEntity when bound. Its size also marks the position of the
     * trailing row.
     */
    public ArrayList orders;
    /**
     * When non-empty this adds exactly one row after all orders, so clearing it (as
     * CartFragment.onDeleteSuccess does) removes that row on the next refresh.
     */
    public ArrayList removedItems;
    Context context;
    CartPresenter2 presenter;
    ImageLoader imageLoader;

    public CartAdapter2(Context context, CartPresenter2 presenter) {
        this.context = context;
        this.presenter = presenter;
        this.orders = presenter.getCartGroups();
        this.removedItems = presenter.getInvalidBooks();
        // The loader is shared by all publisher rows, so the size and default image set below
        // apply to every logo.
        this.imageLoader = new ImageLoader(this.context, 0, 0);
        this.imageLoader.setImageSize(ImageConfig.iconContentWidth);
        this.imageLoader.setDefaultImage(R.drawable.default_book_icon);
    }

    @Override
    public final int getItemCount() {
        // Example: 3 orders and 2 removed items give 4 rows; 3 orders with a null or empty removed
        // list give 3.
        return (this.removedItems == null || this.removedItems.size() <= 0) ? 
            this.orders.size() : 
            this.orders.size() + 1;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // The position equals orders.size() only when getItemCount added the extra row. With 3
        // orders, positions 0 to 2 get type 1 and position 3 gets type 2.
        return position == this.orders.size() ? 2 : 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.paper_book_layout, null);
            return new PublisherViewHolder(this, view);
        } else if (viewType == 2) {
            InvalidLayout layout = new InvalidLayout(context, null);
            return new InvalidViewHolder(this, layout);
        } else {
            return null;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, so a type 2 holder ignores `position` and always renders
        // the whole removedItems list.
        if (holder instanceof PublisherViewHolder) {
            ((PublisherViewHolder) holder).bind(position, (PaperCartEntity) this.orders.get(position));
        } else if (holder instanceof InvalidViewHolder) {
            ((InvalidViewHolder) holder).layout.showInvalidBooksWithYen(this.removedItems);
        }
    }
}
