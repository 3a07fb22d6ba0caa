/*
 * Public static load and reload flags plus a retry counter, readable and writable process-wide.
 */
package com.bilibili.bbq.space;

public class SpaceGlobalState {
    public static boolean isFirstLoad;
    public static int retryCount = 0;
    public static boolean isReloading = false;
}
