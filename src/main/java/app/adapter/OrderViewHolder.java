package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one order row. The quantity buttons change their backgrounds to show when a
 * limit has been reached.
 */
final class OrderViewHolder {
    public View checkBox;
    public ImageView coverImage;

    public View decreaseButton;
    public View increaseButton;
    public View itemView;
    public View removeButton;
    public View divider;
    public ImageView statusIcon;

    public TextView discountText;
    public TextView noteText;
    public TextView priceText;
    public TextView quantityText;

    public TextView specText;
    public View selectBox;
    public TextView stockText;
    public TextView totalText;
    public TextView titleText;
}
