/*
 * Holds the display data of one favourited video card and keeps its editing and selected flags in
 * step with the shared selection manager. The constructor copies the title, cover, formatted
 * favour count, video id and author from the video data. onAttach reads the current edit mode and
 * selection, then registers a listener that updates both flags whenever edit mode changes.
 * onDetach removes that listener, so attach and detach must come in pairs. Clicks reach whatever
 * OnItemClickListener was set through clickListener.
 */
package app.common;

import android.view.View;

import androidx.databinding.ObservableBoolean;

import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.space.favor.FavorSelectionManager;
import com.bilibili.bbq.utils.misc.CountFormatter;

/**
 * 收藏列表中单个视频卡片的视图模型。
 */
public class FavorItemViewModel extends ItemViewModel<FavorSelectionManager>
        implements LifecycleAware {

    public ObservableBoolean editing = new ObservableBoolean(false);
    public ObservableBoolean selected = new ObservableBoolean(false);

    public String title;
    public String coverUrl;
    public String favourCountText;

    public String userName;
    public String avatarUrl;

    public long videoId;

    private OnItemClickListener listener;
    private FavorSelectionManager.EditModeListener selectionListener;

    /**
     * Click handler exposed to the binding; it always returns null and does nothing when no
     * listener has been set.
     */
    public ViewConverter<View, Void> clickListener = new ViewConverter<View, Void>() {
        @Override
        protected Void convert(View v) {
            if (listener != null) {
                listener.onItemClick(FavorItemViewModel.this, v);
            }
            return null;
        }
    };

    public FavorItemViewModel(BaseViewModel2<FavorSelectionManager> parent, BBQVideoUrlBean.VideoData data) {
        super(parent);
        this.title = data.mTitle;
        this.coverUrl = data.getCoverUrl();
        this.favourCountText = CountFormatter.formatCount(data.mFavourCount);
        videoId = data.mSvid;
        this.avatarUrl = data.userInfo.mHeadUrl;
        this.userName = data.userInfo.mName;
    }

    @Override
    public void onAttach() {
        boolean editMode = getManager().isEditMode();
        editing.set(editMode);

        if (editMode) {
            // The video counts as selected when its id is a key in the manager's selected-id map.
            boolean isSelected = getManager().getSelectedIds().indexOfKey(videoId) >= 0;
            selected.set(isSelected);
        }

        // The listener is kept in a field so that onDetach can remove the same instance.
        selectionListener = checked -> updateSelected(checked);
        getManager().addEditModeListener(selectionListener);
    }

    private void updateSelected(boolean checked) {
        // Leaving edit mode clears the selected flag; entering it reloads the flag from the
        // manager.
        editing.set(checked);

        if (checked) {
            // 进入编辑模式
            boolean isSelected = getManager().getSelectedIds().indexOfKey(videoId) >= 0;
            selected.set(isSelected);
        } else {
            // 退出编辑的时候，取消选中
            selected.set(false);
        }
    }

    @Override
    public void onDetach() {
        getManager().removeEditModeListener(selectionListener);
        selectionListener = null;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(FavorItemViewModel itemViewModel, View v);
    }
}
