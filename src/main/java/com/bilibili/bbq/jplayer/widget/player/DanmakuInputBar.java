/*
 * Wraps a text field, a send button and a count label inflated from a layout, and shows or hides
 * the soft keyboard for that field. The send button starts disabled, and the keyboard's send
 * action clicks it only after something outside this class has enabled it. Keyboard calls are
 * posted to the field, so they run on a later turn of its message loop.
 */
package com.bilibili.bbq.jplayer.widget.player;

import com.bilibili.qing.R;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;


public class DanmakuInputBar extends FrameLayout {
    protected EditText editText;
    protected ImageView sendButton;
    protected TextView countView;

    private InputMethodManager inputMethodManager;

    public DanmakuInputBar(Context context) {
        this(context, null);
    }

    public DanmakuInputBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmakuInputBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusableInTouchMode(true);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Inflated without attaching so the inflated root can be added as a single child at the
        // end of the constructor.
        View content = LayoutInflater.from(context).inflate(R.layout.bbq_danmaku_input_bar, this, false);
        editText = content.findViewById(R.id.danmaku_input_edit);
        sendButton = content.findViewById(R.id.danmaku_input_send);
        countView = content.findViewById(R.id.danmaku_input_count);
        // Starts disabled, and this class never enables it, so callers must.
        sendButton.setEnabled(false);

        // The send action is reported as handled whether or not the button is enabled, so the
        // keyboard gets no default handling for it.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (sendButton.isEnabled())
                    sendButton.performClick();
                return true;
            }
            return false;
        });

        addView(content);
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public EditText getEditView() {
        return editText;
    }

    public ImageView getSend() {
        return sendButton;
    }

    public void showKeyboard() {
        if (!editText.isFocused()) {
            // Focus is requested first so the field is the focused view when the posted
            // showSoftInput runs.
            editText.requestFocus();
        }

        editText.post(new Runnable() {
            @Override
            public void run() {
                // Posting lets the focus change settle before the input method is asked to show.
                inputMethodManager.showSoftInput(editText, 0, null);
            }
        });
    }

    public void hideKeyboard() {
        editText.post(new Runnable() {
            @Override
            public void run() {
                // Uses the field's window token, which exists only while the field is attached.
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0, null);
            }
        });
    }
}
