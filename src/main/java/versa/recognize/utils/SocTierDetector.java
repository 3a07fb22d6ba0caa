package versa.recognize.utils;

import android.os.Build;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import versa.recognize.api.HierarchyEnum;
import versa.recognize.api.HierarchyProvider;

public class SocTierDetector implements HierarchyProvider {

    private boolean forceLow;
    private String tag;

    public SocTierDetector(boolean forceLow, String str) {
        this.forceLow = forceLow;
        this.tag = str;
    }

    /**
     * Only lowercase "kirin" followed by digits matches. 990 and 810 give HIGH, 980 gives MEDIUM,
     * any other number gives LOW.
     */
    private HierarchyEnum detectKirin(String str) {
        Matcher matcher = Pattern.compile("kirin([0-9]+)").matcher(str);
        if (matcher.find()) {
            try {
                int parseInt = Integer.parseInt(matcher.group(1));
                return parseInt == 990 || parseInt == 810 ? HierarchyEnum.HIGH : parseInt == 980 ? HierarchyEnum.MEDIUM : HierarchyEnum.LOW;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * A forced low tier wins over everything. A non-null tag is matched instead of Build.HARDWARE,
     * and a Qualcomm tag is tried only against the Snapdragon patterns. No match yields LOW.
     */
    private HierarchyEnum detectTier(boolean lowOnly, String str) {
        if (lowOnly) {
            return HierarchyEnum.LOW;
        }
        if (str != null) {
            if (str.contains("Qualcomm Technologies")) {
                // MSM must be tried before SM, because "SM([0-9]+)" also finds the digits inside
                // "MSM8974".
                HierarchyEnum detectSnapdragonMsm = detectSnapdragonMsm(str);
                if (detectSnapdragonMsm == null) {
                    detectSnapdragonMsm = detectSnapdragonSdm(str);
                }
                if (detectSnapdragonMsm == null) {
                    detectSnapdragonMsm = detectSnapdragonSm(str);
                }
                if (detectSnapdragonMsm == null) {
                    return HierarchyEnum.LOW;
                }
                return detectSnapdragonMsm;
            }
            HierarchyEnum detectKirin = detectKirin(str);
            if (detectKirin == null) {
                detectKirin = detectHiSilicon(str);
            }
            if (detectKirin == null) {
                detectKirin = detectExynos(str);
            }
            if (detectKirin == null) {
                detectKirin = detectMediaTek(str);
            }
            if (detectKirin == null) {
                return HierarchyEnum.LOW;
            }
            return detectKirin;
        }
        String hardware = Build.HARDWARE;
        if (hardware != null) {
            HierarchyEnum detectSnapdragonMsm2 = detectSnapdragonMsm(hardware);
            if (detectSnapdragonMsm2 == null) {
                detectSnapdragonMsm2 = detectSnapdragonSdm(Build.HARDWARE);
            }
            if (detectSnapdragonMsm2 == null) {
                detectSnapdragonMsm2 = detectSnapdragonSm(Build.HARDWARE);
            }
            if (detectSnapdragonMsm2 == null) {
                detectSnapdragonMsm2 = detectKirin(Build.HARDWARE);
            }
            if (detectSnapdragonMsm2 == null) {
                detectSnapdragonMsm2 = detectHiSilicon(Build.HARDWARE);
            }
            if (detectSnapdragonMsm2 == null) {
                detectSnapdragonMsm2 = detectExynos(Build.HARDWARE);
            }
            if (detectSnapdragonMsm2 == null) {
                detectSnapdragonMsm2 = detectMediaTek(Build.HARDWARE);
            }
            if (detectSnapdragonMsm2 == null) {
                return HierarchyEnum.LOW;
            }
            return detectSnapdragonMsm2;
        }
        return HierarchyEnum.LOW;
    }

    private HierarchyEnum detectHiSilicon(String str) {
        // Lowercase "hi" followed by digits. Only 3680 gives MEDIUM.
        Matcher matcher = Pattern.compile("hi([0-9]+)").matcher(str);
        if (matcher.find()) {
            try {
                return Integer.parseInt(matcher.group(1)) == 3680 ? HierarchyEnum.MEDIUM : HierarchyEnum.LOW;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private HierarchyEnum detectSnapdragonSdm(String str) {
        Matcher matcher = Pattern.compile("SDM([0-9]+)").matcher(str);
        if (matcher.find()) {
            try {
                int parseInt = Integer.parseInt(matcher.group(1));
                // 835 and above give HIGH. 660 to 834, 630 and 636 give MEDIUM.
                return parseInt >= 835 ? HierarchyEnum.HIGH : parseInt >= 660 || parseInt == 630 || parseInt == 636 ? HierarchyEnum.MEDIUM : HierarchyEnum.LOW;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    private HierarchyEnum detectMediaTek(String str) {
        Matcher matcher = Pattern.compile("MT([0-9]+)").matcher(str);
        if (matcher.find()) {
            try {
                int parseInt = Integer.parseInt(matcher.group(1));
                // Only 6771 to 6779 give MEDIUM.
                return (parseInt <= 6770 || parseInt >= 6780) ? HierarchyEnum.LOW : HierarchyEnum.MEDIUM;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private HierarchyEnum detectSnapdragonMsm(String str) {
        Matcher matcher = Pattern.compile("MSM([0-9]+)").matcher(str);
        if (matcher.find()) {
            try {
                int parseInt = Integer.parseInt(matcher.group(1));
                // 8994 to 8997 give MEDIUM.
                if (parseInt >= 8998) {
                    return HierarchyEnum.HIGH;
                }
                return parseInt >= 8994 ? HierarchyEnum.MEDIUM : HierarchyEnum.LOW;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private HierarchyEnum detectSnapdragonSm(String str) {
        Matcher matcher = Pattern.compile("SM([0-9]+)").matcher(str);
        if (matcher.find()) {
            try {
                // There is no MEDIUM tier here: 8150 and above give HIGH, everything else gives
                // LOW.
                return Integer.parseInt(matcher.group(1)) >= 8150 ? HierarchyEnum.HIGH : HierarchyEnum.LOW;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private HierarchyEnum detectExynos(String str) {
        Matcher matcher = Pattern.compile("Exynos([0-9]+)").matcher(str);
        if (matcher.find()) {
            try {
                int parseInt = Integer.parseInt(matcher.group(1));
                // 8895 and above give HIGH. 7420 to 8894 give MEDIUM.
                return parseInt >= 8895 ? HierarchyEnum.HIGH : parseInt >= 7420 ? HierarchyEnum.MEDIUM : HierarchyEnum.LOW;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public HierarchyEnum getHierarchy() {
        return detectTier(this.forceLow, this.tag);
    }
}
