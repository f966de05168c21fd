/*
 * A singleton, obtained through InstanceHolder, that keeps lists by string key and one pending
 * object that is handed over once.
 */
package app.audio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class StateStore {
    private HashMap simpleListsMap;
    private Object pendingObject;

    StateStore() {
        new ArrayList();
        this.simpleListsMap = new HashMap();
    }

    public static StateStore getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * One-shot read: returns the pending object and clears it, so a second call returns null until
     * setPending runs again.
     */
    public final Object takePending() {
        Object object = this.pendingObject;
        this.pendingObject = null;
        return object;
    }

    /**
     * Returns null for a key that was never stored.
     */
    public final List getList(String key) {
        return (List)this.simpleListsMap.get(key);
    }

    public final void setPending(ArrayList list) {
        this.pendingObject = list;
    }

    public final void putList(String key, ArrayList value) {
        this.simpleListsMap.put(key, value);
    }


}
