/*
 * Measures how long a page takes to load, keeping one PageSpeedDetector per page name in a static
 * map so that repeated visits reuse it. prepare marks a time before the page exists, start takes
 * the start time from the page's bundle, and resume reuses the time marked by prepare. Each
 * returns a tracker that wraps the page's detector. stop hands the measured time on for reporting,
 * while pause and cancel drop it.
 */
package app.common;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 页面进入追踪器
 */
public class PageLoadTracker extends BaseDetector {
    String pageName;
    PageSpeedDetector detector;

    public PageLoadTracker(String pageName, PageSpeedDetector detector) {
        this.pageName = pageName;
        this.detector = detector;
    }

    public static PageLoadTracker resume(String pageName) {
        // An unknown page name yields a tracker with a null detector, whose methods then do
        // nothing.
        PageSpeedDetector detector = detectors.get(pageName);
        if (detector != null) {
            try {
                // Read before reset, because reset clears startTime. The saved value becomes the
                // segment start, so timing runs from the last markStart, or is empty when that
                // value is 0.
                long recordStart = detector.getStartTime();
                detector.reset();
                detector.setRecordStart(recordStart);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new PageLoadTracker(pageName, detector);
    }

    private static HashMap<String, PageSpeedDetector> detectors = new HashMap<>();

    public static PageLoadTracker start(String pageName, Bundle bundle) {
        PageSpeedDetector detector = detectors.get(pageName);
        try {
            long start = 0;
            if (bundle != null) {
                // A missing key gives 0. With no segment and no accumulated time the period comes
                // to 0, so stop reports nothing.
                start = bundle.getLong("_page_start", 0);
            }
            if (detector != null) {
                detector.reset();
                detector.setRecordStart(start);
            } else {
                detector = new PageSpeedDetector(
                        new PageSpeedDetector.Record(pageName),
                        "bbq.general.loading.track"
                );

                detectors.put(pageName, detector);

                detector.setRecordStart(start);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new PageLoadTracker(pageName, detector);
    }

    public static void prepare(String pageName) {
        try {
            if(TextUtils.isEmpty(pageName)){
                return;
            }
            PageSpeedDetector detector = detectors.get(pageName);
            if (detector != null) {
                detector.markStart();
            }else{
                detector = new PageSpeedDetector(
                        new PageSpeedDetector.Record(pageName),
                        "bbq.general.loading.track"
                );

                detectors.put(pageName, detector);

                detector.markStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void stop() {
        try {
            if (detector != null) {
                detector.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        try {
            // This does not bank time the way a pause does: abort cancels the detector, which
            // stays inactive until the next start or resume resets it.
            if (detector != null)
                detector.abort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        if (detector != null) {
            detector.cancel();
        }
    }


    public static boolean isRecent(Bundle bundle) {
        boolean isRecent = true;
        if (bundle != null) {
            int ms = 5000;
            long start = bundle.getLong("_page_start", 0);
            long period = SystemClock.elapsedRealtime() - start;
            // Example: start 10000 and now 12000 give 2000, which is recent; now 16000 gives 6000,
            // which is not. A null bundle counts as recent.
            if (!(period > 0 && period <= ms)) {
                // The creation time is invalid or too old
                isRecent = false;
            }
        }
        return isRecent;
    }
}
