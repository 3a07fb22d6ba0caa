package app.common;

/**
 * Generic over the info type T, the track type E and a context type F.
 */
public interface MuxHandler<T, E, F> {

    int execute(E nvsVideoTrack, T muxInfo);

    boolean check(F nvsTimeline, T muxInfo, E t);

    int rollback(E t, T muxInfo);

    void reset(E e, T t);

    boolean verify(F nvsTimeline, T miux);

}
