/*
 * Supplies the single status row shown below the comment list, backed by one reload view model
 * whose listener receives retry requests. The owning panel drives it through setState: state 1
 * hides the row, while 2, 3 and 4 show it and are passed on to the view model as 1, 2 and 3.
 */
package app.common;

import com.bilibili.bbq.comment.comments.CommentContext;

public class CommentLoadingSection extends CommentItemBase {
    private CommentReloadViewModel loader;
    /**
     * Starts at 1, the hidden state, so the section has no rows until setState moves it elsewhere.
     */
    private int state = 1;

    public CommentLoadingSection(CommentContext context, CommentReloadViewModel.OnReloadListener reloadListener) {
        super(context);
        this.loader = new CommentReloadViewModel(getCommentContext());
        this.loader.setReloadListener(reloadListener);
    }

    @Override
    public int getCount() {
        return this.state == 1 ? 0 : 1;
    }

    @Override
    public <T extends CommentItem> T getItemAt(Class<T> type, int position) {
        try {
            return type.cast(this.loader);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Entering or leaving state 1 inserts or removes row 0; moving between two visible states
     * keeps the row and only updates the view model's state. Example: 1 to 2 inserts the row and
     * sets 1, then 2 to 3 sets 2 with no insert. Repeating the current state does nothing.
     */
    public void setState(int newState) {
        int oldState = this.state;
        if (oldState != newState) {
            this.state = newState;
            if (oldState == 1) {
                notifyItemInserted(0, 1);
            } else if (newState == 1) {
                notifyItemRemoved(0, 1);
            }
            if (newState == 2) {
                this.loader.state.set(1);
            } else if (newState == 3) {
                this.loader.state.set(2);
            } else if (newState == 4) {
                this.loader.state.set(3);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 3;
    }
}
