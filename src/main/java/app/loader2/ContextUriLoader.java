/*
 * Subclass of BaseUriLoader whose two fetcher factories throw AbstractMethodError whenever they
 * are called.
 */
package app.loader2;

import android.content.Context;
import android.net.Uri;

import fetching.AssetFetcher;
import fetching.LocalUriFetcher;

import loading.BaseUriLoader;
import loading.DataLoader;

public final class ContextUriLoader extends BaseUriLoader {

    public ContextUriLoader(Context context, DataLoader uriLoader) {
        super(context, uriLoader, 0);
    }

    // Fetcher creation is not supported by this loader.
    @Override
    protected AssetFetcher createAssetFetcher(Context context, String assetPath) {
        throw new AbstractMethodError();
    }

    @Override
    protected LocalUriFetcher createLocalFetcher(Context context, Uri uri) {
        throw new AbstractMethodError();
    }

    /**
     * Passes null context and loader with 0.
     */
    protected ContextUriLoader() {
        super(null, null, 0);
    }

}
