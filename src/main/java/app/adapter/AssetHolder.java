/*
 * Caches an asset row's type icon and name views in its tag.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class AssetHolder {
    ImageView typeIcon;
    TextView assetName;
}
