package app.common;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

    public static void closeQuietly(InputStream closeable) {
        closeQuietly((Closeable) closeable);
    }

    public static void closeQuietly(OutputStream closeable) {
        closeQuietly((Closeable) closeable);
    }

    /**
     * Null is allowed, and an IOException from close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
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

    /**
     * Reads until read returns -1 and closes neither stream. The total is a long, so counts past
     * the int range still fit.
     */
    public static long copy(InputStream inputStream, OutputStream outputStream, byte[]
            transferBuffer) throws IOException {
        long total = 0;
        for (; ; ) {
            int count = inputStream.read(transferBuffer);
            if (-1 == count) {
                break;
            }
            outputStream.write(transferBuffer, 0, count);
            total += count;
        }

        return total;
    }
}
