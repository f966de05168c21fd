package app.player;

/**
 * Marks the screen that receives VideoPlayer's playback events; VideoPlayer calls them on
 * MediaPlayerActivity.
 */
public interface PlayerCallback2 {
}
