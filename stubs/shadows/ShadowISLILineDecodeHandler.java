// Stand-in for the native ISLI line-code decoder libISLILineDecoder (com.lorvolin.codescanner.
// isliline.ISLILineDecodeHandler; not part of the sources): finds no ISLI line code in a frame and
// reports the frame's mean brightness.
package shadows;

import com.lorvolin.codescanner.isliline.ISLILineDecodeHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ISLILineDecodeHandler.class, isInAndroidSdk = false)
public class ShadowISLILineDecodeHandler {
    @Implementation
    protected static void decodeISLILine(byte[] imgdata, int width, int height, int stride,
            String[] islicode, short[] fax, short[] fay, int[] brightness, int[] model_type) {
        brightness[0] = ShadowISLITagDecodeHandler.brightness(imgdata, width * height);
    }

    @Implementation
    protected static void decodeISLILineRaw(byte[] imgdata, int[] rect_info, int angle, int width, int height,
            int y_stride, String[] islicode, short[] fax, short[] fay, int[] brightness, int[] model_type) {
        brightness[0] = ShadowISLITagDecodeHandler.brightness(imgdata, width * height);
    }
}
