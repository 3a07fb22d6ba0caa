package com.bilibili.bbq.baseui.widget.tabstrip.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.R;

import com.bilibili.bbq.utils.misc.CountFormatter;

/**
 * Badge that shows either a count or a plain dot.
 */
public class RoundMessageView extends FrameLayout {

    private final View ovalView;
    private final TextView messageView;
    private int messageNumber;
    private boolean hasMessage;

    public RoundMessageView(@NonNull Context context) {
        this(context, null);
    }

    public RoundMessageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundMessageView(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The layout is attached to this view, so it must provide the oval and msg ids looked up
        // below.
        layoutInflater.inflate(R.layout.bbq_round_message_view, this, true);

        ovalView = findViewById(R.id.oval);
        messageView = (TextView) findViewById(R.id.msg);
        messageView.setTypeface(Typeface.DEFAULT_BOLD);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }

    /**
     * A positive count shows the number and hides the dot. Zero or a negative count hides the
     * number and shows the dot only if setHasMessage(true) was called.
     */
    public void setMessageNumber(int messageNumber) {
        this.messageNumber = messageNumber;
        if (this.messageNumber > 0) {
            ovalView.setVisibility(View.INVISIBLE);
            messageView.setVisibility(View.VISIBLE);
            // Both digit-count branches set the same 12sp size.
            if (this.messageNumber < 10) {//个位
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {//十位
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
            messageView.setText(CountFormatter.formatCount(this.messageNumber));
        } else {
            messageView.setVisibility(View.INVISIBLE);
            if (hasMessage) {
                ovalView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does not look at the count, so passing true after a positive count shows the dot as well as
     * the number.
     */
    public void setHasMessage(boolean hasMessage) {
        this.hasMessage = hasMessage;
        if (this.hasMessage) {
            ovalView.setVisibility(View.VISIBLE);
        } else {
            ovalView.setVisibility(View.INVISIBLE);
        }
    }

    public void setMessageNumberColor(int color) {
        messageView.setTextColor(color);
    }

    public int getMessageNumber() {
        return messageNumber;
    }
}
