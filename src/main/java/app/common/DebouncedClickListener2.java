/*
 * Click listener that calls onSingleClick only when more than the debounce interval (1000 ms by
 * default) has passed since the previous click.
 */
package app.common;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener2 implements View.OnClickListener {
    private long debounceInterval;
    private long[] clickTimes;

    public DebouncedClickListener2() {
        this(1000);
    }

    public DebouncedClickListener2(long debounceInterval) {
        this.debounceInterval = debounceInterval;
        clickTimes = new long[2];
    }

    protected boolean isFastClick() {
        // Shifts the two-slot window left and stores the new uptime, so slot 0 always holds the
        // previous click, even one that was dropped; clicks at 5000, 5800 and 6500 ms give gaps of
        // 800 and 700, and both are dropped at 1000.
        System.arraycopy(clickTimes,1,clickTimes,0,clickTimes.length-1);
        clickTimes[clickTimes.length-1] = SystemClock.uptimeMillis();
        return clickTimes[clickTimes.length-1] - clickTimes[0] <= debounceInterval;
    }

    @Override
    public void onClick(View v) {
        if(isFastClick()) {
            return;
        }
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
