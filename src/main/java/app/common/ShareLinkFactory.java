/*
 * Builds Android Bundles of share parameters for plain, video, user, topic, music and prop card
 * items, plus the landing URLs those shares point to. Each build method starts from empty defaults
 * and fills title, content, image, link and copy-link text from the item. It then rewrites some of
 * these depending on which SocializeMedia name the platform string equals, and hands everything to
 * a ShareParamsBuilder. Each URL helper formats a path on ApiHosts.API_BASE_URL and, when
 * AccountService reports a positive user id, appends a shu parameter from ShareIdEncoder, so a
 * link depends on the account active at call time.
 */
package app.common;

import android.os.Bundle;
import android.text.TextUtils;

import com.bilibili.api.ApiHosts;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.share.core.SocializeMedia;

public class ShareLinkFactory {
    /**
     * Used only in the text-form SINA content of video and user shares; it is computed once at
     * class initialization, from whatever API_BASE_URL holds then.
     */
    private static final String downloadUrl = ApiHosts.API_BASE_URL + "/download/?from=weibo";

    /**
     * Copies the item's text fields unchanged, so QQ, WEIXIN, COPYLINK and any unmatched platform
     * get the item's own content. A null sharePlatform matches no branch, because each equals call
     * is made on the SocializeMedia name, not on the argument.
     */
    public static Bundle buildDefaultShare(ShareCardItem item, String sharePlatform) {
        String title = "";
        String content = "";
        String imageUrl = "";
        String targetUrl = "";
        String copyLinkText = "";
        // Web-link share by default; each SINA branch that rewrites content switches this to
        // type_text and clears the image and link.
        String shareType = "type_web";
        String from = "";
        int contentType = 0;
        int bizType = 0;
        long bizId = 0;
        try {
            // With a null item every field keeps its empty or zero default, and a Bundle is still
            // built and returned.
            if (item != null) {
                title = item.getTitle();
                content = item.getContent();
                imageUrl = item.getPic();
                targetUrl = item.getUrl();
                copyLinkText = item.getCopyLinkText();
                if (SocializeMedia.QQ.getName().equals(sharePlatform) ||
                        SocializeMedia.WEIXIN.getName().equals(sharePlatform) ||
                        SocializeMedia.COPYLINK.getName().equals(sharePlatform)) {
                    //使用默认文案
                } else if (SocializeMedia.QZONE.getName().equals(sharePlatform)
                        || SocializeMedia.WEIXIN_MONMENT.getName().equals(sharePlatform)) {
                    //qq空间与微信朋友圈的时候
                    content = title;
                } else if (SocializeMedia.SINA.getName().equals(sharePlatform)) {
                    // Folds the link into the text before targetUrl is cleared on the next line,
                    // so this order matters; for example title A, content B and link U give "A B
                    // U".
                    content = String.format("%s %s %s",title, content, targetUrl);
                    targetUrl = null;
                    shareType = "type_text";
                    imageUrl = null;
                } else if (SocializeMedia.BILIBILI.getName().equals(sharePlatform)) {
                    //分享到bilibili的app
                    from = "fromWhere";
                    // Every build method sets these same fixed values (-1, 241, 12) together with
                    // from for the BILIBILI platform, and leaves them at zero otherwise.
                    bizId = -1;
                    bizType = 241;
                    contentType = 12;
                }
            }
        } catch (Exception e) {
            // An exception from an item getter is only printed; fields assigned before it keep
            // their values and the method still returns a Bundle.
            e.printStackTrace();
        }

        return new ShareParamsBuilder()
                .setTitle(title)
                .setContent(content)
                .setImageUrl(imageUrl)
                .setTargetUrl(targetUrl)
                .setCopyLinkText(copyLinkText)
                .setType(shareType)
                .setFrom(from)
                .setContentType(contentType)
                .setBizType(bizType)
                .setBizId(bizId)
                .build();
    }


