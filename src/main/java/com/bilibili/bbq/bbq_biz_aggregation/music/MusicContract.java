/*
 * Defines the contract between the music page's presenter and its view: the presenter base is
 * typed to MusicView, whose methods show detail, background music, errors, an empty state and
 * video lists, report page loading, and expose and scroll to player pages.
 */
package com.bilibili.bbq.bbq_biz_aggregation.music;

import android.graphics.Rect;

import com.bilibili.bbq.bbq_biz_aggregation.music.bean.BgmBean;
import com.bilibili.bbq.bbq_biz_aggregation.music.bean.MusicDetailInfo;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

import java.util.List;

public interface MusicContract {
    abstract class Presenter extends app.common.BasePresenter<MusicView> {

    }

    interface MusicView {

        void showMusicDetail(MusicDetailInfo detailInfo);

        void showBgm(BgmBean bgm);

        void showError(String msg);

        void showEmptyState();

        boolean isPageLoading();

        void showVideos(boolean refresh, List<BBQVideoUrlBean.VideoData> videos);

        Rect getPageRect(BBQPageBean page);

        void scrollToPage(int position);
    }
}
