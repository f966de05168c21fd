package events;

/**
 * Marker for the analytics event callbacks; DefaultCallback implements it and declares no method.
 */
public interface EventCallback {
}
