/*
 * An edit text whose input connection keeps its editor action, such as Send, on the keyboard even
 * when the field allows multiple lines.
 */
package com.bilibili.bbq.comment.comments.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

public class MultilineActionEditText extends AppCompatEditText {

    public MultilineActionEditText(Context context) {
        super(context);
    }

    public MultilineActionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultilineActionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // For multi-line fields the framework adds IME_FLAG_NO_ENTER_ACTION, which turns the
        // action key into a newline key. Clearing that flag whenever an action is set brings the
        // action key back. The null check skips fields that open no connection.
        if (inputConnection != null && (outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return inputConnection;
    }
}
