/*
 * Holds a reload state for binding and forwards reload clicks to a listener set from outside.
 */
package app.common;

import android.view.View;

import androidx.databinding.ObservableInt;

import com.bilibili.bbq.comment.comments.CommentContext;

public class CommentReloadViewModel extends CommentViewModel {

    /**
     * Observable for bound views; nothing in this class writes it.
     */
    public ObservableInt state = new ObservableInt();

    public interface OnReloadListener {
        void onReload();
    }

    private OnReloadListener reloadListener;

    public CommentReloadViewModel(CommentContext commentContext) {
        super(commentContext);
    }

    public ValueCallback2<View, Void> reloadClickListener = new ValueCallback2<View, Void>() {
        @Override
        protected Void apply(View view) {
            // Clicks before setReloadListener, or after it is given null, are ignored.
            if (reloadListener != null) {
                reloadListener.onReload();
            }
            return null;
        }
    };

    public void setReloadListener(OnReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }
}
