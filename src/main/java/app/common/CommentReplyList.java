package app.common;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;

import com.bilibili.bbq.comment.comments.model.CommentListBean;
import com.bilibili.bbq.comment.comments.model.CommentReplyBean;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * One root comment with its loaded replies. Row 0 is the root and rows 1..n are replies. Row n+1
 * is a "more" footer that is shown only in states 1 and 2. State -1 is unbound, 1 means more
 * replies can load, 2 means a load is running and 3 means all replies are loaded.
 */
public class CommentReplyList extends CommentItemBase {
    private int count = 0;
    private boolean dirty = false;
    private MoreRepliesViewModel footer = null;
    // Reply positions are shifted by one because row 0 holds the root comment.
    private ObservableList.OnListChangedCallback<ObservableList<CommentItem>> listObserver = new ObservableList.OnListChangedCallback<ObservableList<CommentItem>>() {
        @Override
        public void onChanged(ObservableList<CommentItem> sender) {
            CommentReplyList.this.dirty = true;
            CommentReplyList.this.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(ObservableList<CommentItem> sender, int position, int itemCount) {
            CommentReplyList.this.notifyItemChanged(position + 1, itemCount);
        }

        @Override
        public void onItemRangeInserted(ObservableList<CommentItem> sender, int position, int itemCount) {
            CommentReplyList.this.dirty = true;
            CommentReplyList.this.notifyItemInserted(position + 1, itemCount);
        }

        @Override
        public void onItemRangeMoved(ObservableList<CommentItem> sender, int fromPosition, int toPosition, int itemCount) {
            CommentReplyList.this.dirty = true;
            CommentReplyList.this.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(ObservableList<CommentItem> sender, int position, int itemCount) {
            CommentReplyList.this.dirty = true;
            CommentReplyList.this.notifyItemRemoved(position + 1, itemCount);
        }
    };
    private String rootText;
    private CommentItemViewModel rootItem = null;
    private long rootId;
    private ObservableList<CommentItem> replyItems = new ObservableArrayList<>();
    private int replyCount;
    private int pageSize;
    private int nextOffset;
    private boolean isEnd;
    private long cursorTs;
    private int state = -1;

    public CommentReplyList(CommentItemBase parent) {
        super(parent);
    }

    @Override
    public int getCount() {
        // An unbound section has no rows.
        if (this.state == -1) {
            return 0;
        }
        if (this.dirty) {
            // For example, 3 replies plus a visible footer give 5 rows.
            this.count = this.replyItems.size() + 1;
            if (isFooterVisible()) {
                this.count++;
            }
            this.dirty = false;
        }
        return this.count;
    }

    // Row 0 is the root comment, replies follow and the footer comes last.
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        if (position > this.replyItems.size()) {
            return 4;
        }
        return 2;
    }

    @Override
    public <VM extends CommentItem> VM getItemAt(Class<VM> cls, int position) {
        CommentItem item;
        if (position == 0) {
            item = this.rootItem;
        } else {
            item = position > this.replyItems.size() ? this.footer : this.replyItems.get(position - 1);
        }
        // A type that does not match is logged and null is returned.
        try {
            return cls.cast(item);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected boolean isFooterVisible() {
        int current = this.state;
        return current == 1 || current == 2;
    }

    public void bindRoot(CommentReplyBean commentReplyBean) {
        // Binding happens only once, because state leaves -1 here. Later calls are ignored.
        if (commentReplyBean != null && this.state == -1) {
            this.rootItem = createRootItem(commentReplyBean);
            this.rootText = commentReplyBean.subRids;
            this.replyCount = commentReplyBean.subNums;
            this.nextOffset = 0;
            // Page sizes for later loads run 5, 10, 15, 20 and then stay at 20.
            this.pageSize = 5;
            this.isEnd = commentReplyBean.subLeftNums <= 0;
            this.rootId = commentReplyBean.rid;
            this.cursorTs = 0;
            appendReplies(commentReplyBean.subReplies);
            this.footer = createFooter(commentReplyBean.subLeftNums);
            this.state = this.isEnd ? 3 : 1;
            this.dirty = true;
            this.replyItems.addOnListChangedCallback(this.listObserver);
        }
    }

    private CommentItemViewModel createRootItem(CommentReplyBean commentReplyBean) {
        return new CommentItemViewModel(getCommentContext(), commentReplyBean);
    }

    private CommentItemViewModel createReplyItem(CommentReplyBean commentReplyBean) {
        return new CommentItemViewModel(getCommentContext(), commentReplyBean);
    }

    private MoreRepliesViewModel createFooter(int leftCount) {
        MoreRepliesViewModel moreRepliesViewModel = new MoreRepliesViewModel(this);
        moreRepliesViewModel.setCount(leftCount);
        moreRepliesViewModel.setMoreClickListener(new MoreRepliesViewModel.OnMoreClickListener() {
            @Override
            public void onMoreClick() {
                new TrackEvent.Builder().setEventId("bbq.comment.general.unfold.click").setType(EventType.EVENT_TYPE_CLICK).withArgs(String.valueOf(CommentReplyList.this.getCommentContext().getOid()), String.valueOf(CommentReplyList.this.rootId)).build().send();
                CommentReplyList.this.loadNextPage();
            }
        });
        return moreRepliesViewModel;
    }

    /**
     * Ignored while unbound or when the state does not change. The footer check still sees the old
     * state, because state is assigned last. Moving to 1 or 2 from 3 inserts the footer row at
     * replyItems.size() + 1. Moving to 3 from 1 or 2 removes it.
     */
    protected void setState(int newState) {
        int oldState = this.state;
        if (oldState != -1 && oldState != newState) {
            if (newState != -1) {
                if (newState == 2) {
                    this.footer.setState(1);
                    if (!isFooterVisible()) {
                        this.dirty = true;
                        notifyItemInserted(this.replyItems.size() + 1, 1);
                    }
                } else if (newState == 1) {
                    this.footer.setState(2);
                    if (!isFooterVisible()) {
                        this.dirty = true;
                        notifyItemInserted(this.replyItems.size() + 1, 1);
                    }
                } else if (newState == 3 && isFooterVisible()) {
                    this.dirty = true;
                    notifyItemRemoved(this.replyItems.size() + 1, 1);
                }
            }
            this.state = newState;
        }
    }

    protected void loadNextPage() {
        // Only an idle footer starts a load, so clicks during a load or after the end do nothing.
        if (this.state == 1) {
            setState(2);
            getCommentContext().getApiClient().loadSecondaryComments(getCommentContext(), this.cursorTs, this.nextOffset, this.pageSize, this.rootId, this.rootText, new com.bilibili.okretro.BiliApiDataCallback<CommentListBean>() {
                @Override
                public void onError(Throwable error) {
                    // Once the end is reached, a failure does not bring the footer back.
                    if (!CommentReplyList.this.isEnd) {
                        CommentReplyList.this.setState(1);
                    }
                }

                @Override
                public void onDataSuccess(CommentListBean commentListBean) {
                    if (commentListBean == null) {
                        // A null response is handled as a failure.
                        onError(null);
                        return;
                    }
                    CommentReplyList.this.nextOffset = commentListBean.config.pos;
                    CommentReplyList.this.pageSize = CommentReplyList.this.pageSize + 5 > 20 ? 20 : CommentReplyList.this.pageSize + 5;
                    CommentReplyList.this.isEnd = commentListBean.config.end == 1;
                    CommentReplyList.this.cursorTs = commentListBean.config.ts;
                    // New replies are added before any footer removal, so the removal position
                    // already counts them.
                    CommentReplyList.this.appendReplies(commentListBean.replies);
                    if (CommentReplyList.this.isEnd) {
                        CommentReplyList.this.setState(3);
                        return;
                    }
                    CommentReplyList.this.footer.setCount(commentListBean.pages.leftCnt);
                    CommentReplyList.this.setState(1);
                }
            });
        }
    }

    protected void appendReplies(List<CommentReplyBean> list) {
        if (list != null && !list.isEmpty()) {
            ArrayList arrayList = new ArrayList(list.size());
            for (CommentReplyBean commentReplyBean : list) {
                arrayList.add(createReplyItem(commentReplyBean));
            }
            this.replyItems.addAll(arrayList);
        }
    }

    public long getRootId() {
        return this.rootId;
    }

    /**
     * Returns the row inside this section, or -1. A reply to the root goes to row 1, above the
     * older replies. A reply to the reply at index i goes right after it, at row i + 2. The casts
     * hold because every entry comes from createReplyItem.
     */
    public int insertReply(long parentId, CommentReplyBean commentReplyBean) {
        int i = 0;
        if (parentId == this.rootItem.commentId) {
            this.replyItems.add(0, createReplyItem(commentReplyBean));
            this.replyCount++;
            return 1;
        }
        int size = this.replyItems.size();
        while (i < size) {
            if (parentId == ((CommentItemViewModel) this.replyItems.get(i)).commentId) {
                this.replyItems.add(i + 1, createReplyItem(commentReplyBean));
                this.replyCount++;
                return i + 2;
            }
            i++;
        }
        return -1;
    }

    /**
     * Only replies are searched. The root is removed together with its whole section by
     * CommentSectionList.
     */
    public boolean removeReply(long commentId) {
        int size = this.replyItems.size();
        for (int i = 0; i < size; i++) {
            if (((CommentItemViewModel) this.replyItems.get(i)).commentId == commentId) {
                this.replyItems.remove(i);
                this.replyCount--;
                return true;
            }
        }
        return false;
    }

    public int indexOfReply(long commentId) {
        if (this.rootItem.commentId == commentId) {
            return 0;
        }
        int size = this.replyItems.size();
        for (int i = 0; i < size; i++) {
            if (((CommentItemViewModel) this.replyItems.get(i)).commentId == commentId) {
                return i + 1;
            }
        }
        return -1;
    }

    public int getReplyCount() {
        // The +1 counts the root, since a whole section is removed at once.
        return this.replyCount + 1;
    }
}
