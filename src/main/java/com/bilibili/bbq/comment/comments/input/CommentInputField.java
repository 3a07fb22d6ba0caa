/*
 * Inline variant of the comment bar. The inherited text field is made non-focusable but clickable,
 * so a tap fires a click instead of taking input focus, and setOnClickListener routes that
 * listener to the text field rather than to the bar itself.
 */
package com.bilibili.bbq.comment.comments.input;

import com.bilibili.qing.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;


public class CommentInputField extends CommentInputBar {
    public CommentInputField(Context context) {
        this(context, null);
    }

    public CommentInputField(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentInputField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        commentEditText.setFocusable(false);
        commentEditText.setClickable(true);
        commentEditText.setTextColor(context.getResources().getColor(R.color.bbq_text_color_primary_dark));
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        commentEditText.setOnClickListener(listener);
    }
}
