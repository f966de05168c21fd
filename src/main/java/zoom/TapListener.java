package zoom;

/**
 * Told when the user taps the zoomable image once.
 */
public interface TapListener {
    void onTap();
}
