package app.common;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

/**
 * The dialog of the option and date pickers: it shows content (the layout of config.layoutId);
 * its submit button reports the choice (returnData) and closes it, its cancel button closes it.
 */
public abstract class BasePickerView {
    protected final PickerOptions config;
    protected View content;
    private Dialog dialog;

    protected BasePickerView(PickerOptions config) {
        this.config = config;
    }

    public abstract void returnData();

    /** Shows content in a dialog, with the submit and cancel buttons wired when withButtons. */
    protected void showDialog(boolean withButtons) {
        if (withButtons) {
            content.findViewById(R.id.btnSubmit).setOnClickListener(v -> {
                returnData();
                dismiss();
            });
            content.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        }
        dialog = new Dialog(config.context);
        dialog.setContentView(content);
        dialog.show();
        // the window is as wide as the screen: wrapped round it, the date picker's calendar was squeezed to 120 dp
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
