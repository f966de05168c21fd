/*
 * Adapts the presenter's ebook orders to a list with one row per order, plus one trailing row for
 * the invalid-book block when any invalid orders exist. Both lists are taken from the presenter by
 * reference at construction, so the presenter fills them and the fragment calls
 * notifyDataSetChanged to redraw. Each ebook row wires a select listener and an item listener, and
 * the trailing block wires its delete text to the presenter's delete dialog.
 */
package app.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.ImageLoader;
import com.lorvolin.mprepubreader.cart.fragment.InvalidLayout;
import com.lorvolin.mprepubreader.entity.OrderEntity;

import app.order.ui2.ImageConfig;

import java.util.ArrayList;

import viewutil.DisplayUtils;

public final class CartAdapter extends BaseAdapter {
  Context context;

  CartPresenter presenter;

  private ImageLoader imageLoader;

  /**
   * Holds the same list object the presenter returned from getBooks; this adapter does not copy
   * it, so changes made through the presenter show up here on the next redraw.
   */
  public ArrayList items;

  /**
   * Holds the presenter's removed-order list. Whether it is empty decides if getCount adds the
   * extra block row.
   */
  public ArrayList invalidItems;

  public CartAdapter(Context context, CartPresenter presenter) {
    this.context = context;
    this.presenter = presenter;
    this.items = presenter.getBooks();
    this.invalidItems = presenter.getRemovedOrders();
    // One loader serves every row, and the shared icon width and default drawable are set once
    // here.
    this.imageLoader = new ImageLoader(this.context, 0, 0);
    this.imageLoader.setImageSize(ImageConfig.iconContentWidth);
    this.imageLoader.setDefaultImage(R.drawable.default_book_icon);
  }

  @Override
  public final int getCount() {
    // one extra row for the invalid books block
    return this.invalidItems.size() > 0 ? this.items.size() + 1 : this.items.size();
  }

  @Override
  public final Object getItem(int position) {
    // Only positions below items.size() are valid here. The trailing block row at index
    // items.size() has no entry, and getView never asks for it.
    return this.items.get(position);
  }

  @Override
  public final long getItemId(int position) {
    return (long)position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    // For example, with 3 orders and 2 invalid ones, getCount is 4: positions 0 to 2 are ebook
    // rows and position 3 is the invalid block. Every call inflates a new view and builds a new
    // holder, so no row state carries over between binds.
    if (position < this.items.size()) {
       OrderEntity item = (OrderEntity)this.getItem(position);
       View itemView = LayoutInflater.from(this.context).inflate(R.layout.cart_ebook_item_layout, (ViewGroup)null);
       CartItemHolder holder = new CartItemHolder(this, itemView);
       holder.selectIcon.setSelected(item.isSelected);
       this.imageLoader.displayImage(DisplayUtils.getImageUrl(item.bookImage), holder.coverIcon, null);
       holder.nameText.setText(item.bookName);
       holder.authorText.setText(item.bookAuthor);
       // A "pdf" type shows the pdf badge, "epub" hides both badges, and any other type shows the
       // mpr badge. The branches that show one badge leave the other at the layout's default from
       // the fresh inflate.
       if (item.bookType.equals("pdf")) {
          holder.pdfIcon.setVisibility(View.VISIBLE);
       } else if (item.bookType.equals("epub")) {
         holder.pdfIcon.setVisibility(View.GONE);
         holder.mprIcon.setVisibility(View.GONE);
      } else {
         holder.mprIcon.setVisibility(View.VISIBLE);
      }

      holder.priceText.setText(item.bookPrice);
      holder.selectIcon.setOnClickListener(new SelectItemClickListener(holder, item, position));
      holder.itemLayout.setOnClickListener(new CartActionClickListener(0, holder, item));
      return itemView;
    } else {
      // The invalid block receives the whole invalid list at once, so the adapter treats it as a
      // single row.
      InvalidLayout invalidLayout = new InvalidLayout(this.context, null);
      invalidLayout.showInvalidBooks(this.invalidItems);
      View deleteView = invalidLayout.deleteText;
      // Mode 0 of CartItemClickListener calls the presenter's showDeleteDialog.
      CartItemClickListener deleteListener = new CartItemClickListener(this, 0);
      deleteView.setOnClickListener(deleteListener);
      return invalidLayout;
    }
  }
}
