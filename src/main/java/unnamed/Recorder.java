/*
 * Common contract for recorders: prepare with a path and optional audio and video configs, then
 * start, flush and stop. writer holds the audio encoder that MuxerRecorder's prepare creates.
 */
package unnamed;

import android.view.Surface;

public abstract class Recorder {
	public AudioEncoder writer;

	abstract Surface getInputSurface();

	abstract void prepare(String uri, EncoderConfig.AudioConfig audioConfig, EncoderConfig.VideoConfig videoConfig);

	abstract void flush();

	abstract void stop();

	abstract void writeAudio(byte[] bytes);

	abstract void setListener(RecordListener recordListener);

	abstract void setConfig(SampleListener sampleListener);

	abstract void start();

	abstract void reset();

}
