/*
 * Item model for the loading row. When the row is attached while loadState is 1, it asks its
 * OnLoadMoreListener for the next page; detaching does nothing.
 */
package app.common;

import androidx.databinding.ObservableInt;

import com.bilibili.bbq.space.favor.FavorSelectionManager;

public class FavorLoadingViewModel extends ItemViewModel<FavorSelectionManager> implements LifecycleAware {

    public ObservableInt loadState;
    public ObservableInt errorState;

    private OnLoadMoreListener loadMoreListener;

    @Override
    public void onAttach() {
        if (loadMoreListener != null && loadState.get() == 1) {
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onDetach() {

    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
