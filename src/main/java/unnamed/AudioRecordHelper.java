/*
 * Captures microphone audio as packets. Users set the AudioRecord, sizes and callback as public
 * fields. CaptureThread polls every 10 ms until recording is true, a recorder exists and readSize
 * is positive. It then reads readSize bytes at a time and sends each read to the callback, stamped
 * with the time since the first read. stop clears the flag and the start time, and release also
 * ends the thread, frees the recorder and drops the callback.
 */
package unnamed;

import android.media.AudioRecord;
import android.os.SystemClock;

/**
 * Reads the microphone on its own thread while recording and hands each read to the callback as a
 * packet (data, byte count, time since start in microseconds).
 */
public final class AudioRecordHelper {
    public int sampleRate;
    public int channelConfig;
    public int audioFormat;
    public int bufferSize;
    public int minBufferSize;
    public int readSize;
    public AudioRecord audioRecord;
    public EncodedPacketListener callback;
    public volatile boolean recording;
    public CaptureThread captureThread;
    /**
     * Zero means the session has not begun. The thread sets it at the first read, and stop resets
     * it so the next session's timestamps start again from zero.
     */
    private long startMs;

    public final class CaptureThread extends Thread {
        private volatile boolean quit;

        public CaptureThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            while (!quit) {
                // The field is copied once, so the rest of this iteration uses one reference even
                // if release nulls audioRecord meanwhile.
                AudioRecord record = audioRecord;
                if (!recording || record == null || readSize <= 0) {
                    SystemClock.sleep(10);
                    continue;
                }
                if (startMs == 0) {
                    startMs = SystemClock.elapsedRealtime();
                }
                // Each read gets a new array because the packet keeps it. A shared buffer would be
                // overwritten by the next read while a listener still held it.
                byte[] buffer = new byte[readSize];
                int read = record.read(buffer, 0, readSize);
                if (read <= 0) {
                    SystemClock.sleep(10);
                    continue;
                }
                EncodedPacket packet = new EncodedPacket();
                packet.data = buffer;
                packet.size = read;
                // Example: 1.5 s after the first read, 1500 ms times 1000 gives a timestamp of
                // 1,500,000 µs.
                packet.timestampUs = (int) ((SystemClock.elapsedRealtime() - startMs) * 1000);
                EncodedPacketListener listener = callback;
                if (listener != null) {
                    listener.onPacket(packet);
                }
            }
        }

        /**
         * The flag ends the loop at its next check, and the interrupt is meant to cut short any
         * wait the thread is in.
         */
        void quit() {
            quit = true;
            interrupt();
        }
    }

    public void stop() {
        recording = false;
        startMs = 0;
        // The recorder is stopped only while it reports RECORDSTATE_RECORDING, so stop is never
        // called on an idle recorder.
        if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
        }
    }

    public void release() {
        // Clearing recording first sends the thread into its idle sleep before the recorder is
        // released and nulled.
        stop();
        if (captureThread != null) {
            captureThread.quit();
            captureThread = null;
        }
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        callback = null;
    }
}
