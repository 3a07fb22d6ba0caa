/*
 * Single-method contract that applies a data item T to a target E and returns an int code.
 */
package app.common;

public interface MuxStep<T, E> {

    int apply(T muxInfo, E nvsVideoTrack);

}
