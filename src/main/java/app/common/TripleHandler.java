/*
 * Handles three values to an int result, or a single value alone.
 */
package app.common;

public interface TripleHandler<T, E, K> {
    int handle(T t, E e, K k);

    void handleSingle(T t);
}
