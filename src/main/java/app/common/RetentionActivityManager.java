/*
 * Singleton that drives the retention activity: it fetches activity info from RetentionApiService
 * and hands it to CollectFragmentsRuleResolver's listeners, and commits tasks, showing the collect
 * dialog and resetting the stored play time on success. Request and commit each allow only one
 * call in flight through a flag, and failed commits are retried. restart and release recreate or
 * release the Releasable task objects built by reflection from a static class list.
 */
package app.common;

import android.app.Activity;
import android.os.Handler;

import com.bilibili.bbq.growth.bean.retention.ActivityInfoBean;
import com.bilibili.bbq.growth.bean.retention.CommitResultBean;
import com.bilibili.bbq.growth.bean.retention.TaskInfoBean;
import com.bilibili.bbq.growth.network.RetentionApiService;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class RetentionActivityManager {

    private static final String TAG = "RetentionActivityManager";

    private static RetentionActivityManager instance;

    /**
     * Classes that createTasks instantiates through their no-argument constructors; the static
     * block registers one.
     */
    private static final List<Class<? extends Releasable>> taskClasses;

    static {
        taskClasses = new ArrayList<>();
        taskClasses.add(CollectFragmentsRuleResolver2.class);
    }

    private ActivityInfoBean activityInfo;

    /**
     * Live task instances; cleared only after each has been released.
     */
    private final List<Releasable> tasks = new ArrayList<>();

    private boolean requesting;
    private boolean committing;
    private int commitRetryCount;

    private RetentionActivityManager() {
        requesting = false;
        committing = false;
        commitRetryCount = 0;
    }

    public static synchronized RetentionActivityManager getInstance() {
        if (instance == null) {
            synchronized (RetentionActivityManager.class) {
                if (instance == null) {
                    instance = new RetentionActivityManager();
                }
            }
        }
        return instance;
    }

    /**
     * A class whose instantiation throws is logged and skipped, so fewer tasks than classes may be
     * created.
     */
    private void createTasks() {
        if (taskClasses.size() > 0) {
            for (Class<? extends Releasable> clz : taskClasses) {
                try {
                    tasks.add(clz.newInstance());
                } catch (Exception e) {
                    BLog.wfmt(TAG, e.fillInStackTrace().toString());
                }
            }
        }
    }

    private void releaseTasks() {
        for (Releasable task : tasks) {
            if (task != null) {
                task.release();
            }
        }

        tasks.clear();
    }

    /**
     * 重新启动
     */
    public void restart() {
        // Releasing first keeps restart from piling up duplicate task instances.
        releaseTasks();
        createTasks();
    }

    /**
     * 释放
     */
    public void release() {
        releaseTasks();
    }

    /**
     * 主动请求刷新活动数据
     */
    public void refreshActivityInfo() {
        requestActivityInfo();
    }

    /**
     * While a request is in flight further calls return at once; both callbacks clear the flag.
     */
    public synchronized void requestActivityInfo() {
        if (requesting) {
            return;
        }

        requesting = true;

        ApiServiceFactory.create(RetentionApiService.class)
                .requestActivityInfo()
                .enqueue(new ApiCallback() {
                    @Override
                    public void onDataSuccess(Object data) {
                        handleActivityInfo((ActivityInfoBean) data);
                    }

                    public void handleActivityInfo(ActivityInfoBean data) {
                        BLog.dfmt(TAG, "requestActivityInfo...data=%s", data);
                        requesting = false;

                        // Kept so commitTask can carry a next task to listeners through this same
                        // object.
                        activityInfo = data;

                        CollectFragmentsRuleResolver.getInstance().notifyActivityInfo(activityInfo);
                    }

                    @Override
                    public void onError(Throwable t) {
                        BLog.wfmt(TAG, "requestActivityInfo...t=%s", t.fillInStackTrace());
                        requesting = false;
                    }
                });
    }

    public synchronized void commitTask(TaskInfoBean taskInfo) {
        commitTask(taskInfo, true);
    }

    /**
     * The one-argument overload passes true and retries pass false, so a retry does not overwrite
     * the stored time again.
     */
    public synchronized void commitTask(TaskInfoBean taskInfo, boolean needSaveToLocal) {
        BLog.vfmt(TAG, "commitTask...taskInfo=%s, needSaveToLocal=%s, mIsCommitTask=%s", taskInfo, needSaveToLocal, committing);
        if (taskInfo == null) {
            return;
        }

        // A commit already in flight causes later calls to be dropped, not queued.
        if (committing) {
            return;
        }

        committing = true;

        final TaskInfoBean fTaskInfo = taskInfo;
        // 暂停计时
        CollectFragmentsRuleResolver.getInstance().setTiming(false);

        if (needSaveToLocal) {
            // Example: a playDuration of 30 becomes 30000 ms, which is then written past the
            // 5-second throttle.
            CollectFragmentsRuleResolver.getInstance().setEffectivePlayedTime((long) (taskInfo.playDuration * 1000)); // 需要换算成毫秒值
            CollectFragmentsRuleResolver.getInstance().flushEffectivePlayedTime();
        }

        ApiServiceFactory.create(RetentionApiService.class)
                .commit(fTaskInfo.taskId)
                .enqueue(new ApiCallback() {
                    @Override
                    public void onDataSuccess(Object data) {
                        handleCommitResult((CommitResultBean) data);
                    }

                    public void handleCommitResult(CommitResultBean data) {
                        BLog.dfmt(TAG, "commitTask...data=%s", data);

                        // Cleared before the null check, so a null result still ends the in-flight
                        // state and the retry streak.
                        committing = false;
                        commitRetryCount = 0;

                        if (data == null) {
                            return;
                        }

                        // A negative fragment number shows no dialog.
                        if (data.fragmentNo >= 0) {
                            CollectFragmentsRuleResolver.getInstance().collectFragments(data.fragmentNo);
                        }

                        // 提交之后需要重置计时器
                        CollectFragmentsRuleResolver.getInstance().setEffectivePlayedTime(0);
                        CollectFragmentsRuleResolver.getInstance().flushEffectivePlayedTime();

                        // 将提交标记改为true
                        CollectFragmentsRuleResolver.getInstance().setCommitted(true);

                        // The next task reaches listeners only when the result and that task are
                        // unfinished and activity info has already been fetched.
                        if (data.isFinished()) {
                            return;
                        }

                        if (data.nextTaskInfo == null) {
                            return;
                        }

                        if (data.nextTaskInfo.isFinished()) {
                            return;
                        }

                        if (activityInfo != null) {
                            activityInfo.taskInfo = data.nextTaskInfo;

                            CollectFragmentsRuleResolver.getInstance().notifyActivityInfo(activityInfo);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        BLog.wfmt(TAG, "commitTask...t=%s", t.fillInStackTrace());
                        committing = false;

                        // Up to 10 retries; the counter resets only on success, so after 10
                        // failures later failures are not retried until a commit succeeds. Each
                        // retry runs 1000 ms later on the top activity's main looper, or
                        // immediately when no activity is in front.
                        if (commitRetryCount < 10) {
                            commitRetryCount += 1;

                            try {
                                final Activity activity = ForegroundTracker.getTopActivity();
                                if (activity != null) {
                                    new Handler(activity.getMainLooper())
                                            .postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    commitTask(fTaskInfo, false);
                                                }
                                            }, 1000);
                                } else {
                                    commitTask(fTaskInfo, false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    public ActivityInfoBean getActivityInfo() {
        return activityInfo;
    }
}
