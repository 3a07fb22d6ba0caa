/*
 * Turns favourite videos into card view models for the grid and handles card clicks. A raw video
 * list is kept next to the item models, and addItems and removeByIds change both in the same
 * order, so an index in one matches the other. In edit mode a click toggles selection through the
 * manager. Otherwise the click publishes every loaded video as pages in FragmentPageCache and
 * routes to the common video page at the clicked index, with rapid repeat clicks dropped.
 */
package app.common;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.Toast;

import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.storage.InvokerDataListParam;
import com.bilibili.bbq.space.favor.FavorSelectionManager;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.lib.router.Router;

import java.util.ArrayList;
import java.util.List;

public class FavorVideoListAdapter extends ObservableListAdapter2<FavorSelectionManager, BBQVideoUrlBean.VideoData> {

    /**
     * Times of the last two clicks, oldest first; isFastClick shifts them along on each click.
     */
    private long[] clickTimes = new long[2];
    private long clickThrottleMs = 1000;

    private List<BBQVideoUrlBean.VideoData> videos = new ArrayList<>();

    public FavorVideoListAdapter(BaseViewModel2<FavorSelectionManager> parent) {
        super(parent);
    }

    @Override
    protected ItemViewModel createItemViewModel(BBQVideoUrlBean.VideoData data) {
        FavorItemViewModel itemViewModel = new FavorItemViewModel(this, data);
        itemViewModel.setListener(new FavorItemViewModel.OnItemClickListener() {
            @Override
            public void onItemClick(FavorItemViewModel model, View v) {
                onVideoClick(model, v);
            }
        });
        return itemViewModel;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses the same card view type.
        return 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, int position) {
        // Spacing for a two-column grid: every row after the first gets 16 on top, and each item
        // gets 8 on the left and 16 - 8 = 8 on the right.
        final int spanCount = 2;
        final int spacing = 16;
        final int rightSpacing = 8;
        if (position >= getItemCount()) {
            return;
        }
        if (position / spanCount > 0) {
            outRect.top = spacing;
        } else {
            outRect.top = 0;
        }

        outRect.left = rightSpacing;
        outRect.bottom = 0;
        outRect.right = spacing - outRect.left;
    }

    public int removeByIds(LongSparseArray<Object> ids) {
        int removedCount = 0;
        if (ids.size() <= 0) {
            return removedCount;
        }
        // The loop walks backwards so that removing index i does not shift the indexes still to be
        // checked; for ids {7} over videos [5, 7, 9], only index 1 is removed.
        for (int i = getItemCount() - 1; i >= 0; i--) {
            FavorItemViewModel viewModel = getViewModel(FavorItemViewModel.class, i);
            long vid = viewModel.videoId;
            if (ids.indexOfKey(vid) >= 0) {
                videos.remove(i);
                removeItem(i);
                removedCount++;
            }
        }
        return removedCount;
    }

    @Override
    public void addItems(List<BBQVideoUrlBean.VideoData> list) {
        videos.addAll(list);
        super.addItems(list);
    }

    public void onVideoClick(FavorItemViewModel itemViewModel, View v) {
        // In edit mode a click only changes selection and returns without opening a video; while
        // everything is selected, it does nothing.
        if (itemViewModel.editing.get()) {
            // 编辑模式
            if (!getManager().isSelectAll()) {
                // 未处于全选状态
                if (!itemViewModel.selected.get()) {
                    // 未选中
                    if (getManager().getSelectedIds().size() < 50) {
                        // Selection is capped: once 50 ids are chosen, a further pick shows a
                        // toast instead.
                        getManager().selectItem(itemViewModel.videoId);
                        itemViewModel.selected.set(true);
                    } else {
                        ToastUtils.show(Toast.makeText(v.getContext(),
                                R.string.bbq_favor_select_limit, Toast.LENGTH_SHORT));
                    }
                } else {
                    // 已选中
                    getManager().deselectItem(itemViewModel.videoId);
                    itemViewModel.selected.set(false);
                }
            }
            return;
        }
        // 检查数据源是否存在
        int position = -1;
        BBQVideoUrlBean.VideoData videoData;
        // The clicked video's index is looked up in the raw list by id; a video that is no longer
        // there makes the click do nothing.
        for (int i = videos.size() - 1; i >= 0; i--) {
            videoData = videos.get(i);
            if (videoData.mSvid == itemViewModel.videoId) {
                // 找到目标位置
                position = i;
                break;
            }
        }
        if (position < 0) {
            return;
        }
        // 防抖
        if (isFastClick()) {
            return;
        }
        // 构建数据源
        List<BBQPageBean> items = new ArrayList<>();
        BBQPageBean pageBean;
        for (BBQVideoUrlBean.VideoData vod : videos) {
            pageBean = VideoResourceUtils.toPageBean(vod);
            items.add(pageBean);
        }
        // All loaded videos are published in list order under the fragment tag, so the passed
        // position indexes into them.
        FragmentPageCache.getInstance().setPages(getManager().getFragmentTag(), items);
        // 构建参数
        Rect rect = new Rect();
        int[] location = new int[2];
        // The card's bounds in window coordinates travel in the launch parameters together with
        // its index.
        v.getLocationInWindow(location);
        rect.left = location[0];
        rect.top = location[1];
        rect.right = rect.left + v.getWidth();
        rect.bottom = rect.top + v.getHeight();
        InvokerDataListParam param = new InvokerDataListParam(1024, position,
                275, rect, getManager().getFragmentTag());
        Bundle extra = new Bundle();
        extra.putParcelable("invoker_video_data", param);
        // launch
        Router.getGlobal().with(v.getContext())
                .withExtras(extra)
                .resolve("action://openPage/commonVideo");

        TrackEvent.Builder builder = new TrackEvent.Builder();
        // The click event records the clicked position as argument 2.
        builder.setEventId("bbq.favorite.list.card.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArgs(2, String.valueOf(position));
        builder.build()
                .send();
    }

    public void onStart() {

    }

    protected boolean isFastClick() {
        // copy & move & copy
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        // A click is fast when it comes within 1000 ms of the one before: clicks at 0 and 600 ms
        // give 600 <= 1000, so the second click is dropped. The first click compares against zero,
        // so it passes once uptime exceeds a second.
        return clickTimes[clickTimes.length - 1] - clickTimes[0] <= clickThrottleMs;
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {
    }
}
