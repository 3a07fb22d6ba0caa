/*
 * Joins many comment threads into one list section by laying their rows end to end. Each thread
 * gets its own listener that finds the thread's starting row and republishes the thread's changes
 * at list level, keeping the running total in step. Lookups by position walk the threads and
 * subtract each one's row count; inserts, removals and index searches by comment id add up offsets
 * the same way, so their results are list-level rows.
 */
package app.common;

import com.bilibili.bbq.comment.comments.CommentContext;
import com.bilibili.bbq.comment.comments.model.CommentReplyBean;

import java.util.ArrayList;
import java.util.List;

public class CommentSectionList extends CommentItemBase {
    /**
     * Set only by onDataChanged; getCount then sums the threads again instead of returning
     * totalCount directly.
     */
    private boolean dirty = false;
    private List<SectionListener> sections;
    /**
     * Running row total, kept in step by every insert and removal, including those the threads
     * report.
     */
    private int totalCount;

    public CommentSectionList(CommentContext context) {
        super(context);
        this.sections = new ArrayList<>();
    }

    @Override
    public int getCount() {
        if (this.dirty) {
            this.totalCount = 0;
            for (SectionListener section : this.sections) {
                this.totalCount += section.replyList.getCount();
            }
        }
        return this.totalCount;

    }

    @Override
    public int getItemViewType(int position) {
        for (SectionListener section : this.sections) {
            int count = section.replyList.getCount();
            if (count > position) {
                return section.replyList.getItemViewType(position);
            }
            position -= count;
        }
        return -1;
    }

    @Override
    public <VM extends CommentItem> VM getItemAt(Class<VM> type, int position) {
        for (SectionListener section : this.sections) {
            int count = section.replyList.getCount();
            if (count > position) {
                return section.replyList.getItemAt(type, position);
            }
            position -= count;
        }
        return null;
    }

    /**
     * Each bean becomes a bound thread, and all of them are appended after the existing ones with
     * a single insert notification.
     */
    public void setComments(List<CommentReplyBean> list) {
        ArrayList<CommentReplyList> arrayList = new ArrayList<>();
        for (CommentReplyBean commentReplyBean : list) {
            CommentReplyList commentReplyList = new CommentReplyList(this);
            commentReplyList.bindRoot(commentReplyBean);
            arrayList.add(commentReplyList);
        }
        appendSections(arrayList);
    }

    /**
     * parentId 0 makes a new thread at the top and returns row 0. Otherwise each thread is tried
     * in turn and its local row is shifted by the rows of the threads before it, with -1 when no
     * thread holds the parent. Example: the first thread has 4 rows and the parent is reply index
     * 0 of the second, so the result is 4 + 2 = 6.
     */
    public int insertReply(long parentId, CommentReplyBean commentReplyBean) {
        int i = 0;
        if (parentId == 0) {
            CommentReplyList commentReplyList = new CommentReplyList(this);
            commentReplyList.bindRoot(commentReplyBean);
            insertSection(0, commentReplyList);
            return 0;
        }
        int size = this.sections.size();
        int offset = 0;
        while (i < size) {
            SectionListener section = this.sections.get(i);
            int insertedAt = section.replyList.insertReply(parentId, commentReplyBean);
            if (insertedAt >= 0) {
                return offset + insertedAt;
            } else {
                offset += section.replyList.getCount();
                i++;
            }
        }
        return -1;
    }

    /**
     * The thread is bound before its listener is set, so only this method announces its rows,
     * starting at the sum of the earlier threads' counts.
     */
    private void insertSection(int index, CommentReplyList commentReplyList) {
        if (commentReplyList == null) {
            return;
        }
        int count = commentReplyList.getCount();
        int offset = 0;
        for (int i = 0; i < index; i++) {
            offset += this.sections.get(i).replyList.getCount();
        }
        SectionListener section = new SectionListener(commentReplyList);
        commentReplyList.setListener(section);
        this.sections.add(index, section);
        this.totalCount = count + this.totalCount;
        notifyItemInserted(offset, count);
    }

