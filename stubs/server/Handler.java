// Stand-in for the app's API server (not available): one endpoint's work, from the request to the answer.
package server;

public interface Handler {

    Answer handle(Request request) throws Exception;
}
