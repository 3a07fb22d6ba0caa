package com.bilibili.bbq.space;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.bilibili.qing.R;

/**
 * The one-time guide over the owner's own space: a hint card that goes away on a tap.
 */
public class GuideDialog extends Dialog {

    public GuideDialog(Context context) {
        super(context);
        TextView tip = new TextView(context);
        tip.setText(R.string.space_guide_tip);
        tip.setTextColor(Color.WHITE);
        tip.setBackgroundColor(0xCC000000);
        tip.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        tip.setPadding(padding, padding, padding, padding);
        tip.setOnClickListener(v -> dismiss());
        setContentView(tip);
        setCanceledOnTouchOutside(true);
    }
}
