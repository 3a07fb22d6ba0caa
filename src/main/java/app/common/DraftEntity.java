/*
 * Mutable row model for draft_detail. Each field maps to one column, which DraftDatabase writes in
 * toContentValues and fills back in readDraft; unset fields keep Java's 0 or null.
 */
package app.common;

/**
 * 小视频草稿存储 稿件内容sqlite存储
 */
public class DraftEntity {
    public long svid;//稿件id
    public long mid;
    public String title;
    public String videoPath;
    public String topic;
    public String coverUrl;
    public String coverPath;
    /**
     * getFirstDraftByMid selects status 2 and getFailedDrafts selects 4 or -1; updateStatus
     * changes only this field.
     */
    public int status;
    /**
     * getDraftsByMid sorts on this field, newest first.
     */
    public long localTime;
    public long serverTime;
    /**
     * getDraftsByRootSvid returns all rows that share this value.
     */
    public long rootSvid;
    public int svType;//稿件子类型0：单个稿件 1: 分段稿件
    public int needErrorHint;
    public int idx;//当前分段稿件的index
    public String childIdxs;//根稿件需要记录分段稿件index列表
    public int lastOne;//是否是最后一个分段稿件
    public String preUrls;
    public String preAuth;

    public int videoWidth;
    public int videoHeight;
    public String mmaterialsRequest;
    public String env;

    @Override
    public String toString() {
        return "DraftEntity{" +
                ", mSvid=" + svid +
                ", mMid=" + mid +
                ", mTitle='" + title + '\'' +
                ", mVideoPath='" + videoPath + '\'' +
                ", mTopic='" + topic + '\'' +
                ", mCoverUrl='" + coverUrl + '\'' +
                ", mCoverPath='" + coverPath + '\'' +
                ", mStatus=" + status +
                ", mLocalTime=" + localTime +
                ", mServerTime=" + serverTime +
                ", mRootSvid=" + rootSvid +
                ", mSvType=" + svType +
                ", mNeedErrorHint=" + needErrorHint +
                ", mIdx=" + idx +
                ", mChildIdxs='" + childIdxs + '\'' +
                ", mLastOne=" + lastOne +
                ", mPreUrls='" + preUrls + '\'' +
                ", mPreAuth='" + preAuth + '\'' +
                ", mVideoWidth=" + videoWidth +
                ", mVideoHeight=" + videoHeight +
                ", mMaterialsRequest='" + mmaterialsRequest + '\'' +
                ", mEnv=" + env +
                '}';
    }
}
