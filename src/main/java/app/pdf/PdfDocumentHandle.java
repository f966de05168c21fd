/*
 * Holds a timestamp, a lock object and an Integer-to-Long map.
 */
package app.pdf;

import java.util.HashMap;

public final class PdfDocumentHandle {
    public long timestamp;
    public final Object lock = new Object();
    public final HashMap<Integer, Long> entries = new HashMap<>();
}
