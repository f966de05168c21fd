package app.loader2;

import loading.DataLoader;
import loading.DelegatingLoader;

/**
 * Delegates to the given loader through DelegatingLoader, passing the int 0.
 */
public final class UriDescriptorLoader extends DelegatingLoader {

    public UriDescriptorLoader(DataLoader modelLoader) {
        super(modelLoader, 0);
    }

}
