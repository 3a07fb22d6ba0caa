/*
 * Shows the user's favorites in a two-column staggered grid driven by FavorListViewModel, which
 * shares a FavorSelectionManager with this fragment for edit mode and selected ids. The view model
 * reports load states through dataStateListener; the fragment stores the state in loadState,
 * switches between content, empty, error and loading views, and tells FavorActivity whether the
 * edit button may show. Scrolling to the end in state 4, or overscrolling in state 5, requests
 * more data. In edit mode, the delete button sends the selected ids, joined by commas, to
 * FavorRepository, and the selectAll flag blocks edit-mode changes until the request ends. The
 * fragment also acts as the manager's scroll listener, so other holders of the dispatcher can
 * scroll the grid or locate a card.
 */
package com.bilibili.bbq.space.favor;

import com.bilibili.qing.R;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.common.FavorGridCoverViewHolder;
import app.common.FavorItemViewModel;
import app.common.FavorListViewModel;
import app.common.DebouncedClickListener2;
import app.common.PageStatsProvider;
import app.common.StateFragment;
import app.common.ToastUtils;

import com.bilibili.bbq.baseui.widget.OverScrollRecyclerView;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import app.common.ApiCallback;

/**
 * 收藏列表
 */
public class FavorListFragment extends StateFragment implements PageStatsProvider, FavorScrollDispatcher.FavorScrollListener {
    private RecyclerView recyclerView;
    private FavorListViewModel dataController;
    /**
     * The last state reported by the view model. It starts at 1, the value the state listener
     * treats as loading. The scroll listener checks for 4 and the overscroll listener checks for
     * 5.
     */
    private int loadState = 1;
    private FavorSelectionManager selectionManager;
    private View deleteButton;
    private View deleteContainer;
    /**
     * Supplied by the host activity. The stats methods below delegate to it and return null, an
     * empty array or false when it is missing.
     */
    private PageStatsProvider favorInfoProvider;


