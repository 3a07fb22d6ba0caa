package com.bilibili.lib.mod;

import app.common.UpdateRequest;

interface ModDispatcher {
    /**
     * do init work
     */
    void initialize();

    /**
     * query update
     * @param request uri request
     */
    void update(UpdateRequest request);

    /**
     * query update of a resource pool
     * @param key resource pool
     */
    void queryPool(String key);

    /**
     * status check
     */
    boolean isInitialized();

    /**
     * Optional hook. Implementations with nothing to free can rely on this no-op.
     */
    default void release(){}
}
