/*
 * Decides when to open the one-tap login guide route for a signed-out user, and only on the first
 * app start of a day. saveValidPlayRecord marks videos played for at least VALID_PLAY_DURATION,
 * and checkShowDialogAfterPlay counts those marks against a configured minimum. Both methods share
 * videoPlayMap, keyed by svid and queryId, where 0 marks a seen video and 3000 a valid play. After
 * the guide opens, enabled turns false and is never set true again. Enabled also turns false on
 * login, and it starts false when this is a repeat start of the day.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.utils.misc.GuideConfigHelper;
import com.bilibili.commons.time.FastDateFormat;
import com.bilibili.lib.router.Router;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper;

import java.util.HashMap;
import java.util.Locale;

import tv.danmaku.android.log.BLog;

public class QuickLoginGuideManager implements AccountService.AccountChangedListener {
    private static final String TAG = "QuickLoginGuideManager";
    private final static String AUTO_LOGIN_CHECK_DATE = "autoLoginCheckDateKey";
    /**
     * This is the minimum playDuration for a valid play, and also the map value stored to mark
     * one.
     */
    private final static int VALID_PLAY_DURATION = 3000;

    /**
     * Values are only 0 or VALID_PLAY_DURATION, and the map is never cleared, so the count keeps
     * growing for the singleton's lifetime.
     */
    private final HashMap<String, Integer> videoPlayMap = new HashMap<>();

    private static QuickLoginGuideManager instance;
    private boolean enabled = true;//通过登录监听及本地记录判断是否需要显示
    private boolean todayFirstStart = true;

    /**
     * A user who is already signed in is disabled at once; only signed-out users register for
     * login changes.
     */
    private QuickLoginGuideManager() {
        if (isAccountLogin()) {
            setEnabled(false);
        } else {
            AccountService.getInstance().addAccountChangedListener(this);
        }
        // Must run before isTodayFirstStart is read, because it is what sets todayFirstStart.
        checkIfIsTodayFirstStart();
        if (!isTodayFirstStart()) {
            setEnabled(false);//不是当天APP第一次启动
        }
    }

    public static QuickLoginGuideManager getInstance() {
        // Lazily creates the single instance under the class lock.
        if (instance == null) {
            synchronized (QuickLoginGuideManager.class) {
                if (instance == null) {
                    instance = new QuickLoginGuideManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onAccountChanged(boolean islogin) {
        // Only a login disables the guide and unregisters the listener; a logout leaves the state
        // as it is.
        if (islogin) {
            setEnabled(false);
            AccountService.getInstance().removeAccountChangedListener(this);
        }
    }

    private boolean isAccountLogin() {
        // Signed in means the access token is non-empty.
        return !TextUtils.isEmpty(AccountService.getInstance().getAccessToken());
    }

    private boolean isEnabled() {
        return enabled;
    }

    private void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public void checkShowDialogAfterPlay(Context context, long svid, String queryId) {
        BLog.vfmt(TAG, "checkShowDialogAfterPlay...enable=%s, svid=%s, queryId=%s", enabled,
                svid, queryId);
        if (!isEnabled()) {
            BLog.dfmt(TAG, "checkShowDialogAfterPlay...return enable=false");
            return;
        }

        if (!isTodayFirstStart()) {
            BLog.dfmt(TAG, "checkShowDialogAfterPlay...return is not today first start");
            return;
        }

        if (isAccountLogin()) {
            BLog.dfmt(TAG, "checkShowDialogAfterPlay...return isAccountLogin");
            return;
        }
        // The key has the form svid_queryId; for example, svid 42 with queryId abc gives 42_abc.
        String key = buildVideoKey(svid, queryId);
        // A key already present, whether from an earlier check or from saveValidPlayRecord, ends
        // the check without recording it again.
        if (videoPlayMap.containsKey(key)) {
            BLog.dfmt(TAG, "checkShowDialogAfterPlay...mVideoMap.exists(%s)", key);
            return;
        } else {

            // Counts valid plays among the videos already in the map, before this key is added.
            int validCount = getValidPlayCount();
            int minPlayCount = getMinPlayCount();
            BLog.vfmt(TAG, "checkShowDialogAfterPlay...validPlayCount=%s, minPlayCount=%s",
                    validCount, minPlayCount);
            // A negative configured minimum means the guide never opens. For example, a minimum of
            // 3 with three entries at 3000 opens it, and with two entries it does not.
            if (minPlayCount >= 0 && validCount >= minPlayCount) {
                //显示
                Router.getGlobal().with(context).open("action://bbq/login/guide");
                BLog.dfmt(TAG, "checkShowDialogAfterPlay...显示一键登录引导");
                // Turns off every later check and record for this instance.
                setEnabled(false);
            }
        }
        BLog.vfmt(TAG, "checkShowDialogAfterPlay...mVideoMap.put(%s, %s)", key, 0);
        // Marks the video as seen but not yet valid; a later saveValidPlayRecord can raise the
        // entry to 3000.
        videoPlayMap.put(key, 0);
    }

    public void saveValidPlayRecord(long svid, String queryId, long playDuration) {
        BLog.vfmt(TAG, "saveValidPlayRecord...enable=%s, svid=%s, queryId=%s, progressTime=%s",
                enabled, svid, queryId, playDuration);
        if (!isEnabled()) {
            BLog.dfmt(TAG, "saveValidPlayRecord...return enable=false");
            return;
        }
        // For example, a playDuration of 2999 is ignored, and 3000 or more records the video as
        // valid.
        if (playDuration < VALID_PLAY_DURATION) {
            BLog.dfmt(TAG, "saveValidPlayRecord...return %s < %s", playDuration,
                    VALID_PLAY_DURATION);
            return;
        }

        String key = buildVideoKey(svid, queryId);
        // A key already at 3000 is kept, while a 0 entry left by checkShowDialogAfterPlay is
        // upgraded.
        if (videoPlayMap.containsKey(key)) {
            int playDurationRaw = 0;
            // If the read fails, playDurationRaw stays 0, so the entry is rewritten as valid.
            try {
                playDurationRaw = videoPlayMap.get(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (playDurationRaw >= VALID_PLAY_DURATION) {//有效播放
                BLog.dfmt(TAG, "saveValidPlayRecord...return mVideoMap.exists(%s)", key);
                return;
            }
        }

        BLog.dfmt(TAG, "saveValidPlayRecord...mVideoMap.put(%s, %s)", key,
                VALID_PLAY_DURATION);
        videoPlayMap.put(key, VALID_PLAY_DURATION);
    }

    private String buildVideoKey(long svid, String queryId) {
        return String.format("%s_%s", svid, queryId);
    }

    private int getMinPlayCount() {
        return GuideConfigHelper.getInstance().getViewedVideo();
    }

    private int getValidPlayCount() {
        int validCount = 0;
        if (videoPlayMap.size() > 0) {
            int playDuration;
            for (String key : videoPlayMap.keySet()) {
                playDuration = 0;
                // If the read fails, playDuration stays 0, so that entry is not counted.
                try {
                    playDuration = videoPlayMap.get(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (playDuration >= VALID_PLAY_DURATION) {
                    validCount++;
                }
            }
        }
        return validCount;
    }

    private boolean isTodayFirstStart() {
        return todayFirstStart;
    }

    private void checkIfIsTodayFirstStart() {
        // The last start date is kept as yyyyMMdd text under AUTO_LOGIN_CHECK_DATE in the default
        // shared preferences.
        SharedPreferences preferences = PreferenceHelper.getDefaultSharedPreferences(ForegroundTracker.getAppContext());
        String spDate = preferences.getString(AUTO_LOGIN_CHECK_DATE, "");
        String todayDate = FastDateFormat.getInstance("yyyyMMdd", Locale.getDefault())
                .format(System.currentTimeMillis());
        BLog.vfmt(TAG, "checkIfIsTodayFirstStart...newDateText=%s， oldDateText=%s", todayDate, spDate);
        // No stored date means the first start ever: today is saved and todayFirstStart stays
        // true.
        if (TextUtils.isEmpty(spDate)) {
            preferences.edit().putString(AUTO_LOGIN_CHECK_DATE, todayDate)
                    .apply();
        } else {
            long oldValue = 0;
            long newValue = 0;
            // As numbers, yyyyMMdd values grow with the date. If today's text fails to parse, both
            // values stay 0 and the start counts as a repeat. If only the stored text fails,
            // oldValue is 0 and today counts as a later day.
            try {
                newValue = Long.parseLong(todayDate);
                oldValue = Long.parseLong(spDate);
            } catch (Exception e) {
                BLog.wfmt(TAG, "e=%s", e.fillInStackTrace());
            }
            // A later day stores today and keeps todayFirstStart true; the same day, or a stored
            // date ahead of today, sets it false.
            if (newValue > oldValue) {
                preferences.edit()
                        .putString(AUTO_LOGIN_CHECK_DATE, todayDate)
                        .apply();
            } else {
                todayFirstStart = false;
            }
        }
        BLog.dfmt(TAG, "checkIfIsTodayFirstStart...isTodayFirstStart=%s", todayFirstStart);
    }
}
