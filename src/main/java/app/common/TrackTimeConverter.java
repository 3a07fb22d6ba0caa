/*
 * Wraps a MediaTrackView to convert between track positions and timeline times in either
 * direction.
 */
package app.common;

import com.bilibili.bbq.editor.videoeditor.effect.weiget.MediaTrackView;

public class TrackTimeConverter {

    private MediaTrackView trackView;

    public TrackTimeConverter(MediaTrackView timeView) {
        trackView = timeView;
    }

    public long toTimelineTime(long position) {
        // Positions are narrowed to int before conversion.
        return trackView.positionToTime((int) position);
    }

    public long toTrackPosition(long timelineTime) {
        return trackView.timeToPosition(timelineTime);
    }
}
