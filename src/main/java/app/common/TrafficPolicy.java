/*
 * Tracks an upload interval and a batch size taken from the neuron config, both backing off on
 * congestion. The interval grows linearly with random jitter until it reaches its limit, and the
 * batch size halves toward its minimum.
 */
package app.common;

import java.util.Random;

import tv.danmaku.android.log.BLog;

public class TrafficPolicy {

    private final long initialInterval;
    private final long maxInterval;
    private long currentInterval;

    private final int initialBatchSize;
    private final int minBatchSize;
    private int batchSize;

    private final int jitterBound;
    private final boolean logEnabled;

    public TrafficPolicy() {
        NeuronConfig config = NeuronManager2.getInstance().getConfig();
        initialInterval = config.retryCount * 1000L;
        maxInterval = config.idleTimeoutSeconds * 1000L;
        currentInterval = initialInterval;

        initialBatchSize = config.pageViewTimeoutSeconds;
        minBatchSize = config.batchSize;
        batchSize = initialBatchSize;

        // Random.nextInt needs a positive bound, so onCongestion requires an initialInterval of at
        // least 2 ms.
        jitterBound = (int) (initialInterval / 2);
        logEnabled = config.verbose;
        if (logEnabled) {
            BLog.i("neuron.traffic", "Traffic policy initial interval=" + currentInterval +
                    ", batchSize=" + batchSize);
        }

    }

    public void onCongestion(boolean congestion) {
        if (!congestion) {
            return;
        }
        // The check comes before the increase, so the interval can pass maxInterval by one step.
        // With initial 2000 ms and max 5000 ms it goes 2000, then 4000 to 4999, then 6000 to 7998,
        // and then stops growing.
        if (currentInterval < maxInterval) {
            currentInterval += initialInterval;
            currentInterval += new Random().nextInt(jitterBound);
        }
        if (batchSize > minBatchSize) {
            // Integer halving stops once the size is at or below the minimum but can land under
            // it: 100 with a minimum of 10 goes 50, 25, 12, 6.
            batchSize /= 2;
        }
        if (logEnabled) {
            BLog.i("neuron.traffic", "Traffic policy updated by congestion " +
                    "interval=" + currentInterval + ", batchSize=" + batchSize);
        }
    }

    public long getCurrentInterval() {
        return currentInterval;
    }

    public int getBatchSize() {
        return batchSize;
    }

}
