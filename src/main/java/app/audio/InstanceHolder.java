/*
 * Keeps the one StateStore, created when this class is first initialized, which
 * StateStore.getInstance returns.
 */
package app.audio;

abstract class InstanceHolder {
    static StateStore instance;

    static {
        InstanceHolder.instance = new StateStore();
    }
}
