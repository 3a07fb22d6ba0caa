package app.common;

/**
 * Told when a guide shown from the dialog queue goes away (GuideDialogBuilder); kept apart from the
 * queue's own DismissListener, which the queue sets on every task.
 */
public interface DismissListener2 {
    void onDismiss();
}
