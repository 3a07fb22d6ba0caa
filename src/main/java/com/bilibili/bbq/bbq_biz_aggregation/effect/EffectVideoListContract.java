/*
 * Defines the view and presenter sides of the effect video list: EffectListView holds the
 * callbacks the activity implements, and EffectListPresenter is a WeakRefHolder typed on that
 * view.
 */
package com.bilibili.bbq.bbq_biz_aggregation.effect;

import android.graphics.Rect;

import app.common.WeakRefHolder;

import com.bilibili.bbq.bbq_biz_aggregation.effect.bean.EffectDetailInfo;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

import java.util.List;

public interface EffectVideoListContract {
    interface EffectListView {
        void showEffectDetail(EffectDetailInfo result);
        void onMusicDownloaded(String musicPath);
        void onFallbackToEntry();
        void scrollToPosition(int targetPosition);
        /**
         * Returns the window bounds of the card showing the page bean's video, or null.
         */
        Rect getItemRect(BBQPageBean value);
        void showEmptyState();
        void onLoadError(String errorMsg);
        void onVideoListLoaded(boolean isRefresh, List<BBQVideoUrlBean.VideoData> videoDatas);
        boolean isPageLoading();
    }

    /**
     * Adds nothing beyond binding WeakRefHolder to EffectListView.
     */
    abstract class EffectListPresenter extends WeakRefHolder<EffectListView> {}
}
