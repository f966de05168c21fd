package barcode.maxicode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;

import barcode.image.DateFormatter;

import barcode.core.PositionClickListener;
import barcode.core.ReaderPageController;
import barcode.core.ItemClickListener;

import java.util.Map;

import barcode.common.ActivityClickListener;
import barcode.common.LoadMoreListener;

import maxicode.MaxiCodeDecoder;

/**
 * Reads MaxiCode only from a pure, unrotated image that contains nothing but the symbol.
 */
public final class MaxiCodeReader implements PositionClickListener {
    private static final ItemClickListener[] NO_POINTS = new ItemClickListener[0];
    private final MaxiCodeDecoder decoder = new MaxiCodeDecoder();

    @Override // barcode.core.PositionClickListener
    public final ReaderPageController decode(DateFormatter binaryBitmap, Map map) throws ChecksumException, FormatException, NotFoundException {
        // Without the PURE_BARCODE hint nothing is sampled, because this reader has no symbol
        // locator.
        if (map == null || !map.containsKey(DecodeHintType.PURE_BARCODE)) {
            throw NotFoundException.getNotFoundInstance();
        }
        ActivityClickListener image = binaryBitmap.getBlackMatrix();
        // The rectangle is left, top, width, height of the dark area, and it is taken as the full
        // symbol bounds.
        int[] rect = image.getEnclosingRectangle();
        if (rect == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        int left = rect[0];
        int top = rect[1];
        int width = rect[2];
        int height = rect[3];
        // A MaxiCode symbol is 30 modules wide and 33 rows high.
        ActivityClickListener bits = new ActivityClickListener(30, 33);
        for (int y = 0; y < 33; y++) {
            // Samples the vertical centre of each row. With height 330 and top 0, row 0 reads
            // pixel y = 5.
            int pixelY = ((y * height) + (height / 2)) / 33 + top;
            for (int x = 0; x < 30; x++) {
                // The horizontal centre of the module before the /30 scaling. With width 300, x =
                // 0 reads pixel 5 on even rows and pixel 10 on odd rows.
                int scaledX = (x * width) + (width / 2);
                // odd rows are shifted by half a module
                if (image.get(((((y & 1) * width) / 2) + scaledX) / 30 + left, pixelY)) {
                    bits.set(x, y);
                }
            }
        }
        LoadMoreListener decoded = this.decoder.decode(bits);
        // No result points are reported, because the pure-image path has no finder pattern
        // positions.
        ReaderPageController result = new ReaderPageController(decoded.getText(), decoded.getRawBytes(), NO_POINTS, BarcodeFormat.MAXICODE);
        String ecLevel = decoded.getEcLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    @Override // barcode.core.PositionClickListener
    public final void reset() {
    }
}
