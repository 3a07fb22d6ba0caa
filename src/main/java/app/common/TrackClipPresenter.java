/*
 * Tracks which clip in a caller-supplied list is selected, and tells the ClipTrackView mask and an
 * optional range listener when that changes. Selection can step through clips stacked at one track
 * position, or follow a timeline time. Boundary edits are forwarded as range changes without
 * altering the clip. Position and time conversion go through the view's frame adapter and its
 * ruler. The cycling and overlap checks reuse one scratch list, visibleClips, so those calls must
 * not run at the same time.
 */
package app.common;

import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BFrame;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;
import com.bilibili.bbq.editor.videoeditor.effect.weiget.TimeRangeListener;

import java.util.ArrayList;
import java.util.List;

public class TrackClipPresenter {

    private int offset;
    /**
     * Kept by reference, so additions or removals made by the owner are seen here.
     */
    private List<TimelineClip> clips;
    private List<TimelineClip> visibleClips = new ArrayList<>();
    private TimeRangeListener trackListener;
    private TimelineClip selectedClip;
    /**
     * Mirrors selectedClip's position in clips and is -1 when nothing is selected; hasSelection
     * reads this field.
     */
    private int selectedIndex = -1;

    private ClipTrackView clipView;

    public TrackClipPresenter(ClipTrackView clipView, List<TimelineClip> clips) {
        this.clipView = clipView;
        this.clips = clips;
    }

    public void updateSelectedStart(long newStart) {
        if (selectedClip != null) {
            // Only reports the proposed range; the clip's own points stay unchanged.
            notifyRangeChanged(newStart, selectedClip.getTimelineOutPoint());
        }
    }

    public void updateSelectedEnd(long newEnd) {
        if (selectedClip != null) {
            notifyRangeChanged(selectedClip.getTimelineInPoint(), newEnd);
        }
    }

    public void selectClipAt(long position) {
        selectedClip = findNextClipAt(position);
        // When no clip is found, indexOf(null) gives -1 unless the list holds a null entry.
        selectedIndex = clips.indexOf(selectedClip);
        notifySelectionChanged();
    }

    private TimelineClip findNextClipAt(long position) {
        visibleClips.clear();
        for (TimelineClip clip : clips) {
            // Uses track points, inclusive at both ends, unlike the timeline points that
            // selectByTime uses.
            if ((position >= clip.getTrackInPoint()) && (position <= clip.getTrackOutPoint())) {
                visibleClips.add(clip);
            }
        }
        // If the current selection is not among the candidates, the index is -1 and the first
        // candidate is chosen. With three candidates and the second selected, the third is
        // returned; with the third selected, it wraps around to the first.
        int currentIndex = visibleClips.indexOf(selectedClip);
        if (visibleClips.size() > 0) {
            return visibleClips.get((currentIndex + 1) % visibleClips.size());
        }
        return null;
    }

    public void selectAtTime(long time) {
        selectByTime(time, true);
    }

    public void selectByTime(long time, boolean notify) {
        // if time is between active clip, just keep old one
        if (selectedClip != null
                && time >= selectedClip.getTimelineInPoint()
                && time <= selectedClip.getTimelineOutPoint()) {
            if (notify) {
                notifySelectionChanged();
            }
            return;
        }

        // Otherwise takes the first clip in list order whose timeline range, inclusive at both
        // ends, contains time.
        for (TimelineClip clip : clips) {
            if (clip != null
                    && clip.getTimelineInPoint() <= time
                    && clip.getTimelineOutPoint() >= time) {
                selectedClip = clip;
                selectedIndex = clips.indexOf(clip);
                if (notify) {
                    notifySelectionChanged();
                }
                return;
            }
        }
        // Clears without notifying, so the mask view keeps its previous index.
        clearSelection();
    }

    public void clearSelection() {
        selectedClip = null;
        selectedIndex = -1;
    }

    public TimelineClip getSelectedClip() {
        return selectedClip;
    }

    public int getClipCountAt(long time) {
        return countClipsAt(time);
    }

    public boolean hasClips() {
        return !VideoEditUtils.isListEmpty(clips);
    }

    public boolean hasSelection() {
        return selectedIndex != -1;
    }

    public List<TimelineClip> getClips() {
        return clips;
    }

    private int countClipsAt(long time) {
        if (VideoEditUtils.isListEmpty(clips)) {
            return 0;
        }
        int count = 0;
        for (TimelineClip clip : clips) {
            if (clip.getTimelineInPoint() <= time && time <= clip.getTimelineOutPoint()) {
                count++;
            }
        }
        return count;
    }

    private void notifyRangeChanged(long newStart, long newEnd) {
        if (trackListener != null) {
            trackListener.onRangeChanged(newStart, newEnd);
        }
    }

    private void notifySelectionChanged() {
        // The mask view is updated before the listener, and receives -1 when nothing is selected.
        clipView.setMaskIndex(selectedIndex);
        if (trackListener != null) {
            trackListener.onValueChanged(selectedIndex);
        }
    }

    /**
     * @param time timestamp to convert
     * @return x position of time
     */
    public long timeToPosition(long time) {
        return clipView.getRvClipAdapter().getRuler().time2position(time) - offset;
    }

    /**
     * @param position x position to test
     * @return time of position specified
     */
    public long positionToTime(long position) {
        return clipView.getRvClipAdapter().getRuler().position2time((int) position);
    }

    public BFrame getCurrentFrame() {
        return clipView.getRvClipAdapter().getTailFrame();
    }

    public int getScrollPosition() {
        return clipView.getRvClipAdapter().layoutFrames();
    }

    public boolean isWithinOverlapLimit() {
        visibleClips.clear();

        // dump visible clips
        for (TimelineClip c : clips) {
            // With no selection nothing is collected, so the method returns true.
            if (c != null && selectedClip != null) {
                if (c == selectedClip) {
                    visibleClips.add(c);
                } else {
                    // track range overlaps the selected clip's track range
                    if ((c.getTrackInPoint() <= selectedClip.getTrackOutPoint()
                            && c.getTrackOutPoint() >= selectedClip.getTrackInPoint())) {
                        visibleClips.add(c);
                    }
                }
            }
        }

        // all visible clips greater than 3
        if (visibleClips.size() > 3) {
            // count overlap for each clip
            for (TimelineClip clip : visibleClips) {
                // At each candidate's track start, counts how many candidates cover that point.
                // Four clips that share the range 0 to 10 give a count of 4 there, which returns
                // false.
                int overlapCount = countOverlapping(visibleClips, clip.getTrackInPoint());
                if (overlapCount > 3) {
                    return false;
                }
            }
        }
        return true;
    }

    // count overlap of specific position
    private int countOverlapping(List<TimelineClip> visibles, long position) {
        int nOverlap = 0;
        for (TimelineClip c : visibles) {
            // Half-open: a clip ending exactly at position is not counted, while the inclusive
            // test above does treat touching ranges as overlapping.
            if (position >= c.getTrackInPoint() && position < c.getTrackOutPoint()) {
                nOverlap++;
            }
        }
        return nOverlap;
    }

}
