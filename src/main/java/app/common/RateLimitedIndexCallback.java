/*
 * Index callback that forwards a change to dispatchIndex only when it comes more than windowMillis
 * (1000 by default) after the previous call, measured with uptime.
 */
package app.common;

import android.os.SystemClock;

public abstract class RateLimitedIndexCallback implements IndexCallback {

    /**
     * 两次回调之间的最小间隔，毫秒
     */
    private long windowMillis;
    private long[] timestamps;

    public RateLimitedIndexCallback() {
        this(1000L);
    }

    public RateLimitedIndexCallback(long windowMillis) {
        this.windowMillis = windowMillis;
        this.timestamps = new long[2];
    }

    /**
     * 记录本次调用时间
     *
     * @return 与上一次调用的间隔是否不超过最小间隔
     */
    protected boolean isTooFrequent() {
        // Shifts the previous time down and stores now, so even a dropped call restarts the
        // window. With 1000 ms: calls at 5000 and 5600 differ by 600 and the second is dropped; a
        // third at 6700 is 1100 after 5600 and is dispatched.
        System.arraycopy(timestamps, 1, timestamps, 0, timestamps.length - 1);
        timestamps[timestamps.length - 1] = SystemClock.uptimeMillis();
        return timestamps[timestamps.length - 1] - timestamps[0] <= windowMillis;
    }

    @Override
    public void onIndexChanged(int index) {
        if (isTooFrequent()) {
            return;
        }

        dispatchIndex(index);
    }

    /**
     * 当索引需要发生改变时回调
     *
     * @param index - 最新的索引值
     */
    public abstract void dispatchIndex(int index);
}
