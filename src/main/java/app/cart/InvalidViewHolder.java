/*
 * Holds the trailing row that lists the invalid books. Its delete text gets a
 * CartActionClickListener with code 1 and the adapter.
 */
package app.cart;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolin.mprepubreader.cart.fragment.InvalidLayout;

final class InvalidViewHolder extends RecyclerView.ViewHolder {
    final CartAdapter2 adapter;
    InvalidLayout layout;

    public InvalidViewHolder(CartAdapter2 adapter, InvalidLayout layout) {
        super(layout);
        this.adapter = adapter;
        this.layout = layout;
        // The listener is attached once at creation, not on each bind.
        this.layout.deleteText.setOnClickListener(new CartActionClickListener(1, this, adapter));
    }
}
