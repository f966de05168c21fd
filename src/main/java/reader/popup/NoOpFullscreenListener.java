/*
 * Listener that ignores every call, used as FullscreenController's default.
 */
package reader.popup;

final class NoOpFullscreenListener implements FullscreenListener {
    @Override
    public final void onFullscreenChanged(boolean visible) {
    }
}