    public static FavorListFragment newInstance() {

        Bundle args = new Bundle();

        FavorListFragment fragment = new FavorListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public final RecyclerView getRecyclerView() {
        return this.recyclerView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager must exist before the view model, which takes it in its constructor. Loading
        // starts here, before the fragment has a view.
        selectionManager = new FavorSelectionManager(this);
        dataController = new FavorListViewModel(selectionManager);
        dataController.setStateListener(dataStateListener);
        dataController.loadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        deleteButton = view.findViewById(R.id.delete_button);
        deleteContainer = view.findViewById(R.id.delete_button_container);
        // Each new view gets a fresh adapter bound to the same long-lived controller.
        FavorListAdapter adapter = new FavorListAdapter();
        adapter.setDataController(dataController);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(adapter.getItemDecoration());
        recyclerView.addOnScrollListener(scrollListener);
        if (recyclerView instanceof OverScrollRecyclerView) {
            ((OverScrollRecyclerView) recyclerView).setOverScrollListener(overScrollListener);
        }
        recyclerView.setAdapter(adapter);

        // The retry button on the error page asks the controller to reconnect with true; the first
        // connection in onActivityCreated passes false.
        stateLayout.setOnRetryClickListener(new DebouncedClickListener2() {
            @Override
            public void onSingleClick(View v) {
                if (dataController != null) {
                    dataController.onConnectionChanged(true);
                }
            }
        });
        deleteButton.setOnClickListener(new DebouncedClickListener2() {
            @Override
            public void onSingleClick(View v) {
                deleteSelected();
            }
        });

        final FavorListFragment self = this;
        // Every change to the selection refreshes the delete button. The dispatcher lets other
        // holders of the manager reach scrollToPosition and getItemRect here.
        selectionManager.addSelectionListener(() -> self.updateDeleteButton());
        selectionManager.setScrollDispatcher(new FavorScrollDispatcher(this));
        showContent();
    }

    private void updateDeleteButton() {
        // Acts only in edit mode: the button is enabled once at least one id is selected. Outside
        // edit mode the button is left as it is.
        if (selectionManager.isEditMode()) {
            if (selectionManager.getSelectedIds().size() > 0) {
                deleteButton.setEnabled(true);
            } else {
                deleteButton.setEnabled(false);
            }
        }
    }

    /**
     * Turning edit mode off also clears the selection and disables delete. The click event is sent
     * on every call that passes the guard, including the off calls made after a page change or
     * after a successful delete.
     */
    public void setEditMode(boolean editMode) {
        if (selectionManager.isSelectAll()) return;//如果正在删除则编辑不响应用户操作
        selectionManager.setEditMode(editMode);
        if (editMode) {
            deleteContainer.setVisibility(View.VISIBLE);
        } else {
            deleteContainer.setVisibility(View.GONE);
            selectionManager.clearSelection();
            deleteButton.setEnabled(false);
        }
        new TrackEvent.Builder(). setEventId("bbq.favorite.option.edit.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .build()
                .send();
    }

    public boolean isEditMode() {
        return selectionManager.isEditMode();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_favor_fragment_container;
    }

    private void deleteSelected() {
        // Builds a string such as "id,id," from the keys, walking from the last index to the
        // first. LongSparseArray keeps keys in ascending order, so keys 11 and 22 give "22,11,".
        // An empty selection gives an empty string, and no request is sent.
        LongSparseArray<Object> selectedIds = selectionManager.getSelectedIds();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = selectedIds.size() - 1; i >= 0; i--) {
            long id = selectedIds.keyAt(i);
            stringBuilder.append(id);
            stringBuilder.append(",");
        }

        String param = stringBuilder.toString();
        if (!TextUtils.isEmpty(param)) {
            selectionManager.setSelectAll(true);//这里用来标记整体上的本地删除，防止退出编辑模式
            deleteButton.setEnabled(false);
            // The trailing comma is cut off before sending, so "22,11," becomes "22,11".
            selectionManager.getFavorApi().removeFavor(param.substring(0, param.length() - 1), new ApiCallback<Void>() {
                @Override
                public void onDataSuccess(Void aVoid) {
                    selectionManager.setSelectAll(false);//这里开放整体本地删除
                    // The flag is cleared first because setEditMode returns early while it is set.
                    // selectedIds is the manager's live array, so it is handed to the view model
                    // before setEditMode(false) clears it.
                    dataController.onFavorRemoved(selectedIds);
                    setEditMode(false);
                }

                @Override
                public void onError(Throwable e) {
                    selectionManager.setSelectAll(false);//这里开放整体本地删除
                    // On failure the selection is kept and the button is re-enabled, so the user
                    // can retry the same delete.
                    deleteButton.setEnabled(true);
                    ToastUtils.show(Toast.makeText(deleteButton.getContext(), R.string.bbq_favor_delete_fail, Toast.LENGTH_SHORT));
                }
            });
        }
    }

    /**
     * Adds to the manager's listener list rather than replacing it. The null check covers calls
     * made before onCreate has built the manager.
     */
    public void setEditModeListener(FavorSelectionManager.EditModeListener listener) {
        if (selectionManager != null) {
            selectionManager.addEditModeListener(listener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller is started and connected once the host activity exists, after the loading
        // already begun in onCreate.
        dataController.onStart();
        dataController.onConnectionChanged(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        dataController.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        dataController.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dataController.unregisterListeners();
        dataController.onResume();
        selectionManager.getFavorApi().cancelAll();
    }

    private OverScrollRecyclerView.OverScrollListener overScrollListener = new OverScrollRecyclerView.OverScrollListener() {

        @Override
        public void onOverScroll(OverScrollRecyclerView recyclerView, int dy) {
            // A positive dy past the list edge retries loading more, but only while the state is
            // 5.
            if (dy > 0 && loadState == 5) {
                dataController.onLoadMoreConnected(true);
            }
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            // findLastVisibleItemPositions fills one entry per column of the two-column grid, and the larger index is
            // compared with the last adapter position. Reaching it while loadState is 4 asks for
            // more data.
            if (layoutManager.getChildCount() > 0) {
                int []pos={0,0};
                layoutManager.findLastVisibleItemPositions(pos);
                int lastItem = Math.max(pos[0],pos[1]);
                // Example: with 20 items, last visible positions 18 and 19 give lastItem 19, which
                // is at least 19, so a load-more starts while the state is 4.
                if (loadState == 4 && lastItem >= recyclerView.getAdapter().getItemCount() - 1) {
                    dataController.onLoadMoreConnected(false);
                }
            }
        }
    };

    private FavorListViewModel.OnStateChangeListener dataStateListener = new FavorListViewModel.OnStateChangeListener() {

        @Override
        public void onStateChanged(int oldState, int newState) {
            // The UI changes only on a real state change, but loadState is recorded every time.
            // States 1 (loading), 2 (empty) and 3 (error) hide the activity's edit button; any
            // other state shows the list and allows the button.
            if (oldState != newState) {
                FragmentActivity activity = getActivity();

                // The empty state also swaps in the favorites-specific hint text and image.
                if (newState == 2) {
                    showEmpty();
                    ((TextView) (stateLayout.findViewById(R.id.empty_hint_2))).setText(R.string.bbq_favor_empty);
                    ((ImageView) (stateLayout.findViewById(R.id.empty_image))).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bbq_empty_empty));
                    if (activity instanceof FavorActivity) {
                        ((FavorActivity) activity).setEditing(true);
                    }
                } else if (newState == 3) {
                    showError();
                    if (activity instanceof FavorActivity) {
                        ((FavorActivity) activity).setEditing(true);
                    }
                } else if (newState == 1) {
                    showLoading();
                    if (activity instanceof FavorActivity) {
                        ((FavorActivity) activity).setEditing(true);
                    }
                } else {
                    showContent();
                    if (activity instanceof FavorActivity) {
                        ((FavorActivity) activity).setEditing(false);
                    }
                }
            }
            loadState = newState;
        }
    };


    @Override
    public void scrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void getItemRect(long videoId, Rect rect) {
        if (recyclerView != null) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.getAdapter();
            if (layoutManager.getChildCount() > 0) {
                int[] firstVisibleItem = new int[2];
                int[] lastVisibleItem = new int[2];
                layoutManager.findFirstVisibleItemPositions(firstVisibleItem);
                layoutManager.findLastVisibleItemPositions(lastVisibleItem);
                // Each array holds one entry per column, so the smaller first position and the
                // larger last position together cover both columns.
                int first = Math.min(firstVisibleItem[0], firstVisibleItem[1]);
                int last = Math.max(lastVisibleItem[0], lastVisibleItem[1]);
                for (int position = first; position <= last; position++) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                    if (holder instanceof FavorGridCoverViewHolder) {
                        FavorItemViewModel viewModel = ((FavorGridCoverViewHolder) holder).getViewModel();
                        if (viewModel.videoId == videoId) {
                            int top, left;
                            int[] location = new int[2];
                            holder.itemView.getLocationInWindow(location);
                            left = location[0];
                            top = location[1];
                            rect.left = left;
                            rect.top = top;
                            rect.right = rect.left + holder.itemView.getWidth();
                            rect.bottom = rect.top + holder.itemView.getHeight();
                            break;
                        }
                    }
                }
            }
        }
    }

    public void setFavorInfoProvider(PageStatsProvider favorInfoProvider) {
        this.favorInfoProvider = favorInfoProvider;
    }

    @Override
    public String getEventId() {
        // The stats methods delegate to the provider set by the activity.
        return favorInfoProvider == null ? null : favorInfoProvider.getEventId();
    }

    @Override
    public String getPageName() {
        return favorInfoProvider == null ? null : favorInfoProvider.getPageName();
    }

    @Override
    public String[] getArgs() {
        return favorInfoProvider == null ? new String[]{} : favorInfoProvider.getArgs();
    }

    @Override
    public boolean isTrack() {
        return favorInfoProvider != null && favorInfoProvider.isTrack();
    }
}
