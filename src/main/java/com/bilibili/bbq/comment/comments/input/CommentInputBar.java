/*
 * A comment input row that inflates an edit field, a send button and a remaining-character
 * counter, and forwards valid sends to a CommentSendListener. Text changes update textLength,
 * which drives the send button's enabled state and a countdown from 96. The click handler rejects
 * lengths outside 1 to 96 with a toast. A CommentDraft carries the reply context: setDraft copies
 * one in and updates the hint, and getDraft writes the current text back into it. Layout changes
 * show the counter when the field grows from one line to more, and hide it when the field shrinks
 * back to one line.
 */
package com.bilibili.bbq.comment.comments.input;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.common.R;

import java.util.regex.Pattern;

public class CommentInputBar extends FrameLayout {

    protected EditText commentEditText;
    protected ImageView sendButton;
    protected TextView countText;
    /**
     * Length of the current text in chars. The TextWatcher sets it and the send click handler
     * reads it.
     */
    private int textLength;
    /**
     * Last seen line count. It starts at 0, so the first layout only records a value and changes
     * no visibility.
     */
    private int lineCount;

    private CommentSendListener sendListener;

    private CommentDraft draft;
    private InputMethodManager inputMethodManager;

    public CommentInputBar(Context context) {
        this(context, null);
    }

    public CommentInputBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentInputBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusableInTouchMode(true);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Inflated with attachToRoot false and added by addView at the end of the constructor,
        // once every listener is wired.
        View root = LayoutInflater.from(context).inflate(R.layout.bbq_comment_input_bar, this, false);
        commentEditText = root.findViewById(R.id.comment_input_edit);
        sendButton = root.findViewById(R.id.comment_input_send);
        countText = root.findViewById(R.id.comment_input_count);

        // Starts disabled because the field is empty; afterTextChanged enables it once any text is
        // present.
        sendButton.setEnabled(false);
        commentEditText.addTextChangedListener(textWatcher);
        commentEditText.setOnEditorActionListener(editorActionListener);
        commentEditText.addOnLayoutChangeListener(layoutChangeListener);
        // The reply hint naming draft.replyTarget.uname appears only while the field is focused
        // and the draft has a reply target. Losing focus restores the default hint, and setDraft
        // applies the same rule.
        commentEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (draft != null && draft.replyTarget != null) {
                        commentEditText.setHint(
                                String.format(getResources().getString(R.string.comment_reply_hint), draft.replyTarget.uname)
                        );
                    } else {
                        commentEditText.setHint(
                                getResources().getString(R.string.comment_default_hint)
                        );
                    }
                } else {
                    commentEditText.setHint(
                            getResources().getString(R.string.comment_default_hint)
                    );
                }
            }
        });
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both out-of-range cases show the same message. For example, 97 chars shows the
                // toast and onSend is not called. Tabs and newlines count toward the length.
                if (textLength < 1) {
                    Toast toast = Toast.makeText(v.getContext(), getResources().getString(R.string.comment2_post_input_range), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (textLength > 96) {
                    Toast toast = Toast.makeText(v.getContext(), getResources().getString(R.string.comment2_post_input_range), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (sendListener != null) {
                    sendListener.onSend(CommentInputBar.this);
                }
            }
        });
        addView(root);
    }

    public void setCommentSendListener(CommentSendListener listener) {
        sendListener = listener;
    }

    /**
     * Focus is requested first so the focus listener sets the matching hint. The soft input
     * request is posted to run on a later pass of the view's message queue.
     */
    public void showKeyboard() {
        if (!commentEditText.isFocused()) {
            commentEditText.requestFocus();
        }
        commentEditText.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(commentEditText, 0, null);
            }
        });
    }

    public void hideKeyboard() {
        // Also posted to the same view's queue, so it runs after a showKeyboard runnable queued
        // before it.
        commentEditText.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0, null);
            }
        });
    }

    public CommentDraft getDraft() {
        // Lazily creates an empty draft, with all ids 0 and no reply target, so callers always
        // receive a non-null draft.
        if (draft == null) {
            draft = new CommentDraft();
            draft.rootId = 0;
            draft.id = 0;
            draft.parentId = 0;
            draft.replyTarget = null;
        }
        // Each tab, carriage return or newline becomes one space, so "a", newline, "b" is returned
        // as "a b". The edit field itself keeps the original text.
        String text = Pattern.compile("[\t\r\n]").matcher(commentEditText.getText().toString()).replaceAll(" ");
        draft.content = text;
        // This is the bar's own instance, not a copy, so changing the returned draft changes the
        // bar's state.
        return draft;
    }

    public void setDraft(CommentDraft data) {
        // Passing the object returned by getDraft back in changes nothing, not even the text.
        if (draft == data) {
            return;
        }
        if (data == null) {
            // null clears both the draft and the text, so the next getDraft builds a fresh empty
            // draft.
            draft = null;
            commentEditText.setText("");
        } else {
            // Fields are copied rather than keeping data itself, so later edits to the caller's
            // object do not reach the bar.
            draft = new CommentDraft();
            draft.replyTarget = data.replyTarget;
            draft.rootId = data.rootId;
            draft.id = data.id;
            draft.parentId = data.parentId;
            draft.content = data.content;
            // setText fires the TextWatcher, so textLength, the counter and the send button follow
            // the new content.
            commentEditText.setText(data.content);
        }

        if (commentEditText.hasFocus()) {
            if (draft != null && draft.replyTarget != null) {
                commentEditText.setHint(
                        String.format(getResources().getString(R.string.comment_reply_hint), draft.replyTarget.uname)
                );
            } else {
                commentEditText.setHint(
                        getResources().getString(R.string.comment_default_hint)
                );
            }
        } else {
            commentEditText.setHint(
                    getResources().getString(R.string.comment_default_hint)
            );
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            if (length > 0) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
            textLength = length;
            // Shows how many characters are left and goes negative past the limit; e.g. 100 chars
            // shows -4. The counter is activated while the length is at most 96 and deactivated
            // above that.
            countText.setText(String.valueOf(96 - textLength));
            if (textLength > 96) {
                countText.setActivated(false);
            } else {
                countText.setActivated(true);
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The Send action clicks the button only when it is enabled. The action is consumed
            // even when the button is disabled, so the editor does not handle it further.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (sendButton.isEnabled()) {
                    sendButton.performClick();
                }
                return true;
            }
            // Other actions return false, so the default editor handling still runs.
            return false;
        }
    };

    private OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int currentLine = commentEditText.getLineCount();
            // Called on every layout of the field; only an actual change in line count goes
            // further.
            if (currentLine == lineCount) {
                return;
            }
            if (lineCount == 1 && currentLine > 1) {
                // Visibility changes are posted rather than applied inside the layout callback, so
                // they take effect after the current layout pass.
                countText.post(new Runnable() {
                    @Override
                    public void run() {
                        countText.setVisibility(View.VISIBLE);
                    }
                });
            } else if (lineCount > 1 && currentLine == 1) {
                countText.post(new Runnable() {
                    @Override
                    public void run() {
                        countText.setVisibility(View.GONE);
                    }
                });
            }
            // Recorded even when neither branch fires, e.g. a jump from 0 to 3 lines, so only
            // later transitions across one line toggle the counter.
            lineCount = currentLine;
        }
    };

    public interface CommentSendListener {
        void onSend(CommentInputBar commentInputBar);
    }
}
