/*
 * Times app startup with one shared PageSpeedDetector, recorded under the page name "start_app"
 * and reported as the activating event. Each method forwards to that detector, and exceptions from
 * it are printed rather than thrown. pause moves the running segment into the accumulated total,
 * so stop reports only the time spent unpaused.
 */
package app.common;

import android.os.SystemClock;

public class AppStartDetector extends BaseDetector {
    private static AppStartDetector instance;
    private PageSpeedDetector detector;

    /**
     * The first call builds the single instance and later calls return that same object.
     */
    public static AppStartDetector getInstance() {
        if (instance == null) {
            synchronized (AppStartDetector.class) {
                if (instance == null) {
                    instance = new AppStartDetector(
                            new PageSpeedDetector(
                                    new PageSpeedDetector.Record("start_app"),
                                    "bbq.general.activating.track")
                    );
                }
            }
        }
        return instance;
    }

    public AppStartDetector(PageSpeedDetector detector) {
        this.detector = detector;
    }

    public void markRecordStart() {
        try {
            if (detector != null) {
                detector.markRecordStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isSlow() {
        // Example: recordStart 5000 and now 7500 give 2500, which is not slow. After pause the
        // record start is 0, so the difference becomes the time since boot.
        return SystemClock.elapsedRealtime() - getRecordStart() >= 3000L;
    }

    public long getRecordStart() {
        try {
            if (detector != null) {
                return detector.getRecordStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when there is no detector or the detector threw, so callers see 0 as no recorded
        // start.
        return 0;
    }

    public void pause() {
        try {
            if (detector != null) {
                detector.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a new segment after pause(), so time spent while paused (a startup dialog) is left out.
     */
    public void resume() {
        try {
            if (detector != null) {
                detector.markRecordStart();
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
}
