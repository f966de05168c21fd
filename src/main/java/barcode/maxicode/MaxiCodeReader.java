/*
 * Decodes a MaxiCode symbol from an image that holds only the symbol, using the ZXing MaxiCode
 * Decoder. decode samples the black matrix into the 30 by 33 module grid, passes the grid to
 * Decoder, and wraps the text, raw bytes and error correction level in a Result with no result
 * points. It does not search a larger scene for the symbol, so callers must pass the PURE_BARCODE
 * hint.
 */
package barcode.maxicode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.maxicode.decoder.Decoder;

import java.util.Map;

public final class MaxiCodeReader implements Reader {
    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];
    private final Decoder decoder = new Decoder();

    @Override // com.google.zxing.Reader
    public final Result decode(BinaryBitmap binaryBitmap) throws ChecksumException, FormatException, NotFoundException {
        return decode(binaryBitmap, null);
    }

    @Override // com.google.zxing.Reader
    public final Result decode(BinaryBitmap binaryBitmap, Map map) throws ChecksumException, FormatException, NotFoundException {
        // Without the PURE_BARCODE hint the reader refuses; only the key's presence is checked,
        // not its value.
        if (map == null || !map.containsKey(DecodeHintType.PURE_BARCODE)) {
            throw NotFoundException.getNotFoundInstance();
        }
        BitMatrix image = binaryBitmap.getBlackMatrix();
        // The bounding box of all black pixels, as left, top, width and height; it is null when
        // the image has no black pixel.
        int[] rect = image.getEnclosingRectangle();
        if (rect == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        int left = rect[0];
        int top = rect[1];
        int width = rect[2];
        int height = rect[3];
        BitMatrix bits = new BitMatrix(30, 33);
        for (int y = 0; y < 33; y++) {
            // The centre of module row y; for example, with height 330, y 0 maps to (0 + 165) / 33
            // = 5 pixels below top.
            int pixelY = ((y * height) + (height / 2)) / 33 + top;
            for (int x = 0; x < 30; x++) {
                // The column centre scaled by 30. With width 300, x 0 gives 150 / 30 = 5 on even
                // rows and (150 + 150) / 30 = 10 on odd rows. Math.min keeps the shifted last
                // column inside the rectangle.
                int scaledX = (x * width) + (width / 2);
                // odd rows are shifted by half a module
                if (image.get(Math.min(((((y & 1) * width) / 2) + scaledX) / 30, width - 1) + left, pixelY)) {
                    bits.set(x, y);
                }
            }
        }
        // ChecksumException or FormatException thrown here when the grid cannot be read propagates
        // to the caller.
        DecoderResult decoded = this.decoder.decode(bits);
        Result result = new Result(decoded.getText(), decoded.getRawBytes(), NO_POINTS, BarcodeFormat.MAXICODE);
        String ecLevel = decoded.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    /**
     * Empty, because decode keeps no per-call state in this class.
     */
    @Override // com.google.zxing.Reader
    public final void reset() {
    }
}
