/*
 * Reports whether the device lists a given instruction set in Build.SUPPORTED_ABIS; every public
 * check is a linear scan through supports, and isArmAbi accepts either 32-bit ARM name.
 */
package app.common;

import android.os.Build;

/**
 * Which ABIs the device supports (Build.SUPPORTED_ABIS).
 */
final class AbiChecker {
    static boolean isX86Abi() {
        return supports("x86");
    }

    static boolean isX86_64Abi() {
        return supports("x86_64");
    }

    static boolean isArmAbi() {
        return supports("armeabi-v7a") || supports("armeabi");
    }

    static boolean isArm64Abi() {
        return supports("arm64-v8a");
    }

    private static boolean supports(String abi) {
        for (String supported : Build.SUPPORTED_ABIS) {
            if (abi.equals(supported)) {
                return true;
            }
        }
        return false;
    }
}
