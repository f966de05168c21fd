// Stand-in for the native ISLI tag decoder libISLIDecoder (com.lorvolin.codescanner.isli.
// ISLITagDecodeHandler; not part of the sources): finds no ISLI code in a frame and reports the
// frame's mean brightness, so the scanner goes on to its QR path through zxing.
package shadows;

import com.lorvolin.codescanner.isli.ISLITagDecodeHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ISLITagDecodeHandler.class, isInAndroidSdk = false)
public class ShadowISLITagDecodeHandler {
    @Implementation
    protected static void deocdeISLITagInfo(byte[] imgdata, int width, int height, int stride,
            String[] islicode, short[] fax, short[] fay, int[] brightness, int[] model_type) {
        brightness[0] = brightness(imgdata, width * height);
    }

    /** Mean of the frame's luminance plane (the first width * height bytes of an NV21 frame). */
    static int brightness(byte[] frame, int size) {
        int n = Math.min(size, frame.length);
        long sum = 0;
        for (int i = 0; i < n; i++) {
            sum += frame[i] & 0xff;
        }
        return n == 0 ? 0 : (int) (sum / n);
    }
}
