/*
 * Singleton holding the latest search query, its results and a cursor over them, which nextResult
 * and previousResult step through.
 */
package reader.popup;

import com.lorvolin.epubreader.entity.SearchResultEntity;

import java.util.ArrayList;
import java.util.List;

public final class SearchNavigator {
    private static SearchNavigator instance = null;
    private int index = 0;
    private List results = null;
    private String query;

    private SearchNavigator() {
    }

    public static SearchNavigator getInstance() {
        if (instance == null) {
            instance = new SearchNavigator();
        }

        return instance;
    }

    public final SearchResultEntity getCurrentResult() {
        // Reads at the cursor without a bounds check, so the index must lie inside the list.
        return this.results != null ? (SearchResultEntity) this.results.get(this.index) : null;
    }

    public final int getIndex() {
        return this.index;
    }

    public final String getQuery() {
        return this.query;
    }

    public final SearchResultEntity nextResult() {
        // Advances only when another result exists. With 3 results and index 2, it returns null
        // and the cursor stays at 2.
        return this.results != null && this.index + 1 < this.results.size() ? (SearchResultEntity) this.results.get(++this.index) : null;
    }

    public final SearchResultEntity previousResult() {
        return this.results != null && this.index - 1 > -1 ? (SearchResultEntity) this.results.get(--this.index) : null;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setQuery(String query) {
        this.query = query;
    }

    public final void setResults(ArrayList results) {
        // Replaces the list and keeps the index and the query as they were.
        this.results = results;
    }
}
