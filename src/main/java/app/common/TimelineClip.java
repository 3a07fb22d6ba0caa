/*
 * Models one clip as two ranges, its span on the timeline and its span on the track, plus a label
 * and an add time. A single saved snapshot lets an edit be undone: saveSnapshot copies the four
 * points into a reusable private instance, and restoreSnapshot writes them back. Clips sort by
 * timeline start, with ties broken by addTime.
 */
package app.common;

import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;

public class TimelineClip implements Comparable {

    /**
     * Taken from the wall clock at construction, so clips made in the same millisecond share the
     * same value.
     */
    private long uniqueId;
    private long timelineInPoint, timelineOutPoint;
    private long trackInPoint, trackOutPoint;
    private long addTime;
    /**
     * Holds only the four range points; label, addTime and uniqueId are not saved.
     */
    private TimelineClip snapshot;
    private String label;

    public TimelineClip() {
        uniqueId = System.currentTimeMillis();
        timelineInPoint = timelineOutPoint = 0;
        trackInPoint = trackOutPoint = 0;
    }

    @Override
    public int compareTo(Object clipObj) {
        // Casts without checking, so comparing with any other type throws ClassCastException.
        return compareByPosition((TimelineClip) clipObj);
    }

    /**
     * Reuses the same snapshot object on later calls, so only the latest save can be restored.
     */
    public void saveSnapshot() {
        if (snapshot == null) {
            snapshot = new TimelineClip();
        }
        snapshot.setTimelineInPoint(timelineInPoint);
        snapshot.setTimelineOutPoint(timelineOutPoint);
        snapshot.setTrackInPoint(trackInPoint);
        snapshot.setTrackOutPoint(trackOutPoint);
    }

    public void restoreSnapshot() {
        // Does nothing until saveSnapshot has run at least once.
        if (snapshot != null) {
            timelineInPoint = snapshot.getTimelineInPoint();
            timelineOutPoint = snapshot.getTimelineOutPoint();
            trackInPoint = snapshot.getTrackInPoint();
            trackOutPoint = snapshot.getTrackOutPoint();
        }
    }

    public void setTrackInPoint(long trackInPoint) {
        this.trackInPoint = trackInPoint;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getTrackInPoint() {
        return trackInPoint;
    }

    public void setTrackOutPoint(long trackOutPoint) {
        this.trackOutPoint = trackOutPoint;
    }

    public long getTrackOutPoint() {
        return trackOutPoint;
    }

    public void setTimelineInPoint(long timelineInPoint) {
        this.timelineInPoint = timelineInPoint;
    }

    public long getTimelineInPoint() {
        return timelineInPoint;
    }

    public void setTimelineOutPoint(long timelineOutPoint) {
        this.timelineOutPoint = timelineOutPoint;
    }

    public long getTimelineOutPoint() {
        return timelineOutPoint;
    }

    public String formatDuration() {
        return VideoEditUtils.formatDuration(getDurationSeconds());
    }

    private long getDurationSeconds() {
        // Integer division truncates: an in point of 0 and an out point of 2500 give 2.
        return (timelineOutPoint - timelineInPoint) / 1000;
    }

    public long getAddTime() {
        return addTime;
    }

    public int compareByPosition(TimelineClip clip) {
        // sort by timeline position
        long thisValue;
        long otherValue;

        if (timelineInPoint != clip.getTimelineInPoint()) {
            thisValue = timelineInPoint;
            otherValue = clip.getTimelineInPoint();
        } else {
            // if inPoint is same, compare by add time
            thisValue = addTime;
            otherValue = clip.getAddTime();
        }
        // A negative result sorts this clip first; timeline starts of 100 and 300 give -200.
        return (int) (thisValue - otherValue);
    }

    @Override
    public String toString() {
        return "id: " + uniqueId
                + " add time: " + addTime
                + " timeline inPoint: " + timelineInPoint
                + " outPoint: " + timelineOutPoint
                + " track inPoint: " + trackInPoint
                + " outPoint: " + trackOutPoint;
    }

}
