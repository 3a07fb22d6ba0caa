/*
 * Ranks the device's chip as LOW, MEDIUM or HIGH by finding a family prefix followed by digits and
 * comparing the model number with fixed thresholds. getHierarchy passes the constructor values to
 * detectTier, which returns LOW when forceLow is set. Otherwise detectTier tries the family
 * detectors in turn until one returns a non-null tier. A non-null tag is used in place of
 * Build.HARDWARE, and with a tag the Snapdragon patterns run only if it mentions Qualcomm
 * Technologies, while the other families run only if it does not. Any string that no detector
 * recognizes ranks LOW.
 */
package versa.recognize.utils;

import android.os.Build;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import versa.recognize.api.HierarchyEnum;
import versa.recognize.api.HierarchyProvider;

public class SocTierDetector implements HierarchyProvider {

    private boolean forceLow;
    private String tag;

    public SocTierDetector(boolean forceLow, String tag) {
        this.forceLow = forceLow;
        this.tag = tag;
    }

    /**
     * Returns null when no "kirin" followed by digits is found, so detectTier moves on; only 990
     * and 810 rank HIGH, only 980 MEDIUM, and kirin970 is LOW.
     */
    private HierarchyEnum detectKirin(String hardware) {
        Matcher matcher = Pattern.compile("kirin([0-9]+)").matcher(hardware);
        if (matcher.find()) {
            try {
                int model = Integer.parseInt(matcher.group(1));
                return model == 990 || model == 810 ? HierarchyEnum.HIGH : model == 980 ? HierarchyEnum.MEDIUM : HierarchyEnum.LOW;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    private HierarchyEnum detectTier(boolean lowOnly, String tag) {
        if (lowOnly) {
            return HierarchyEnum.LOW;
        }
        // The tag replaces Build.HARDWARE entirely, and the hardware string is read only when no
        // tag was given.
        if (tag != null) {
            if (tag.contains("Qualcomm Technologies")) {
                // MSM runs before SM because "SM([0-9]+)" also finds "SM8953" inside "MSM8953",
                // which would rank HIGH instead of LOW.
                HierarchyEnum tier = detectSnapdragonMsm(tag);
                if (tier == null) {
                    tier = detectSnapdragonSdm(tag);
                }
                if (tier == null) {
                    tier = detectSnapdragonSm(tag);
                }
                if (tier == null) {
                    return HierarchyEnum.LOW;
                }
                return tier;
            }
            // Tags without the Qualcomm phrase never reach the Snapdragon detectors, so a tag
            // holding only "SDM845" ranks LOW.
            HierarchyEnum tier = detectKirin(tag);
            if (tier == null) {
                tier = detectHiSilicon(tag);
            }
            if (tier == null) {
                tier = detectExynos(tag);
            }
            if (tier == null) {
                tier = detectMediaTek(tag);
            }
            if (tier == null) {
                return HierarchyEnum.LOW;
            }
            return tier;
        }
        String hardware = Build.HARDWARE;
        if (hardware != null) {
            HierarchyEnum tier = detectSnapdragonMsm(hardware);
            if (tier == null) {
                tier = detectSnapdragonSdm(Build.HARDWARE);
            }
            if (tier == null) {
                tier = detectSnapdragonSm(Build.HARDWARE);
            }
            if (tier == null) {
                tier = detectKirin(Build.HARDWARE);
            }
            if (tier == null) {
                tier = detectHiSilicon(Build.HARDWARE);
            }
            if (tier == null) {
                tier = detectExynos(Build.HARDWARE);
            }
            if (tier == null) {
                tier = detectMediaTek(Build.HARDWARE);
            }
            if (tier == null) {
                return HierarchyEnum.LOW;
            }
            return tier;
        }
        return HierarchyEnum.LOW;
    }

    private HierarchyEnum detectHiSilicon(String hardware) {
        // Lowercase "hi" is matched anywhere, so "chi123" also matches and ranks LOW; only hi3680
        // is MEDIUM.
        Matcher matcher = Pattern.compile("hi([0-9]+)").matcher(hardware);
        if (matcher.find()) {
            try {
                return Integer.parseInt(matcher.group(1)) == 3680 ? HierarchyEnum.MEDIUM : HierarchyEnum.LOW;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private HierarchyEnum detectSnapdragonSdm(String hardware) {
        Matcher matcher = Pattern.compile("SDM([0-9]+)").matcher(hardware);
        if (matcher.find()) {
            try {
                int model = Integer.parseInt(matcher.group(1));
                // SDM835 and up rank HIGH, then 660 to 834 plus 630 and 636 rank MEDIUM, so SDM636
                // is MEDIUM and SDM450 is LOW.
                return model >= 835 ? HierarchyEnum.HIGH : model >= 660 || model == 630 || model == 636 ? HierarchyEnum.MEDIUM : HierarchyEnum.LOW;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    private HierarchyEnum detectMediaTek(String hardware) {
        Matcher matcher = Pattern.compile("MT([0-9]+)").matcher(hardware);
        if (matcher.find()) {
            try {
                int model = Integer.parseInt(matcher.group(1));
                // Only 6771 to 6779 rank MEDIUM, so MT6775 is MEDIUM while MT6770 and MT6795 are
                // LOW.
                return (model <= 6770 || model >= 6780) ? HierarchyEnum.LOW : HierarchyEnum.MEDIUM;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private HierarchyEnum detectSnapdragonMsm(String hardware) {
        Matcher matcher = Pattern.compile("MSM([0-9]+)").matcher(hardware);
        if (matcher.find()) {
            try {
                int model = Integer.parseInt(matcher.group(1));
                // MSM8996 falls in the 8994 to 8997 band and ranks MEDIUM.
                if (model >= 8998) {
                    return HierarchyEnum.HIGH;
                }
                return model >= 8994 ? HierarchyEnum.MEDIUM : HierarchyEnum.LOW;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private HierarchyEnum detectSnapdragonSm(String hardware) {
        Matcher matcher = Pattern.compile("SM([0-9]+)").matcher(hardware);
        if (matcher.find()) {
            try {
                // There is no MEDIUM band here, so SM6150 ranks LOW.
                return Integer.parseInt(matcher.group(1)) >= 8150 ? HierarchyEnum.HIGH : HierarchyEnum.LOW;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private HierarchyEnum detectExynos(String hardware) {
        Matcher matcher = Pattern.compile("Exynos([0-9]+)").matcher(hardware);
        if (matcher.find()) {
            try {
                int model = Integer.parseInt(matcher.group(1));
                // Exynos7870 ranks MEDIUM, falling between 7420 and 8894, while Exynos5433 ranks
                // LOW.
                return model >= 8895 ? HierarchyEnum.HIGH : model >= 7420 ? HierarchyEnum.MEDIUM : HierarchyEnum.LOW;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public HierarchyEnum getHierarchy() {
        // Detection reruns on every call, and nothing is cached.
        return detectTier(this.forceLow, this.tag);
    }
}
