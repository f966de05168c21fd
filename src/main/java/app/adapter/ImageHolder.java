/*
 * Caches the single ImageView of a thumbnail row.
 */
package app.adapter;

import android.widget.ImageView;

final class ImageHolder {
    ImageView image;
}
