/*
 * Supplies BaseUriLoader with fetchers for assets and local URIs, both created with the int 0.
 */
package app.loader2;

import android.content.Context;
import android.net.Uri;

import fetching.AssetFetcher;
import fetching.LocalUriFetcher;

import loading.BaseUriLoader;
import loading.DataLoader;

public final class ContextStreamLoader extends BaseUriLoader {

    public ContextStreamLoader(Context context, DataLoader uriLoader) {
        super(context, uriLoader, 0);
    }

    @Override
    protected final AssetFetcher createAssetFetcher(Context context, String assetPath) {
        // Uses the application context's AssetManager rather than the passed context.
        return new AssetFetcher(context.getApplicationContext().getAssets(), assetPath, 0);
    }

    @Override
    protected final LocalUriFetcher createLocalFetcher(Context context, Uri uri) {
        return new LocalUriFetcher(context, uri, 0);
    }

}
