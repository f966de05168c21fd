/*
 * Receives an HTTP request's outcome: success text, failure text, or cancellation.
 */
package http;

public interface ResultCallback {
    void onSuccess(String result);

    void onFail(String result);

    void onCancel();
}
