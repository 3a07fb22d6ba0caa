/*
 * Shows a short text popup near the top of the screen that, unlike a platform toast, takes a click
 * listener and is added as its own window. The static show method drops a request when the
 * foreground screen's name starts with a blocked prefix, and otherwise hands it to one handler.
 * That handler owns a single manager holding the pending and showing requests, the reused view and
 * a per-show window manager. Each SHOW message hides the current popup, promotes the pending
 * request, rebinds the view, picks a window type and adds the view, then schedules another SHOW to
 * end it.
 */
package app.common;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class ClickableToast {
    private static final String TAG = "ClickableToast";
    /**
     * Built fresh by initWindowManager on each show and set to null by the handler's hide step,
     * together with layoutParams.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Inflated once on first use and reused for every popup; only its listener and text are
     * rebound.
     */
    private View toastView;

    /**
     * Latest request waiting to be shown; enqueue overwrites it, so if several calls come before
     * the handler runs, only the last one is shown.
     */
    private ToastBean2 pendingBean;
    /**
     * Request whose popup is on screen, or null; its duration decides when the follow-up SHOW
     * arrives.
     */
    private ToastBean2 showingBean;

    /**
     * Prefixes matched with startsWith against the foreground screen's name, so an entry blocks
     * that exact name and every name beginning with it.
     */
    private static List<String> blockedPackages = new ArrayList<>();

    //不支持请在本方法中添加
    static {
        blockedPackages.add("com.bilibili.bbq.splash.SplashActivity");
        blockedPackages.add("com.bilibili.bbq.nvs");
        blockedPackages.add("com.bilibili.bbq.editor");
    }

    /**
     * Never shows anything synchronously; the popup appears later on the handler's thread.
     */
    public static void show(final String text, final int duration, final View.OnClickListener onClickListener) {
        if (shouldShowToast())
            ToastHandler.instance.enqueue(text, duration, onClickListener);
    }

    /**
     * Chooses the window type from the overlay permission and SDK level, fills the fixed layout
     * parameters, and gets the window manager the view will be added through.
     */
    private void initWindowManager() {
        layoutParams = new WindowManager.LayoutParams();
        Activity activity = null;
        Context context = ForegroundTracker.getAppContext();

        boolean hasPermission = false;

        // Any exception in the permission check falls back to the same attached-dialog type used
        // when the permission is missing.
        try {
            if (hasFloatPermission(context)) {
                if (SdkVersion.isSdkAtLeast(26)) {
                    hasPermission = true;
                    layoutParams.type = 2038;
                    BLog.dfmt(TAG, "HasFloatPermission >=8.0 TYPE_APPLICATION_OVERLAY");
                } else if (SdkVersion.isSdkAtLeast(25)) {
                    hasPermission = true;
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    BLog.dfmt(TAG, "HasFloatPermission >=7.1 & <8.0 TYPE_PHONE");
                } else if (SdkVersion.isSdkAtLeast(19)) {
                    hasPermission = true;
                    layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                    BLog.dfmt(TAG, "HasFloatPermission >=4.4 & <7.1 TYPE_TOAST");
                } else {
                    hasPermission = true;
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    BLog.dfmt(TAG, "HasFloatPermission <4.4 TYPE_PHONE");
                }
            } else {
                hasPermission = false;
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                BLog.dfmt(TAG, "NoFloatPermission TYPE_APPLICATION_ATTACHED_DIALOG");
            }
        } catch (Exception e) {
            BLog.wfmt(TAG, "initWindowManager.e=%s", e.fillInStackTrace());
            hasPermission = false;
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        }
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable, so key input stays with the window underneath and touches outside the
        // popup pass to windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.windowAnimations = R.style.clickableToastStyle;

        // Only the no-permission path looks up an activity; a missing or finishing top activity is
        // dropped, and the app context is used instead.
        if (!hasPermission) {
            activity = ForegroundTracker.getTopActivity();
            if (activity == null || activity.isFinishing()) {
                activity = null;
            }
        }
        Context windowContext = activity != null ? activity : context;

        windowManager = (WindowManager) windowContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * A null request leaves the view untouched. Otherwise the container's listener is replaced
     * each time, so a request with a null listener clears the previous one.
     */
    private void updateView(ToastBean2 bean) {
        BLog.dfmt(TAG, "updateView...bean=%s, mView=%s", bean, toastView);
        if (bean == null) {
            return;
        }
        if (toastView == null) {
            LayoutInflater inflate = (LayoutInflater) ForegroundTracker.getAppContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent because the window manager becomes its parent when the view
            // is added.
            toastView = inflate.inflate(R.layout.bbq_clickable_toast, null);
        }
        ViewGroup container = toastView.findViewById(R.id.toast_container);
        if (container != null) {
            container.setOnClickListener(bean.listener);
        }
        TextView textView = toastView.findViewById(R.id.toast_text);
        if (textView != null) {
            textView.setText(bean.text);
        }
    }

    /**
     * Returns true when the foreground name is null or empty, since there is nothing to match.
     * Empty prefixes are skipped so they cannot block every screen.
     */
    private static boolean shouldShowToast() {
        String topActivityName = ForegroundTracker.getTopActivityName();
        if (!TextUtils.isEmpty(topActivityName)) {
            if (blockedPackages != null && blockedPackages.size() > 0) {
                for (String pkgName : blockedPackages) {
                    if (!TextUtils.isEmpty(pkgName) && topActivityName.startsWith(pkgName)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Below KitKat the permission is assumed. Oreo and later read the app-op mode for this app's
     * own uid. Marshmallow through Nougat ask Settings.canDrawOverlays. Earlier levels from KitKat
     * reach the app-op check by reflection. Only an allowed mode counts.
     */
    private static boolean hasFloatPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (null == appOpsMgr) {
                    return false;
                }
                int mode = appOpsMgr.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                        Process.myUid(), context.getPackageName());
                return mode == AppOpsManager.MODE_ALLOWED;
            } else {
                return Settings.canDrawOverlays(context);
            }
        } else {
            // Any reflection failure returns false, which sends initWindowManager down the
            // attached-dialog path.
            try {
                Class clsContext = Class.forName("android.content.Context");
                Field field = clsContext.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);
                Object manager = field.get(clsContext);
                if (!(manager instanceof String)) {
                    return false;
                }
                String APP_OPS_SERVICE = (String) manager;
                Method methodGetSystemService = clsContext.getMethod("getSystemService", String.class);
                Object object = methodGetSystemService.invoke(context, APP_OPS_SERVICE);

                Class cls = Class.forName("android.app.AppOpsManager");
                Field fieldModeAllowed = cls.getDeclaredField("MODE_ALLOWED");
                fieldModeAllowed.setAccessible(true);

                Method methodCheckOp = cls.getMethod("checkOp", int.class, int.class, String.class);
                int mode = ((Integer) (methodCheckOp.invoke(object, 24, Binder.getCallingUid(),
                        context.getPackageName())));
                int MODE_ALLOWED = fieldModeAllowed.getInt(cls);
                return mode == MODE_ALLOWED;
            } catch (Exception ex) {
                return false;
            }
        }
    }

    private static class ToastBean2 {
        public int duration;
        public String text;
        public View.OnClickListener listener;

        public ToastBean2(String text, int duration, View.OnClickListener onClickListener) {
            if (TextUtils.isEmpty(text)) {
                this.text = "";
            } else {
                this.text = text;
            }
            // Toast.LENGTH_LONG maps to 5000 ms and any other value, LENGTH_SHORT included, to
            // 3000 ms. For example, a long request stays up 5000 + 200 = 5200 ms before the
            // follow-up SHOW hides it.
            if (Toast.LENGTH_LONG == duration) {
                this.duration = 5000;
            } else {
                this.duration = 3000;
            }
            this.listener = onClickListener;
        }

        @Override
        public String toString() {
            return "CTBean{" +
                    "text='" + text + '\'' +
                    ", duration=" + duration +
                    ", listener=" + listener +
                    '}';
        }
    }

    /**
     * All popup work runs on this handler's looper, taken from the thread that first uses the
     * class; its single manager holds the shared state.
     */
    private static class ToastHandler extends Handler {
        private static final ToastHandler instance = new ToastHandler();
        private final ClickableToast manager = new ClickableToast();

        private ToastHandler() {
            super(Looper.myLooper());
        }

        /**
         * Removing queued SHOW messages also drops the current popup's delayed hide, so a new
         * request replaces the showing one at once.
         */
        public void enqueue(String text, int duration, View.OnClickListener onClickListener) {
            manager.pendingBean = new ToastBean2(text, duration, onClickListener);
            removeMessages(SHOW);
            sendMessage(Message.obtain(this, SHOW));
        }

        private void handleShow() {
            BLog.vfmt(TAG, "handleShow...mShowBean=%s, mNextBean=%s",
                    manager.showingBean, manager.pendingBean);
            // A queued CANCEL takes priority over this SHOW, and the cancel will clear both
            // requests when it runs.
            if (hasMessages(CANCEL)) {
                return;
            }
            handleHide();
            manager.showingBean = manager.pendingBean;
            manager.pendingBean = null;
            if (manager.showingBean == null) {
                BLog.dfmt(TAG, "handleShow...mShowBean == null");
                return;
            }
            // This must follow handleHide, which nulled the previous window manager and
            // parameters, so every show builds new ones after the view is bound.
            manager.updateView(manager.showingBean);
            manager.initWindowManager();
            if (manager.toastView == null || manager.windowManager == null ||
                    manager.layoutParams == null) {
                return;
            }
            // A failed addView is only logged, and the timer is still scheduled; the later hide
            // finds the view has no parent and skips removal.
            try {
                manager.windowManager.addView(manager.toastView, manager.layoutParams);
            } catch (Exception ex) {
                BLog.wfmt(TAG, "handleShow.e=%s", ex.fillInStackTrace());
            }
            // with no pending bean, the delayed SHOW only hides the current toast
            sendMessageDelayed(Message.obtain(this, SHOW), manager.showingBean.duration + HIDE_DELAY);
        }

        /**
         * Removal is tried only while the view is attached; if the immediate removal throws,
         * removeView is tried once before giving up.
         */
        private void handleHide() {
            BLog.vfmt(TAG, "handleHide...mView=%s", manager.toastView);
            if (manager.toastView != null && manager.toastView.getParent() != null) {
                try {
                    manager.windowManager.removeViewImmediate(manager.toastView);
                } catch (Exception e1) {
                    BLog.wfmt(TAG, "removeViewImmediate.e=%s", e1.fillInStackTrace());
                    try {
                        manager.windowManager.removeView(manager.toastView);
                    } catch (Exception ex) {
                        BLog.wfmt(TAG, "removeView.e2=%s", ex.fillInStackTrace());
                    }
                }
            }
            manager.windowManager = null;
            manager.layoutParams = null;
        }

        /**
         * Drops both requests, so any SHOW still queued finds nothing to display.
         */
        private void handleCancel() {
            BLog.vfmt(TAG, "handleCancel");
            handleHide();
            manager.showingBean = null;
            manager.pendingBean = null;
        }

        private static final int SHOW = 0;
        private static final int CANCEL = 1;
        /**
         * Milliseconds added to each request's duration before the hiding SHOW runs.
         */
        private static final int HIDE_DELAY = 200;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW:
                    handleShow();
                    break;
                case CANCEL:
                    handleCancel();
                    break;
            }
        }
    }
}
