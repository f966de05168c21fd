/*
 * Blurs a packed ARGB int array in place, one band of lines per worker, with a running weighted
 * window so each pixel costs the same at any radius. All workers share the array, and the column
 * pass reads what the row pass wrote, so every step 1 worker must finish before any step 2 worker
 * starts. Alpha is kept as it was.
 */
package app.blur;

import java.util.concurrent.Callable;

/**
 * One pass of a stack blur over a share of the image, in place: step 1 blurs this worker's rows,
 * step 2 its columns. Worker core of cores takes lines core*n/cores up to (core+1)*n/cores.
 */
final class BlurWorker implements Callable<Void> {
    private final int[] pix;
    private final int width;
    private final int height;
    private final int radius;
    private final int cores;
    private final int core;
    private final int step;

    BlurWorker(int[] pix, int width, int height, int radius, int cores, int core, int step) {
        this.pix = pix;
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.cores = cores;
        this.core = core;
        this.step = step;
    }

    @Override
    public Void call() {
        int lines = step == 1 ? height : width;
        int len = step == 1 ? width : height;
        // Rows are contiguous, so a row starts at line*width and steps by 1; a column starts at
        // index line and steps by width. Example: width 100, column 5 visits 5, 105, 205.
        int stride = step == 1 ? 1 : width;
        for (int line = core * lines / cores; line < (core + 1) * lines / cores; line++) {
            blurLine(step == 1 ? line * width : line, len, stride);
        }
        return null;
    }

    private static int channel(int p, int c) {
        // c 0, 1 and 2 pick the red, green and blue bytes (shifts 16, 8, 0); alpha is never read.
        return (p >>> (16 - 8 * c)) & 0xff;
    }

    // The stack holds 2r+1 pixels weighted 1..r+1..1, so the weights add up to (r+1)^2.
    private void blurLine(int base, int len, int stride) {
        int r = radius, div = 2 * r + 1, last = len - 1;
        long divSum = (long) (r + 1) * (r + 1);
        int[] stack = new int[div];
        long[] sum = new long[3], in = new long[3], out = new long[3];
        // The left half and the center repeat the first pixel, clamping the edge; out sums them
        // unweighted.
        for (int i = 0; i <= r; i++) {
            int p = pix[base];
            stack[i] = p;
            for (int c = 0; c < 3; c++) {
                sum[c] += channel(p, c) * (i + 1);
                out[c] += channel(p, c);
            }
        }
        // The right half holds the next r pixels, clamped to the last one on short lines; in sums
        // them.
        for (int i = 1; i <= r; i++) {
            int p = pix[base + Math.min(i, last) * stride];
            stack[i + r] = p;
            for (int c = 0; c < 3; c++) {
                sum[c] += channel(p, c) * (r + 1 - i);
                in[c] += channel(p, c);
            }
        }
        int sp = r, xp = Math.min(r, last);
        for (int x = 0; x < len; x++) {
            int dst = base + x * stride;
            // Example: for r = 1 the weights 1, 2, 1 are divided by 4.
            pix[dst] = (pix[dst] & 0xff000000) | (int) (sum[0] / divSum) << 16 | (int) (sum[1] / divSum) << 8
                    | (int) (sum[2] / divSum);
            int start = sp + div - r;
            if (start >= div) {
                start -= div;
            }
            for (int c = 0; c < 3; c++) {
                // Slides the window: every left-half pixel loses one weight, and the oldest pixel
                // leaves the stack.
                sum[c] -= out[c];
                out[c] -= channel(stack[start], c);
            }
            // Past the end of the line the last pixel is loaded again.
            if (xp < last) {
                xp++;
            }
            stack[start] = pix[base + xp * stride];
            if (++sp >= div) {
                sp = 0;
            }
            // The new pixel joins in, and every right-half pixel gains one weight; the new center
            // at sp moves from in to out.
            for (int c = 0; c < 3; c++) {
                in[c] += channel(stack[start], c);
                sum[c] += in[c];
                out[c] += channel(stack[sp], c);
                in[c] -= channel(stack[sp], c);
            }
        }
    }
}
