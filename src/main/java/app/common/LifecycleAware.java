package app.common;

/**
 * 生命视图接口.
 */

public interface LifecycleAware {
    /**
     * attach回调.
     */
    void onAttach();

    /**
     * detach回调.
     */
    void onDetach();
}
