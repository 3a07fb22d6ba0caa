/*
 * Turns the selected media and existing clips into clips with thumbnail frame lists, working on a
 * background thread. load reads each selected file's duration and adds the input clips' durations
 * to pick one frame length for the whole timeline. It then slices every video into frames of that
 * length. Input clips and one new clip per selected file each get their own cloned frame list
 * pointing back at the clip, and the new clips go to the callback on the main thread. Frame
 * grabbers are cached per path in a static map that ThumbnailLoader also reads.
 */
package app.common;

import android.os.Handler;
import android.os.Looper;

import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BFrame;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BVideo;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.SelectVideo;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

public class TimelineBuilder {

    /**
     * Filled here for each non-image file, so thumbnail tasks can reuse a grabber instead of
     * opening the file again.
     */
    public static Map<String, FrameGrabber> extractorsByPath = new HashMap<>();

    final static int FRAME_WIDTH_DP = 70;
    /**
     * Pixel width of a frame that covers a full frameDuration; a shorter last frame scales down
     * from it.
     */
    public final static int FRAME_WIDTH = VideoEditUtils.dpToPx(FRAME_WIDTH_DP);

    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Rebuilt by each load; this is the list handed to the callback.
     */
    List<BClip> clips = new ArrayList<>();
    List<BVideo> videos = new ArrayList<>();
    List<BClip> inputClips = new ArrayList<>();
    List<SelectVideo> selectedVideos ;
    public TimelineBuilder(List<BClip> clips, List<SelectVideo> selectedVideos){
        this.inputClips = clips;
        this.selectedVideos = selectedVideos;
    }

    public void load(final TimelineCallback callback) {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                long duration = 0;
                // Cleared first so a repeated load rebuilds rather than appends.
                clips.clear();
                videos.clear();
                for (int i = 0; i < selectedVideos.size(); i++) {
                    SelectVideo selectVideo = selectedVideos.get(i);
                    String videoPath = selectVideo.videoPath;
                    MediaFileInfo info = VideoEngine.getInstance().getMediaFileInfo(videoPath);
                    if (info == null) {
                        //是否支持编辑（允许编辑）
                        EditTaskManager.getInstance().getCurrentVideoInfo().setCanEdit(false);
                        // Ending early still runs the continuation, so the callback gets clips,
                        // which is empty at this point because clips are only added at the end.
                        return null;
                    }
                    BVideo video = new BVideo(videoPath);
                    video.setRoleInTheme(selectVideo.getRoleInTheme());
                    long d = info.getDuration();
                    // type 2 is a still image, shown for a fixed 3 seconds
                    if (info.getFileType() == 2) {
                        // Times are in microseconds, so 3 * 1000000 is the 3 seconds.
                        video.duration = 3 * 1000000;
                        duration += 3 * 1000000;
                        // Type 0 is how ThumbnailLoader knows to decode the whole file as one
                        // image.
                        video.mediaFileType = 0;
                    } else {
                        FrameGrabber extractor = extractorsByPath.get(videoPath);
                        if (extractor == null) {
                            extractor = VideoEngine.getInstance().openFrameGrabber(videoPath);
                            extractorsByPath.put(videoPath, extractor);
                        }
                        // A cut selection keeps its trimmed duration; otherwise the file's full
                        // duration is used.
                        if (selectVideo.isCut) {
                            video.duration = selectVideo.duration;
                        } else {
                            video.duration = d;
                        }
                        duration += video.duration;
                    }
                    // 视频变速
                    video.playRate = selectVideo.playRate;
                    videos.add(video);
                }
                if (inputClips != null) {
                    for (BClip clip : inputClips) {
                        long d = clip.getDuration(false);
                        duration += d;
                    }
                }

                // longer timelines get longer frames, in microseconds
                long seconds = duration / 1000 / 1000;
                // Seconds are whole and truncated: 30.9 s counts as 30 and gets 1 s frames, and 45
                // s gets 2 s. Beyond 600 s the length grows with the total, so 1500 s gets 10 s
                // frames and about 150 frames overall.
                long frameDuration = 1;
                if (seconds <= 30) {
                    frameDuration = 1;
                } else if (seconds <= 60) {
                    frameDuration = 2;
                } else if (seconds <= 300) {
                    frameDuration = 3;
                } else if (seconds <= 600) {
                    frameDuration = 4;
                } else {
                    frameDuration = seconds / 150;
                }
                frameDuration = frameDuration * 1000 * 1000;
                buildAllFrames(videos, frameDuration);

                if (inputClips != null) {
                    for (BClip clip : inputClips) {
                        // Each input clip's frames are rebuilt from scratch at the new frame
                        // length, replacing whatever list it held.
                        clip.setFrameListInClip(null);
                        BVideo video = clip.bVideo;
                        buildFrames(video, frameDuration);
                        List<BFrame> frames = new ArrayList<>();
                        clip.frameListInVideo = frames;
                        for (BFrame frame : video.frameList) {
                            // Cloned so each clip owns frames it can tag with itself, while the
                            // video keeps the shared originals.
                            frame = frame.clone();
                            frame.bClip = clip;
                            frames.add(frame);
                        }
                    }
                }

                for (BVideo video : videos) {
                    BClip clip = new BClip();
                    clip.videoPath = video.videoPath;
                    clip.playRate = video.playRate;
                    // New clips span the whole file: 0 to 3 s for images, otherwise 0 to the
                    // chosen duration.
                    clip.setStartTime(0);
                    clip.clipMediaType = video.mediaFileType;
                    clip.setRoleInTheme(video.getRoleInTheme());
                    if (video.mediaFileType == 0) {
                        clip.setEndTime(3 * 1000000);

                    } else {
                        clip.setEndTime(video.duration);
                    }
                    clip.bVideo = video;
                    List<BFrame> frames = new ArrayList<>();
                    clip.frameListInVideo = frames;
                    for (BFrame frame : video.frameList) {
                        frame = frame.clone();
                        frame.bClip = clip;
                        frames.add(frame);
                    }

                    clips.add(clip);
                }
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                if (callback != null) {
                    // Posted to the main looper, where clips is read after the background task has
                    // filled it.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(clips);
                        }
                    });
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void buildAllFrames(List<BVideo> videos, long frameDuration) {
        for (BVideo video : videos) {
            buildFrames(video, frameDuration);
        }
    }

    private void buildFrames(BVideo video, long frameDuration) {
        // Rounded up so a remainder gets its own frame: 7.5 s at 2 s frames gives 4 frames, the
        // last one 1.5 s long and 0.75 of FRAME_WIDTH wide. A zero duration gives no frames and an
        // empty list.
        int frameCount = (int) Math.ceil(video.duration / (frameDuration + 0.0));
        video.frameDuration = frameDuration;
        List<BFrame> frames = new ArrayList<>();
        video.frameList = frames;
        long time = 0;
        for (int i = 0; i < frameCount; i++) {
            int w = FRAME_WIDTH;
            long d = frameDuration;
            // the last frame covers the remainder and is scaled down to match
            if (i == frameCount - 1) {
                long rest = video.duration - time;
                d = rest;
                // An exact multiple leaves rest equal to frameDuration, so the last frame stays
                // full width.
                w = (int) (FRAME_WIDTH * (rest / (frameDuration + 0.0)));
            }

            BFrame frame = new BFrame(video.videoPath);
            frame.setWidthStand(w);
            frame.setStartInVideo(time);
            time += d;
            frame.setEndInVideo(time);

            frame.indexInVideo = i;
            frame.bVideo = video;
            frames.add(frame);
        }
    }

    public interface TimelineCallback {
        void onLoaded(List<BClip> frames);
    }

}
