/*
 * Blurs a bitmap by copying its pixels into one int array and running two rounds of BlurWorker
 * tasks over that shared array on a static thread pool. The pool is sized to the processor count.
 * The second round is submitted only after invokeAll has returned for the first, so the rounds
 * never overlap. The result is then desaturated and dimmed through a color matrix and drawn onto a
 * new bitmap.
 */
package app.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BlurProcessor {
    /**
     * Shared by every instance: one fixed pool with one thread per available processor, created
     * once when the class loads.
     */
    final static ExecutorService executor;
    final static int cpuCount;
    private final BlurHelper helper;
    final private Bitmap source;

    static {
        cpuCount = Runtime.getRuntime().availableProcessors();
        executor = Executors.newFixedThreadPool(cpuCount);
    }
    public BlurProcessor(Bitmap bitmap) {
        this.source = bitmap;
        this.helper = new BlurHelper();
    }
    /**
     * Returns a new bitmap and leaves the source bitmap as it is, because its pixels are copied
     * into pix and the workers are given that copy; r is handed to every worker without any check.
     */
    public final Bitmap applyBlur(int r) {
        Bitmap toBlur = this.source;
        int bW = toBlur.getWidth();
        int bH = toBlur.getHeight();
        int[] pix = new int[bW * bH];
        toBlur.getPixels(pix, 0, bW, 0, 0, bW, bH);
        int threadCount = cpuCount;
        List<BlurWorker> rowWorkers = new ArrayList<>(threadCount);
        List<BlurWorker> columnWorkers = new ArrayList<>(threadCount);
        // Every worker gets the same array, size and radius, plus the worker count and its own
        // index; the last argument is 1 for one list and 2 for the other.
        for (int i = 0; i < threadCount; i++) {
            rowWorkers.add(new BlurWorker(pix, bW, bH, r, threadCount, i, 1));
            columnWorkers.add(new BlurWorker(pix, bW, bH, r, threadCount, i, 2));
        }
        Bitmap blurred = null;
        try {
            ExecutorService executor = BlurProcessor.executor;
            // invokeAll blocks until every task in the list has finished, so the second list
            // starts only after the first is done.
            executor.invokeAll(rowWorkers);
            executor.invokeAll(columnWorkers);
            blurred = Bitmap.createBitmap(pix, bW, bH, Bitmap.Config.ARGB_8888);
        } catch (InterruptedException ignore) {
            // Restores the interrupt status that the catch swallowed and falls back to the
            // unblurred source.
            Thread.currentThread().interrupt();
            return this.source;
        }
        return doPostProcess(blurred);
    }
    /**
     * Builds one color matrix: saturation 114/127 (about 0.898), then red, green and blue scaled
     * by 101/127 (about 0.795) with alpha kept at 1, then a rotation about each color axis. hue
     * works out to 0 degrees, so the three rotations leave colors unchanged.
     */
    private Bitmap doPostProcess(Bitmap bitmap) {
        float brightness = 1.0F * 101 / 127.0F;
        float scale = 114 * 1.0F / 127.0F;
        float hue = 0 * 1.0F / 127.0F * 180.0F;
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(scale);
        ColorMatrix stepMatrix = new ColorMatrix();
        stepMatrix.setScale(brightness, brightness, brightness, 1.0F);
        colorMatrix.postConcat(stepMatrix);
        stepMatrix.setRotate(0, hue);
        colorMatrix.postConcat(stepMatrix);
        stepMatrix.setRotate(1, hue);
        colorMatrix.postConcat(stepMatrix);
        stepMatrix.setRotate(2, hue);
        colorMatrix.postConcat(stepMatrix);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // Draws the blurred bitmap through the filter onto a fresh ARGB_8888 bitmap of the same
        // size instead of changing the input.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, 0.0F, 0.0F, paint);
        return result;
    }
}
