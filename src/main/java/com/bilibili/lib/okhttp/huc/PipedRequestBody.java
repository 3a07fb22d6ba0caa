package com.bilibili.lib.okhttp.huc;

import app.common.UnrepeatableRequestBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Pipe;

/**
 * A request body whose bytes are written to its output stream and passed through a pipe
 * to the request sink.
 */
final class PipedRequestBody extends StreamingRequestBody implements UnrepeatableRequestBody {
  /**
   * The pipe holds at most 8192 bytes, so writes to the output stream block until writeTo drains
   * it.
   */
  private final Pipe pipe = new Pipe(8192);

  PipedRequestBody(long contentLength) {
    startOutput(Okio.buffer(pipe.sink()), contentLength);
  }

  @Override public void writeTo(BufferedSink sink) throws IOException {
    Buffer buffer = new Buffer();
    // Copies until the writer closes the pipe's sink, which makes read return -1.
    while (pipe.source().read(buffer, 8192) != -1) {
      sink.write(buffer, buffer.size());
    }
  }
}
