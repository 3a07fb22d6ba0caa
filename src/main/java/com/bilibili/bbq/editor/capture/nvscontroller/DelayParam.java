/*
 * Keeps a delay as a long, 0 after reset, and stores it under the "delay" config key through
 * EditDataBuilder, reading it back with EditDataReader.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

import android.text.TextUtils;

public class DelayParam extends ParamController<Long> {
    private long delay;

    @Override
    public void reset() {
        super.reset();
        delay = 0;
    }

    @Override
    public void saveState(EditDataBuilder builder) {
        builder.putConfig("delay", String.valueOf(delay));
    }

    @Override
    public void restoreState(EditDataReader reader) {
        String delayStr = reader.getConfig("delay");
        if (!TextUtils.isEmpty(delayStr)) {
            // A missing or empty stored string restores 0, while a non-numeric one makes
            // Long.valueOf throw.
            delay = Long.valueOf(delayStr);
        } else {
            delay = 0;
        }
    }

    public boolean setValue(Long delay) {
        this.delay = delay;
        return true;
    }

    public Long getDelay() {
        return delay;
    }
}
