/*
 * Supplies hotfix settings (device id, network type, CPU architecture, whether patch download is
 * allowed) through a static delegate that must be registered with setDelegate before any getter
 * runs. Each getter first calls ensureDelegate and then forwards to the delegate. The delegate's
 * default methods read the network type from NetworkMonitor and the architecture from resolveArch,
 * which probes the device once and caches the result in the static arch field.
 */
package app.common;

import com.bilibili.lib.foundation.Foundation;

import tv.danmaku.android.util.CpuUtils;

/**
 * 通过 HotfixConfig.setDelegate(delegate) 来修改配置
 */
public class HotfixConfig {

    private static String defaultArch = "default";
    private static String unsupportedArch = "unsupport";
    private static String arch = defaultArch;
    private static Delegate delegate;

    public static void setDelegate(Delegate delegate) {
        HotfixConfig.delegate = delegate;
    }

    public static String getBuvid(){
        ensureDelegate();
        return delegate.getBuvid();
    }

    public static String getNetworkType() {
        ensureDelegate();
        return  delegate.getNetworkType();
    }

    public static String getArch() {
        ensureDelegate();
        return delegate.getArch();
    }

    public static boolean isPatchDownloadEnabled() {
        ensureDelegate();
        return delegate.enablePatchDownload();
    }

    /**
     * In debug builds this throws when no delegate is registered; in other builds it returns
     * without checking.
     */
    private static void ensureDelegate() throws IllegalStateException {
        if (delegate == null && HotfixEnvironment.isDebug()) {
            throw  new IllegalStateException("Call HotfixConfig.setDelegate() first!");
        }
    }



    /**
     * The first call probes the device and stores the answer in arch, so later calls return it at
     * once, even when the answer is "unsupport". An x86 or x86_64 ABI only counts when CpuUtils
     * also reports x86. Any ARM ABI or ARM CPU, including 64-bit, maps to "armeabi-v7a".
     */
    private static String resolveArch() {
        if (!defaultArch.equals(arch)) {
            return arch;
        }
        if (AbiChecker.isX86Abi() || AbiChecker.isX86_64Abi()) {
            if (CpuUtils.isX86(Foundation.instance().getApp())) {
                arch = "x86";
                return arch;
            }
        }
        if (AbiChecker.isArmAbi() || AbiChecker.isArm64Abi()
                || CpuUtils.getArch() == CpuUtils.ARCH.ARM
                || CpuUtils.getArch() == CpuUtils.ARCH.ARM64) {
            arch = "armeabi-v7a";
        } else {
            arch = unsupportedArch;
        }
        return  arch;
    }
    public interface Delegate {

        String getBuvid();

        default String getNetworkType(){
           return  String.valueOf(NetworkMonitor.getInstance().getNetworkType());
        }

        default String getArch() {
            return resolveArch();
        }

        default boolean enablePatchDownload(){
            return true;
        }

    }
}
