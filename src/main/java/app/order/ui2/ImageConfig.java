/*
 * Derives image sizes from the screen's shorter side, measured once when the class loads, so later
 * rotation does not change them. A cover is a quarter of that side wide and a third of it high.
 */
package app.order.ui2;

import android.widget.FrameLayout;

import com.lorvolin.epubreader.entity.CommonUtils;
import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.MPREpubReader;

import viewutil.DisplayUtils;

public abstract class ImageConfig {

    public static final int iconContentWidth = CommonUtils.getDimensionPixelSize2(R.dimen.icon_content_width);

    private static int shortSide = Math.min(DisplayUtils.getScreenWidth(MPREpubReader.getInstance()), DisplayUtils.getScreenHeight(MPREpubReader.getInstance()));

    public static int getThirdShortSide() {
        return shortSide / 3;
    }

    public static int getQuarterShortSide() {
        return shortSide / 4;
    }

    public static FrameLayout.LayoutParams coverLayoutParams() {
        // Integer division truncates, so a short side of 1000 gives a cover of 250 by 333.
        int width = ImageConfig.getQuarterShortSide();
        int height = ImageConfig.getThirdShortSide();
        return new FrameLayout.LayoutParams(width, height);
    }
}
