/*
 * Runs the paged top-level comment list for one object: it owns the section holding comment
 * threads and the trailing loading row, requests pages from the API client, and moves a numeric
 * state that both the loading row and an optional listener follow. registerListeners must be
 * called to hook the input bar's send action and the delete callback and to start the first page;
 * later pages come through loadMore, which the loading row's reload also triggers. Sent comments
 * are posted through the API and then inserted locally, and deletions remove the matching rows and
 * lower the reported count.
 */
package app.common;

import android.content.DialogInterface;
import android.net.Uri;

import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.account.ProfileManager;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.comment.comments.CommentContext;
import com.bilibili.bbq.comment.comments.input.CommentDraft;
import com.bilibili.bbq.comment.comments.input.CommentInputBar;
import com.bilibili.bbq.comment.comments.input.CommentInputController;
import com.bilibili.bbq.comment.comments.model.CommentListBean;
import com.bilibili.bbq.comment.comments.model.CommentReplyBean;
import com.bilibili.bbq.comment.comments.model.CommentRidBean;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.ResourceIds;

public class CommentPanel extends MergedVMAdapter {
    private CommentSectionList commentList;
    private CommentLoadingSection loadingSection;
    /**
     * State values used here: 1 first page pending, 2 first page empty, 3 first page failed, 4
     * list state 2 from the server, 5 more pages available, 6 a later page failed, 7 everything
     * loaded.
     */
    private int state = 1;
    /**
     * Paging position and timestamp returned by the last page and sent back with the next request;
     * both start at 0 for the first page.
     */
    private int cursor = 0;
    private long timestamp = 0;
    private boolean endReached = false;
    /**
     * Guards loadPage so only one page request is outstanding at a time.
     */
    private boolean loading = false;
    /**
     * Last total passed to the listener; addComment and removeComment adjust it from here.
     */
    private int count = 0;
    /**
     * Set once a comment has been posted successfully; read by canReply.
     */
    private boolean sent = false;
    private CommentListListener listener;
    private CommentInputController.CommentSendListener submitCallback = (inputBar, draft) -> submitComment(inputBar, draft);
    /**
     * Receives a comment id from the state helper, asks the API to delete it, and removes it from
     * the list only after the server confirms; on failure the error message is shown as a toast.
     */
    private LongValueNotifier.LongValueListener replyCallback = new LongValueNotifier.LongValueListener() {
        @Override
        public void onValueChanged(long commentId) {
            CommentPanel.this.getCommentContext().getApiClient().deleteComment(CommentPanel.this.getCommentContext(), commentId, new com.bilibili.okretro.BiliApiDataCallback<Void>() {
                @Override
                public void onError(Throwable error) {
                    CommentPanel.this.getCommentContext().getDataHelper().showToast(error.getMessage());
                }

                @Override
                public void onDataSuccess(Void result) {
                    CommentPanel.this.removeComment(commentId);
                }
            });
        }
    };

    public interface CommentListListener {
        void onCountChanged(int count, boolean increased);

        void onStateChanged(int oldState, int newState);
    }

    /**
     * The loading row's reload listener calls loadMore with retry, so tapping it after a failed
     * later page (state 6) goes back to 5 and requests again.
     */
    public CommentPanel(CommentContext context) {
        super(context);
        this.commentList = new CommentSectionList(context);
        this.loadingSection = new CommentLoadingSection(context, () -> CommentPanel.this.reloadList());
        addSection("commentList", this.commentList);
        addSection("commentLoading", this.loadingSection);
    }

    private void reloadList() {
        loadMore(true);
    }

    protected CommentContext getCommentContext() {
        return (CommentContext) super.getValue();
    }

    /**
     * Also issues the first page load; since load only acts in state 1, calling this again after
     * the first page has settled sends no new request.
     */
    public void registerListeners() {
        getCommentContext().getInput().setSendPerformedListener(this.submitCallback);
        getCommentContext().getStateHelper().setListener(this.replyCallback);
        load(false);
    }

    /**
     * Returns the list-level row of the comment, or -1 if it is not listed.
     */
    public int indexOfComment(long commentId) {
        return this.commentList.indexOfReply(commentId);
    }

    /**
     * parentId 0 adds a new thread at the top; otherwise the reply goes under its parent. A first
     * comment on an empty list (state 2) moves to 7 so the end row appears. The count grows by one
     * and the inserted row, for example 0 for a new thread, is passed to the report helper's
     * dispatchScroll.
     */
    public void addComment(long parentId, CommentReplyBean replyBean) {
        int insertedAt = this.commentList.insertReply(parentId, replyBean);
        if (insertedAt >= 0) {
            if (getState() == 2) {
                setState(7);
            }
            updateCount(this.count + 1, true);
            getCommentContext().getReportHelper().dispatchScroll(insertedAt, 0);
        }
    }

