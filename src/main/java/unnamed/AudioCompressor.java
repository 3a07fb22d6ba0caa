/*
 * Computes a per-sample gain that holds peaks near a fixed threshold, keeping separate envelope
 * and gain state for two interleaved channels. Envelope and gain each follow the input through
 * attack or release smoothing; with both coefficients at 1.0 the gain is simply min(1, threshold /
 * |x|).
 */
package unnamed;

public final class AudioCompressor {

    // the sampling rate of audio data
    private int sampleRate;
    // count of the data stream's channel
    int channels;

    // threshold in linear scale
    private float threshold;
    float outputGain;
    private float attackCoef;
    private float releaseCoef;

    private float envelopeOne;
    private float envelopeTwo;
    private float gainOne;
    private float gainTwo;


    public AudioCompressor(int channelConfig, int rate) {
        channels = channelConfig;
        sampleRate = rate;

        envelopeOne = 0.0f;
        envelopeTwo = 0.0f;
        gainOne = 1.0f;
        gainTwo = 1.0f;

        float thresholdDb = -0.015f;
        float gainDb = 0.0f;

        // 10 raised to -0.015 is about 0.966, and outputGain is 10 raised to 0, which is 1.
        threshold = (float) Math.pow(10.0, thresholdDb);
        outputGain = (float) Math.pow(10.0, gainDb);

        // dividing by zero makes both coefficients 1.0 for a positive sample rate
        attackCoef = 1.0f - (float) Math.exp(-2200.0 / sampleRate / 0.0);
        releaseCoef = 1.0f - (float) Math.exp(-2200.0 / sampleRate / 0.0);
    }

    /**
     * true selects the Two state and false the One state; PcmMixer passes false only for odd
     * indexes of stereo data. Example: x = -1.2 gives envelope 1.2 and gain 0.966 / 1.2 ≈ 0.805,
     * while x = 0.5 gives 1.93, capped to 1.
     */
    final float computeGain(float x, boolean first) {
        float input = x;
        if (input < 0.0)
            input = -input;

        float envelope;
        if (first)
            envelope = envelopeTwo;
        else
            envelope = envelopeOne;

        if (input > envelope)
            envelope = attackCoef * input + (1.0f - attackCoef) * envelope;
        else
            envelope = releaseCoef * input + (1.0f - releaseCoef) * envelope;

        // A zero envelope makes the ratio infinite, and min keeps the gain at 1.
        float envInDb = Math.min(1.0f, threshold / envelope);

        float gainTemp;
        if (first)
            gainTemp = gainTwo;
        else
            gainTemp = gainOne;
        if (envInDb < gainTemp)
            gainTemp = attackCoef * envInDb + (1.0f - attackCoef) * gainTemp;
        else
            gainTemp = releaseCoef * envInDb + (1.0f - releaseCoef) * gainTemp;

        if (first) {
            envelopeTwo = envelope;
            gainTwo = gainTemp;
        } else {
            envelopeOne = envelope;
            gainOne = gainTemp;
        }

        return gainTemp;
    }
}
