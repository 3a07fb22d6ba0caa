/*
 * Turns one CommentReplyBean into display state for a comment row and supplies the row's click
 * handlers. The constructor copies author, like, time and content values out of the bean and
 * derives role flags by comparing the author id with the comment context and the signed-in
 * account. Reply, like, report and block actions first pass through the context's login check,
 * then call the context's input, API client or router; like results update the observable like
 * state, and the menu toggles menuVisible while it is open. Each handler also sends a click
 * tracking event.
 */
package app.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.account.bean.ProfileBean;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.comment.comments.CommentContext;
import com.bilibili.bbq.comment.comments.model.CommentReplyBean;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.bbq.utils.misc.RelationHelper;
import com.bilibili.lib.router.Router;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

public class CommentItemViewModel2 extends CommentViewModel {

    public ObservableBoolean isCurrentUser = new ObservableBoolean();
    /**
     * liked and likeCountText are observable so bound views refresh when a like request completes;
     * the plain fields below do not notify observers.
     */
    public ObservableBoolean liked = new ObservableBoolean();
    public ObservableBoolean menuVisible = new ObservableBoolean();

    public ObservableField<String> likeCountText = new ObservableField<>();

    /**
     * Role flags are set only when the bean has user info; without it they all stay false, which
     * leaves the menu offering copy, report and block.
     */
    public boolean isUpAuthor;
    public boolean isOwnComment;
    public boolean canDelete;
    public boolean isFollowing;

    public String userName;
    public String avatarUrl;
    public int officialType;
    public long createTime;
    public int likeCount;
    /**
     * Raw message without any prefix; the copy menu action copies this, not formattedContent.
     */
    public String content;
    public String formattedContent; // including reply prefix
    public long commentId;
    /**
     * Stays 0 when the bean has no parent user info.
     */
    public long replyToMid;
    public long sourceId;


    /**
     * Author profile passed to the reply input, profile navigation, report and block; replaced by
     * an empty ProfileBean when the bean has no user info so those handlers still have an object
     * to read.
     */
    private ProfileBean userProfile;


    public CommentItemViewModel2(CommentContext commentContext, CommentReplyBean data) {
        super(commentContext);

        if (data.userInfo != null) {
            userName = data.userInfo.uname;
            avatarUrl = data.userInfo.face;
            officialType = (data.userInfo.officialInfo != null ? data.userInfo.officialInfo.type : 0);
            // isUpAuthor compares the author with getUpperId while isCurrentUser compares it with
            // getParentId; canDelete and isFollowing both go through isUpperId, once with the
            // signed-in user's id and once with the author's.
            isUpAuthor = data.userInfo.mid == getCommentContext().getUpperId();

            isCurrentUser.set(data.userInfo.mid == getCommentContext().getParentId());
            isOwnComment = data.userInfo.mid == AccountService.getInstance().getUserId().longValue();
            canDelete = getCommentContext().isUpperId(AccountService.getInstance().getUserId().longValue());
            isFollowing = getCommentContext().isUpperId(data.userInfo.mid);

            userProfile = data.userInfo;
        } else {
            userName = "";
            userProfile = new ProfileBean();
        }


        liked.set(data.isLike == 1);
        likeCount = data.like;
        likeCountText.set(CountFormatter.format(likeCount));

        // ctime is in seconds; multiplying by the long literal gives milliseconds in long
        // arithmetic, so a ctime of 90 becomes 90000.
        createTime = data.ctime * 1000L;
        content = data.message;
        formattedContent = buildContent(data.message, data);

        if (data.parentUserInfo != null) {
            replyToMid = data.parentUserInfo.mid;
        }

        // sourceId is the root comment id and commentId the reply's own id; reply, like, report
        // and delete address the comment through these.
        sourceId = data.root;
        commentId = data.rid;
    }

    /**
     * Adds a prefix naming the parent user only when root and parent ids differ and the parent's
     * name is known; for root 10, parent 12 and parent name A the text becomes the prefix, A, a
     * full-width colon and the message, while root 10 and parent 10 return the message unchanged.
     */
    private String buildContent(String text, CommentReplyBean data) {
        if (data.root != data.parent && (data.parentUserInfo != null && data.parentUserInfo.uname != null)) {
            return "回复 " + data.parentUserInfo.uname + "：" + text;
        }
        return text;
    }