    /**
     * removed counts every comment dropped: a thread root counts itself plus its recorded reply
     * total, so a root whose reply total is 3 lowers the count by 4, while a single reply lowers
     * it by 1. When the last row goes in state 7, the panel returns to the empty state 2.
     */
    public void removeComment(long commentId) {
        int removed = this.commentList.removeReply(commentId);
        if (removed > 0) {
            if (this.commentList.getCount() == 0 && getState() == 7) {
                setState(2);
            }
            updateCount(this.count - removed, false);
        }
    }

    /**
     * A retry only restarts from the first-page failure state 3; after that reset, any state other
     * than 1 requests nothing.
     */
    public void load(boolean retry) {
        if (retry && this.state == 3) {
            setState(1);
        }
        if (this.state == 1) {
            loadPage();
        }
    }

    /**
     * Same pattern for later pages: retry turns failure state 6 back into 5, and only state 5
     * requests.
     */
    public void loadMore(boolean retry) {
        if (retry && this.state == 6) {
            setState(5);
        }
        if (this.state == 5) {
            loadPage();
        }
    }

    /**
     * Requests 20 comments from the stored cursor and timestamp using the context's sort mode.
     * Both callbacks clear the loading flag before the result handlers run, so those handlers may
     * start another request.
     */
    protected void loadPage() {
        if (!this.loading) {
            this.loading = true;
            getCommentContext().getApiClient().loadPrimaryComments(getCommentContext(), this.timestamp, this.cursor, 20, getCommentContext().getSortMode(), new com.bilibili.okretro.BiliApiDataCallback<CommentListBean>() {
                @Override
                public void onError(Throwable error) {
                    CommentPanel.this.loading = false;
                    CommentPanel.this.onLoadError(error.getMessage());
                }

                @Override
                public void onDataSuccess(CommentListBean commentListBean) {
                    CommentPanel.this.loading = false;
                    CommentPanel.this.onPageLoaded(commentListBean);
                }
            });
        }
    }

    /**
     * Only the two loading states react: 1 becomes 3 and 5 becomes 6; a failure arriving in any
     * other state is ignored.
     */
    protected void onLoadError(String message) {
        int current = this.state;
        if (current == 1) {
            setState(3);
        } else if (current == 5) {
            setState(6);
        }
    }

    /**
     * Which request was pending is read from the current state; results arriving in states other
     * than 1 and 5 are dropped.
     */
    protected void onPageLoaded(CommentListBean commentListBean) {
        int currentState = getState();
        boolean ended = true;
        if (currentState == 1) {
            // An empty first page means there are no comments at all.
            if (commentListBean == null || commentListBean.replies == null || commentListBean.replies.isEmpty()) {
                setState(2);
                return;
            }
            // List state 2 stops loading without showing this page; list state 4 keeps the page
            // but disables input.
            int listState = commentListBean.config.listState;
            if (listState == 2) {
                setState(4);
                return;
            }
            setInputEnabled(listState != 4);
            // Saved so the next loadPage continues from here.
            this.cursor = commentListBean.config.pos;
            this.timestamp = commentListBean.config.ts;
            boolean end = commentListBean.config.end == 1;
            this.endReached = end;
            // The first page carries the total count, which is reported as a non-increase.
            updateCount(commentListBean.config.acount, false);
            this.commentList.setComments(commentListBean.replies);
            // Example: end == 1 gives state 7 with the end row; otherwise 5 shows the load-more
            // row.
            if (this.endReached) {
                setState(7);
            } else {
                setState(5);
            }
        } else if (currentState == 5) {
            // An empty later page is treated as the end of the list.
            if (commentListBean == null || commentListBean.replies == null || commentListBean.replies.isEmpty()) {
                setState(7);
                return;
            }
            int listState = commentListBean.config.listState;
            if (listState == 2) {
                // List state 2 on a later page also removes the comments already shown.
                this.commentList.clear();
                setState(4);
                return;
            }
            setInputEnabled(listState != 4);
            this.cursor = commentListBean.config.pos;
            this.timestamp = commentListBean.config.ts;
            // State stays 5 while more pages remain, so loadMore can fetch the next one.
            if (commentListBean.config.end != 1) {
                ended = false;
            }
            this.endReached = ended;
            this.commentList.setComments(commentListBean.replies);
            if (this.endReached) {
                setState(7);
            }
        }
    }

    protected int getState() {
        return this.state;
    }

    /**
     * Always stores and reports the value, even when it equals the current one. States 5, 6 and 7
     * show the loading row as 2, 3 and 4; every other state hides it.
     */
    protected void setState(int newState) {
        int oldState = this.state;
        this.state = newState;
        int current = this.state;
        if (current == 5) {
            this.loadingSection.setState(2);
        } else if (current == 6) {
            this.loadingSection.setState(3);
        } else if (current == 7) {
            this.loadingSection.setState(4);
        } else {
            this.loadingSection.setState(1);
        }
        CommentListListener listener = this.listener;
        if (listener != null) {
            listener.onStateChanged(oldState, newState);
        }
    }

    protected void updateCount(int count, boolean increased) {
        CommentListListener listener = this.listener;
        if (listener != null) {
            this.count = count;
            listener.onCountChanged(count, increased);
        }
    }

