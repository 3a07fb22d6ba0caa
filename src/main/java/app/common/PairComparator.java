/*
 * Compares two values of possibly different types, returning an int.
 */
package app.common;

public interface PairComparator<T, H> {

    int compare(T t, H other);
}