    /**
     * Sends the click event, then after a successful login check opens the reply input for this
     * comment under its root, or shows a toast when the comment context is disabled; a cancelled
     * login does nothing.
     */
    public ValueCallback2<View, Void> replyClickListener = new ValueCallback2<View, Void>() {
        @Override
        protected Void apply(View view) {
            // Track.

            new TrackEvent.Builder()
                    .setEventId("bbq.comment.general.single-comment.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArgs(
                            String.valueOf(getCommentContext().getOid()),
                            String.valueOf(sourceId),
                            String.valueOf(commentId),
                            "1"
                    )
                    .build()
                    .send();

            getCommentContext().getViewBinder().checkLogin(new CommentViewBinder.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    if (getCommentContext().isEnabled()) {
                        getCommentContext().getInput().reply(sourceId, commentId, userProfile);
                    } else {
                        getCommentContext().getDataHelper().showToast("该视频无法评论");
                    }
                }

                @Override
                public void onLoginCancel() {
                }
            });
            return null;
        }
    };

    public ValueCallback2<View, Void> avatarClickListener = new ValueCallback2<View, Void>() {
        @Override
        protected Void apply(View view) {
            // Opens the author's space page only when the author id differs from the context's
            // parent id; clicks on that id are ignored.
            if (userProfile.mid != getCommentContext().getParentId()) {
                Router.getGlobal().with(view.getContext())
                        .withLong("mid", userProfile.mid)
                        .open("activity://bbq/space");
            }
            return null;
        }
    };

    public ValueCallback2<View, Void> likeClickListener = new ValueCallback2<View, Void>() {
        @Override
        protected Void apply(View view) {
            new TrackEvent.Builder().setEventId("bbq.comment.general.like.click").setType(EventType.EVENT_TYPE_CLICK)
                    .withArgs(String.valueOf(getCommentContext().getOid()), String.valueOf(commentId), "1").build().send();

            // The like state is captured at click time, before the login check and request, so the
            // request direction and the local update agree even if liked changes meanwhile: false
            // sends 1 and counts up, true sends 0 and counts down.
            final boolean wasLiked = liked.get();

            getCommentContext().getViewBinder().checkLogin(new CommentViewBinder.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    getCommentContext().getApiClient().likeComment(getCommentContext(), commentId, wasLiked ? 0 : 1, new ApiCallback<Void>() {
                        @Override
                        public void onDataSuccess(Void data) {
                            handleLikeResult(data);
                        }

                        // Adjusts the count locally instead of reading it from the response; with
                        // likeCount 5 and wasLiked false, a success leaves 6, formatted text for
                        // 6, and liked true.
                        public void handleLikeResult(Void data) {
                            if (wasLiked) {
                                likeCount--;
                                likeCountText.set(CountFormatter.format(likeCount));
                                liked.set(false);
                            } else {
                                likeCount++;
                                likeCountText.set(CountFormatter.format(likeCount));
                                liked.set(true);
                            }
                        }

                        // On failure the like state and count stay unchanged and the error message
                        // is shown as a centered toast.
                        @Override
                        public void onError(Throwable throwable) {
                            // Show error message via toast.
                            Toast toast = Toast.makeText(view.getContext(), throwable.getMessage(), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }

                @Override
                public void onLoginCancel() {
                }
            });
            return null;
        }
    };

    /**
     * Opens the action menu with position 0 and always reports true to its caller.
     */
    public ValueCallback2<View, Boolean> moreClickListener = new ValueCallback2<View, Boolean>() {
        @Override
        protected Boolean apply(View view) {
            showMoreMenu(view, 0);
            return true;
        }
    };

    /**
     * Builds the menu and dispatches the chosen action; called here only from moreClickListener.
     */
    private void showMoreMenu(final View anchor, int position) {
        new TrackEvent.Builder()
                .setEventId("bbq.comment.more.0.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(new Object[]{String.valueOf(getCommentContext().getOid())})
                .build()
                .send();

        // menuVisible stays true until the sheet's onDismiss clears it.
        menuVisible.set(true);

        // actionIds runs parallel to itemStrings so a clicked position maps back to an action even
        // when items are left out: another user's comment without delete rights lists copy, report
        // and block as 1, 2, 3, while one's own comment lists copy and delete, so position 1 means
        // action 4.
        final List<Integer> actionIds = new ArrayList<>();

        final List<String> itemStrings = new ArrayList<>();
        itemStrings.add("复制");
        actionIds.add(1);
        if (!isOwnComment) {

            itemStrings.add("举报");
            actionIds.add(2);

            itemStrings.add("拉黑");
            actionIds.add(3);
        }
        // Delete appears for the author or, via canDelete, for a signed-in user whose id the
        // context accepts in isUpperId; it always comes after report and block.
        if (isOwnComment || canDelete) {
            itemStrings.add("删除");
            actionIds.add(4);
        }

        ActionSheet.from(anchor.getContext()).builder
                .setAnchor(anchor)
                .setItems(itemStrings.toArray(new String[0]))
                .setSelection(0, position)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss() {
                        menuVisible.set(false);
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        int action = actionIds.get(position);
                        // optionType records the chosen action for the tracking event sent after
                        // the branches; that event goes out right after the click, before any
                        // login, dialog or request finishes, and 0 marks an unknown id.
                        int optionType = 4;

                        if (action == 1) {

                            // Copy the content.
                            ClipboardManager cm = (ClipboardManager) anchor.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            // Nothing is copied when the clipboard service is missing or content
                            // is empty, yet the event is still tracked with option 1.
                            if (cm != null) {
                                if (!TextUtils.isEmpty(content)) {
                                    ClipData clip = ClipData.newPlainText("comment", content);
                                    cm.setPrimaryClip(clip);

                                    // prompt.
                                    Toast toast = Toast.makeText(anchor.getContext(), R.string.comment_copy_msg_tip, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            }

                            optionType = 1;

                        } else if (action == 2) {
                            // choice 2: report
                            getCommentContext().getViewBinder().checkLogin(new CommentViewBinder.LoginCallback() {
                                @Override
                                public void onLoginSuccess() {
                                    // Opens the report page with the comment id, the context's oid
                                    // and the author id; the type 20 argument is passed as is.
                                    Router.getGlobal().with((Context) anchor.getContext())
                                            .withInt("type", 20)
                                            .withLong("rpid", commentId)
                                            .withLong("svid", getCommentContext().getOid())
                                            .withLong("userid", userProfile.mid)
                                            .open("activity://openPage/report");
                                }

                                @Override
                                public void onLoginCancel() {
                                }
                            });

                            optionType = 2;

                        } else if (action == 3) {
                            // choice 3: block
                            getCommentContext().getViewBinder().checkLogin(new CommentViewBinder.LoginCallback() {
                                @Override
                                public void onLoginSuccess() {
                                    // A fresh RelationHelper per successful login; its listener
                                    // only shows toasts, the server message on failure and a fixed
                                    // success text otherwise.
                                    final RelationHelper helper = new RelationHelper();

                                    helper.setBlockListener(new RelationHelper.BlockListener() {
                                        @Override
                                        public void onBlockFailed(int msgId, int rc, String msg) {
                                            Toast toast = Toast.makeText(anchor.getContext(), msg, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }

                                        @Override
                                        public void onBlockAction(int msgId, long mid, int action) {
                                            Toast toast = Toast.makeText(anchor.getContext(), R.string.block_success, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                    });

                                    // Show confirmation dialog.
                                    new BaseAlertDialog.Builder(anchor.getContext())
                                            .setTitle(R.string.action_block)
                                            .setMessage(R.string.block_confirm_msg)
                                            .setNegativeButton(R.string.br_cancel2, null)
                                            .setPositiveButton(R.string.br_confirm, (dialog, which) -> confirmBlock(helper, dialog, which))
                                            .createAndShow();

                                }

                                // Runs only from the dialog's positive button, so the block
                                // request is sent only after confirmation.
                                private void confirmBlock(RelationHelper helper, DialogInterface dialog, int which) {
                                    helper.blockUser(userProfile.mid);
                                }

                                @Override
                                public void onLoginCancel() {
                                }
                            });

                            optionType = 3;

                        } else if (action == 4) {
                            // choice 4: delete

                            // Show confirmation dialog.
                            new BaseAlertDialog.Builder(anchor.getContext())
                                    .setTitle(R.string.delete_confirm_title)
                                    .setMessage(R.string.delete_confirm_msg)
                                    .setNegativeButton(R.string.br_cancel2, null)
                                    .setPositiveButton(R.string.action_delete, (dialog, which) -> deleteComment(dialog, which))
                                    .createAndShow();

                            optionType = 4;
                        } else {
                            optionType = 0;
                        }

                        new TrackEvent.Builder()
                                .setEventId("bbq.comment.more.option.click")
                                .setType(EventType.EVENT_TYPE_CLICK)
                                .withArgs(Long.valueOf(getCommentContext().getOid()), Integer.valueOf(optionType))
                                .build()
                                .send();
                    }

                    // Bound to the delete dialog's positive button; delete skips the login check
                    // used by report and block and hands the id to the state helper.
                    private void deleteComment(DialogInterface dialog, int which) {
                        getCommentContext().getStateHelper().delete(commentId);
                    }
                })
                .show();
    }
}
