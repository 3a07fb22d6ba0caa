/*
 * Carries the settings for one recording: the output path and shared EGL context are fixed at
 * construction, while the video and audio settings and the flag bits are filled in later.
 * VideoConfig swaps width and height when its upright argument is false. AudioConfig always uses a
 * 64000 bit rate.
 */
package unnamed;

import javax.microedition.khronos.egl.EGLContext;

/**
 * 抽象结构，描述视频编码数据结构
 */
public final class EncoderConfig {
    public final EGLContext eglContext;
    public final String outputPath;
    public VideoConfig video;
    public AudioConfig audio;
    public int flags;

    public EncoderConfig(String outputPath, EGLContext eglContext) {
        this.outputPath = outputPath;
        this.eglContext = eglContext;
    }

    public static final class VideoConfig {
        final String mimeType;
        final int bitrate;
        public final int degree;
        final int iFrameInterval;
        public final int frameRate;
        private final int width;
        private final int height;
        /**
         * Starts true, but the constructor always overwrites it with the upright argument.
         */
        private boolean rotated = true;

        public VideoConfig(String mimeType,
                           int bitrate,
                           int iFrameInterval,
                           int width,
                           int height,
                           boolean upright,
                           int rotationDegree) {
            this.mimeType = mimeType;
            this.bitrate = bitrate;
            this.iFrameInterval = iFrameInterval;
            this.width = width;
            this.height = height;
            rotated = upright;
            degree = rotationDegree;
            // The frame rate is fixed at 30 and is not taken from any argument.
            frameRate = 30;
        }

        /**
         * With upright false the axes swap, so a 720 by 1280 config encodes 1280 wide and 720
         * high.
         */
        public int getEncodeWidth() {
            return rotated ? width : height;
        }

        public int getEncodeHeight() {
            return rotated ? height : width;
        }
    }

    public static final class AudioConfig {
        String mimeType;
        public int sampleRate;
        public int channelCount;
        int bitrate;
        private int encoding;

        /**
         * Leaves channelCount and encoding at 0 and assumes 44100 Hz.
         */
        public AudioConfig(String mimeType) {
            this.mimeType = mimeType;
            this.bitrate = 64000;
            this.sampleRate = 44100;
        }

        public AudioConfig(String mimeType, int sampleRate, int channelCount, int encoding) {
            this.mimeType = mimeType;
            this.bitrate = 64000;
            this.sampleRate = sampleRate;
            this.channelCount = channelCount;
            this.encoding = encoding;
        }
    }
}
