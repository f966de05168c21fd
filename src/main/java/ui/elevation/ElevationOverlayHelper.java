/*
 * Tints surface-coloured backgrounds according to elevation, using theme attributes read once in
 * the constructor. applyElevationOverlay changes a colour only when the overlay is enabled and the
 * colour, made opaque, equals the theme surface colour. It then layers the overlay colour over it
 * with an alpha that grows logarithmically with elevation in dp, and restores the input alpha.
 */
package ui.elevation;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.core.graphics.ColorUtils;

import com.lorvolin.mprepubreader.R;

import com.google.android.material.resources.MaterialAttributes;

import com.google.android.material.color.MaterialColors;

public final class ElevationOverlayHelper {

    private final boolean enabled;
    private final int overlayColor;
    private final int surfaceColor;
    private final float density;

    public ElevationOverlayHelper(Context context) {
        TypedValue enabledValue = MaterialAttributes.resolve(context, R.attr.elevationOverlayEnabled);
        // Only a boolean-typed attribute with nonzero data turns the overlay on; a missing
        // attribute leaves it off.
        this.enabled = (enabledValue == null || enabledValue.type != TypedValue.TYPE_INT_BOOLEAN || enabledValue.data == 0) ? false : true;
        TypedValue overlayColorValue = MaterialAttributes.resolve(context, R.attr.elevationOverlayColor);
        this.overlayColor = overlayColorValue != null ? overlayColorValue.data : 0;
        TypedValue surfaceColorValue = MaterialAttributes.resolve(context, R.attr.colorSurface);
        // If colorSurface is missing, the 0 stored here has alpha 0, so it never equals an opaque
        // colour and every colour is returned unchanged.
        this.surfaceColor = surfaceColorValue != null ? surfaceColorValue.data : 0;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Elevation is taken in pixels and divided by density. For example, 8 px at density 2 is 4 dp:
     * log1p(4) ≈ 1.609, and (4.5 × 1.609 + 2) / 100 ≈ 0.092 overlay alpha. The alpha is capped at
     * 1.0, and zero or negative elevation, or a non-positive density, gives 0.
     */
    public final int applyElevationOverlay(float elevation, int color) {
        float overlayAlpha;
        if (!this.enabled || ColorUtils.setAlphaComponent(color, 255) != this.surfaceColor) {
            return color;
        }
        float localDensity = this.density;
        if (!(localDensity <= 0.0f) && !(elevation <= 0.0f)) {
            float log1p = (float) Math.log1p(elevation / localDensity);
            overlayAlpha = Math.min(((4.5f * log1p) + 2.0f) / 100.0f, 1.0f);
        } else {
            overlayAlpha = 0.0f;
        }
        int alpha = Color.alpha(color);
        return ColorUtils.setAlphaComponent(MaterialColors.layer(ColorUtils.setAlphaComponent(color, 255), this.overlayColor, overlayAlpha), alpha);
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
