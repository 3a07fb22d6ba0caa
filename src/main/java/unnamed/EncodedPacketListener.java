package unnamed;

/**
 * Receives each packet an audio source reads.
 */
public interface EncodedPacketListener {
    void onPacket(EncodedPacket encodedPacket);
}
