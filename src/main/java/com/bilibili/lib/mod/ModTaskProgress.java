/*
 * Keeps the progress value taken from a NotifyRequest.
 */
package com.bilibili.lib.mod;

import app.common.NotifyRequest;

public final class ModTaskProgress {
    private float progress;

    public ModTaskProgress(NotifyRequest request) {
        progress = request.progress;
    }
}
