/*
 * Shared state for both muxer wrappers: encoder, started flag, and listener.
 */
package unnamed;

public abstract class MuxerBase {
    public MediaEncoder encoder;
    public boolean started;
    public RecordListener listener;
}
