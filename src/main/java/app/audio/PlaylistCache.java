/*
 * A lazily created singleton that holds one shared list copy, which is null before the first
 * setList and after clear.
 */
package app.audio;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistCache {
    private static PlaylistCache instance;
    private ArrayList list = null;

    private PlaylistCache() {
    }

    public static PlaylistCache getInstance() {
        if (instance == null) {
            instance = new PlaylistCache();
        }

        return instance;
    }

    public final void clear() {
        if (this.list != null) {
            this.list.clear();
            this.list = null;
        }

    }

    public final ArrayList getList() {
        return this.list;
    }

    /**
     * Copies the elements into its own list, reusing that list when present; getList returns the
     * internal list itself.
     */
    public final void setList(List list) {
        if (this.list == null) {
            this.list = new ArrayList();
        } else {
            this.list.clear();
        }

        this.list.addAll(list);
    }
}
