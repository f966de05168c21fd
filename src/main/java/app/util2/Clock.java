package app.util2;

/**
 * A source of the current time in milliseconds, so the time can be supplied from elsewhere.
 */
public interface Clock {
    long now();
}
