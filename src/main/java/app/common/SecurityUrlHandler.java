/*
 * Runs a retry ladder for cached playback whose URL keeps failing, driven by retry_counter in
 * args. The inherited state mask tracks progress: bit 1 means a URL refresh was tried, 2 that it
 * produced a different URL, 4 that the player was released for replacement and 8 that the video
 * was marked failed. allowRetry gates the refresh and failure steps. refreshUrl fetches fresh URLs
 * for the resource id through a synchronous execute() call. It then routes the main URL through
 * FreeDataHelper, and a non-empty result replaces both the main URL and the first quality URL.
 */
package app.common;

import android.os.Bundle;
import android.text.TextUtils;

import com.evsavo.player.leaf.res.MediaResource;
import com.evsavo.player.leaf.res.VideoParams;
import com.bilibili.bbq.freedata.FreeDataHelper;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.net.VideoUrlDataApiService;
import com.bilibili.okretro.GeneralResponse;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class SecurityUrlHandler extends MediaPlayerBase {
    private boolean allowRetry = true;

    @Override
    public boolean play(VideoParams params, boolean isFromCache, Bundle args) {
        if (isFromCache && VideoResourceUtils.hasPlayUrl(params)) {
            // State belongs to one VideoParams, matched by hashCode; a different params object
            // resets it before the ladder runs.
            if (params.hashCode() != stateFlags) {
                resetState();
                stateFlags = params.hashCode();
            }

            // A missing counter reads as -1, which falls in the below-3 range that turns retries
            // back on.
            int retryCounter = args.getInt("retry_counter", -1);
            BLog.i("AbsHandleSecurityUrl", "retryCounter: " + retryCounter);

            // ERROR already
            if ((state & 8) != 0) {
                return true;
            }

            // reset allow retry flag
            if (retryCounter < 3) {
                allowRetry = true;
            }

            // 重试到最大了，按错误处理
            if (retryCounter > 3 && allowRetry &&
                    (state & 4) != 0 &&
                    (state & 8) == 0) {
                // This branch needs bit 4 and allowRetry together. The replace step clears
                // allowRetry, so a call with counter below 3 must set it again before a later call
                // above 3 can mark the error.
                BLog.i("AbsHandleSecurityUrl", "PARAM_STATUS_ERROR: mark error...");

                state = 8;
                if (listener != null)
                    listener.onError(params.mediaResource);

                return true;
            }

            // 尝试替换过一次Player了，然后就不再重试了，走到重试到最大
            if (retryCounter >= 6 &&
                    (state & 4) == 0 &&
                    (state & 1) != 0) {
                // This fires from counter 6 once a refresh has been tried and no replacement has
                // happened yet. The mask becomes exactly 4, dropping bits 1 and 2, and clearing
                // allowRetry also blocks further refreshes.
                BLog.i("AbsHandleSecurityUrl", "PARAM_STATUS_REPLACE_PLAYER: replace player...");

                state = 4;
                allowRetry = false;
                if (listener != null)
                    listener.onRelease(params.mediaResource);

                return true;
            }

            // 超过校验重试上限 ，替换URL
            if (retryCounter >= 3 &&
                    (state & 2) == 0 &&
                    allowRetry) {
                try {
                    // Read before refreshUrl, because that call rewrites this same resource object
                    // in place.
                    String oldUrl = params.mediaResource.getNormalMrl();

                    MediaResource reqRes = SecurityUrlHandler.refreshUrl(params.mediaResource);
                    // Bit 1 is set whether or not the refresh gives a usable URL, so the replace
                    // step becomes reachable. Until bit 2 is set by an actual URL change, every
                    // call with counter 3 or more refreshes again.
                    state |= 1;

                    if (VideoResourceUtils.isValidResource(reqRes)) {
                        params.mediaResource = reqRes;
                        if (!oldUrl.equals(reqRes.getNormalMrl())) {
                            state |= 2;
                            args.putInt("is_url_changed", 1);
                            args.putString("url", reqRes.getNormalMrl());
                        }
                    }
                } catch (Exception err) {
                    BLog.i("AbsHandleSecurityUrl", "retry replace url error:" + err.getMessage());
                    state |= 1;
                }
            }
        }

        return true;
    }

    public static MediaResource refreshUrl(MediaResource playUrl) {
        List<String> svids = new ArrayList<>();
        svids.add(playUrl.getId() + "");
        List<BBQVideoUrlBean.VideoUrlBean> beans = SecurityUrlHandler.fetchVideoUrls(svids, Statistics.getInstance().getCurrentPageName());
        // Fetched data is applied only when exactly one bean comes back; otherwise the resource
        // keeps its old URLs.
        if (beans != null && beans.size() == 1) {
            BBQVideoUrlBean.VideoUrlBean bean = beans.get(0);
            if (bean != null) {
                VideoResourceUtils.applyVideoUrl(playUrl, bean);
            }
        }

        // 接入免流量服务
        String newPlayUrl = FreeDataHelper.fetchFreeDataUrl(ForegroundTracker.getAppContext(), playUrl.getNormalMrl());
        if (!TextUtils.isEmpty(newPlayUrl)) {
            playUrl.setNormalMrl(newPlayUrl);
            playUrl.getQualityUrlList().get(0).setUrl(newPlayUrl);
        }

        return playUrl;
    }

    public static List<BBQVideoUrlBean.VideoUrlBean> fetchVideoUrls(List<String> svids, String pageName) {
        try {
            VideoUrlDataApiService service = com.bilibili.okretro.ApiServiceFactory.create(VideoUrlDataApiService.class);
            // execute() blocks the calling thread; the top quality in the ladder is requested, and
            // any failure or null body gives null.
            GeneralResponse replaceRet = (GeneralResponse) service.replaceVideoDetails(svids,
                    VideoResourceUtils.qualityLadder[VideoResourceUtils.qualityLadder.length-1], pageName).execute().body();
            if (replaceRet != null) {
                return (List<BBQVideoUrlBean.VideoUrlBean>) replaceRet.data;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        return null;
    }
}
