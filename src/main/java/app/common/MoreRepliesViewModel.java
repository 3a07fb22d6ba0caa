/*
 * Drives the collapsed-replies row: its text shows a reply count or a loading message, and clicks
 * go to a listener set from outside.
 */
package app.common;

import android.view.View;

import androidx.databinding.ObservableField;

import com.bilibili.bbq.utils.misc.CountFormatter;

public class MoreRepliesViewModel extends CommentViewModel {

    public interface OnMoreClickListener {
        void onMoreClick();
    }

    // 2: shows the reply count, 1: loading
    private int state = 2;

    private int count = 0;

    /**
     * The initial text uses the raw count 0 rather than CountFormatter.
     */
    public ObservableField<String> text = new ObservableField<>(String.format("更多%s条回复▼", String.valueOf(count)));

    private OnMoreClickListener moreListener;

    public MoreRepliesViewModel(CommentItemBase commentItemBase) {
        super(commentItemBase);
    }

    public ValueCallback2<View, Void> moreClickListener = new ValueCallback2<View, Void>() {
        @Override
        protected Void apply(View view) {
            if (moreListener != null) {
                moreListener.onMoreClick();
            }
            return null;
        }
    };

    public void setMoreListener(OnMoreClickListener moreListener) {
        this.moreListener = moreListener;
    }


    /**
     * Rewrites text only when the state actually changes; values other than 1 and 2 are stored but
     * leave the text as it was.
     */
    public void setState(int state) {
        if (this.state != state) {
            if (state == 2) {
                text.set(String.format("更多%s条回复▼", CountFormatter.formatCount(count)));
            } else if (state == 1) {
                text.set("加载中...");
            }
            this.state = state;
        }
    }

    public void setCount(int count) {
        // The count is always stored, but the text follows it only in state 2; after setState(1),
        // setCount(30), setState(2), the text shows the formatted 30.
        this.count = count;
        if (state == 2) {
            text.set(String.format("更多%s条回复▼", CountFormatter.formatCount(count)));
        }
    }

}
