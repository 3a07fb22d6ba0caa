/*
 * Loads an effect's detail, a cursor-paged list of videos that use it, and its background music,
 * and hands each result to the object returned by getValue(). The constructor registers a
 * CachedDataListSource and page callbacks in FragmentPageCache under a per-instance tag. Through
 * these the shared pager can request more pages via loadVideos and ask for item positions and
 * rectangles; clear() removes both registrations. The cursor, hasMore and loading paging state is
 * shared between the screen's own loads and pager-driven loads, and the captured callbacks receive
 * every later page.
 */
package com.bilibili.bbq.bbq_biz_aggregation.effect;

import android.content.Context;
import android.graphics.Rect;

import app.common.CachedDataListSource;
import app.common.BgmUtil;
import app.common.EffectApiClient;
import app.common.FeedDataSource;
import app.common.FragmentPageCache;
import app.common.VideoResourceUtils;

import com.bilibili.bbq.bbq_biz_aggregation.effect.bean.EffectDetailInfo;
import com.bilibili.bbq.bbq_biz_aggregation.effect.bean.EffectVideoListBean;
import com.bilibili.bbq.editor.bean.BgmDetailBean;
import com.bilibili.bbq.editor.videoeditor.common.bean.MusicBean;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.storage.InvokerDataListParam;
import app.common.ApiCallback;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class EffectPresenter extends EffectVideoListContract.EffectListPresenter {
    private final long effectId;
    /**
     * Key for this presenter's FragmentPageCache registrations: the context's toString(), or the
     * current time in milliseconds when there is no context.
     */
    private final String tag;
    /**
     * Cursor of the last loaded video, sent to fetch the next page; empty means start from the
     * first page.
     */
    private String cursor = "";
    private boolean hasMore = true;
    /**
     * Blocks overlapping list requests; it is reset on success, on error and on cancellation.
     */
    private boolean loading = false;
    /**
     * Set by loadFromSource; once set, every later page result is forwarded here, not just the one
     * the pager asked for.
     */
    private FeedDataSource.SuccessCallback listCallback = null;
    private FeedDataSource.ErrorCallback errorCallback = null;

    EffectPresenter(Context context, long effectId) {
        this.effectId = effectId;
        tag = (context != null) ? context.toString() : System.currentTimeMillis() + "";
        registerListeners();
    }

    public void loadDetail() {
        EffectApiClient.loadEffectDetail(effectId, new ApiCallback<EffectDetailInfo>() {
            @Override
            public void onDataSuccess(EffectDetailInfo detailInfo) {
                if (detailInfo != null) {
                    getValue().showEffectDetail(detailInfo);
                }
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public boolean isCancel() {
                // The response is dropped when getValue() is null or reports isPageLoading().
                return getValue() == null || getValue().isPageLoading();
            }
        });
    }

    public void loadVideos(boolean clear) {
        // Skips while a request is in flight; once hasMore is false, only a clearing reload (clear
        // true) may go through.
        if (loading || !(hasMore || clear)) {
            return;
        }
        loading = true;
        String cursor = this.cursor;
        // A clearing load restarts from the first page but leaves the stored cursor untouched
        // until a non-empty response replaces it.
        if (clear) {
            cursor = "";
        }
        final String finalCursor = cursor;
        EffectApiClient.loadEffectVideos(effectId, finalCursor, new ApiCallback<EffectVideoListBean>() {

            @Override
            public void onDataSuccess(EffectVideoListBean videoList) {
                loading = false;
                // A missing or empty page ends paging. An empty but present list is still passed
                // to the pager as an empty page, while a null body or null list goes to the error
                // callback.
                if (videoList == null || videoList.list == null || videoList.list.isEmpty()) {
                    // The empty state is shown only for a clearing load, so running out of later
                    // pages keeps the loaded videos.
                    if (clear) {
                        getValue().showEmptyState();
                    }
                    hasMore = false;
                    if (videoList != null && videoList.list != null) {
                        if (listCallback != null) {
                            listCallback.onSuccess(VideoResourceUtils.toPageBeans(videoList.list));
                        }
                    } else if (errorCallback != null) {
                        errorCallback.onError(new IllegalStateException("empty video list"));
                    }
                    return;
                }
                getValue().onVideoListLoaded(clear, videoList.list);
                hasMore = videoList.hasMore;
                // The next cursor comes from the last video in the page; a null last entry resets
                // it to empty, so the next load starts from the first page.
                BBQVideoUrlBean.VideoData lastVideo = videoList.list.get(videoList.list.size() - 1);
                if (lastVideo != null) {
                    EffectPresenter.this.cursor = lastVideo.mCursorValue;
                } else {
                    EffectPresenter.this.cursor = "";
                }
                if (listCallback != null) {
                    listCallback.onSuccess(VideoResourceUtils.toPageBeans(videoList.list));
                }
            }

            @Override
            public void onError(Throwable t) {
                loading = false;
                getValue().onLoadError(t.getMessage());
                if (errorCallback != null) {
                    errorCallback.onError(t);
                }
            }

            @Override
            public boolean isCancel() {
                // Cancelling also releases the loading flag, so a later loadVideos call is not
                // blocked.
                boolean cancel = getValue() == null || getValue().isPageLoading();
                if (cancel) {
                    loading = false;
                }
                return cancel;
            }
        });
    }

    public void registerListeners() {
        // When the pager needs data it hands over its callbacks, which are kept for all later
        // pages, and triggers a non-clearing load.
        CachedDataListSource source = new CachedDataListSource(new InvokerDataListParam(16384, tag)) {
            @Override
            public void loadFromSource(FeedDataSource.SuccessCallback successCallback, FeedDataSource.ErrorCallback errorCallback) {
                listCallback = successCallback;
                EffectPresenter.this.errorCallback = errorCallback;
                loadVideos(false);
            }
        };
        FragmentPageCache.getInstance().setInteractive(tag, source);
        FragmentPageCache.getInstance().addCallback(tag, new FragmentPageCache.PageCallback() {
            @Override
            public void onPageSelected(int position, BBQPageBean bean) {
                getValue().scrollToPosition(position);
            }

            @Override
            public void onPageUpdated(int position, BBQPageBean bean) {

            }

            @Override
            public boolean consumePageRect(BBQPageBean bean, Rect result) {
                Rect itemRect = getValue().getItemRect(bean);
                if (itemRect == null) {
                    return false;
                }
                result.bottom = itemRect.bottom;
                result.top = itemRect.top;
                result.left = itemRect.left;
                result.right = itemRect.right;
                return true;
            }
        });
    }

    public void loadBgm(MusicBean musicBean) {
        // 下载音乐
        EffectApiClient.loadBgmDetail(musicBean.muid, new ApiCallback<BgmDetailBean>() {
            @Override
            public void onDataSuccess(BgmDetailBean bgmDetailBean) {
                // A response without any CDN URL is routed to onError and falls back the same way
                // as a failed request.
                if (bgmDetailBean == null || bgmDetailBean.cdns == null || bgmDetailBean.cdns.isEmpty()) {
                    onError(new IllegalArgumentException("empty data"));
                    return;
                }
                downloadBgm(musicBean, bgmDetailBean);
            }

            @Override
            public void onError(Throwable t) {
                getValue().onFallbackToEntry();
            }

            @Override
            public boolean isCancel() {
                return getValue() == null || getValue().isPageLoading();
            }
        });
    }

    @Override
    public void clear() {
        super.clear();
        // Unregisters both entries keyed by tag, so the shared cache no longer calls into this
        // presenter.
        FragmentPageCache.getInstance().removeCallbacks(tag);
        FragmentPageCache.getInstance().removeInteractive(tag);
    }

    /**
     * Downloads the first CDN URL into the BGM directory under a name built from the music name.
     * onFileReady and onSuccess both report the absolute path; a failure falls back to the entry
     * like loadBgm's onError, and progress and cancel are ignored.
     */
    private void downloadBgm(final MusicBean musicBean, BgmDetailBean bgmDetailBean) {
        String bgmDir = BgmUtil.INSTANCE.getBgmDir().getAbsolutePath();
        String bgmName = BgmUtil.INSTANCE.getBgmFileName(musicBean.name);
        String downloadUrl = bgmDetailBean.cdns.get(0);
        BgmUtil.INSTANCE.downloadBgmWithDialog(null, downloadUrl, bgmDir, bgmName, new BgmUtil.Callback() {
            @Override
            public void onFileReady(@NotNull File file) {
                getValue().onMusicDownloaded(file.getAbsolutePath());
            }

            @Override
            public void onProgress(int percent) {

            }

            @Override
            public void onSuccess(@NotNull File file) {
                getValue().onMusicDownloaded(file.getAbsolutePath());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(@NotNull Throwable t) {
                getValue().onFallbackToEntry();
            }
        });
    }
}
