/*
 * Int comparison taking the second type parameter's value before the first's.
 */
package app.common;

public interface ReversePairMatcher<T, H> {
    int compare(H h, T t);
}
