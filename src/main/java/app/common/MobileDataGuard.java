/*
 * Decides whether to warn the user before playback over mobile data, and shows at most one warning
 * dialog per context, keyed by context.toString(). checkMobilePrompt reads a settings flag and the
 * network type. It then either builds the prompt and hands it to DialogQueue as a type-3 task, or
 * dismisses any prompt for that context. Static flags are shared by every caller: allowPrompt
 * turns false once the user picks continue and silences further prompts until resetState, and
 * showPrompt decides whether a dismissal reports a pause. The show listener records shown dialogs
 * in dialogMap and the dismiss listener drops them, so the dismissal paths can find them.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;

import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.freedata.FreeDataHelper;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.GlobalConfigHelper;

import java.util.HashMap;
import java.util.Map;

public class MobileDataGuard {

    /**
     * Cleared by the continue button and checked at the top of checkMobilePrompt, so after one
     * continue no further prompt appears until resetState; isMobileData also reads it and reports
     * false while it is cleared.
     */
    private static boolean allowPrompt = true;
    /**
     * Whether dismissing the prompt should call onPausePlay; true while a prompt is up, false
     * after continue.
     */
    private static boolean showPrompt = true;
    /**
     * Tracks whether active mobile free data has been seen since the last check made off mobile
     * data.
     */
    private static boolean freeDataNotified = false;
    /**
     * Dialogs currently on screen, keyed by context.toString(); filled when a dialog is shown,
     * removed when it is dismissed.
     */
    private static HashMap<String, Dialog> dialogMap = new HashMap<>();

    /**
     * Re-enables prompting and dismisses every prompt; showPrompt is left as it was.
     */
    public static void resetState() {
        allowPrompt = true;
        freeDataNotified = false;
        dismissAllDialogs();
    }

    /**
     * Same as checkMobilePrompt; returns false for a null context or listener.
     */
    public static boolean tryShowMobilePrompt(Context context, PromptListener listener) {
        if (context != null && listener != null) {
            return checkMobilePrompt(context, listener);
        }
        return false;
    }

    /**
     * Returns true only when showMobilePrompt was reached; otherwise it returns false and removes
     * any prompt for this context.
     */
    public static boolean checkMobilePrompt(Context context, PromptListener listener) {
        if (context != null && listener != null) {
            SharedPreferences preferences = SettingsPrefs.getSettingsPrefs(context);
            // A user setting that allows non-Wi-Fi playback disables the prompt entirely; a
            // missing key counts as false.
            final boolean nonWifiNetworkEnabled = preferences.getBoolean("non_wifi_network_enable", false);
            if (nonWifiNetworkEnabled || !allowPrompt) {
                return false;
            }
            // Because allowPrompt is true past the check above, isMobileData here is just the
            // mobile network test. A prompt is needed unless FreeDataHelper reports both the card
            // order and active free data; for example, mobile data with free data inactive shows
            // it.
            if (isMobileData(context) && (!FreeDataHelper.isUnicomCardOrder(context) || !FreeDataHelper.isFreeDataActive(context))) {
                showMobilePrompt(context, listener);
                return true;
            }
            // 非移动网络时重置免流标记；移动网络且免流生效时置位
            if (!isMobileData(context)) {
                freeDataNotified = false;
            } else if (FreeDataHelper.isUnicomCardOrder(context) && FreeDataHelper.isFreeDataActive(context) && !freeDataNotified) {
                freeDataNotified = true;
            }
            // Reached on Wi-Fi, with no network, or on mobile data with free data active; clears
            // any queued or shown prompt for this context so a stale one does not remain.
            allowPrompt = true;
            dismissDialogFor(context);
            return false;
        }
        return false;
    }

    private static void dismissDialogFor(Context context) {
        if (context == null) {
            return;
        }
        // Removes a not-yet-shown queued task first, then dismisses a visible dialog; exceptions
        // thrown by dismiss are swallowed.
        DialogQueue.getInstance().removeByKey(context.toString());
        if (dialogMap.containsKey(context.toString())) {
            Dialog dialog = dialogMap.get(context.toString());
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception ignore) {
                }
            }
        }
    }

    private static void dismissAllDialogs() {
        // Removes every pending type-3 task, the type showMobilePrompt enqueues, then dismisses
        // all recorded dialogs and empties the map.
        DialogQueue.getInstance().removeByType(3);
        if (dialogMap != null && dialogMap.size() > 0) {
            for (Map.Entry<String, Dialog> entry : dialogMap.entrySet()) {
                Dialog dialog = entry.getValue();
                if (dialog != null && dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ignore) {
                    }
                }
            }
            dialogMap.clear();
        }
    }

    private static void showMobilePrompt(final Context context, final PromptListener listener) {
        if (context == null || listener == null) {
            return;
        }
        // A prompt already visible for this context is kept, and no second one is built.
        if (dialogMap.containsKey(context.toString())) {
            Dialog dialog = dialogMap.get(context.toString());
            if (dialog != null && dialog.isShowing()) {
                return;
            }
        }
        // Reset so that dismissing the new prompt reports a pause unless continue is pressed.
        showPrompt = true;
        BaseAlertDialog.Builder builder = new BaseAlertDialog.Builder(context)
                .setIcon(R.drawable.dialog_icon_wifi)
                .setTitle(context.getResources().getString(R.string.j_player_mobile_network_title))
                .setMessage(context.getResources().getString(R.string.j_player_mobile_network_content))
                .setNegativeButton("暂停播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pause choice: showPrompt stays true, so the dismiss listener calls
                        // onPausePlay; the event logs option 2.
                        dismissAllDialogs();
                        showPrompt = true;
                        new TrackEvent.Builder()
                                .setEventId("bbq.general.general.firstwindows.click")
                                .setType(EventType.EVENT_TYPE_CLICK)
                                .withArg5(3)
                                .withArg6(2)//选项 2：暂停播放
                                .build()
                                .send();
                    }
                })
                .setPositiveButton(false, "继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Continue choice: clears allowPrompt to stop later prompts and clears
                        // showPrompt so the dismissal does not report a pause; the event logs
                        // option 1.
                        dismissAllDialogs();
                        allowPrompt = false;
                        showPrompt = false;
                        if (listener != null) {
                            listener.onContinuePlay();
                        }
                        new TrackEvent.Builder()
                                .setEventId("bbq.general.general.firstwindows.click")
                                .setType(EventType.EVENT_TYPE_CLICK)
                                .withArg5(3)
                                .withArg6(1)//选项 1：继续播放
                                .build()
                                .send();
                    }
                });

        if (!FreeDataHelper.isUnicomCardOrder(context) && GlobalConfigHelper.getInstance().isFreeData()) {
            //非联通卡且支持免流联
            builder.setCustomView(R.layout.bbq_alert_content_button);
            // Tapping freedata_hint in the custom layout opens the free data entrance for this
            // context.
            builder.setViewClickListener(R.id.freedata_hint, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FreeDataHelper.openFreeDataEntrance(context);
                }
            });
        }

        // These two listeners keep dialogMap in step with what is on screen.
        builder.setOnDismissListener(dialog -> onPromptDismissed(context, listener, dialog));

        builder.setOnShowListener(dialog -> onPromptShown(context, dialog));

        String topActivity = ForegroundTracker.getTopActivityName();
        String contextKey = context.toString();
        // The prompt is queued only when the foreground activity name equals context.toString();
        // otherwise nothing is shown, though checkMobilePrompt still returns true.
        if (!TextUtils.isEmpty(topActivity) && topActivity.equals(contextKey)) {
            // Drops any earlier pending prompt, so after this enqueue the queue holds one type-3
            // task.
            DialogQueue.getInstance().removeByType(3);
            DialogTask task = new DialogTask(3, contextKey, builder);
            DialogQueue.getInstance().enqueue(task);
        }
    }

    /**
     * Removes the record for the context and, if showPrompt is still true, reports a pause; a
     * dismissal after continue finds showPrompt false and reports nothing.
     */
    private static void onPromptDismissed(Context context, PromptListener listener, DialogInterface dialog) {
        if (context != null) {
            String key = context.toString();
            if (dialogMap != null && dialogMap.containsKey(key)) {
                dialogMap.remove(key);
            }
        }
        if (listener != null) {
            if (showPrompt) {
                listener.onPausePlay();
            }
        }
    }

    /**
     * Records the shown dialog so later calls can detect it and dismiss it.
     */
    private static void onPromptShown(Context context, DialogInterface dialog) {
        if (dialog instanceof Dialog) {
            dialogMap.put(context.toString(), (Dialog) dialog);
        }
    }

    /**
     * 是否移动网络
     */
    public static boolean isMobileData(Context context) {
        // True only for an active mobile network while allowPrompt is true.
        return allowPrompt && (2 == getNetworkType(context));
    }

    /**
     * 是否Wifi网络
     */
    public static boolean isWifi(Context context) {
        return (1 == getNetworkType(context));
    }

    /**
     * Returns 1 for Wi-Fi and 2 for mobile. Returns -1 when there is no connectivity service or no
     * active network. Returns 0 for a null context, any other network type, or an exception; for
     * example, an active Ethernet link yields 0.
     */
    private static int getNetworkType(Context context) {
        int netType = 0;
        if (context != null) {
            try {
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                if (connManager != null) {
                    NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                    if (networkInfo != null) {
                        // 当前网络状态可用
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            netType = 1;
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            netType = 2;
                        }
                    } else {
                        netType = -1;
                    }
                } else {
                    netType = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return netType;
    }

    /**
     * onPausePlay fires when a prompt is dismissed while showPrompt is true; onContinuePlay fires
     * from the continue button.
     */
    public interface PromptListener {
        void onPausePlay();
        void onContinuePlay();
    }
}
