/*
 * Tracks how long the signed-in user spends in the app each day and, while teens mode is on,
 * switches to a restricted state once the daily limit is used up or the clock is outside the
 * allowed hours. A single shared instance is built by init, which loads today's saved records and
 * hooks account and foreground changes. While the app is in the foreground, the timer callback
 * adds elapsed time, saves every user's record to preferences on each tick and re-checks the
 * state. Entering a restricted state stops the timer, opens the limit page, pauses playback and
 * notifies listeners.
 */
package com.bilibili.bbq.parental;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.LongSparseArray;

import app.common.ForegroundTracker;

import com.alibaba.fastjson.JSON;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.account.ProfileManager;
import com.bilibili.bbq.account.bean.ProfileBean;
import com.bilibili.lib.router.Router;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class TeensModeManager {

    /**
     * 正常模式
     */
    private static final int STATE_UNLIMITED = 1;
    /**
     * 禁止时段模式
     */
    private static final int STATE_FORBIDDEN = 2;
    /**
     * 超过时间限制模式
     */
    private static final int STATE_LIMITED = 3;
    /**
     * 每天可用时长，40 分钟
     */
    private static final long LIMIT_TIME = 2400000L;
    /**
     * The allowed window runs from hour 6 up to but not including hour 22, so 21:59 is allowed and
     * 22:00 is forbidden.
     */
    private static final int AVAILABLE_START_HOUR = 6;
    private static final int AVAILABLE_END_HOUR = 22;

    private static TeensModeManager instance;
    /**
     * 是否开启青少年模式
     */
    private boolean teensEnabled = false;
    /**
     * 是否已初始化
     */
    private boolean initialized = false;
    /**
     * 当前的在青少年模式的状态
     * 例如正常模式，超过时间限制模式，禁止时段模式
     */
    private int state;
    /**
     * 已登陆用户的使用时长统计
     */
    private LongSparseArray<UserStatistic> statisticsByMid;
    /**
     * 当前用户的使用时长统计
     */
    private UserStatistic currentStatistic;
    /**
     * 保存使用时长记录
     */
    private SharedPreferences prefs;
    /**
     * 时间计时器，用于统计使用时长
     */
    private ParentalGuardian timer;
    private List<OnStateChangeListener> stateListeners = new ArrayList<>();
    private List<OnModeChangeListener> modeListeners = new ArrayList<>();

    /**
     * Scratch calendars shared by computeState and loadRecords, so every date comparison reuses
     * them instead of allocating.
     */
    private Calendar nowCalendar;
    private Calendar statisticCalendar;

    private TeensModeManager() {
    }

    public static TeensModeManager getInstance() {
        if (instance == null) {
            synchronized (TeensModeManager.class) {
                if (instance == null) {
                    instance = new TeensModeManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化，只执行一次
     */
    public void init(Context context) {
        if (initialized) {
            return;
        }
        // The order matters: loadRecords needs prefs and both calendars, and setTeensEnabled below
        // needs the timer.
        statisticsByMid = new LongSparseArray<>();
        currentStatistic = new UserStatistic();
        // The first lookup keys on the account id; a later login may replace it with the profile's
        // mid.
        currentStatistic.mid = AccountService.getInstance().getUserId();
        prefs = context.getSharedPreferences("bbq.account.parental", Context.MODE_PRIVATE);
        nowCalendar = Calendar.getInstance();
        statisticCalendar = Calendar.getInstance();
        loadRecords();
        timer = new ParentalGuardian();
        teensEnabled = false;
        state = STATE_UNLIMITED;
        AccountService.getInstance().addAccountChangedListener(accountListener);
        // Stops counting while the app is in the background and resumes in the foreground, but
        // only while teens mode is on and the guardian reports it is running.
        ForegroundTracker.addListener(new ForegroundTracker.SimpleLifecycleListener() {
            @Override
            public void onBecameForeground() {
                super.onBecameForeground();
                if (teensEnabled && timer.isRunning()) {
                    timer.startTimer(timerListener);
                }
            }

            @Override
            public void onBecameBackground() {
                super.onBecameBackground();
                if (teensEnabled && timer.isRunning()) {
                    timer.stopTimer();
                }
            }
        });
        ProfileBean profile = ProfileManager.getInstance().getProfile();
        if (profile != null && profile.teensEnable == 1) {
            setTeensEnabled(true);
        }
        // Set last, so setTeensEnabled above runs while init is still in progress.
        initialized = true;
    }

    /**
     * 切换青少年模式，并通知监听者
     */
    public void setTeensEnabled(boolean enabled) {
        if (teensEnabled != enabled) {
            this.teensEnabled = enabled;
            if (enabled) {
                // Because init and disabling both reset state to unlimited, this recomputes from
                // today's record and the hour instead of returning a sticky earlier result.
                int state = computeState();
                if (state != STATE_UNLIMITED) {
                    enterState(state);
                } else {
                    timer.start();
                    timer.startTimer(timerListener);
                }
            } else {
                if (timer.isRunning()) {
                    timer.stop();
                }
                // Resetting to unlimited here is what lets the next enable recompute the state.
                enterState(STATE_UNLIMITED);
            }
            // Walking backwards calls the most recently added listener first.
            for (int i = modeListeners.size() - 1; i >= 0; i--) {
                modeListeners.get(i).onModeChanged(enabled);
            }
        }
    }

    public boolean isTeensEnabled() {
        return teensEnabled;
    }

    private AccountService.AccountChangedListener accountListener = new AccountService.AccountChangedListener() {

        @Override
        public void onAccountChanged(boolean login) {
            if (login) {
                ProfileBean profile = ProfileManager.getInstance().getProfile();
                // Falls back to the account id when no profile is loaded yet; loadRecords then
                // swaps in that user's record for today.
                currentStatistic.mid = profile != null ? profile.mid : AccountService.getInstance().getUserId();
                loadRecords();
                // Without a profile the mode is left as it was; a teensEnable value other than 0
                // or 1 also leaves it unchanged.
                if (profile == null) {
                    return;
                }
                if (profile.teensEnable == 1) {
                    setTeensEnabled(true);
                } else if (profile.teensEnable == 0) {
                    setTeensEnabled(false);
                }
            } else {
                setTeensEnabled(false);
            }
        }
    };

    private int computeState(){
        // Once forbidden or limited, the state is returned as is until enterState moves it back to
        // unlimited.
        if(state == STATE_FORBIDDEN || state == STATE_LIMITED){
            return state;
        }
        long now = System.currentTimeMillis();
        nowCalendar.setTimeInMillis(now);
        statisticCalendar.setTimeInMillis(currentStatistic.timestamp);
        // A different day, or timestamp 0 from a user with no record, restarts the count at zero
        // from now.
        if (isSameDay(nowCalendar, statisticCalendar) != 0) {
            //不是同一天
            currentStatistic.timestamp = now;
            currentStatistic.elapsedTime = 0;
        }
        //判断当天使用时长是否达到 40 分钟
        int state = LIMIT_TIME - currentStatistic.elapsedTime <= 0 ? STATE_LIMITED : STATE_UNLIMITED;
        // Example: elapsedTime 2,400,000 gives 2,400,000 − 2,400,000 = 0, which is limited; at
        // hour 23 the result is forbidden even if time remains.
        int hour = nowCalendar.get(Calendar.HOUR_OF_DAY);
        //判断当前时间段是否在 06:00----22：00之外
        if (hour < AVAILABLE_START_HOUR || hour >= AVAILABLE_END_HOUR) {
            state = STATE_FORBIDDEN;
        }
        return state;
    }

    /**
     * 切换到新状态；进入禁止时段或超时状态时打开限制页面并暂停播放，然后通知监听者
     * 限制页面类型：2 为禁止时段，1 为超过时长
     */
    private void enterState(int state) {
        // Entering the current state again does nothing, so the page opens and listeners fire only
        // on a real change.
        int old = this.state;
        if (old != state) {
            this.state = state;
            if (state == STATE_FORBIDDEN) {
                Activity topActivity = ForegroundTracker.getTopActivity();
                if (topActivity != null) {
                    topActivity.startActivity(TimeLimitActivity.createIntent(topActivity, 2));
                } else {
                    Intent intent = TimeLimitActivity.createIntent(ForegroundTracker.getAppContext(), 2);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ForegroundTracker.getAppContext().startActivity(intent);
                }
                pausePlayer();
            } else if (state == STATE_LIMITED) {
                Activity topActivity = ForegroundTracker.getTopActivity();
                if (topActivity != null) {
                    topActivity.startActivity(TimeLimitActivity.createIntent(topActivity, 1));
                } else {
                    Intent intent = TimeLimitActivity.createIntent(ForegroundTracker.getAppContext(), 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ForegroundTracker.getAppContext().startActivity(intent);
                }
                pausePlayer();
            }
            // Iterating backwards lets a listener remove itself inside its callback without
            // shifting the ones still to be called.
            for (int i = stateListeners.size() - 1; i >= 0; i--) {
                stateListeners.get(i).onStateChanged(old, state);
            }
        }
    }

    private void pausePlayer() {
        // Playback is paused indirectly by having the global router resolve the player's pause
        // action.
        Router.getGlobal().with(ForegroundTracker.getAppContext()).resolve("action://player/pause");
    }

    /**
     * tick 的时候需要保存记录
     */
    private ParentalGuardian.GuardianCallback timerListener = new ParentalGuardian.GuardianCallback() {

        // Start of the span of usage not yet added to elapsedTime.
        private long tickStart;

        @Override
        public void onTimerStart() {
            tickStart = System.currentTimeMillis();
            BLog.d("parental test", "last tick start in " + tickStart);
        }

        @Override
        public void onTimerStop() {
            // Adds the span since the last start or tick, then saves it, so time up to the stop is
            // kept.
            currentStatistic.elapsedTime += (System.currentTimeMillis() - tickStart);
            BLog.d("parental test", "canceled, save pref" + currentStatistic.mid + " " + currentStatistic.elapsedTime + " " + currentStatistic.timestamp);
            saveRecords();
        }

        @Override
        public void onTick(long tick) {
            long now = System.currentTimeMillis();
            // Example: tickStart 1,000 and now 61,000 add 60,000 ms; resetting tickStart
            // afterwards counts each millisecond once.
            currentStatistic.elapsedTime += (now - tickStart);
            tickStart = now;
            BLog.d("parental test", "last tick " + tickStart + " elapsed " + currentStatistic.elapsedTime);
            saveRecords();
            int state = computeState();
            if(state == STATE_LIMITED || state == STATE_FORBIDDEN){
                // The timer is stopped before enterState, so no more time is counted once the
                // restricted page is shown.
                if(timer.isRunning()){
                    timer.stop();
                }
                enterState(state);
            }
        }
    };

    /**
     * 加载已保存的时间使用记录信息
     */
    private void loadRecords() {
        String json = prefs.getString("records", null);
        List<UserStatistic> statistics = null;
        // A missing or unparsable value leaves statistics null, so every user starts today at
        // zero.
        if (!TextUtils.isEmpty(json)) {
            try {
                statistics = JSON.parseArray(json, UserStatistic.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only records dated today are kept; because saveRecords writes this map back, older days
        // drop out of storage on the next save.
        statisticsByMid.clear();
        if (statistics != null) {
            nowCalendar.setTimeInMillis(System.currentTimeMillis());
            // With duplicate mids the loop runs backwards, so the entry nearest the start of the
            // list wins.
            for (int i = statistics.size() - 1; i >= 0; i--) {
                UserStatistic statistic = statistics.get(i);
                statisticCalendar.setTimeInMillis(statistic.timestamp);
                if (isSameDay(nowCalendar, statisticCalendar) == 0) {
                    //是同一天
                    statisticsByMid.put(statistic.mid, statistic);
                }
            }
        }
        UserStatistic statistic = statisticsByMid.get(currentStatistic.mid);
        if (statistic != null) {
            // Values are copied so currentStatistic stays a separate object from the map entry.
            currentStatistic.elapsedTime = statistic.elapsedTime;
            currentStatistic.timestamp = statistic.timestamp;
        } else {
            currentStatistic.elapsedTime = 0;
            currentStatistic.timestamp = 0;
        }
    }

    /**
     * 保存所有的使用时长记录
     */
    private void saveRecords() {
        // Saves a copy, so later changes to currentStatistic don't touch the map until the next
        // save.
        UserStatistic statistic = new UserStatistic();
        statistic.mid = currentStatistic.mid;
        statistic.timestamp = currentStatistic.timestamp;
        statistic.elapsedTime = currentStatistic.elapsedTime;

        statisticsByMid.put(statistic.mid, statistic);

        // Every same-day user record is written as one JSON array under "records", replacing the
        // previous value.
        List<UserStatistic> statistics = new ArrayList<>(statisticsByMid.size());
        for (int i = statisticsByMid.size() - 1; i >= 0; i--) {
            statistics.add(statisticsByMid.valueAt(i));
        }
        String json = JSON.toJSONString(statistics);
        prefs.edit().putString("records", json).apply();
    }

    public void addStateListener(OnStateChangeListener listener) {
        // Null is ignored; adding the same listener twice makes it fire twice.
        if (listener != null) {
            stateListeners.add(listener);
        }
    }

    public void removeStateListener(OnStateChangeListener listener) {
        stateListeners.remove(listener);
    }

    public void addModeListener(OnModeChangeListener listener) {
        if (listener != null) {
            modeListeners.add(listener);
        }
    }

    public interface OnModeChangeListener {
        void onModeChanged(boolean teensEnabled);
    }

    public interface OnStateChangeListener {
        void onStateChanged(int oldState, int newState);
    }

    /**
     * 按年份和年内天数比较两个日期，同一天返回 0
     */
    public static int isSameDay(Calendar day1, Calendar day2) {
        // Compares the year first, then the day of the year; for example, day 120 against day 119
        // of the same year returns 1, and equal dates return 0.
        int result = Integer.compare(day1.get(Calendar.YEAR), day2.get(Calendar.YEAR));
        if (result == 0) {
            return Integer.compare(day1.get(Calendar.DAY_OF_YEAR), day2.get(Calendar.DAY_OF_YEAR));
        }
        return result;
    }
}
