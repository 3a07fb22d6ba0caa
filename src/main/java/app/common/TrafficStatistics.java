/*
 * Process-wide counters of bytes and requests sent, with failures also counted separately, plus
 * the time of the last update. The holder class delays creation until the first getInstance call,
 * which needs NeuronManager2 initialized because the verbose flag is read then.
 */
package app.common;

import tv.danmaku.android.log.BLog;

public final class TrafficStatistics {
    private long totalBytes;
    private long failedBytes;
    private int totalRequests;
    private int failedRequests;
    private long lastUpdateTime;
    private final boolean logEnabled = NeuronManager2.getInstance().getConfig().verbose;

    private TrafficStatistics() {
    }

    private static class InstanceHolder {
        /**
         * Created when InstanceHolder is first loaded, which the JVM does once, with thread-safe
         * class initialization.
         */
        private static final TrafficStatistics INSTANCE = new TrafficStatistics();
    }

    public static final TrafficStatistics getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void update(int bytes, boolean success) {
        lastUpdateTime = System.currentTimeMillis();
        totalBytes += bytes;
        ++totalRequests;
        // Failed requests count toward the totals as well as the failure counters.
        if (!success) {
            ++failedRequests;
            failedBytes += bytes;
        }
        if (logEnabled) {
            BLog.v("neuron.statistics", "Update statistics, mTotalBytes=" + totalBytes
                    + ", mFailedBytes=" + failedBytes + ", mTotalRequests=" +
                    totalRequests + ", mFailedRequests=" + failedRequests);
        }
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