    protected void setInputEnabled(boolean enabled) {
        getCommentContext().setEnabled(Boolean.valueOf(enabled));
    }

    /**
     * A null draft sends nothing. The draft's content, parentId and id go to the API; on success
     * the input is reset and the comment is inserted locally under draft.id.
     */
    private void submitComment(final CommentInputBar commentInputBar, final CommentDraft commentDraft) {
        if (commentDraft != null) {
            getCommentContext().getApiClient().addComment(getCommentContext(), commentDraft.content, commentDraft.parentId, commentDraft.id, new com.bilibili.okretro.BiliApiDataCallback<CommentRidBean>() {
                @Override
                public void onError(Throwable error) {
                    // Any non-null error ends in a toast of its message, also after the dialog is
                    // shown.
                    if (error != null) {
                        // The server asks for a bound phone number before the comment can be posted.
                        if ((error instanceof BiliApiException) && ((BiliApiException) error).mCode == 5000005) {
                            new BaseAlertDialog.Builder(commentInputBar.getContext()).setCancelable2(false).setIcon(R.drawable.dialog_icon_mobile_card).setTitle(ResourceIds.StringRes.phone_binding_title).setMessage(ResourceIds.StringRes.phone_binding_content).setNegativeButton(R.string.phone_binding_btn_negative, (dialog, which) -> onNegativeClick(dialog, which)).setPositiveButton(R.string.phone_binding_btn_positive, (dialog, which) -> onPositiveClick(dialog, which)).createAndShow();
                        }
                        CommentPanel.this.getCommentContext().getDataHelper().showToast(error.getMessage());
                    }
                }

                @Override
                public void onDataSuccess(CommentRidBean commentRidBean) {
                    // A missing or non-positive rid is routed to onError with null instead of
                    // adding the comment.
                    if (commentRidBean == null || commentRidBean.rid <= 0) {
                        onError(null);
                        return;
                    }
                    // Tracks the send with the object id, clears the input, then inserts the
                    // comment so it appears without reloading.
                    new TrackEvent.Builder().setEventId("bbq.comment.general.send.click").setType(EventType.EVENT_TYPE_CLICK).withArgs(String.valueOf(CommentPanel.this.getCommentContext().getOid())).build().send();
                    CommentPanel.this.getCommentContext().getInput().reset();
                    CommentPanel.this.addComment(commentDraft.id, CommentPanel.this.buildComment(commentDraft, commentRidBean.rid));
                    CommentPanel.this.sent = true;
                }

                // Dismisses the dialog and opens the phone-binding page in the app's web screen
                // through the global router.
                private void onPositiveClick(DialogInterface dialogInterface, int which) {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                    com.bilibili.lib.router.Router.getGlobal().with(commentInputBar.getContext()).setUri(Uri.parse("https://passport.example/account/mobile/security/bindphone/mail/verify?type=interactive")).open("activity://bbq/web/bbqweb");
                }

                private void onNegativeClick(DialogInterface dialogInterface, int which) {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Builds the local copy of a just-posted comment: root is the draft's parentId and parent is
     * its id. Examples: parentId 0 is a new thread with no parent user; parentId 42 with id 42
     * replies to thread 42 directly, also with no parent user; parentId 42 with id 57 replies to
     * comment 57 and shows draft.replyTarget.
     */
    private CommentReplyBean buildComment(CommentDraft commentDraft, long rid) {
        if (commentDraft == null) {
            return null;
        }
        CommentReplyBean commentReplyBean = new CommentReplyBean();
        boolean hasTarget = true;
        boolean isRoot = commentDraft.parentId == 0;
        if (commentDraft.parentId == commentDraft.id) {
            hasTarget = false;
        }
        commentReplyBean.root = commentDraft.parentId;
        commentReplyBean.parent = commentDraft.id;
        commentReplyBean.oid = getCommentContext().getOid();
        commentReplyBean.rid = rid;
        commentReplyBean.mid = AccountService.getInstance().getUserId();
        // Creation time in whole seconds since the epoch.
        commentReplyBean.ctime = System.currentTimeMillis() / 1000;
        commentReplyBean.message = commentDraft.content;
        commentReplyBean.userInfo = ProfileManager.getInstance().getProfile();
        if (isRoot) {
            commentReplyBean.parentUserInfo = null;
        } else if (hasTarget) {
            commentReplyBean.parentUserInfo = commentDraft.replyTarget;
        } else {
            commentReplyBean.parentUserInfo = null;
        }
        return commentReplyBean;
    }

    /**
     * True for any other object id; for the panel's own object, true only after a comment has been
     * sent from it.
     */
    public boolean canReply(long oid) {
        return getCommentContext().getOid() != oid || this.sent;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void setListener(CommentListListener listener) {
        this.listener = listener;
    }

    public void removeListener(CommentListListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Reports the context as this adapter's value; getCommentContext reads the base class value
     * instead, so the two do not call each other.
     */
    @Override
    protected Object getValue() {
        return getCommentContext();
    }
}
