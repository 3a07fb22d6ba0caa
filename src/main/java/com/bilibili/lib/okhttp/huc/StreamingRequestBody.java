/*
 * Provides a request body whose bytes come from an OutputStream handed to callers. A subclass
 * calls startOutput with the sink that should receive the bytes and with the declared length, and
 * getOutputStream then returns a stream that forwards writes to that sink. The stream checks the
 * declared length on each write and on close. It shares the closed flag with the body, so isClosed
 * reports its state. contentType is always null, and prepareRequest returns the request unchanged
 * unless a subclass overrides it.
 */
package com.bilibili.lib.okhttp.huc;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.y;

import okio.BufferedSink;
import okio.Timeout;

/**
 * A request body whose content is written through an output stream into a sink.
 * A length of -1 means the length is not known in advance.
 */
abstract class StreamingRequestBody extends RequestBody {
  private long contentLength;
  private OutputStream outputStream;
  private Timeout timeout;
  boolean closed;

  /**
   * Must run before getOutputStream, getTimeout or contentLength are used; until then they return
   * null, null and 0. A length of -1 turns off both byte-count checks.
   */
  protected void startOutput(final BufferedSink bufferedSink, final long length) {
    this.timeout = bufferedSink.timeout();
    this.contentLength = length;

    this.outputStream = new OutputStream() {
      /** Total bytes written by the user of this OutputStream. */
      private long bytesWritten;

      @Override
      public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
      }

      @Override
      public void write(byte[] bytes, int off, int len) throws IOException {
        if (closed) throw new IOException("closed");
        // Example: with length 10 and 8 bytes already written, a 3-byte write fails with "expected
        // 10 bytes but received 11". bytesWritten stays at 8 because it is updated only after this
        // check.
        if (length != -1L && bytesWritten + len > length) {
          throw new ProtocolException("expected " + length
              + " bytes but received " + (bytesWritten + len));
        }
        bytesWritten += len;

        try {
          // Surface interrupted writes as socket timeouts.
          bufferedSink.write(bytes, off, len);
        } catch (InterruptedIOException e) {
          throw new SocketTimeoutException(e.getMessage());
        }
      }

      @Override public void flush() throws IOException {
        // A flush after close is silently ignored, while a write after close throws.
        if (closed) return;
        bufferedSink.flush();
      }

      @Override public void close() throws IOException {
        // The flag is set before the length check. A short close therefore still marks the body
        // closed and blocks later writes, but leaves the sink open. Example: length 10 with 8
        // bytes written throws "expected 10 bytes but received 8".
        closed = true;
        if (length == -1L || bytesWritten >= length) {
          bufferedSink.close();
        } else {
          throw new ProtocolException("expected " + length
              + " bytes but received " + bytesWritten);
        }
      }
    };
  }

  public final OutputStream getOutputStream() {
    return outputStream;
  }

  @Override public final MediaType contentType() {
    return null;
  }

  public final Timeout getTimeout() {
    return timeout;
  }

  public final boolean isClosed() {
    return closed;
  }

  @Override public long contentLength() throws IOException {
    return contentLength;
  }

  public y prepareRequest(y request) throws IOException {
    return request;
  }
}
