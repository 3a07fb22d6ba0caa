/*
 * Callback that reports whether a status change succeeded, as a single boolean.
 */
package com.bilibili.fd_service.unicom;

public interface StatusCallback {
    void onStatusChanged(boolean success);
}
