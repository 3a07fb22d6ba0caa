/*
 * Keeps the fail code taken from a NotifyRequest.
 */
package com.bilibili.lib.mod;

import app.common.NotifyRequest;

public final class ModTaskError {
    private int errorCode;

    public ModTaskError(NotifyRequest request) {
        this.errorCode = request.failCode;
    }
}
