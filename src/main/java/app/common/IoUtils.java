/*
 * Stream helpers for closing without throwing, copying bytes or chars until end of stream, and
 * adding a buffer where none exists. The copy methods close nothing, so callers own both ends and
 * close them, for instance with closeQuietly.
 */
package app.common;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public class IoUtils {

    public static void closeQuietly(InputStream closeable) {
        // The cast selects the Closeable overload; without it this call would resolve to itself
        // and recurse.
        closeQuietly((Closeable) closeable);
    }

    public static void closeQuietly(OutputStream closeable) {
        closeQuietly((Closeable) closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        // A null argument is ignored, and an IOException from close is swallowed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static long copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        return copy(inputStream, outputStream, new byte[4096]);
    }

    public static long copy(InputStream inputStream, OutputStream outputStream, byte[]
            transferBuffer) throws IOException {
        long total = 0;
        for (; ; ) {
            // read may fill only part of the buffer, so only count bytes are written.
            int count = inputStream.read(transferBuffer);
            if (-1 == count) {
                break;
            }
            outputStream.write(transferBuffer, 0, count);
            // A long total can count past 2 GiB without overflowing.
            total += count;
        }

        return total;
    }

    /** The stream itself when it is buffered already, else a buffer of the given size (at least 1 KiB) over it. */
    public static InputStream buffered(InputStream inputStream, int size) {
        if (inputStream instanceof BufferedInputStream) {
            return inputStream;
        }
        // The buffer is at least 1 KiB: sizes 0 or 512 both give 1024.
        return new BufferedInputStream(inputStream, Math.max(size, 1024));
    }

    /** Copies every char of the reader to the writer; closes neither. */
    public static long copy(Reader reader, Writer writer) throws IOException {
        char[] buffer = new char[4096];
        long total = 0;
        int count;
        while ((count = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, count);
            total += count;
        }
        return total;
    }
}
