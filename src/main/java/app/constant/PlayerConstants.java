package app.constant;

/** Settings of the video player. */
public final class PlayerConstants {
    /** Port of the local HTTP server that serves downloaded HLS playlists (127.0.0.1). */
    public static int localPort = 8080;

    private PlayerConstants() {
    }
}
