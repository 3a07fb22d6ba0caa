/*
 * Ties a MakeupState to a HumanActionDetectHelper: each update the state reports sets the helper's
 * extra flag to whether any makeup is active.
 */
package unnamed;

import com.bilibili.mediautils.RangeMapping;

public final class ProgressBinder {
    public MakeupState source;
    public HumanActionDetectHelper handler;

    public ProgressBinder(MakeupState source, HumanActionDetectHelper handler) {
        this.source = source;
        this.handler = handler;
        // Overwrites any callback the source already had.
        this.source.callback = new ProgressCallback() {
            @Override
            public final void onUpdate() {
                ProgressBinder.this.handler.setExtraFlag(ProgressBinder.this.source.hasActiveMakeup());
            }
        };
    }

    /**
     * 0-1 0-1映射
     */
    public static float normalize(float f) {
        return RangeMapping.linearRangeMapping(0, 1, f, 0, 1);
    }

    public interface ProgressCallback {
        void onUpdate();
    }
}
