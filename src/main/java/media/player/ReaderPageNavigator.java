/*
 * Declares a single refresh() callback for reader pages.
 */
package media.player;

public interface ReaderPageNavigator {
    /**
     * 刷新
     */
    void refresh();
}
