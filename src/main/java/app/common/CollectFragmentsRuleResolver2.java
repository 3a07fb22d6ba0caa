/*
 * Turns player progress reports into a running total of effective watch time for a retention
 * activity task. The parent class registers this object as a progress listener, and its
 * onProgressDetailed method checks scene, commit state, timing, login, teens mode and activity and
 * task availability. It then measures forward progress since the last report, passes each counted
 * increment to the shared CollectFragmentsRuleResolver and saves the new total there. The
 * onProgress method resets the baseline when the tracked video completes.
 */
package app.common;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.growth.bean.retention.ActivityInfoBean;
import com.bilibili.bbq.parental.TeensModeManager;

import tv.danmaku.android.log.BLog;

public class CollectFragmentsRuleResolver2 extends RegisteredObserver {
    /**
     * Set on each video change but never compared, because a change is detected from totalTime
     * alone.
     */
    private long currentId = -1;
    /**
     * A report whose totalTime differs from this value is treated as a new video.
     */
    private long currentTotalTime = 0;
    private long currentPlayedTime = 0;
    /**
     * Part of currentPlayedTime that is not counted: the new video's start offset, or everything
     * up to a reset.
     */
    private long currentUsedPlayedTime = 0;

    /**
     * Counted time carried over from earlier videos, seeded at construction.
     */
    private long stockPlayedTime = 0;
    /**
     * Deltas are measured from this value, and every early return after the scene check advances
     * it, so time spent behind a closed gate is never counted later.
     */
    private long prevPlayedTime = 0;

    public CollectFragmentsRuleResolver2() {
        // Starts from the total the shared resolver already holds, so a new instance continues
        // counting instead of restarting at zero.
        stockPlayedTime = CollectFragmentsRuleResolver.getInstance().getEffectivePlayedTime();
    }

    @Override
    public void release() {
        super.release();
        CollectFragmentsRuleResolver.getInstance().clearListeners();
    }

