/*
 * A single shared EventCallback with no members, so it relies entirely on the interface's
 * defaults.
 */
package app.analytics;

import events.EventCallback;

final class DefaultCallback implements EventCallback {
    static final EventCallback INSTANCE = new DefaultCallback();
}
