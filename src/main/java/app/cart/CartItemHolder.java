/*
 * Looks up the views of one inflated ebook cart row by id and keeps them for the adapter to fill.
 * It also keeps the owning adapter, so the row's listeners can reach the adapter's context and
 * presenter.
 */
package app.cart;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolin.mprepubreader.R;

import app.order.ui2.ImageConfig;

public final class CartItemHolder {
  /**
   * The listeners use this to start activities and to report selection changes.
   */
  final CartAdapter owner;

  public View itemView;

  public ImageView coverIcon;

  public TextView nameText;

  public TextView authorText;

  public TextView priceText;

  public ImageView pdfIcon;

  public ImageView mprIcon;

  /**
   * The select control is a TextView whose selected state stands for the checkbox.
   * SelectItemClickListener toggles that state.
   */
  public TextView selectIcon;

  public FrameLayout itemLayout;

  public CartItemHolder(CartAdapter owner, View itemView) {
    this.owner = owner;
    this.itemView = itemView;
    this.itemLayout = (FrameLayout)itemView.findViewById(R.id.ll_shopping_cart_item_layout);
    this.selectIcon = (TextView)itemView.findViewById(R.id.iv_shopping_cart_book_item_select);
    FrameLayout bookLayout = (FrameLayout)itemView.findViewById(R.id.fl_shopping_cart_book_layout);
    this.coverIcon = (ImageView)itemView.findViewById(R.id.iv_shopping_cart_book_icon);
    this.pdfIcon = (ImageView)itemView.findViewById(R.id.iv_shopping_cart_type_pdf);
    this.mprIcon = (ImageView)itemView.findViewById(R.id.iv_shopping_cart_type_mpr);
    this.nameText = (TextView)itemView.findViewById(R.id.tv_shopping_cart_book_name);
    this.authorText = (TextView)itemView.findViewById(R.id.tv_shopping_cart_book_author);
    this.priceText = (TextView)itemView.findViewById(R.id.tv_shopping_cart_book_price);
    // The cover size comes from the shared ImageConfig params instead of the row layout, so each
    // row built here gets the same cover size.
    FrameLayout.LayoutParams coverParams = ImageConfig.coverLayoutParams();
    this.coverIcon.setLayoutParams(coverParams);
  }
}
