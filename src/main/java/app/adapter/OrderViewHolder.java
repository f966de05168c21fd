/*
 * Holds the views of one order row. OrderQuantityClickListener parses and rewrites quantityText,
 * marks it red on a refused step, and greys decreaseButton or increaseButton when the quantity
 * reaches 1 or 20.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class OrderViewHolder {
    public View bookOtherMsg;
    public ImageView bookIcon;

    public View decreaseButton;
    public View increaseButton;
    public View addBookView;
    public View addBook;
    public View bookLines;
    public ImageView ownerImage;

    public TextView otherSendsText;
    public TextView ownerName;
    public TextView bookPrice;
    public TextView quantityText;

    public TextView bookBuySize;
    public View bottomViews;
    public TextView freightText;
    public TextView subtotalText;
    public TextView bookName;
}
