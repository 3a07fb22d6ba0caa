/*
 * Runs one guide overlay as a step of a dialog queue. show() points GuideManager's dismiss
 * callback at this task, then opens the like guide or the new-user guide, which sits above the
 * container's bottom edge. When the overlay goes away, or the activity is already gone, both
 * listeners are told, so the queue can move on.
 */
package app.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * A DialogQueue task that shows one of GuideManager's overlays: type 0 the new-user guide (paging,
 * danmaku and follow), type 1 the like guide. The queue goes on when the overlay goes away.
 */
public class GuideDialogBuilder extends BaseDialogBuilder {
    public static final int TYPE_NEW_GUIDE = 0;
    public static final int TYPE_LIKE_GUIDE = 1;

    private final Activity activity;
    private final int guideType;
    private ViewGroup container;
    private DismissListener2 guideDismissListener;

    public GuideDialogBuilder(Activity activity, int guideType) {
        this.activity = activity;
        this.guideType = guideType;
        setType(guideType);
    }

    /** The page the follow guide points into; its bottom gives the guide's bottom margin. */
    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setDismissListener(DismissListener2 listener) {
        guideDismissListener = listener;
    }

    @Override
    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void show() {
        // A finishing or destroyed activity cannot host the overlay, so the step ends at once and
        // the queue is not left waiting.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            onGuideDismissed();
            return;
        }
        GuideManager manager = GuideManager.getInstance();
        // GuideManager is shared, so its one dismiss listener points at this task from here on and
        // is set back to null in onGuideDismissed.
        manager.setDismissListener(this::onGuideDismissed);
        if (guideType == TYPE_LIKE_GUIDE) {
            manager.showLikeGuide(activity);
        } else {
            manager.showGuide(activity, bottomMargin());
        }
    }

    /**
     * The distance from the container's bottom edge to the decor view's bottom, never below 0. For
     * example, a 2000 px decor with the container's top at 1700 and a height of 200 gives 100.
     */
    private int bottomMargin() {
        if (container == null) {
            return 0;
        }
        View decor = activity.getWindow().getDecorView();
        int[] location = new int[2];
        container.getLocationInWindow(location);
        return Math.max(0, decor.getHeight() - location[1] - container.getHeight());
    }

    private void onGuideDismissed() {
        GuideManager.getInstance().setDismissListener(null);
        if (guideDismissListener != null) {
            guideDismissListener.onDismiss();
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Closing is left to the overlay itself; the task learns of it through onGuideDismissed.
     */
    @Override
    public void dismiss() {
    }

    @Override
    public Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
