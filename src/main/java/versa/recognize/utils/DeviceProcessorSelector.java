/*
 * Chooses the processing unit for a device identified by a tag string. Tags that match any entry
 * in a fixed device list get the CPU. Other tags get the GPU only when the native layer reports
 * OpenCL support.
 */
package versa.recognize.utils;

import app.common.DeviceMatcher;

import versa.recognize.JniMethods;
import versa.recognize.api.ProcessorUnit;
import versa.recognize.api.UnitProvider;

public class DeviceProcessorSelector implements UnitProvider {

    private String tag;

    public DeviceProcessorSelector(String tag) {
        this.tag = tag;
    }

    @Override
    public ProcessorUnit getUnit() {
        return selectUnit(this.tag);
    }

    private ProcessorUnit selectUnit(String tag) {
        // Devices known to need the CPU regardless of OpenCL support
        DeviceMatcher[] matchers = {
                new DeviceMatcher("hermes", "MT6795M", "mt6795"),
                new DeviceMatcher("bacon", "Qualcomm MSM8974PRO-AC", "bacon"),
                new DeviceMatcher("CHM-CL00", "Qualcomm Technologies, Inc MSM8939", "qcom")};
        // A match returns CPU at once, so the native OpenCL query runs only for unlisted devices.
        for (DeviceMatcher matcher : matchers) {
            if (matcher.matches(tag)) {
                return ProcessorUnit.CPU;
            }
        }
        return JniMethods.isSupportOpenCL() ? ProcessorUnit.GPU : ProcessorUnit.CPU;
    }
}
