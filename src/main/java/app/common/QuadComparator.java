/*
 * Compares four values of four possibly different types to one int.
 */
package app.common;

public interface QuadComparator<T,E,F,H> {
    int compare(F f, T t, E e, H h);
}
