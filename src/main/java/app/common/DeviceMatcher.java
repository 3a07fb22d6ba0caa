package app.common;

import android.os.Build;

/**
 * One known device: its Build.DEVICE, its CPU name and its Build.HARDWARE. A CPU name (the tag the
 * caller holds) or, without one, this device's own hardware identifies it.
 */
public class DeviceMatcher {
    private final String device;
    private final String cpuName;
    private final String hardware;

    public DeviceMatcher(String device, String cpuName, String hardware) {
        this.device = device;
        this.cpuName = cpuName;
        this.hardware = hardware;
    }

    public boolean matches(String tag) {
        if (tag != null) {
            return tag.contains(cpuName);
        }
        return device.equals(Build.DEVICE) && hardware.equals(Build.HARDWARE);
    }
}
