/*
 * Writes a data object to a buffered stream, reports success, and names itself by id.
 */
package app.transform;

import java.io.BufferedOutputStream;

public interface DataCache {
    boolean encode(Object data, BufferedOutputStream os);

    String getId();
}
