/*
 * Shows a full-window loading dialog with an optional waiting message that back-key and outside
 * touches cannot close, so the caller must dismiss it. The text is fixed at construction, with
 * "请稍后" as the default. onCreate applies it after stretching the window and clearing its
 * background.
 */
package com.bilibili.bbq.baseui.widget.dialog;

import com.bilibili.qing.R;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;


public class LoadingDialog extends androidx.appcompat.app.AppCompatDialog {
    private String waitingText;

    public LoadingDialog(Context context) {
        this(context, "请稍后");
    }

    public LoadingDialog(Context context, String waitingText) {
        super(context);
        this.waitingText = waitingText;
    }

    /**
     * 文字为空时隐藏等待文字
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbq_base_loading_dialog);

        Window window = getWindow();

        //overwriting animations
        window.setWindowAnimations(R.style.dialogWindowAnimation);

        // Same full-window, transparent-background setup as BaseAlertDialog.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);

        //background transparent
        window.setBackgroundDrawable(new ColorDrawable(0));
        final TextView tvWaiting = (TextView) findViewById(R.id.tv_waiting);
        if (tvWaiting != null) {
            // Null or empty text hides the label instead of showing an empty line; a layout
            // without tv_waiting is tolerated.
            if (TextUtils.isEmpty(waitingText)) {
                tvWaiting.setVisibility(View.GONE);
            } else {
                tvWaiting.setText(waitingText);
            }
        }
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
