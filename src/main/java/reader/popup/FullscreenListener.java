/*
 * Receives the boolean state that FullscreenController reports after each window flag change.
 */
package reader.popup;

public interface FullscreenListener {
    void onFullscreenChanged(boolean visible);
}
