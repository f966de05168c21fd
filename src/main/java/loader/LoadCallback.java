package loader;

import java.util.List;

/** Told the objects of a loaded 3D model, or that loading failed. */
public interface LoadCallback {
    void onLoadSucceeded(List models);

    void onLoadFailed();
}
