/*
 * Generic contract with five operations over a data item T, a track-like E and an engine-like F.
 */
package app.common;

public interface MuxHandler<T, E, F> {

    int execute(E nvsVideoTrack, T muxInfo);

    boolean check(F nvsTimeline, T muxInfo, E nvsVideoTrack);

    int rollback(E nvsVideoTrack, T muxInfo);

    void reset(E nvsVideoTrack, T muxInfo);

    boolean verify(F nvsTimeline, T muxInfo);

}
