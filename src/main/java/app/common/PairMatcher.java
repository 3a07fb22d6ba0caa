/*
 * Compares a value of one type with another type's, giving an int.
 */
package app.common;

public interface PairMatcher<T, H> {

    int compare(T t, H h);
}
