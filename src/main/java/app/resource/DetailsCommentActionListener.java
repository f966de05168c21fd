/*
 * Callback pair for a start and a stop event.
 */
package app.resource;

public interface DetailsCommentActionListener {
    void onStart();

    void onStop();
}