    /**
     * 构建一个视频的分享内容
     */
    public static Bundle buildVideoShare(VideoCardItem item, String sharePlatform) {
        String title = "";
        String content = "";
        String imageUrl = "";
        String targetUrl = "";
        String copyLinkText = "";
        String shareType = "type_web";
        String from = "";
        // upMid and videoSvid are set only by the video builder and passed to the two extra
        // builder setters below.
        long upMid = 0;
        long videoSvid = 0;
        int contentType = 0;
        int bizType = 0;
        long bizId = 0;
        try {
            if (item != null) {
                videoSvid = item.getSvid();
                title = item.getTitle();
                imageUrl = item.getCoverUrl();
                // The link is built before the platform branch so that copyLinkText, formatted
                // next, keeps it even when the SINA branch later nulls targetUrl.
                targetUrl = buildVideoUrl(videoSvid, item.getQueryId());
                copyLinkText = String.format("#轻视频# 看我发现了什么神仙视频，不好看我吃手机！ 点击链接可以直接观看哦 %s", targetUrl);
                if (SocializeMedia.QQ.getName().equals(sharePlatform) ||
                        SocializeMedia.WEIXIN.getName().equals(sharePlatform)) {
                    // The play count goes through %s, so it appears as its string form, for
                    // example 1500 gives the text with 1500 embedded.
                    content = String.format("和%s个小伙伴一起观看吧", item.getPlayCount());
                } else if (SocializeMedia.QZONE.getName().equals(sharePlatform)
                        || SocializeMedia.WEIXIN_MONMENT.getName().equals(sharePlatform)) {
                    content = title;
                } else if (SocializeMedia.SINA.getName().equals(sharePlatform)) {
                    // Produces two lines of text: the title and an optional uploader part (empty
                    // when getUsername is null or empty), then the link, a hashtag and
                    // downloadUrl. It reads targetUrl, so it must run before that field is
                    // cleared.
                    content = String.format("%s %s \n%s %s (轻视频客户端下载 %s )",
                            title, !TextUtils.isEmpty(item.getUsername()) ? String.format("UP主: %s", item.getUsername()) : "",
                            targetUrl, "#轻视频App#", downloadUrl);
                    targetUrl = null;
                    shareType = "type_text";
                    imageUrl = null;
                } else if (SocializeMedia.BILIBILI.getName().equals(sharePlatform)) {
                    //分享到bilibili的app
                    content = String.format("和%s个小伙伴一起观看吧", item.getPlayCount());
                    from = "fromWhere";
                    bizId = -1;
                    bizType = 241;
                    contentType = 12;
                } else {
                    // Only the video and user builders have this fallback; here an unmatched
                    // platform, including COPYLINK, gets the item's own content.
                    content = item.getContent();
                }
                // Read after the platform branch, so an exception thrown inside a branch leaves
                // upMid at 0 while videoSvid is already set.
                upMid = item.getMid();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ShareParamsBuilder()
                .setTitle(title)
                .setContent(content)
                .setImageUrl(imageUrl)
                .setTargetUrl(targetUrl)
                .setCopyLinkText(copyLinkText)
                .setType(shareType)
                .setFrom(from)
                .setContentType(contentType)
                .setBizType(bizType)
                .setBizId(bizId)
                .setUpMid(upMid)
                .setSvid(videoSvid)
                .build();
    }

    /**
     * Example: with base B, videoId 42 and a signed-in id of 7, the result is B/video/?id=42&shu=
     * followed by ShareIdEncoder.encode(7); for a user id of 0 or below the shu part is left off.
     */
    public static String buildVideoUrl(long videoId, String trackId) {
        String url = String.format("%s/video/?id=%s", ApiHosts.API_BASE_URL, videoId);
        long uid = AccountService.getInstance().getUserId();
        if (uid > 0) {
            String shuId = ShareIdEncoder.encode(uid);
            url = url + String.format("&shu=%s", shuId);
        }
        return url;
    }

    /**
     * 构建用户主页的分享内容
     */
    public static Bundle buildUserShare(UserCardItem item, String sharePlatform) {
        String title = "";
        String content = "";
        String imageUrl = "";
        String targetUrl = "";
        String copyLinkText = "";
        String shareType = "type_web";
        String from = "";
        int contentType = 0;
        int bizType = 0;
        long bizId = 0;
        try {
            if (item != null) {
                // The name is inserted through %s, so a null name shows up as the text null in
                // both the title and, later, the SINA content.
                title = String.format("快来%s的轻视频主页看看吧", item.getUname());
                imageUrl = item.getFace();
                targetUrl = buildUserUrl(item.getMid(), "");
                // Formatted from targetUrl before any branch runs, so the copy text always carries
                // the link.
                copyLinkText = String.format("#轻视频# 啊啊啊啊！这个链接不要点！！！我要独占TA %s", targetUrl);
                if (SocializeMedia.QQ.getName().equals(sharePlatform) ||
                        SocializeMedia.WEIXIN.getName().equals(sharePlatform)) {
                    //分享到qq和微信
                    content = String.format("我在轻视频有%s个粉丝啦", item.getFansCount());
                } else if (SocializeMedia.QZONE.getName().equals(sharePlatform)
                        || SocializeMedia.WEIXIN_MONMENT.getName().equals(sharePlatform)) {
                    //分享到qq空间和微信朋友圈
                    content = title;
                } else if (SocializeMedia.SINA.getName().equals(sharePlatform)) {
                    //新浪微博
                    content = String.format("%s \n%s %s (轻视频客户端下载 %s )",
                            title, targetUrl, "#轻视频App#", downloadUrl);
                    targetUrl = null;
                    shareType = "type_text";
                    imageUrl = null;
                } else if (SocializeMedia.BILIBILI.getName().equals(sharePlatform)) {
                    //分享到bilibili的app
                    title = String.format("%s的轻视频主页", item.getUname());
                    // For BILIBILI the default title is replaced by a shorter name-based one, and
                    // the invitation wording moves into content.
                    content = String.format("快来%s的轻视频主页看看吧", item.getUname());
                    from = "fromWhere";
                    bizId = -1;
                    bizType = 241;
                    contentType = 12;
                } else {
                    // Any platform not matched above, COPYLINK included, shares the plain user
                    // name and signature instead.
                    title = item.getUname();
                    content = item.getSignature();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ShareParamsBuilder()
                .setTitle(title)
                .setContent(content)
                .setImageUrl(imageUrl)
                .setTargetUrl(targetUrl)
                .setCopyLinkText(copyLinkText)
                .setType(shareType)
                .setFrom(from)
                .setContentType(contentType)
                .setBizType(bizType)
                .setBizId(bizId)
                .build();

    }


    /**
     * Same scheme as buildVideoUrl but under the /user/ path, with mid as the id.
     */
    public static String buildUserUrl(long mid, String trackId) {
        String url = String.format("%s/user/?id=%s", ApiHosts.API_BASE_URL, mid);
        long uid = AccountService.getInstance().getUserId();
        if (uid > 0) {
            String shuId = ShareIdEncoder.encode(uid);
            url = url + String.format("&shu=%s", shuId);
        }
        return url;
    }


    public static Bundle buildTopicShare(TopicCardItem item, String sharePlatform) {
        String title = "";
        String content = "";
        String imageUrl = "";
        String targetUrl = "";
        String copyLinkText = "";
        String shareType = "type_web";
        String from = "";
        int contentType = 0;
        int bizType = 0;
        long bizId = 0;
        try {
            if (item != null) {
                title = item.getName();
                content = item.getDescription();
                // TextUtils.isEmpty is true for both null and empty text, so either gets this
                // fallback, which then also feeds the SINA text below.
                if (TextUtils.isEmpty(content)) {
                    content = "哇！精彩有趣的小视频都在这里呀~";
                }
                imageUrl = item.getCoverUrl();
                targetUrl = buildTopicUrl(item.getTopicId());
                copyLinkText = String.format("#轻视频# 好多视频啊我出不来了！救救我！点击链接来看看吧 %s", targetUrl);
                // Unlike the other builders, QZONE and WEIXIN_MONMENT keep the item's own title
                // and content here.
                if (SocializeMedia.QQ.getName().equals(sharePlatform) ||
                        SocializeMedia.WEIXIN.getName().equals(sharePlatform) ||
                        SocializeMedia.COPYLINK.getName().equals(sharePlatform)
                        || SocializeMedia.QZONE.getName().equals(sharePlatform)
                        || SocializeMedia.WEIXIN_MONMENT.getName().equals(sharePlatform)) {
                    //使用默认文案

                } else if (SocializeMedia.SINA.getName().equals(sharePlatform)) {
                    //新浪微博
                    content = String.format("%s %s %s", title, content, targetUrl);
                    targetUrl = null;
                    shareType = "type_text";
                    imageUrl = null;
                } else if (SocializeMedia.BILIBILI.getName().equals(sharePlatform)) {
                    //分享到bilibili的app
                    from = "fromWhere";
                    bizId = -1;
                    bizType = 241;
                    contentType = 12;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ShareParamsBuilder()
                .setTitle(title)
                .setContent(content)
                .setImageUrl(imageUrl)
                .setTargetUrl(targetUrl)
                .setCopyLinkText(copyLinkText)
                .setType(shareType)
                .setFrom(from)
                .setContentType(contentType)
                .setBizType(bizType)
                .setBizId(bizId)
                .build();
    }

    /**
     * Same scheme as the other URL helpers, under /topic/ with defId as the id.
     */
    public static String buildTopicUrl(long defId) {
        String url = String.format("%s/topic/?id=%s", ApiHosts.API_BASE_URL, defId);
        long uid = AccountService.getInstance().getUserId();
        if (uid > 0) {
            String shuId = ShareIdEncoder.encode(uid);
            url = url + String.format("&shu=%s", shuId);
        }
        return url;
    }

    public static Bundle buildMusicShare(MusicCardItem item, String sharePlatform) {
        String title = "";
        String content = "";
        String imageUrl = "";
        String targetUrl = "";
        String copyLinkText = "";
        String shareType = "type_web";
        String from = "";
        int contentType = 0;
        int bizType = 0;
        long bizId = 0;
        try {
            if (item != null) {
                title = item.getName();
                String author = item.getAuthorName();
                // Example: name Song and author Singer give Song-Singer; a null or empty author
                // leaves only the name.
                if (!TextUtils.isEmpty(author)) {
                    title += ("-" + author);
                }
                content = "关于这首歌的精彩内容都在这里啦~";
                imageUrl = item.getCoverUrl();
                targetUrl = buildMusicUrl(item.getMuid());
                copyLinkText = String.format("看我在#轻视频#发现了什么 %s", targetUrl);
                // The SINA branch below changes nothing, so music shares there stay type_web with
                // their link and image.
                if (SocializeMedia.QQ.getName().equals(sharePlatform) ||
                        SocializeMedia.WEIXIN.getName().equals(sharePlatform)
                        || SocializeMedia.COPYLINK.getName().equals(sharePlatform)) {
                    //微信与复制链接用默认的文案

                } else if (SocializeMedia.QZONE.getName().equals(sharePlatform)
                        || SocializeMedia.WEIXIN_MONMENT.getName().equals(sharePlatform)) {
                    //微信朋友圈与qq空间用
                    content = String.format("关于%s的精彩内容都在这里啦~", item.getName());
                    // Title and content become the same sentence, built from the bare name rather
                    // than the name-author title assembled above.
                    title = content;
                } else if (SocializeMedia.SINA.getName().equals(sharePlatform)) {

                } else if (SocializeMedia.BILIBILI.getName().equals(sharePlatform)) {
                    //分享到bilibili的app
                    from = "fromWhere";
                    bizId = -1;
                    bizType = 241;
                    contentType = 12;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ShareParamsBuilder()
                .setTitle(title)
                .setContent(content)
                .setImageUrl(imageUrl)
                .setTargetUrl(targetUrl)
                .setCopyLinkText(copyLinkText)
                .setType(shareType)
                .setFrom(from)
                .setContentType(contentType)
                .setBizType(bizType)
                .setBizId(bizId)
                .build();
    }

    /**
     * Same scheme as the other URL helpers, under /music-poly/ with musicId as the id.
     */
    public static String buildMusicUrl(long musicId) {
        String url = String.format("%s/music-poly/?id=%s", ApiHosts.API_BASE_URL, musicId);
        long uid = AccountService.getInstance().getUserId();
        if (uid > 0) {
            String shuId = ShareIdEncoder.encode(uid);
            url = url + String.format("&shu=%s", shuId);
        }
        return url;
    }

    public static Bundle buildPropShare(CollectionCardItem item, String sharePlatform) {
        String title = "";
        String content = "";
        String imageUrl = "";
        String targetUrl = "";
        String copyLinkText = "";
        String from = "";
        int contentType = 0;
        int bizType = 0;
        long bizId = 0;
        // Declared after the other fields here, but it starts from the same type_web default as in
        // the other builders.
        String shareType = "type_web";
        try {
            if (item != null) {
                title = item.getName();
                content = "来尝试新的道具拍摄玩法吧";
                imageUrl = item.getCoverUrl();
                targetUrl = buildPropUrl(item.getId());
                copyLinkText = String.format("#轻视频#看我发现了什么好玩的道具，点击链接可以直接开始玩哦！%s", targetUrl);
                // As in the music builder, SINA matches an empty branch, so prop shares keep the
                // web type, link and image there.
                if (SocializeMedia.QQ.getName().equals(sharePlatform) ||
                        SocializeMedia.WEIXIN.getName().equals(sharePlatform)
                        || SocializeMedia.COPYLINK.getName().equals(sharePlatform)) {
                    //微信或者复制链接用默认的

                } else if (SocializeMedia.QZONE.getName().equals(sharePlatform)
                        || SocializeMedia.WEIXIN_MONMENT.getName().equals(sharePlatform)) {
                    //微信朋友圈与qq空间用
                    content = String.format("来尝试新的道具玩法吧：%s", item.getName());
                    // Mirrors the music builder: the rewritten sentence that embeds the prop name
                    // also becomes the title.
                    title = content;
                } else if (SocializeMedia.SINA.getName().equals(sharePlatform)) {

                } else if (SocializeMedia.BILIBILI.getName().equals(sharePlatform)) {
                    //分享到bilibili的app
                    from = "fromWhere";
                    bizId = -1;
                    bizType = 241;
                    contentType = 12;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ShareParamsBuilder()
                .setTitle(title)
                .setContent(content)
                .setImageUrl(imageUrl)
                .setTargetUrl(targetUrl)
                .setCopyLinkText(copyLinkText)
                .setType(shareType)
                .setFrom(from)
                .setContentType(contentType)
                .setBizType(bizType)
                .setBizId(bizId)
                .build();

    }

    /**
     * Same scheme as the other URL helpers, under /prop-poly/ with the collection item's id.
     */
    public static String buildPropUrl(long id) {
        String url = String.format("%s/prop-poly/?id=%s", ApiHosts.API_BASE_URL, id);
        long uid = AccountService.getInstance().getUserId();
        if (uid > 0) {
            String shuId = ShareIdEncoder.encode(uid);
            url = url + String.format("&shu=%s", shuId);
        }
        return url;
    }
}
