/*
 * Receives the parsed marks for a page once they are loaded.
 */
package app.pdf;

import java.util.List;

public interface PageMarksListener {
    void onMarksLoaded(int page, List marks);
}
