/*
 * Compares a value of the second type against one of the first.
 */
package app.common;

public interface ReverseComparator<T, E> {
    int compare(E something,T other);
}
