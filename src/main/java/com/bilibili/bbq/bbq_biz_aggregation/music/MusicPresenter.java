/*
 * Loads a music page's detail, background music info and paged video list through MusicApiClient
 * and pushes the results to the MusicView. The constructor also registers with FragmentPageCache
 * under sourceId. It adds an interactive data source through which the video player asks for more
 * pages, and a page callback that scrolls the grid and supplies item rects for the player. Player
 * requests and grid paging share cursor, hasMore and loading, so a page fetched for either goes to
 * both the view and the player's stored callbacks. clear() removes both registrations.
 */
package com.bilibili.bbq.bbq_biz_aggregation.music;

import android.content.Context;
import android.graphics.Rect;

import app.common.CachedDataListSource;
import app.common.FeedDataSource;
import app.common.FragmentPageCache;
import app.common.MusicApiClient;
import app.common.VideoResourceUtils;

import com.bilibili.bbq.bbq_biz_aggregation.music.bean.BgmBean;
import com.bilibili.bbq.bbq_biz_aggregation.music.bean.MusicDetailInfo;
import com.bilibili.bbq.bbq_biz_aggregation.music.bean.MusicVideoListBean;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.storage.InvokerDataListParam;
import app.common.ApiCallback;

public class MusicPresenter extends MusicContract.Presenter {

    private final long musicId;
    /**
     * Derived like MusicListAdapter's sourceId, so both use the same FragmentPageCache entry when
     * given the same non-null context.
     */
    private final String sourceId;

    /**
     * 分页cursor
     */
    private String cursor = "";

    // 标志
    private boolean hasMore = true; // 是否有更多
    private boolean loading = false; // 是否加载中

    /**
     * Stored by the player's loadFromSource and replaced on each request; null until the player
     * asks, in which case only the view is updated.
     */
    private FeedDataSource.SuccessCallback dataCallback = null;
    private FeedDataSource.ErrorCallback errorCallback = null;

    MusicPresenter(Context context, long id) {
        musicId = id;
        sourceId = context != null ? context.toString() : String.valueOf(System.currentTimeMillis());

        // Registered at construction so the player can pull pages as soon as it opens.
        bindPlayerCallbacks();
    }

    /**
     * 拉取音乐详情信息
     */
    public void loadMusicDetail() {
        // Failures are ignored, leaving the detail area unchanged.
        MusicApiClient.loadMusicDetail(musicId, new ApiCallback() {
            @Override
            public void onDataSuccess(Object o) {
                handleDetail((MusicDetailInfo) o);
            }

            public void handleDetail(MusicDetailInfo musicDetailInfo) {
                if (musicDetailInfo != null) {
                    getValue().showMusicDetail(musicDetailInfo);
                }
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public boolean isCancel() {
                // Reports cancellation when the view is gone or the page reports it is loading.
                return getValue() == null || getValue().isPageLoading();
            }
        });
    }

    /**
     * 拉取BGM详细信息
     */
    public void loadBgm() {
        MusicApiClient.loadBgmInfo(musicId, new ApiCallback() {
            @Override
            public void onDataSuccess(Object o) {
                handleBgm((BgmBean) o);
            }

            public void handleBgm(BgmBean bgmBean) {
                if (bgmBean != null) {
                    getValue().showBgm(bgmBean);
                }
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public boolean isCancel() {
                return getValue() == null || getValue().isPageLoading();
            }
        });
    }

    /**
     * 拉取视频列表
     *
     * @param reset 是否重置列表
     */
    public void loadVideoList(boolean reset) {
        // Skips while a load is in flight; once hasMore is false, only a reset request gets
        // through.
        if (loading || (!hasMore && !reset)) {
            return;
        }

        loading = true;
        // A reset asks for the first page without clearing the stored cursor, which changes only
        // on success.
        String requestCursor = cursor;
        if (reset) {
            requestCursor = "";
        }

        MusicApiClient.loadMusicVideos(musicId, requestCursor, new ApiCallback() {

            @Override
            public void onDataSuccess(Object o) {
                handleVideoList((MusicVideoListBean) o);
            }

            public void handleVideoList(MusicVideoListBean bean) {
                // Cleared first so any callback triggered below can start the next load.
                loading = false;
                if (bean == null || bean.list == null || bean.list.isEmpty()) {
                    // The empty state is shown only when the first page comes back empty; an empty
                    // later page just stops paging.
                    if (reset) {
                        getValue().showEmptyState();
                    }
                    hasMore = false;
                    // An empty but present list gives the player an empty page list, while a null
                    // bean or list reaches it as an error.
                    if (bean != null && bean.list != null) {
                        if (dataCallback != null) {
                            dataCallback.onSuccess(VideoResourceUtils.toPageBeans(bean.list));
                        }
                    } else if (errorCallback != null) {
                        errorCallback.onError(new IllegalStateException("empty video list"));
                    }
                    return;
                }
                // The reset flag tells the view whether to replace or append.
                getValue().showVideos(reset, bean.list);
                hasMore = bean.hasMore;

                // The cursor for the next request comes from the last item; a null last item
                // resets it to empty, so the next call starts over.
                BBQVideoUrlBean.VideoData last = bean.list.get(bean.list.size() - 1);
                if (last != null) {
                    cursor = last.mCursorValue;
                } else {
                    cursor = "";
                }

                if (dataCallback != null) {
                    // The player receives the same page the grid just showed, converted to page
                    // beans.
                    dataCallback.onSuccess(VideoResourceUtils.toPageBeans(bean.list));
                }
            }

            @Override
            public void onError(Throwable t) {
                // Cleared so a later call can retry.
                loading = false;
                getValue().showError(t.getMessage());
                if (errorCallback != null) {
                    errorCallback.onError(t);
                }
            }

            @Override
            public boolean isCancel() {
                // Clearing loading on cancel keeps a cancelled request from blocking later loads.
                boolean cancel = getValue() == null || getValue().isPageLoading();
                if (cancel) {
                    loading = false;
                }
                return cancel;
            }
        });
    }

    public void bindPlayerCallbacks() {
        // 可以回调下一页内容
        FragmentPageCache.getInstance().setInteractive(sourceId, new CachedDataListSource(new InvokerDataListParam(2048, sourceId)) {
            @Override
            public void loadFromSource(FeedDataSource.SuccessCallback onSuccess, FeedDataSource.ErrorCallback onError) {
                dataCallback = onSuccess;
                errorCallback = onError;

                loadVideoList(false);
            }
        });

        // 绑定关联操作
        FragmentPageCache.getInstance().addCallback(sourceId, new FragmentPageCache.PageCallback() {
            @Override
            public void onPageSelected(int pos, BBQPageBean page) {
                getValue().scrollToPage(pos);
            }

            @Override
            public boolean consumePageRect(BBQPageBean page, Rect rectF) {
                Rect out = getValue().getPageRect(page);
                if (out == null) {
                    // Returns false when the view has no rect for this page, e.g. its cell is off
                    // screen.
                    return false;
                }
                rectF.bottom = out.bottom;
                rectF.top = out.top;
                rectF.left = out.left;
                rectF.right = out.right;
                return true;
            }

            @Override
            public void onPageUpdated(int pos, BBQPageBean page) {

            }
        });
    }

    @Override
    public void clear() {
        // Unregisters both FragmentPageCache entries for sourceId so the cache no longer calls
        // into this presenter.
        super.clear();
        FragmentPageCache.getInstance().removeCallbacks(sourceId);
        FragmentPageCache.getInstance().removeInteractive(sourceId);
    }
}
