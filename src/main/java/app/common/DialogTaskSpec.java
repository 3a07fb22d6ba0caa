package app.common;

import android.os.Handler;

import java.util.List;

/**
 * One dialog of the DialogQueue: shown when its turn comes, it reports its dismissal to the
 * listener the queue sets, and the queue then shows the next one. A task shows itself in show(),
 * or in doShow() when it keeps the default show().
 */
public interface DialogTaskSpec {

    default void show() {
        doShow();
    }

    default void doShow() {
    }

    void dismiss();

    void setDismissListener(DismissListener listener);

    /**
     * The handler whose thread shows the dialog; null shows it on the caller's thread.
     */
    Handler getHandler();

    String getIdentity();

    int getType();

    /**
     * Types that, once shown from the queue, keep this task from showing.
     */
    List<Integer> getMutuallyExclusiveTypeList();
}
