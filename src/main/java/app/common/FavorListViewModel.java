/*
 * Drives the favourites list by paging favourite videos from the manager's favor API with a cursor
 * and feeding them to a FavorVideoListAdapter section. It also tracks a numeric load state that a
 * listener observes. loadData registers the list with FragmentPageCache so the opened video page
 * can request more pages, scroll this list, read an item's rect and report un-favourited videos.
 * Those reports are queued and applied in onStart or onStop. Only one pending pair of cache
 * callbacks is held at a time, and each response or error clears it.
 */
package app.common;

import android.graphics.Rect;
import android.util.LongSparseArray;

import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.storage.InvokerDataListParam;
import com.bilibili.bbq.space.favor.FavorSelectionManager;
import com.bilibili.bbq.space.favor.api.bean.FavorListBean;
import app.common.ApiCallback;

import java.util.ArrayList;
import java.util.List;

public class FavorListViewModel
        extends BaseListModel<FavorSelectionManager> {

    // 列表加载状态，变化时通过 setState 通知监听者
    private int state;
    private String cursor;
    private FavorVideoListAdapter videoAdapter;

    /**
     * Set by loadFromSource and cleared after every response or error; a request made without them
     * only updates this list.
     */
    private FeedDataSource.SuccessCallback pendingCallback = null;
    private FeedDataSource.ErrorCallback pendingErrorCallback = null;

    private OnStateChangeListener stateListener;

    /**
     * Video ids reported as un-favourited; only the keys matter, and every value is null.
     */
    private LongSparseArray<Object> pendingRemovals = new LongSparseArray<>();

    public FavorListViewModel(FavorSelectionManager vm) {
        super(vm);
        this.state = 1;
        this.videoAdapter = new FavorVideoListAdapter(this);
        addSection("videoDetailUser", videoAdapter);
    }

    /**
     * Retries the first load: state 3 goes back to 1 when connected, and state 1 then triggers a
     * request, even when not connected.
     */
    public void onConnectionChanged(boolean connected) {
        if (connected && state == 3) {
            setState(1);
        }
        if (state == 1) {
            requestFavorList();
        }
    }

    /**
     * The paging counterpart: state 5 returns to 4 when connected, and state 4 requests the next
     * page from the current cursor.
     */
    public void onLoadMoreConnected(boolean connected) {
        if (connected && state == 5) {
            setState(4);
        }
        if (state == 4) {
            requestFavorList();
        }
    }

    public void loadData() {
        FragmentPageCache.getInstance().setInteractive(getManager().getFragmentTag(),
                new CachedDataListSource(new InvokerDataListParam(1024,
                        getManager().getFragmentTag())) {

                    @Override
                    public void loadFromSource(FeedDataSource.SuccessCallback success,
                                               FeedDataSource.ErrorCallback error) {
                        // The cache's callbacks are kept so the next response also answers it,
                        // then a page is requested as if the connection had just returned.
                        pendingCallback = success;
                        pendingErrorCallback = error;
                        onLoadMoreConnected(true);
                    }
                });
        FragmentPageCache.getInstance().addCallback(getManager().getFragmentTag(), new FragmentPageCache.PageCallback() {
            @Override
            public void onPageSelected(int currentPosition, BBQPageBean pageBean) {
                getManager().getScrollDispatcher().scrollToPosition(currentPosition);
            }

            @Override
            public void onPageUpdated(int updatePosition, BBQPageBean pageBean) {
                // Only update code 9990 is handled. An un-collected video is queued for removal
                // and a re-collected one is taken off the queue, so toggling twice leaves nothing
                // queued.
                if (updatePosition == 9990) {
                    // 其他页更新收藏状态时，更新当前页面视图
                    if (!pageBean.originParam.isCollect) {
                        pendingRemovals.put(pageBean.originParam.mSvid, null);
                    } else {
                        pendingRemovals.remove(pageBean.originParam.mSvid);
                    }
                }
            }

            @Override
            public boolean consumePageRect(BBQPageBean pageBean, Rect rect) {
                long videoId = pageBean.originParam.mSvid;
                getManager().getScrollDispatcher().getItemRect(videoId, rect);
                return true;
            }
        });
    }

    /**
     * Undoes both registrations made in loadData, keyed by the same fragment tag.
     */
    public void unregisterListeners() {
        FragmentPageCache.getInstance().removeInteractive(getManager().getFragmentTag());
        FragmentPageCache.getInstance().removeCallbacks(getManager().getFragmentTag());
    }

    private void requestFavorList() {
        // The cursor is null until the first non-empty page, then holds the last video's cursor
        // value.
        getManager().getFavorApi().loadFavorList(cursor, new ApiCallback<FavorListBean>() {
            @Override
            public void onDataSuccess(FavorListBean seasonListVos) {
                onFavorResult(seasonListVos);
            }

            public void onFavorResult(FavorListBean list) {
                // This list's state is updated first. The pending cache callback then gets the
                // videos as page beans, or null when the response or its list is null.
                if (list != null) {
                    handleResponse(list);
                    if (pendingCallback != null) {
                        List<BBQPageBean> items = null;
                        if (list.list != null) {
                            items = new ArrayList<>();
                            BBQPageBean pageBean;
                            for (BBQVideoUrlBean.VideoData vod : list.list) {
                                pageBean = VideoResourceUtils.toPageBean(vod);
                                items.add(pageBean);
                            }
                        }
                        pendingCallback.onSuccess(items);
                    }
                } else if (pendingCallback != null) {
                    pendingCallback.onSuccess(null);
                }
                pendingCallback = null;
                pendingErrorCallback = null;
            }

            @Override
            public void onError(Throwable e) {
                handleError(e.getMessage());
                if (pendingErrorCallback != null) {
                    pendingErrorCallback.onError(e);
                }
                pendingCallback = null;
                pendingErrorCallback = null;
            }
        });
    }

    /**
     * From state 1, an empty page gives 2; otherwise the items are added and the state becomes 6
     * when hasMore is false, or 4 when it is true. From state 4, an empty page gives 6; otherwise
     * the items are added and the state becomes 6 only when hasMore is false. In every other
     * state, for example 6, the response adds nothing.
     */
    private void handleResponse(FavorListBean question) {
        if (state == 1) {
            if (question == null || question.list == null
                    || question.list.isEmpty()) {
                setState(2);
            } else {
                videoAdapter.addItems(question.list);
                cursor = question.list.get(question.list.size() - 1).mCursorValue;
                if (!question.hasMore) {
                    setState(6);
                } else {
                    setState(4);
                }
            }
        } else if (state == 4) {
            if (question == null || question.list == null
                    || question.list.isEmpty()) {
                setState(6);
            } else {
                List<BBQVideoUrlBean.VideoData> vos = question.list;
                videoAdapter.addItems(vos);
                cursor = question.list.get(question.list.size() - 1).mCursorValue;
                if (!question.hasMore) {
                    setState(6);
                }
            }
        }
    }

    /**
     * An error in state 1 gives 3 and an error in state 4 gives 5; every other state stays as it
     * is.
     */
    private void handleError(String errorMessage) {
        if (state == 1) {
            setState(3);
        } else if (state == 4) {
            setState(5);
        }
    }

    /**
     * The listener is notified even when the old and new states are equal.
     */
    protected void setState(int newState) {
        int oldState = state;
        state = newState;
        if (stateListener != null) {
            stateListener.onStateChanged(oldState, newState);
        }
    }

    /**
     * Queued removals are applied after the adapter starts and then cleared, so they are not
     * applied twice.
     */
    public void onStart() {
        videoAdapter.onStart();

        if (pendingRemovals.size() > 0) {
            onFavorRemoved(pendingRemovals);
            pendingRemovals.clear();
        }
    }

    public void onResume() {
        videoAdapter.onResume();
    }

    public void onPause() {
        videoAdapter.onPause();
    }

    public void onStop() {
        videoAdapter.onStop();

        // Removals queued from other pages are applied here and on start, then cleared.
        if (pendingRemovals.size() > 0) {
            onFavorRemoved(pendingRemovals);
            pendingRemovals.clear();
        }
    }

    /**
     * The state becomes 2 only if no item remains and paging had already reached 6; an emptied
     * list that can still load more pages is left as it is.
     */
    public void onFavorRemoved(LongSparseArray<Object> ids) {
        videoAdapter.removeByIds(ids);
        if (videoAdapter.getItemCount() <= 0
                // 删除视频后必须要已经到达列表底部
                && state == 6) {
            setState(2);
        }
    }

    public interface OnStateChangeListener {
        void onStateChanged(int oldState, int newState);
    }

    public void setStateListener(OnStateChangeListener stateListener) {
        this.stateListener = stateListener;
    }
}
