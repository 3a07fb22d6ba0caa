/*
 * Shows a loading dialog in the customerDialog style that a touch outside cannot dismiss. Once the
 * content is set, the box with id rv_layout is resized to three quarters of the screen width and
 * wraps its content in height.
 */
package com.bilibili.bbq.editor.thumb;

import com.bilibili.qing.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bilibili.bbq.editor.videoeditor.basebiz.utils.DisplayUtil;

public class LoadingDialog extends Dialog {
    private final Context context;

    public LoadingDialog(Context context) {
        super(context, R.style.customerDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_upper_loading);
        adjustLayoutWidth();
        setCanceledOnTouchOutside(false);
    }

    private void adjustLayoutWidth() {
        RelativeLayout rv = findViewById(R.id.rv_layout);
        FrameLayout.LayoutParams rvParams = (FrameLayout.LayoutParams) rv.getLayoutParams();
        // Example: a 1080 px wide screen gives 810 px. The box's layout params must be
        // FrameLayout.LayoutParams, or the cast above throws.
        rvParams.width = (int) (DisplayUtil.getScreenWidth(context) * 0.75);
        rvParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        rv.setLayoutParams(rvParams);
    }
}
