/*
 * Implements Transformation in two modes chosen by the constructor. Mode 0 chains a non-empty
 * list, feeding each output to the next and recycling intermediate results no longer used; its id
 * joins the member ids and is cached. Mode 1 wraps one transformation, applies it to the bitmap
 * inside a BitmapResource through a PooledBitmap, and stores the output back on that resource. The
 * cache and target fields are typed Object because their contents differ by mode.
 */
package app.transform;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.Collection;

import bitmap.PooledBitmap;
import drawable.BitmapResource;
import resource.LoadResult;
import bitmappool.BitmapPool;

public final class MultiTransformation implements Transformation {
    // Holds the cached id in mode 0 and the bitmap pool in mode 1
    private Object cache;
    public final int mode;
    private final Object target;

    public MultiTransformation(Transformation[] transformations) {
        this.mode = 0;
        // An empty array is rejected. Arrays.asList wraps the array rather than copying it, so
        // later writes to its slots change the chain.
        if (transformations.length >= 1) {
            this.target = Arrays.asList(transformations);
            return;
        }
        throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
    }

    @Override // app.transform.Transformation
    public final LoadResult transform(LoadResult loadResult, int outWidth, int outHeight) {
        switch (this.mode) {
            case 0:
                LoadResult result = loadResult;
                for (Transformation transformation : (Collection<Transformation>) this.target) {
                    LoadResult previous = result;
                    result = transformation.transform(result, outWidth, outHeight);
                    // Recycles the previous step's output only if it is neither the caller's input
                    // nor passed through unchanged. For A→B→C, B is recycled; for A→B→B, nothing
                    // is recycled at the second step.
                    if (!(previous == null || previous.equals(loadResult) || previous.equals(result))) {
                        previous.recycle();
                    }
                }
                return result;
            default:
                // Mode 1 requires loadResult.get() to be a BitmapResource, or the cast throws.
                BitmapResource resource = (BitmapResource) loadResult.get();
                Bitmap bitmap = ((BitmapResource) loadResult.get()).getBitmap();
                PooledBitmap pooledBitmap = new PooledBitmap(bitmap, (BitmapPool) this.cache);
                Transformation transformation2 = (Transformation) this.target;
                LoadResult transformed = transformation2.transform(pooledBitmap, outWidth, outHeight);
                // The temporary pooled wrapper is recycled unless the transformation returned it
                // unchanged.
                if (!pooledBitmap.equals(transformed)) {
                    pooledBitmap.recycle();
                }
                // The output bitmap is stored on the resource, and the same input LoadResult is
                // returned, not a new one.
                resource.setTransformation(transformation2, (Bitmap) transformed.get());
                return loadResult;
        }
    }

    public MultiTransformation(Transformation transformation, BitmapPool pool) {
        this.mode = 1;
        this.target = transformation;
        this.cache = pool;
    }

    @Override // app.transform.Transformation
    public final String getId() {
        switch (this.mode) {
            case 0:
                // Built on the first call and reused afterwards: members with ids a and b give ab.
                if (this.cache == null) {
                    StringBuilder sb = new StringBuilder();
                    for (Transformation transformation : (Collection<Transformation>) this.target) {
                        sb.append(transformation.getId());
                    }
                    this.cache = sb.toString();
                }
                return (String) this.cache;
            default:
                // Mode 1 reports the wrapped transformation's id unchanged.
                return ((Transformation) this.target).getId();
        }
    }
}
