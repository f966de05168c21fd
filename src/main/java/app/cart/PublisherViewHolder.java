/*
 * Shows one publisher group in the cart as a header and one child view per book. The header holds
 * the select icon, logo and name; the books sit in `contentLayout`. Each child view is tagged with
 * its CartItemHolder2, which bind and setBooksSelected read back. bind reuses the existing
 * children when the book count is unchanged and rebuilds them otherwise. Children therefore stay
 * in the same order as the entity's bookList, which setBooksSelected relies on.
 */
package app.cart;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.PaperCartEntity;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Iterator;

public final class PublisherViewHolder extends RecyclerView.ViewHolder {
    final CartAdapter2 adapter;
    public View rootView;
    public TextView selectIcon;
    public CircleImageView publisherIcon;
    public TextView publisherName;
    public LinearLayout contentLayout;
    public int position;
    /**
     * Set by bind; setBooksSelected reads it, so the holder must be bound first.
     */
    private PaperCartEntity cartEntity;
    public LinearLayout publisherLayout;

    public PublisherViewHolder(CartAdapter2 adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.rootView = view;
        this.selectIcon = (TextView) view.findViewById(R.id.select_icon);
        this.publisherIcon = (CircleImageView) view.findViewById(R.id.publish_icon);
        this.publisherName = (TextView) view.findViewById(R.id.publish_name_text);
        this.contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        this.publisherLayout = (LinearLayout) view.findViewById(R.id.publisher_layout);
    }

    /**
     * Pairs child i with bookList entry i. Each child's own book gets the flag. The entity's entry
     * is updated and the child redrawn only when the two books are equal.
     */
    static void setBooksSelected(PublisherViewHolder holder, boolean isSelected) {
        for (int i = 0; i < holder.contentLayout.getChildCount(); i++) {
            CartItemHolder2 cartItemHolder2 = (CartItemHolder2) holder.contentLayout.getChildAt(i).getTag();
            BookEntity book = cartItemHolder2.getBook();
            book.isSelected = isSelected;
            if (book.equals(holder.cartEntity.bookList.get(i))) {
                holder.cartEntity.bookList.get(i).isSelected = isSelected;
                cartItemHolder2.refreshSelection(book);
            }
        }
    }

    public final void bind(int position, PaperCartEntity cartEntity) {
        this.position = position;
        this.cartEntity = cartEntity;
        this.selectIcon.setSelected(cartEntity.isSelected);
        // Uses the adapter's shared ImageLoader, so the size and default image set there apply.
        this.adapter.imageLoader.displayImage(cartEntity.publisherLogo, this.publisherIcon, null);
        this.publisherName.setText(cartEntity.publisherName);
        // New listeners are made on every bind so they refer to the entity now shown.
        this.publisherLayout.setOnClickListener(new CartActionClickListener(2, this, cartEntity));
        this.selectIcon.setOnClickListener(new CartItemClickListener(this, 1));
        
        // Equal counts allow reuse: a child showing the same book only refreshes its selection,
        // while a different book is rebound in place. Example: a group going from 2 books to 3 is
        // rebuilt from scratch.
        if (cartEntity.bookList.size() == contentLayout.getChildCount()) {
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                CartItemHolder2 holder = (CartItemHolder2) contentLayout.getChildAt(i).getTag();
                if (holder.getBook().equals(cartEntity.bookList.get(i))) {
                    holder.refreshSelection(cartEntity.bookList.get(i));
                } else {
                    holder.bindBook(cartEntity.bookList.get(i));
                }
            }
        } else {
            contentLayout.removeAllViews();
            Iterator it = cartEntity.bookList.iterator();
            while (it.hasNext()) {
                BookEntity bookEntity = (BookEntity) it.next();
                CartItemHolder2 cartItemHolder2 = new CartItemHolder2(adapter.context, adapter.presenter, bookEntity);
                cartItemHolder2.bindBook(bookEntity);
                View itemView = cartItemHolder2.itemView;
                // The tag is how later binds and setBooksSelected recover the holder from the
                // view.
                itemView.setTag(cartItemHolder2);
                contentLayout.addView(itemView);
            }
        }
    }
}
