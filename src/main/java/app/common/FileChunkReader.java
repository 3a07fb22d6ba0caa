package app.common;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads one upload chunk: the bytes of the file from position pos, as many as the buffer holds.
 */
public final class FileChunkReader {

    private FileChunkReader() {
    }

    /**
     * Returns the number of bytes read, or -1 at the end of the file.
     */
    public static int readChunk(RandomAccessFile file, long pos, byte[] buffer) throws IOException {
        file.seek(pos);
        return file.read(buffer);
    }
}
