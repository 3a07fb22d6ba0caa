/*
 * Compares a value of the second type with one of the first.
 */
package app.common;

public interface ValueComparator<T,E> {
    int compare(E something, T other);
}
