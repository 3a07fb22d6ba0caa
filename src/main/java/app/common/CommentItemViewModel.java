/*
 * Turns one comment reply record into bindable row state and click handlers for a comment list.
 * The constructor copies the author, like and text fields from the bean, and works out the
 * author's role against the shared CommentContext and the signed-in account. Each click handler
 * field sends a tracking event first. Most then go through the context's login check before they
 * reach the reply input, the API client, the router or the state helper. The like state changes
 * only after the server call succeeds. The more-actions sheet builds its option list from
 * isMyComment and canDelete.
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
import com.bilibili.bbq.comment.widget.ContentTextView;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.bbq.utils.misc.RelationHelper;
import com.bilibili.lib.router.Router;
import app.common.ApiCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment view model
 */

public class CommentItemViewModel extends CommentViewModel {

    /**
     * Set in the constructor when the author's mid equals the context's parent id; stays false
     * when the bean has no user info.
     */
    public ObservableBoolean isSelf = new ObservableBoolean();

    /**
     * Starts as bean.isLike == 1 and is flipped only inside a successful like request.
     */
    public ObservableBoolean isLiked = new ObservableBoolean();
    /**
     * Formatted form of likeCount; every place that changes likeCount also resets this field.
     */
    public ObservableField<String> likeCountText = new ObservableField<>();
    /**
     * True only while the more-actions sheet is showing. It is set in onMoreClick and cleared
     * from the sheet's onDismiss.
     */
    public ObservableBoolean menuVisible = new ObservableBoolean();

    public String uname;
    public String face;
    /**
     * Stays null unless the bean carries both a dress and its pendants.
     */
    public String pendantUrl;

    /**
     * Falls back to 0 when there is no user info or no official info.
     */
    public int officialType;

    public boolean isUpAuthor; //是否是up主评论

    /**
     * Stored as bean.ctime times 1000; setContentText divides by 1000 again before formatting
     * relative time.
     */
    public long timestamp;
    /**
     * True when the author's mid equals the signed-in account id; it decides whether report/block
     * or delete appear in the menu.
     */
    public boolean isMyComment;
    /**
     * Depends only on whether the signed-in user passes the context's isUpperId check, not on who
     * wrote the comment.
     */
    public boolean canDelete;
    public int likeCount;

    /**
     * Raw message used for copying; formattedContent may carry a reply prefix instead.
     */
    public String content;
    public String formattedContent; // including reply prefix
    /**
     * True when the context's isUpperId check accepts the author's mid.
     */
    public boolean isFollowing;

    /**
     * Never null after construction: an empty ProfileBean is used when the bean has no user info,
     * so the later profile.mid reads do not dereference null.
     */
    private ProfileBean profile; //source 保存一下在回调中用

    public long rootId; //该评论的rootId
    public long commentId; //该评论的rpid
    /**
     * Stays 0 when the bean has no parent user info.
     */
    public long replyToMid; //回复的评论的mid

    /**
     * Sends the click event with oid, root id, comment id and a flag that is "1" for any nonzero
     * rootId. It then opens a reply only after login succeeds. A cancelled login does nothing.
     */
    public ValueCallback2<View, Void> onContentClick = new ValueCallback2<View, Void>() {
        @Override
        protected Void apply(View view) {
            new TrackEvent.Builder().setEventId("bbq.comment.general.single-comment.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArgs(
                            String.valueOf(getCommentContext().getOid()),
                            String.valueOf(rootId),
                            String.valueOf(commentId),
                            rootId != 0 ? "1" : "0")
                    .build().send();

            getCommentContext().getViewBinder().checkLogin(new LoginGate.LoginCallback() {
                @Override
                public void onLoginCancel() {

                }

                @Override
                public void onLoginSuccess() {
                    // A disabled context shows a toast instead of opening the input.
                    if (getCommentContext().isEnabled()) {
                        // Passing rootId and commentId attaches the reply under this comment;
                        // profile supplies the person being answered.
                        getCommentContext().getInput().showReplyTo(rootId, commentId, profile);
                    } else {
                        getCommentContext().getDataHelper().showToast("该视频无法评论");
                    }
                }
            });

            return null;
        }
    };

    public ValueCallback2<View, Void> onAvatarClick = new ValueCallback2<View, Void>() {
        @Override
        protected Void apply(View view) {
            // Opens the author's space page, except when the author is the context's parent id.
            if (profile.mid != getCommentContext().getParentId()) {
                Router.getGlobal().with(view.getContext()).withLong("mid", profile.mid).open("activity://bbq/space");
            }
            return null;
        }
    };

