package unnamed;

/** Receives each encoded sample's bytes. */
public interface SampleListener {
    void onData(byte[] bytes);
}
