/*
 * Maps a pair of values of two types into a third type.
 */
package app.common;

public interface PairMapper<F, T, H> {
    H map(F f, T t);
}