    private void appendSections(List<CommentReplyList> list) {
        int added = 0;
        for (CommentReplyList commentReplyList : list) {
            if (commentReplyList != null) {
                SectionListener section = new SectionListener(commentReplyList);
                commentReplyList.setListener(section);
                this.sections.add(section);
                added += commentReplyList.getCount();
            }
        }
        int previousCount = this.totalCount;
        this.totalCount = previousCount + added;
        // Announces all new rows as one range starting at the old end.
        notifyItemInserted(previousCount, added);
    }

    /**
     * Returns how many comments were dropped. A root id removes the whole thread and its rows here
     * and returns the root plus its reply total; a reply id removes that reply inside its thread,
     * whose listener reports the row, and returns 1; 0 when nothing matched.
     */
    public int removeReply(long commentId) {
        int size = this.sections.size();
        int offset = 0;
        for (int i = 0; i < size; i++) {
            SectionListener section = this.sections.get(i);
            int count = section.replyList.getCount();
            if (section.replyList.getRootId() == commentId) {
                // count was read before the removal so the right number of rows is announced.
                this.sections.remove(i);
                this.totalCount -= count;
                notifyItemRemoved(offset, count);
                return section.replyList.getReplyCount();
            } else if (section.replyList.removeReply(commentId)) {
                return 1;
            } else {
                offset += count;
            }
        }
        return 0;
    }

    public int indexOfReply(long commentId) {
        int size = this.sections.size();
        int offset = 0;
        for (int i = 0; i < size; i++) {
            SectionListener section = this.sections.get(i);
            int index = section.replyList.indexOfReply(commentId);
            if (index > -1) {
                return index + offset;
            }
            offset += section.replyList.getCount();
        }
        return -1;
    }

    /**
     * Announces removal of every row counted so far.
     */
    public void clear() {
        int count = this.totalCount;
        this.sections.clear();
        this.totalCount = 0;
        notifyItemRemoved(0, count);
    }

    /** Returns the adapter position of the section's first row, or -1 if it is no longer listed. */
    private int indexOfSection(SectionListener target) {
        int size = this.sections.size();
        int offset = 0;
        for (int i = 0; i < size; i++) {
            SectionListener section = this.sections.get(i);
            if (section == target) {
                return offset;
            }
            offset += section.replyList.getCount();
        }
        return -1;
    }

    /**
     * Moves one thread's section-local changes onto list rows. The start row is looked up on each
     * event, since earlier threads may have grown or shrunk; events from a thread no longer listed
     * are dropped.
     */
    private final class SectionListener implements ObservableSection.ChangeListener {
        CommentReplyList replyList;

        public SectionListener(CommentReplyList commentReplyList) {
            this.replyList = commentReplyList;
        }

        @Override
        public void onItemInserted(int position, int count) {
            int sectionStart = CommentSectionList.this.indexOfSection(this);
            if (sectionStart != -1) {
                CommentSectionList.this.totalCount += count;
                CommentSectionList.this.notifyItemInserted(position + sectionStart, count);
            }
        }

        @Override
        public void onItemRemoved(int position, int count) {
            int sectionStart = CommentSectionList.this.indexOfSection(this);
            if (sectionStart != -1) {
                CommentSectionList.this.totalCount -= count;
                CommentSectionList.this.notifyItemRemoved(position + sectionStart, count);
            }
        }

        @Override
        public void onItemChanged(int position, int count) {
            int sectionStart = CommentSectionList.this.indexOfSection(this);
            if (sectionStart != -1) {
                CommentSectionList.this.notifyItemChanged(position + sectionStart, count);
            }
        }

        @Override
        public void onDataChanged() {
            CommentSectionList.this.dirty = true;
            CommentSectionList.this.notifyDataSetChanged();
        }
    }
}
