/*
 * Callback asking its receiver to refresh.
 */
package app.resource;

public interface LoadCallback {
    void refresh();
}
