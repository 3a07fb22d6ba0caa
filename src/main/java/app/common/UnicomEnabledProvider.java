/*
 * Singleton condition whose check always returns true; its one instance is created eagerly, and
 * the private constructor stops others from being made.
 */
package app.common;

import com.bilibili.fd_service.unicom.BooleanCondition;

public class UnicomEnabledProvider implements BooleanCondition {

    private static final UnicomEnabledProvider INSTANCE = new UnicomEnabledProvider();

    private UnicomEnabledProvider() {
    }

    public static UnicomEnabledProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean check() {
        return true;
    }
}