    @Override
    public synchronized void onProgressDetailed(int scene, long id, long playedTime, long totalTime, long realPlayedTime, boolean isSeek) {
        BLog.vfmt("CollectFragmentsRuleResolver", "updateProgress..." +
                        "scene=%s, id=%s, playedTime=%s, totalTime=%s, realPlayedTime=%s, isSeek=%s"
                , scene, id, playedTime, totalTime, realPlayedTime, isSeek);
        // only the recommend (2) and new feed (32768) pages are counted
        if (2 != scene && 32768 != scene) {
            BLog.dfmt("CollectFragmentsRuleResolver", "IVideoLoader.LOAD_PAGE_RECOMMEND != scene && IVideoLoader.LOAD_PAGE_NEW_FEED != scene");
            return;
        }
        // After a commit the total is zeroed once and the flag is cleared, so another commit is
        // needed before the next reset.
        if (CollectFragmentsRuleResolver.getInstance().isCommitted()) {
            BLog.vfmt("CollectFragmentsRuleResolver", "reset..." +
                            "currentPlayedTime=%s, currentUsedPlayedTime=%s, stockPlayedTime=0"
                    , currentPlayedTime, currentUsedPlayedTime, stockPlayedTime);
            resetProgress();
            BLog.ifmt("CollectFragmentsRuleResolver", "reset..." +
                            "currentPlayedTime=%s, currentUsedPlayedTime=%s, stockPlayedTime=0"
                    , currentPlayedTime, currentUsedPlayedTime, stockPlayedTime);
            CollectFragmentsRuleResolver.getInstance().setCommitted(false);
        }
        if (!CollectFragmentsRuleResolver.getInstance().isTiming()) {
            BLog.dfmt("CollectFragmentsRuleResolver", "CollectFragmentsManager.getInstance().isEnable() == false");
            prevPlayedTime = playedTime;
            return;
        }
        if (AccountService.getInstance().getUserId() <= 0) {
            BLog.dfmt("CollectFragmentsRuleResolver", "not login");
            prevPlayedTime = playedTime;
            return;
        }
        if (TeensModeManager.getInstance().isTeensEnabled()) {
            BLog.dfmt("CollectFragmentsRuleResolver", "isParentalControlEnabled");
            prevPlayedTime = playedTime;
            return;
        }
        ActivityInfoBean activityInfo = RetentionActivityManager.getInstance().getActivityInfo();
        if (activityInfo == null) {
            BLog.dfmt("CollectFragmentsRuleResolver", "activityInfo == null");
            // With no activity info yet, a request is made and counting waits for a later report.
            RetentionActivityManager.getInstance().requestActivityInfo();
            prevPlayedTime = playedTime;
            return;
        }
        if (!activityInfo.isAvaliable()) {
            BLog.dfmt("CollectFragmentsRuleResolver", "activityInfo.isEffective == 0");
            prevPlayedTime = playedTime;
            return;
        }
        if (activityInfo.taskInfo == null) {
            BLog.dfmt("CollectFragmentsRuleResolver", "activityInfo.taskInfo == null");
            RetentionActivityManager.getInstance().requestActivityInfo();
            prevPlayedTime = playedTime;
            return;
        }
        if (activityInfo.taskInfo.isFinished()) {
            BLog.dfmt("CollectFragmentsRuleResolver", "activityInfo.taskInfo.isFinished");
            RetentionActivityManager.getInstance().commitTask(activityInfo.taskInfo);
            prevPlayedTime = playedTime;
            return;
        }

        // A seek only moves the baseline; the jump itself is never counted.
        if (isSeek) {
            BLog.vfmt("CollectFragmentsRuleResolver", "seek to %s", playedTime);
            prevPlayedTime = playedTime;
            return;
        }
        // On a video change the old video's uncounted progress first moves into stockPlayedTime;
        // for example, currentPlayedTime 5000 and currentUsedPlayedTime 1000 add 4000.
        if (currentTotalTime != totalTime) {
            long lastVideoUsedPlayedTime = currentPlayedTime - currentUsedPlayedTime;
            if (lastVideoUsedPlayedTime > 0) {
                stockPlayedTime += lastVideoUsedPlayedTime;
            }
            long delta;
            // Behind the old baseline the whole position counts, so prevPlayedTime 5000 and
            // playedTime 300 give 300; otherwise only the advance counts, so 200 to 500 also gives
            // 300.
            if (playedTime < prevPlayedTime) {
                delta = playedTime;
            } else {
                delta = playedTime - prevPlayedTime;
            }
            BLog.dfmt("CollectFragmentsRuleResolver", "changed: currentId=%s, currentTotalTime=%s, " +
                            "currentPlayedTime=%s, currentUsedPlayedTime=%s, stockPlayedTime=%s, " +
                            "prevPlayedTime=%s, id=%s, totalTime=%s, playedTime=%s, delta=%s",
                    currentId, currentTotalTime,
                    currentPlayedTime, currentUsedPlayedTime, stockPlayedTime,
                    prevPlayedTime, id, totalTime, playedTime, delta);
            CollectFragmentsRuleResolver.getInstance().notifyEffectiveTime(delta, false);
            currentId = id;
            currentTotalTime = totalTime;
            currentPlayedTime = playedTime;
            // This makes the new video contribute exactly delta: 300 - 300 = 0 used in the first
            // case, and 500 - 300 = 200 in the second.
            currentUsedPlayedTime = playedTime - delta;
            prevPlayedTime = playedTime;
        } else {
            // Once the video is fully counted, nothing more is added until a report with a
            // different totalTime arrives.
            if (currentPlayedTime >= currentTotalTime) {
                BLog.dfmt("CollectFragmentsRuleResolver", "svid = %s playedTime(%s) is greater than totalTime(%s)",
                        currentId, currentPlayedTime, currentTotalTime);
                prevPlayedTime = playedTime;
                return;
            }
            long delta = playedTime - prevPlayedTime;
            if (delta != 0) {
                if (delta > 0) {
                    // Forward steps above 1000 are treated as jumps and dropped: going from 2000
                    // to 2600 adds 600, but going to 3500 adds nothing.
                    if (delta > 1000L) {
                        BLog.dfmt("CollectFragmentsRuleResolver", "playedTime = %s, prevPlayedTime = %s, Math.abs(delta(%s)) is greater than CRITICAL_VALUE(%s)",
                                playedTime, prevPlayedTime, delta, 1000L);
                        prevPlayedTime = playedTime;
                        return;
                    }
                    CollectFragmentsRuleResolver.getInstance().notifyEffectiveTime(delta, false);
                    currentPlayedTime += delta;
                    prevPlayedTime = playedTime;
                } else {
                    // Backward steps of up to 1000 only move the baseline.
                    if (Math.abs(delta) <= 1000L) {
                        BLog.dfmt("CollectFragmentsRuleResolver", "playedTime = %s, prevPlayedTime = %s, Math.abs(delta(%s)) <= CRITICAL_VALUE(%s) and < 0",
                                playedTime, prevPlayedTime, delta, 1000L);
                        prevPlayedTime = playedTime;
                        return;
                    }
                    // A larger backward step counts only when the previous position was within
                    // 1000 of the end; with total 15000, prevPlayedTime 14600 and playedTime 200,
                    // it adds 200.
                    long notPlayedTime = currentTotalTime - prevPlayedTime;
                    if (notPlayedTime >= 1000L || notPlayedTime <= 0) {
                        BLog.dfmt("CollectFragmentsRuleResolver", "playedTime = %s, currentTotalTime = %s, " +
                                        "prevPlayedTime = %s, notPlayedTime(%s) >= CRITICAL_VALUE(%s) or <= 0",
                                playedTime, currentTotalTime, prevPlayedTime, notPlayedTime, 1000L);
                        prevPlayedTime = playedTime;
                        return;
                    }
                    // playback looped from near the end back to the start
                    CollectFragmentsRuleResolver.getInstance().notifyEffectiveTime(playedTime, false);
                    currentPlayedTime += playedTime;
                    prevPlayedTime = playedTime;
                }
            }
            // Keeps currentPlayedTime - currentUsedPlayedTime from exceeding the video length.
            if (currentPlayedTime > currentTotalTime) currentPlayedTime = currentTotalTime;
        }
        // Carried-over time plus the counted part of the current video, saved on every report that
        // reaches this point.
        long effectivePlayedTime = stockPlayedTime + currentPlayedTime - currentUsedPlayedTime;
        BLog.dfmt("CollectFragmentsRuleResolver", "stockPlayedTime=%s, currentPlayedTime=%s, " +
                "currentUsedPlayedTime=%s, effectivePlayedTime=%s", stockPlayedTime, currentPlayedTime, currentUsedPlayedTime, effectivePlayedTime);
        CollectFragmentsRuleResolver.getInstance().saveEffectivePlayedTime(effectivePlayedTime);
    }

    @Override
    public void onProgress(int scene, long id) {
        BLog.vfmt("CollectFragmentsRuleResolver", "playCompleted..." +
                "scene=%s, id=%s, currentId=%s", scene, id, currentId);
        // Only the tracked video's completion zeroes the baseline, so the restart near 0 is
        // measured as forward progress and not as a large backward step.
        if (currentId == id) {
            prevPlayedTime = 0;
        }
    }

    /**
     * Marks all current progress as used and drops the carried-over time, so the next computed
     * total starts from zero.
     */
    private void resetProgress() {
        currentUsedPlayedTime = currentPlayedTime;
        stockPlayedTime = 0;
    }
}
