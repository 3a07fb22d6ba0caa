/*
 * A full-screen transparent dialog that hosts a CommentInputBar and replaces an inline
 * CommentInputField on screen while the user types. Showing it hides the entry view, raises the
 * keyboard and notifies every InputWindowListener with onShow. Tapping the mask hides the keyboard
 * and dismisses the dialog. On dismiss, the bar's draft is handed back to the entry view, which
 * becomes visible again; an empty draft is handed back as null. Listeners then receive onHide.
 * Each layout of the mask is reported to listeners as screen coordinates.
 */
package com.bilibili.bbq.comment.comments.input;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.common.R;

import java.util.ArrayList;
import java.util.List;

public class CommentInputDialog extends androidx.appcompat.app.AppCompatDialog implements View.OnClickListener {

    private View contentView;
    private View maskView;
    private CommentInputBar inputBar;

    private CommentInputField entryView;

    private List<InputWindowListener> listeners = new ArrayList<>();

    public CommentInputDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.bbq_comment_input_window, null, false);
        setContentView(contentView);
        maskView = contentView.findViewById(R.id.comment_input_window_mask);
        maskView.setOnClickListener(this);
        maskView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onMaskLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        inputBar = contentView.findViewById(R.id.comment_input_window_edit);
        setOnDismissListener(dismissListener);
        Window window = getWindow();
        // Clearing these flags lets the dialog window take focus and work with the soft keyboard,
        // which the showKeyboard call in onStart depends on.
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the mask is laid out again
        // and onMaskLayoutChange reports the new size.
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Match-parent size with a transparent background makes the dialog fill the screen without
        // a visible frame.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * left and top come from getLocationOnScreen, and right from the mask's width. bottom uses the
     * whole content height, while end uses the mask's own height. For example, a mask at (0, 0),
     * 1080 wide and 1200 tall, inside 1900 of content gives (0, 0, 1080, 1900, 1200).
     */
    private void onMaskLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        dispatchLayout(
                location[0],
                location[1],
                location[0] + v.getMeasuredWidth(),
                location[1] + contentView.getMeasuredHeight(),
                location[1] + v.getMeasuredHeight()
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The entry view is hidden only if setEntryView was called before the dialog was shown.
        if (null != entryView){
            entryView.setVisibility(View.INVISIBLE);
        }
        // onStart runs each time the dialog is shown, so the keyboard request and onShow repeat on
        // every showing.
        inputBar.showKeyboard();
        dispatchVisibility(true);
    }

    @Override
    public void onClick(View v) {
        // Only the mask registers this listener, so any click here is a tap outside the bar.
        inputBar.hideKeyboard();
        dismiss();
    }

    public void setEntryView(CommentInputField entryView) {
        // A null argument is ignored, which keeps any earlier entry view. If onCreate has already
        // run, the entry view immediately receives the bar's current draft, or null when the
        // draft's text is empty.
        if (null != entryView){
            this.entryView = entryView;
            if (null != inputBar){
                CommentDraft draft = inputBar.getDraft();
                this.entryView.setDraft(TextUtils.isEmpty(draft.content)? null : draft);
            }
        }
    }

    public CommentInputBar getInputBar() {
        return inputBar;
    }

    public interface InputWindowListener {
        void onShow();

        void onLayout(int left, int top, int right, int bottom, int end);

        void onHide();
    }

    public void addListener(InputWindowListener listener) {
        // A listener already in the list is skipped, so it is not called twice for the same event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(InputWindowListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    private void dispatchVisibility(boolean visible) {
        for (InputWindowListener listener : listeners) {
            if (visible) {
                listener.onShow();
            } else {
                listener.onHide();
            }
        }
    }

    private void dispatchLayout(int left, int top, int right, int bottom, int end) {
        for (InputWindowListener listener : listeners) {
            listener.onLayout(left, top, right, bottom, end);
        }
    }

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            CommentDraft draft = inputBar.getDraft();
            // An empty draft is also cleared from the bar, so the next showing starts without
            // reply context. A non-empty draft stays in the bar.
            if (TextUtils.isEmpty(draft.content)) {
                inputBar.setDraft(null);
                draft = null;
            }
            if (null != entryView){
                entryView.setVisibility(View.VISIBLE);
                // The entry view receives the bar's own draft instance, not a copy.
                entryView.setDraft(draft);
            }
            // Clearing focus makes the edit field's focus listener restore the default hint, and
            // the next showKeyboard requests focus again.
            inputBar.clearFocus();
            dispatchVisibility(false);
        }

    };
}
