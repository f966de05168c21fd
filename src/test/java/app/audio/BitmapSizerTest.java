package app.audio;

import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// the cache needs nothing of the program's start
@Config(application = android.app.Application.class)
public class BitmapSizerTest {

    @Test
    public void aCachedBitmapIsFoundUnderItsKey() {
        BitmapSizer cache = new BitmapSizer();
        Bitmap cover = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cache.put("cover", cover);

        assertSame(cover, cache.get("cover"));
    }
}
