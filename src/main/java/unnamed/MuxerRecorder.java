/*
 * Records audio and video into an MPEG-4 file through a MediaMuxerWrapper session holding up to
 * two encoders. prepare creates the session and encoders, and start and stop drive the session's
 * encoders in the same order. flush ends the video stream. The video encoder supplies the input
 * Surface that frames are rendered into; without a video config, getInputSurface returns null.
 */
package unnamed;

import android.media.MediaMuxer;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;

public final class MuxerRecorder extends Recorder {
  private VideoEncoder surfaceWriter;
  private MediaMuxerWrapper session;

  @Override
  public final void stop() {
    // Stops the paired encoder before the other one and drops every reference, so a later start
    // does nothing until prepare runs again.
    if (session != null) {
      if (session.pairedEncoder != null) {
        session.pairedEncoder.stopRecording();
        session.pairedEncoder = null;
      }
      if (session.encoder != null) {
        session.encoder.stopRecording();
        session.encoder = null;
      }
      session = null;
    }
  }

  @Override
  public final void prepare(String filePath, EncoderConfig.AudioConfig audioConfig, EncoderConfig.VideoConfig videoConfig) {
    session = new MediaMuxerWrapper();
    MediaMuxerWrapper mediaMuxerWrapper = session;
    // MediaMuxer needs API 18. Below that the muxer stays unset and preparation goes on; on
    // IOException the session is dropped, as after stop.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      try {
        mediaMuxerWrapper.mediaMuxer = new MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
      } catch (IOException e) {
        e.printStackTrace();
        session = null;
        return;
      }
    }
    // Resets the new session's track bookkeeping before any encoder is created.
    mediaMuxerWrapper.startedTrackCount = 0;
    mediaMuxerWrapper.trackCount = 0;
    mediaMuxerWrapper.started = false;
    if (videoConfig != null) {
      surfaceWriter = new VideoEncoder(session, videoConfig);
    }
    if (audioConfig != null) {
      writer = new AudioEncoder(session, audioConfig);
    }
    // Only encoders the session holds are prepared. An IOException from one skips the rest and is
    // thrown on, so the caller's start fails and stops this recorder.
    try {
      MediaMuxerWrapper mediaMuxerWrapper2 = session;
      if (mediaMuxerWrapper2.pairedEncoder != null) {
        mediaMuxerWrapper2.pairedEncoder.prepare();
      }
      if (mediaMuxerWrapper2.encoder != null) {
        mediaMuxerWrapper2.encoder.prepare();
      }
    } catch (IOException e2) {
      throw new RuntimeException(e2);
    }
  }

  @Override
  public final void setListener(RecordListener listener) {
    // A listener set before prepare or after stop is dropped, because no session exists then.
    if (session != null) {
      session.listener = listener;
    }
  }

  @Override
  public final void start() {
    if (session != null) {
      if (session.pairedEncoder != null) {
        session.pairedEncoder.startRecording();
      }
      if (session.encoder != null) {
        session.encoder.startRecording();
      }
    }
  }

  @Override
  public final Surface getInputSurface() {
    if (surfaceWriter != null) {
      return surfaceWriter.inputSurface;
    }
    return null;
  }

  @Override
  public final void flush() {
    if (surfaceWriter == null) {
      return;
    }

    // Ends the video stream before draining it; flush does nothing when prepare had no video
    // config.
    surfaceWriter.signalEndOfStream();
    surfaceWriter.drain();
  }

  @Override
  public final void setConfig(SampleListener sampleListener) {
    // Routes the video encoder's output samples to the given listener; prepare must have had a
    // video config.
    surfaceWriter.outputSink = sampleListener;
  }

  @Override
  public final void writeAudio(byte[] bytes) {
  }

  @Override
  final void reset() {
  }
}
