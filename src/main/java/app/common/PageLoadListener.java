package app.common;

import java.util.List;

/**
 * Answers a page loaded from the media store (on the main thread): the page's items and the count
 * of all items of the query.
 */
public interface PageLoadListener<T> {
    void onPageLoaded(List<T> items, int totalCount);

    /** Whether the file at this path is left out of the page. */
    boolean shouldSkip(String uri);
}
