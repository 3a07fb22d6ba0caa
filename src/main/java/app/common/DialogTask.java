/*
 * Adapts a BaseAlertDialog.Builder to the dialog-task contract. show builds a new dialog from the
 * builder on each call and shows it only while its owner activity is set and is neither finishing
 * nor destroyed. dismiss applies the same check to the last dialog built. setDismissListener
 * replaces the builder's dismiss listener with a wrapper, so the existing listener and the task
 * listener both run.
 */
package app.common;

import android.content.DialogInterface;
import android.os.Handler;

import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;

public class DialogTask extends BaseDialogBuilder {

    private BaseAlertDialog dialog;

    private BaseAlertDialog.Builder dialogBuilder;

    public DialogTask(int taskType, BaseAlertDialog.Builder dialogBuilder) {
        setType(taskType);
        this.dialogBuilder = dialogBuilder;
    }

    public DialogTask(int taskType, String identity, BaseAlertDialog.Builder dialogBuilder) {
        this.dialogBuilder = dialogBuilder;
        setType(taskType);
        setIdentity(identity);
    }

    @Override
    public void show() {
        if (dialogBuilder != null) {
            dialog = dialogBuilder.create();
            // A dialog with no owner activity is never shown, and any exception from show is
            // swallowed, so the caller gets no signal either way.
            if (dialog.getOwnerActivity() != null && !dialog.getOwnerActivity().isDestroyed() && !dialog.getOwnerActivity().isFinishing()) {
                try {
                    dialog.show();
                } catch (Exception exception) {
                }
            }
        }
    }

    @Override
    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
        if (dialogBuilder != null) {
            DialogInterface.OnDismissListener onDismissListener = dialogBuilder.getOnDismissListener();
            dialogBuilder.setOnDismissListener(new DismissListenerWrapper(onDismissListener));
        }
    }

    @Override
    public Handler getHandler() {
        if (dialogBuilder != null) {
            // Each call returns a new Handler on the main looper of the builder's context, or null
            // when there is no builder.
            return new Handler(dialogBuilder.getContext().getMainLooper());
        }
        return null;
    }

    @Override
    public void dismiss() {
        if (dialog != null && dialog.getOwnerActivity() != null && !dialog.getOwnerActivity().isDestroyed() && !dialog.getOwnerActivity().isFinishing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
