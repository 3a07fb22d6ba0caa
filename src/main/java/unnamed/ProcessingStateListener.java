/*
 * Callback for processing-state resets and active-state changes.
 */
package unnamed;

public interface ProcessingStateListener {
    /**
     * 状态改变 重置
     */
    void onReset();

    /**
     * 激活状态改变
     */
    void onActiveChanged(boolean isActive);
}