    public ValueCallback2<View, Void> onLikeClick = new ValueCallback2<View, Void>() {
        @Override
        protected Void apply(View view) {
            new TrackEvent.Builder()
                    .setEventId("bbq.comment.general.like.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArgs(
                            String.valueOf(getCommentContext().getOid()),
                            String.valueOf(commentId), rootId != 0 ? "1" : "0")
                    .build().send();

            // Captured before login and the network call; both the request direction and the later
            // toggle use this snapshot, not the value at response time.
            final boolean liked = isLiked.get();

            getCommentContext().getViewBinder().checkLogin(new LoginGate.LoginCallback() {
                @Override
                public void onLoginCancel() {
                }

                @Override
                public void onLoginSuccess() {
                    getCommentContext().getApiClient()
                            .likeComment(getCommentContext(), commentId, !liked ? 1 : 0, new ApiCallback<Void>() {
                                @Override
                                public void onDataSuccess(Void aVoid) {
                                    toggleLike(aVoid);
                                }

                                // Applies the flip locally. For example, if liked was false and
                                // likeCount was 5, it becomes 6 and isLiked becomes true; if liked
                                // was true it goes 5 to 4.
                                public void toggleLike(Void aVoid) {
                                    if (liked) {
                                        likeCount -= 1;
                                        likeCountText.set(CountFormatter.formatCount(likeCount));
                                        isLiked.set(false);
                                    } else {
                                        likeCount += 1;
                                        likeCountText.set(CountFormatter.formatCount(likeCount));
                                        isLiked.set(true);
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    Toast toast = Toast.makeText(view.getContext(), throwable.getMessage(), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                }
            });

            return null;
        }
    };

    public ValueCallback2<View, Boolean> onMoreClick = new ValueCallback2<View, Boolean>() {
        @Override
        protected Boolean apply(View view) {
            new TrackEvent.Builder()
                    .setEventId("bbq.comment.more.0.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArgs(String.valueOf(getCommentContext().getOid()))
                    .build().send();

            // Tinted while the sheet is open; onDismiss restores the transparent colour and clears
            // menuVisible.
            view.setBackgroundColor(view.getContext().getResources().getColor(R.color.bbq_comment_item_bg));
            menuVisible.set(true);

            List<String> titles = new ArrayList<>();
            // Parallel to titles: a sheet position picks its action code from here (1 copy, 2
            // report, 3 block, 4 delete). For example, your own comment gives types [1, 4], so
            // position 1 means delete.
            final List<Integer> types = new ArrayList<>();
            titles.add("复制");
            types.add(1);

            // Report and block are offered only on other people's comments.
            if (!isMyComment) {
                titles.add("举报");
                types.add(2);

                titles.add("拉黑");
                types.add(3);
            }

            //如果是自己的评论或者能删除
            if (isMyComment || canDelete) {
                titles.add("删除");
                types.add(4);
            }

            ActionSheet
                    .create(view.getContext())
                    .builder
                    .setAnchor(view)
                    .setItems(titles.toArray(new String[]{}))
                    .setOffset(0, 0)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss() {
                            view.setBackgroundColor(view.getContext().getResources().getColor(R.color.bbq_comment_transparent));
                            menuVisible.set(false);
                        }

                        @Override
                        public void onItemClick(View itemView, int position) {
                            int typesModel = types.get(position);
                            // Stays 0 for an unmatched code and is sent with the option tracking
                            // event.
                            int lvCategory = 0;
                            switch (typesModel) {
                                case 1: { //复制
                                    lvCategory = 1;
                                    ClipboardManager clp = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    // Copies only when the clipboard service exists and content is
                                    // non-empty; otherwise no toast is shown.
                                    if (clp != null && !TextUtils.isEmpty(content)) {
                                        clp.setPrimaryClip(ClipData.newPlainText("comment", content));
                                        Toast toast = Toast.makeText(view.getContext(), R.string.comment_copy_msg_tip, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                    break;
                                }
                                case 2: { //举报
                                    lvCategory = 2;
                                    getCommentContext().getViewBinder().checkLogin(new LoginGate.LoginCallback() {
                                        @Override
                                        public void onLoginCancel() {
                                        }

                                        @Override
                                        public void onLoginSuccess() {
                                            // The report page receives type 20, the comment id,
                                            // the context oid as svid and the author's mid.
                                            Router.getGlobal()
                                                    .with(view.getContext())
                                                    .withInt("type", 20)
                                                    .withLong("rpid", commentId)
                                                    .withLong("svid", getCommentContext().getOid())
                                                    .withLong("userid", profile.mid)
                                                    .open("activity://openPage/report");
                                        }
                                    });

                                    break;
                                }
                                case 3: { //拉黑
                                    lvCategory = 3;
                                    getCommentContext().getViewBinder().checkLogin(new LoginGate.LoginCallback() {
                                        @Override
                                        public void onLoginCancel() {
                                        }

                                        @Override
                                        public void onLoginSuccess() {
                                            // A new helper is made for each block action; its
                                            // listener toasts the error message or a success
                                            // string.
                                            RelationHelper relationHelper = new RelationHelper();
                                            relationHelper.setListener(new RelationHelper.BlockListener() {
                                                @Override
                                                public void onError(int mid, int state, String message) {
                                                    Toast toast = Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                }

                                                @Override
                                                public void onBlockAction(int state, long mid, int actionType) {
                                                    Toast toast = Toast.makeText(view.getContext(), R.string.block_success, Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                }
                                            });

                                            // The block request is sent only when the positive
                                            // button is pressed.
                                            new BaseAlertDialog.Builder(view.getContext())
                                                    .setTitle(R.string.action_block)
                                                    .setMessage(R.string.block_confirm_msg)
                                                    .setNegativeButton(R.string.br_cancel2, null)
                                                    .setPositiveButton(R.string.br_confirm, (di, i) -> confirmBlock(relationHelper, di, i))
                                                    .createAndShow();
                                        }

                                        private void confirmBlock(RelationHelper relationHelper, DialogInterface dialog, int which) {
                                            relationHelper.blockUser(profile.mid);
                                        }
                                    });

                                    break;
                                }
                                case 4: { //删除
                                    lvCategory = 4;

                                    // Confirming hands commentId to the state helper through
                                    // confirmDelete; the removal itself is left to whatever
                                    // observes that helper.
                                    new BaseAlertDialog.Builder(view.getContext())
                                            .setTitle(R.string.delete_confirm_title)
                                            .setMessage(R.string.delete_confirm_msg)
                                            .setNegativeButton(R.string.br_cancel2, null)
                                            .setPositiveButton(R.string.action_delete, (di, i) -> confirmDelete(di, i))
                                            .createAndShow();
                                }
                            }

                            // Sent for every item click as soon as it is picked, before any login
                            // or dialog confirmation.
                            new TrackEvent.Builder()
                                    .setEventId("bbq.comment.more.option.click")
                                    .setType(EventType.EVENT_TYPE_CLICK)
                                    .withArgs(getCommentContext().getOid(), lvCategory)
                                    .build().send();
                        }

                        private void confirmDelete(DialogInterface di, int i) {
                            getCommentContext().getStateHelper().notifyValue(commentId);
                        }
                    }).show();

            return true;
        }
    };

    public CommentItemViewModel(CommentContext context, CommentReplyBean bean) {
        super(context);

        // Without user info, only uname and profile are set, and every role flag keeps its default
        // false.
        if (bean.userInfo != null) {
            uname = bean.userInfo.uname;
            face = bean.userInfo.face;
            if (bean.userInfo.dress != null && bean.userInfo.dress.pendants != null)
                pendantUrl = bean.userInfo.dress.pendants.img_url;

            officialType = bean.userInfo.officialInfo != null ? bean.userInfo.officialInfo.type : 0;

            isUpAuthor = bean.userInfo.mid == getCommentContext().getUpperId();
            isSelf.set(bean.userInfo.mid == getCommentContext().getParentId());

            isMyComment = bean.userInfo.mid == AccountService.getInstance().getUserId();
            canDelete = getCommentContext().isUpperId(AccountService.getInstance().getUserId());
            isFollowing = getCommentContext().isUpperId(bean.userInfo.mid);
            profile = bean.userInfo;
        } else {
            uname = "";
            profile = new ProfileBean();
        }

        isLiked.set(bean.isLike == 1);
        likeCount = bean.like;
        likeCountText.set(CountFormatter.formatCount(likeCount));

        // The 1000L literal makes the multiplication run in long arithmetic.
        timestamp = bean.ctime * 1000L;

        content = bean.message;
        // Uses the raw message; content keeps the unprefixed text for copying.
        formattedContent = buildContent(bean.message, bean);
        if (bean.parentUserInfo != null) {
            replyToMid = bean.parentUserInfo.mid;
        }

        rootId = bean.root;
        commentId = bean.rid;
    }

    /**
     * Adds the reply prefix only when parent differs from root and the parent's name is known. For
     * example, root 10 and parent 10 give plain text; root 10, parent 12 and parent name A give
     * the prefix, A, the separator, then the text.
     */
    private String buildContent(String text, CommentReplyBean data) {
        if (data.root != data.parent && (data.parentUserInfo != null && data.parentUserInfo.uname != null)) {
            return "回复 " + data.parentUserInfo.uname + "：" + text;
        }
        return text;
    }

    public static void setContentText(View view, String uname, long timestamp, long mid) {
        // Does nothing for views other than ContentTextView; it shows uname with a trailing space,
        // the relative time from seconds, and the mid.
        if (view instanceof ContentTextView) {
            String time = CountFormatter.formatRelative(timestamp / 1000L);
            ((ContentTextView) view).setContent(new ContentTextView.PlainContent(uname + " "), time, mid);
        }

    }

    public static void setViewActivated(View view, boolean selected) {
        view.setActivated(selected);
    }
}
