/*
 * Reads the old file and the patch fully into memory, checks the header, and opens the control,
 * diff and extra blocks as bzip2 streams. It then repeats control triples until newSize bytes are
 * written: c[0] diff bytes are added to old bytes, c[1] bytes are copied from extra, and the old
 * position moves by c[0] plus c[2]. Every failure, an IOException included, surfaces as
 * ModException code 209.
 */
package app.common;

import com.bilibili.lib.mod.exception.ModException;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Applies a bsdiff patch (the BSDIFF40 format: a 32-byte header, then bzip2-compressed control,
 * diff and extra blocks) to an old file, writing the new file.
 */
public final class PatchUtils {
    private PatchUtils() {
    }

    public static void applyPatch(File oldFile, File newFile, File patchFile) throws ModException {
        try {
            byte[] old = Files.readAllBytes(oldFile.toPath());
            byte[] patch = Files.readAllBytes(patchFile.toPath());
            // The header is 8 magic bytes, then three 8-byte numbers: control length, diff length
            // and new size.
            if (patch.length < 32 || !"BSDIFF40".equals(new String(patch, 0, 8, "US-ASCII"))) {
                throw new ModException(209, "not a bsdiff patch: " + patchFile);
            }
            long ctrlLen = offtin(patch, 8);
            long diffLen = offtin(patch, 16);
            long newSize = offtin(patch, 24);
            // Both block lengths must fit in the patch; the extra block is whatever follows them.
            if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || 32 + ctrlLen + diffLen > patch.length) {
                throw new ModException(209, "corrupt patch header: " + patchFile);
            }
            // The parent directory is made so FileOutputStream can create the file.
            File parent = newFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (DataInputStream ctrl = block(patch, 32, ctrlLen);
                 DataInputStream diff = block(patch, 32 + ctrlLen, diffLen);
                 DataInputStream extra = block(patch, 32 + ctrlLen + diffLen, patch.length - 32 - ctrlLen - diffLen);
                 OutputStream out = new FileOutputStream(newFile)) {
                byte[] buf = new byte[8];
                long newPos = 0;
                long oldPos = 0;
                // Ends once newSize bytes are written; a newSize of 0 writes an empty file.
                while (newPos < newSize) {
                    long[] c = new long[3];
                    for (int i = 0; i < 3; i++) {
                        ctrl.readFully(buf);
                        c[i] = offtin(buf, 0);
                    }
                    // Each triple must keep the output within newSize; c[2] may be negative to
                    // move back in the old file.
                    if (c[0] < 0 || c[1] < 0 || newPos + c[0] + c[1] > newSize) {
                        throw new ModException(209, "corrupt patch control: " + patchFile);
                    }
                    byte[] chunk = new byte[(int) c[0]];
                    diff.readFully(chunk);
                    // Bytes are added with wraparound, and diff bytes past either end of the old
                    // file are copied unchanged. Example: diff 0x05 on old 0xFE gives 0x03.
                    for (int i = 0; i < chunk.length; i++) {
                        long at = oldPos + i;
                        if (at >= 0 && at < old.length) {
                            chunk[i] += old[(int) at];
                        }
                    }
                    out.write(chunk);
                    chunk = new byte[(int) c[1]];
                    extra.readFully(chunk);
                    out.write(chunk);
                    newPos += c[0] + c[1];
                    // Example: triple (10, 3, -4) writes 13 new bytes and moves oldPos forward by
                    // 6.
                    oldPos += c[0] + c[2];
                }
            }
        } catch (IOException e) {
            throw new ModException(209, e);
        }
    }

    private static DataInputStream block(byte[] patch, long offset, long length) throws IOException {
        InputStream in = new ByteArrayInputStream(patch, (int) offset, (int) length);
        return new DataInputStream(new BZip2CompressorInputStream(in));
    }

    /** bsdiff's signed 64-bit little-endian number: magnitude in 63 bits, sign in the top bit. */
    private static long offtin(byte[] b, int at) {
        // Example: bytes 05 00 00 00 00 00 00 80 give -5.
        long y = b[at + 7] & 0x7f;
        for (int i = 6; i >= 0; i--) {
            y = (y << 8) | (b[at + i] & 0xff);
        }
        return (b[at + 7] & 0x80) != 0 ? -y : y;
    }
}
