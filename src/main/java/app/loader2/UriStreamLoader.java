package app.loader2;

import loading.DataLoader;
import loading.DelegatingLoader;

/**
 * Delegates to the given loader through DelegatingLoader, passing the int 1.
 */
public final class UriStreamLoader extends DelegatingLoader {

    public UriStreamLoader(DataLoader modelLoader) {
        super(modelLoader, 1);
    }

}
