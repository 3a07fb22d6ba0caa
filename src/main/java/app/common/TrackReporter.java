package app.common;

import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;

/**
 * Reports of the startup permission steps.
 */
public final class TrackReporter {

    private TrackReporter() {
    }

    /**
     * Reports, after the startup storage request, whether storage may now be used: arg6 is 1 when
     * granted, 2 when not. It goes out as one of the first-window events (arg5 3, the storage step).
     */
    public static void onStoragePermissionResult() {
        boolean granted = PermissionUtils2.hasPermissions(ForegroundTracker.getAppContext(), PermissionUtils2.STORAGE_PERMISSIONS);
        new TrackEvent.Builder()
                .setEventId("bbq.general.general.firstwindows.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(3)
                .withArg6(granted ? 1 : 2)
                .build()
                .send();
    }
}
