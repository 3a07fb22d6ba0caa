/*
 * Limits the JPush registry to Flyme devices by overriding isAvailable.
 */
package com.bilibili.bbq.push.jpush;

import app.common.RomUtils;

public final class JPushConditionalRegistry extends JPushRegistry {
    @Override
    public boolean isAvailable() {
        return RomUtils.isFlyme();
    }
}
