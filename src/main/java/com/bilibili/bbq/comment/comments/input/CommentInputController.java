/*
 * Drives comment entry through one shared input dialog and an optional inline bar placed in a host
 * FrameLayout. Both bars report sends to commentSendCallback, which drops drafts with no content
 * and passes the rest to the one listener set through setSendPerformedListener. Opening the sheet
 * for a new comment sets targetCommentId to -1. Opening it as a reply stores the replied-to id.
 * reset clears that id, closes the dialog and empties both bars' drafts.
 */
package com.bilibili.bbq.comment.comments.input;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.bilibili.bbq.account.bean.ProfileBean;

public class CommentInputController {
    private CommentInputDialog inputPanel;
    private CommentInputBar sheetInputBar;
    private CommentInputBar inlineInputBar;
    private CommentSendListener sendPerformedListener;
    /**
     * -1 while the sheet is open for a new comment; otherwise the responseId of the last reply
     * that was opened.
     */
    private long targetCommentId = -1;

    public CommentInputController(Context context) {
        inputPanel = new CommentInputDialog(context);
    }

    /**
     * Replaces every child of attachParent with a new field that fills the width (-1 is
     * MATCH_PARENT), wraps its height (-2 is WRAP_CONTENT) and sits at the bottom. It also becomes
     * the dialog's entry view and inlineInputBar, so a second call swaps in a fresh bar.
     */
    public CommentInputBar attachInlineBar(FrameLayout attachParent) {
        attachParent.removeAllViews();
        CommentInputField barView = new CommentInputField(attachParent.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
        lp.gravity = Gravity.BOTTOM;
        barView.setLayoutParams(lp);
        barView.setCommentSendListener(commentSendCallback);
        inputPanel.setEntryView(barView);
        attachParent.addView(barView);
        inlineInputBar = barView;
        return inlineInputBar;
    }

    public void showNewComment() {
        showSheetInput();
    }

    public void showSheetInput() {
        targetCommentId = -1;
        inputPanel.show();

        // The dialog's bar is fetched and wired to the shared callback only once, and later opens
        // reuse it.
        if (sheetInputBar == null) {
            sheetInputBar = inputPanel.getInputBar();
            sheetInputBar.setCommentSendListener(commentSendCallback);
        }
    }

    public void showReplyTo(long receiverId, long responseId, ProfileBean receiver) {
        // A reply opened this way gets a rootId of 0.
        showReplyToTarget(0, receiverId, responseId, receiver);
    }

    public void showReplyToTarget(long rootId, long receiverId, long responseId, ProfileBean receiver) {
        targetCommentId = responseId;
        inputPanel.show();

        if (sheetInputBar == null) {
            sheetInputBar = inputPanel.getInputBar();
            sheetInputBar.setCommentSendListener(commentSendCallback);
        }

        // Keep an existing draft that already targets the same comment
        CommentDraft currentDraft = sheetInputBar.getDraft();
        if (currentDraft == null || !currentDraft.matchesId(responseId)) {
            CommentDraft newDraft = buildDraft(rootId, receiverId, responseId, receiver);
            sheetInputBar.setDraft(newDraft);
        }
    }

    public long getTargetCommentId() {
        return targetCommentId;
    }

    private CommentDraft buildDraft(long rootId, long receiverId, long responseId, ProfileBean receiver) {
        CommentDraft draft = new CommentDraft();
        draft.rootId = rootId;
        draft.id = responseId;
        // With no receiver (receiverId 0 or below) the parent falls back to the response, so
        // receiverId 0 with responseId 42 gives parentId 42.
        draft.parentId = receiverId > 0 ? receiverId : responseId;
        // receiver must not be null, because copy() is called on it.
        draft.replyTarget = receiver.copy();
        return draft;
    }

    public void dismiss() {
        inputPanel.dismiss();
    }

    public void reset() {
        targetCommentId = -1;
        dismiss();
        if (sheetInputBar != null) {
            sheetInputBar.setDraft(null);
        }
        if (inlineInputBar != null) {
            inlineInputBar.setDraft(null);
        }
    }

    public void setSendPerformedListener(CommentSendListener sendPerformedListener) {
        this.sendPerformedListener = sendPerformedListener;
    }

    public void addKeyboardListener(CommentInputDialog.InputWindowListener listener) {
        if (inputPanel != null) {
            inputPanel.addListener(listener);
        }
    }

    public void removeKeyboardListener(CommentInputDialog.InputWindowListener listener) {
        if (inputPanel != null) {
            inputPanel.removeListener(listener);
        }
    }

    /**
     * This is set by a field initializer, so it is in place before the constructor body or any
     * show or attach call uses it.
     */
    private CommentInputBar.CommentSendListener commentSendCallback = new CommentInputBar.CommentSendListener() {
        @Override
        public void onSend(CommentInputBar inputBar) {
            CommentDraft draft = inputBar.getDraft();
            if (draft == null || TextUtils.isEmpty(draft.content)) {
                return;
            }
            if (sendPerformedListener != null) {
                sendPerformedListener.onSendPerformed(inputBar, draft);
            }
        }
    };

    public interface CommentSendListener {
        void onSendPerformed(CommentInputBar barView, CommentDraft draft);
    }
}
