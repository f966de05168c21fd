package app.player;

/**
 * Marks the screen that receives AudioPlayer's prepared, completion and error events; AudioPlayer
 * calls them on AudioPlayerActivity.
 */
public interface PlayerCallback {
}
