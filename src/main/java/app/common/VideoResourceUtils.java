/*
 * Converts server video data, long-video page info, interactive chains and pre-uploads into the
 * page beans, VideoParams and MediaResources the player uses. Conversions funnel into
 * applyVideoUrl, which builds or updates a QMediaResource from a VideoUrlBean, or into
 * applyPageInfo for the BMediaResource case. toVideoParams and toVideoParamsFromPage reuse an
 * existing VideoParams while its resource id still matches. The list builders attach relation
 * chains and sort by chain idx. Most converters catch and print exceptions, returning null or a
 * partly built result instead of throwing.
 */
package app.common;

import android.text.TextUtils;

import com.evsavo.player.leaf.res.BMediaResource;
import com.evsavo.player.leaf.res.MediaResource;
import com.evsavo.player.leaf.res.QMediaResource;
import com.evsavo.player.leaf.res.QualityUrl;
import com.evsavo.player.leaf.res.VideoParams;
import com.bilibili.bbq.commons.data.PreUploadBean;
import com.bilibili.bbq.commons.data.PreUploadRequestBean;
import com.bilibili.bbq.commons.data.RelationChain;
import com.bilibili.bbq.commons.data.longvideo.BiliPageInfoBean;
import com.bilibili.bbq.jplayer.bean.AbsVideoBean;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.interactive.bean.InteractiveInfoBean;
import com.bilibili.bbq.jplayer.longvideo.bean.BiliPageBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoResourceUtils {
    /**
     * The last entry, 80, is the only quality given to locally built and pre-upload data, and the
     * quality requested when URLs are refreshed.
     */
    public static int[] qualityLadder = new int[] {15, 32, 64, 80};

    public static boolean hasPlayUrl(VideoParams params) {
        return !TextUtils.isEmpty(getParamUrl(params));
    }

    public static boolean isValidResource(MediaResource mediaResource) {
        return mediaResource != null && !TextUtils.isEmpty(mediaResource.getNormalMrl());
    }

    public static String getPageUrl(BBQPageBean pageBean) {
        if (pageBean != null
                && pageBean.videoParam != null
                && pageBean.videoParam.mediaResource != null) {
            return pageBean.videoParam.mediaResource.getNormalMrl();
        }

        return null;
    }

    public static String getParamUrl(VideoParams params) {
        if (params != null
                && params.mediaResource != null) {
            return params.mediaResource.getNormalMrl();
        }

        return null;
    }

    public static boolean isSameVideo(AbsVideoBean oldVideoBean, AbsVideoBean currentVideoBean) {
        if (oldVideoBean == null || currentVideoBean == null) {
            return false;
        }

        String oldUrl = VideoResourceUtils.getParamUrl(oldVideoBean.videoParam);
        String currentUrl = VideoResourceUtils.getParamUrl(currentVideoBean.videoParam);

        // Beans without URLs match only when they are the same object, and null on either side is
        // never the same video.
        return (oldVideoBean == currentVideoBean)
                || (!TextUtils.isEmpty(oldUrl) && oldUrl.equals(currentUrl));
    }

    public static boolean isSamePage(BBQPageBean pageBean1, BBQPageBean pageBean2) {
        String url1 = VideoResourceUtils.getPageUrl(pageBean1);
        String url2 = VideoResourceUtils.getPageUrl(pageBean2);

        // Unlike isSameVideo, two null pages compare equal here through the identity check.
        return (pageBean1 == pageBean2)
                || (!TextUtils.isEmpty(url1) && url1.equals(url2));
    }

    public static BBQPageBean toPageBean(BBQVideoUrlBean.VideoData videoData) {
        BBQPageBean pageBean = null;

        try {
            if (videoData != null) {
                VideoParams params = new VideoParams();
                params.localPath = videoData.queryId;
                // The new params' starting resource is passed in; a null one makes applyVideoUrl
                // build a fresh QMediaResource.
                params.mediaResource = applyVideoData(params.mediaResource, videoData);
                // startPosition is filled from the author's mid, or 0 without userInfo;
                // toVideoParams does the same.
                params.startPosition = (videoData.userInfo != null ? videoData.userInfo.mid :0);

                pageBean = new BBQPageBean();
                pageBean.originParam = videoData;
                pageBean.videoParam = params;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        return pageBean;
    }

    public static List<BBQPageBean> toPageBeans(List<BBQVideoUrlBean.VideoData> videoDatas) {
        // Returns null, not an empty list, for missing input; an entry whose conversion fails
        // stays in the list as null, so positions line up with the input.
        if (videoDatas == null || videoDatas.isEmpty()) {
            return null;
        }

        List<BBQPageBean> pageBeans = new ArrayList<>();
        for (BBQVideoUrlBean.VideoData videoData : videoDatas) {
            BBQPageBean pageBean = toPageBean(videoData);
            pageBeans.add(pageBean);
        }

        return pageBeans;
    }

    /**
     * Returns null when page info or its play URL is missing, and callers then keep their previous
     * resource.
     */
    private static MediaResource applyPageInfo(MediaResource mediaResource, BiliPageInfoBean pageBean, long relationId) {
        if (pageBean == null || pageBean.playUrl == null) {
            return null;
        }

        List<QualityUrl> bUrlList = new ArrayList<>();
        // The whole play-url object is serialized to JSON and used both as the main URL and as the
        // only QualityUrl, with no backups.
        String playUrl = pageBean.playUrl.toJsonString();
        bUrlList.add(new QualityUrl(playUrl, new ArrayList<String>()));

        long length = pageBean.playUrl.timelength;

        if (mediaResource == null) {
            mediaResource = new BMediaResource(playUrl, pageBean.playUrl.acceptQuality, bUrlList, pageBean.cid, relationId, length);
        } else {
            ((BMediaResource) mediaResource).update(playUrl, pageBean.playUrl.acceptQuality, bUrlList, pageBean.cid, relationId, length);
        }
        // The id becomes the page cid, which toVideoParamsFromPage later compares to decide reuse;
        // a resource passed in must be a BMediaResource for the update cast.
        mediaResource.setId(pageBean.cid);

        return mediaResource;
    }

    public static MediaResource applyVideoData(MediaResource mediaResource, BBQVideoUrlBean.VideoData videoData) {
        try {
            // A null videoUrl is absorbed inside applyVideoUrl, but setId on a still-null resource
            // throws here; the catch then returns whatever applyVideoUrl produced.
            mediaResource = applyVideoUrl(mediaResource, videoData.videoUrl);
            mediaResource.setId(videoData.mSvid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mediaResource;
    }

    public static MediaResource applyVideoUrl(MediaResource mediaResource, BBQVideoUrlBean.VideoUrlBean bbqVideoUrlBean) {
        try {
            List<QualityUrl> qualityUrlList = new ArrayList<>();
            Long fileSize = 0l,
                    timeLength = 0l;
            String videoUrl = "",
                    videoBackup = "";
            String ahead = null,
                    vhead = null;

            // fileInfos is indexed by acceptQuality position, so it needs at least as many entries
            // as there are qualities. Each QualityUrl takes the first non-empty URL seen so far,
            // not its own entry's URL, plus its own entry's backup. For example, URLs u0, u1 with
            // backups b0, b1 give (u0, [b0]) and (u0, [b1]).
            for (int i = 0; i < bbqVideoUrlBean.acceptQuality.size(); i ++) {

                if (bbqVideoUrlBean.fileInfos.get(i).fileSize == null) {
                    fileSize = 0l;
                }
                // Duration comes from the first entry that reports a non-zero length.
                if (timeLength == 0) {
                    timeLength = bbqVideoUrlBean.fileInfos.get(i).timeLength;
                }
                if (TextUtils.isEmpty(videoUrl)) {
                    videoUrl = bbqVideoUrlBean.fileInfos.get(i).url;
                }

                ahead = bbqVideoUrlBean.fileInfos.get(i).ahead;
                vhead = bbqVideoUrlBean.fileInfos.get(i).vhead;
                videoBackup = bbqVideoUrlBean.fileInfos.get(i).urlBack;
                ArrayList<String> backupUrl = new ArrayList<>();
                backupUrl.add(videoBackup);
                qualityUrlList.add(new QualityUrl(videoUrl, backupUrl));
            }

            // Missing expiry and current times are defaulted to 0 on the bean itself.
            if (bbqVideoUrlBean.expireTime == null) {
                bbqVideoUrlBean.expireTime = 0l;
            }
            if (bbqVideoUrlBean.currentTime == null) {
                bbqVideoUrlBean.currentTime = 0l;
            }

            // A null resource gets a new QMediaResource. An existing one is updated only when the
            // bean's svid equals its id, is otherwise returned untouched, and must be a
            // QMediaResource for the update cast.
            if (mediaResource == null) {
                mediaResource = new QMediaResource(videoUrl, bbqVideoUrlBean.acceptQuality, qualityUrlList,
                        bbqVideoUrlBean.mSvid, timeLength);
            } else if (bbqVideoUrlBean.mSvid == mediaResource.getId()) {
                ((QMediaResource) mediaResource).update(videoUrl, bbqVideoUrlBean.acceptQuality, qualityUrlList,
                        bbqVideoUrlBean.mSvid, timeLength);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mediaResource;
    }

    public static VideoParams toVideoParams(BBQPageBean pageBean) {
        VideoParams videoParam = null;
        if (pageBean != null && pageBean.originParam != null) {
            // 避免一直调用toVideoParams而每次都会调用applyVideoData问题
            if (pageBean.videoParam != null && pageBean.videoParam.mediaResource != null
                    && pageBean.videoParam.mediaResource.getId() == pageBean.originParam.mSvid) {
                videoParam = pageBean.videoParam;
            } else {
                // The freshly built params are returned but not stored on pageBean, so the reuse
                // check above hits only after the caller stores them there.
                videoParam = new VideoParams();
                videoParam.localPath = pageBean.originParam.queryId;
                videoParam.startPosition = (pageBean.originParam.userInfo != null ? pageBean.originParam.userInfo.mid :0);

                MediaResource mediaResource = applyVideoData(null, pageBean.originParam);
                if (mediaResource != null) {
                    videoParam.mediaResource = mediaResource;
                }
            }
        }

        return videoParam;
    }

    public static VideoParams toVideoParamsFromPage(BiliPageBean pageBean) {
        VideoParams videoParam = null;
        if (pageBean != null && pageBean.page != null) {
            // 避免一直调用toVideoParamsFromPage而每次都会调用applyPageInfo问题
            if (pageBean.videoParam != null && pageBean.videoParam.mediaResource != null
                    && pageBean.videoParam.mediaResource.getId() == pageBean.page.cid) {
                videoParam = pageBean.videoParam;
            } else {
                videoParam = new VideoParams();
                videoParam.localPath = pageBean.queryId;
                videoParam.startPosition = (pageBean.author != null ? pageBean.author.mid :0);

                // The new params' own resource is passed in and svid becomes the relation id; a
                // null result, when the page has no play URL, leaves the params' resource as it
                // was.
                MediaResource mediaResource = applyPageInfo(videoParam.mediaResource, pageBean.page, pageBean.svid);
                if (mediaResource != null) {
                    videoParam.mediaResource = mediaResource;
                }
            }
        }

        return videoParam;
    }

    public static List<BBQPageBean> toSortedPages(InteractiveInfoBean interactiveInfoBean) {
        List<BBQPageBean> pageBeans = null;
        if (interactiveInfoBean != null && interactiveInfoBean.ivInfo != null) {
            pageBeans = new ArrayList<>();

            // Chains are matched by svid when the page's svid is positive, and otherwise by list
            // position. Example: svids 7 and 0 with chains (svid 7, idx 2) and (svid 9, idx 1).
            // The first page gets idx 2, the second takes the chain at index 1 with idx 1, and
            // sorting puts the second page first.
            int chainCount = interactiveInfoBean.relationChains != null ? interactiveInfoBean.relationChains.size() : 0;
            int ivInfoCount = interactiveInfoBean.ivInfo.size();
            for (int i = 0; i < ivInfoCount; i ++) {
                BBQPageBean pageBean = VideoResourceUtils.toPageBean(interactiveInfoBean.ivInfo.get(i));
                // Without any relation chains, pages get none attached and keep their input order
                // through the sort.
                if (pageBean != null && pageBean.originParam != null && interactiveInfoBean.relationChains != null) {
                    if (pageBean.originParam.mSvid > 0) {
                        for (RelationChain relationChain : interactiveInfoBean.relationChains) {
                            if (relationChain != null
                                    && relationChain.svid == pageBean.originParam.mSvid) {
                                pageBean.relationChain = relationChain;
                                break;
                            }
                        }
                    } else if (i < chainCount) {
                        pageBean.relationChain = interactiveInfoBean.relationChains.get(i);
                    }
                }

                pageBeans.add(pageBean);
            }

            // Ascending idx. Null pages or pages without a chain compare equal to any other, and
            // Collections.sort is stable, so equal pairs keep their input order.
            Collections.sort(pageBeans, new Comparator<BBQPageBean>() {
                @Override
                public int compare(BBQPageBean bbqPageBean, BBQPageBean t1) {
                    if (bbqPageBean == null || bbqPageBean.relationChain == null
                            || t1 == null || t1.relationChain == null) {
                        return 0;
                    }

                    return bbqPageBean.relationChain.idx - t1.relationChain.idx;
                }
            });
        }

        return pageBeans;
    }

    public static List<BBQPageBean> fromPreUploads(PreUploadRequestBean preUploadRequestBean) {
        List<BBQPageBean> pageBeans = null;
        if (preUploadRequestBean != null && preUploadRequestBean.preInfos != null) {
            pageBeans = new ArrayList<>();
            try {
                // An exception stops the loop at that item, but pages built before it are kept and
                // still sorted.
                for (PreUploadBean preUploadBean : preUploadRequestBean.preInfos) {
                    BBQVideoUrlBean.VideoData videoData = new BBQVideoUrlBean.VideoData();
                    videoData.videoUrl = new BBQVideoUrlBean.VideoUrlBean();
                    videoData.videoUrl.fileInfos = new ArrayList<>();
                    videoData.videoUrl.acceptQuality = new ArrayList<>();
                    // The single accepted quality and the single file entry keep applyVideoUrl's
                    // one-file-per-quality indexing in range.
                    videoData.videoUrl.acceptQuality.add(qualityLadder[qualityLadder.length - 1]);
                    videoData.videoUrl.quality = qualityLadder[qualityLadder.length - 1];
                    videoData.userInfo = new BBQVideoUrlBean.UserInfo();
                    videoData.mTitle = preUploadBean.title;
                    videoData.mOptionText = preUploadBean.title;
                    BBQVideoUrlBean.FileInfo fileInfo = new BBQVideoUrlBean.FileInfo();
                    // With a relation chain, the page takes the chain's svid and local path;
                    // without one, it uses the pre-upload's own path and leaves mSvid unset.
                    if (preUploadBean.relationChain != null) {
                        videoData.mSvid = preUploadBean.relationChain.svid;
                        fileInfo.url = preUploadBean.relationChain.localPath;
                        fileInfo.urlBack = preUploadBean.relationChain.localPath;
                    } else {
                        fileInfo.url = preUploadBean.localPath;
                        fileInfo.urlBack = preUploadBean.localPath;
                    }
                    videoData.videoUrl.fileInfos.add(fileInfo);

                    BBQPageBean bbqPageBean = toPageBean(videoData);
                    if (bbqPageBean != null) {
                        bbqPageBean.relationChain = preUploadBean.relationChain;
                        pageBeans.add(bbqPageBean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (pageBeans.size() > 1) {
                Collections.sort(pageBeans, new Comparator<BBQPageBean>() {
                    @Override
                    public int compare(BBQPageBean bbqPageBean, BBQPageBean t1) {
                        if (bbqPageBean == null || bbqPageBean.relationChain == null
                                || t1 == null || t1.relationChain == null) {
                            return 0;
                        }

                        return bbqPageBean.relationChain.idx - t1.relationChain.idx;
                    }
                });
            }
        }

        return pageBeans;
    }

    public static BBQVideoUrlBean.VideoData createLocalData(String title, String localPath) {
        // -1 is a non-positive svid, so toSortedPages would match such data to a chain by position
        // rather than by svid.
        return createVideoData(-1, title, localPath);
    }

    public static BBQVideoUrlBean.VideoData createVideoData(long svid, String title, String playUrl) {
        BBQVideoUrlBean.VideoData videoData = new BBQVideoUrlBean.VideoData();

        try {
            videoData.mSvid = svid;
            videoData.mTitle = title;
            videoData.videoUrl = new BBQVideoUrlBean.VideoUrlBean();
            videoData.videoUrl.fileInfos = new ArrayList<>();
            videoData.videoUrl.acceptQuality = new ArrayList<>();
            videoData.videoUrl.acceptQuality.add(VideoResourceUtils.qualityLadder[VideoResourceUtils.qualityLadder.length - 1]);

            // Quality is the last accepted entry, which is the ladder's top value because it is
            // the only entry.
            videoData.videoUrl.quality = videoData.videoUrl.acceptQuality.get(videoData.videoUrl.acceptQuality.size() - 1);
            BBQVideoUrlBean.FileInfo fileInfo = new BBQVideoUrlBean.FileInfo();
            fileInfo.url = playUrl;
            fileInfo.urlBack = playUrl;
            videoData.videoUrl.fileInfos.add(fileInfo);
            videoData.userInfo = new BBQVideoUrlBean.UserInfo();
        } catch (Exception err) {
            err.printStackTrace();
        }

        return videoData;
    }
}
