/*
 * Maps an integer type code to a DataLoader. Codes 0 to 4 use loaders fetched from the registry
 * for ParcelFileDescriptor output. Codes 5 to 9 mirror them for InputStream output. Each build
 * call creates a new loader, and teardown holds nothing to release.
 */
package app.loader2;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

import loading.DataLoader;
import loading.DataLoaderFactory;
import loading.LoaderRegistry;
import loading.RemoteModel;

import streaming.ContextRemoteLoader;
import streaming.RemoteStreamLoader;

// Builds one of several loaders, chosen by the type given at construction.
public final class LoaderFactory implements DataLoaderFactory {

    public final int type;

    public LoaderFactory(int i) {
        this.type = i;
    }

    @Override
    public final DataLoader build(Context context, LoaderRegistry loaderFactory) {
        // Codes 0 to 3 pair with 5 to 8: same wrapper kind, ParcelFileDescriptor versus
        // InputStream loader from the registry.
        switch (this.type) {
            case 0:
                return new UriDescriptorLoader(loaderFactory.getLoader(Uri.class, ParcelFileDescriptor.class));
            case 1:
                return new ContextUriLoader(context, loaderFactory.getLoader(Uri.class, ParcelFileDescriptor.class));
            case 2:
                return new UriStreamLoader(loaderFactory.getLoader(Uri.class, ParcelFileDescriptor.class));
            case 3:
                return new ContextStreamLoader(context, loaderFactory.getLoader(RemoteModel.class, ParcelFileDescriptor.class));
            case 4:
                // The only case that takes no registry loader.
                return new RemoteStreamLoader();

            case 5:
                return new UriDescriptorLoader(loaderFactory.getLoader(Uri.class, InputStream.class));
            case 6:
                return new ContextUriLoader(context, loaderFactory.getLoader(Uri.class, InputStream.class));
            case 7:
                return new UriStreamLoader(loaderFactory.getLoader(Uri.class, InputStream.class));
            case 8:
                return new ContextRemoteLoader(context, loaderFactory.getLoader(RemoteModel.class, InputStream.class));
            // Any other value, negatives included, lands here.
            default:
                return new RemoteStreamLoader(loaderFactory.getLoader(RemoteModel.class, InputStream.class));
        }
    }

    @Override
    public final void teardown() {
    }
}
