/*
 * Binds one JSON object to public fields through fastjson @JSONField, mapping snake_case keys such
 * as upload_status and home_img_url to camelCase fields. A key absent from the JSON leaves the
 * Java default, 0 or null.
 */
package app.common;

import com.alibaba.fastjson.annotation.JSONField;

public class DraftData {

    @JSONField(name = "svid")
    public long svid;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "mid")
    public long mid;
    @JSONField(name = "upload_status")
    public int uploadStatus;
    @JSONField(name = "home_img_url")
    public String homeImgUrl;
    @JSONField(name = "home_img_height")
    public int homeImgHeight;
    @JSONField(name = "home_img_width")
    public int homeImgWidth;
    @JSONField(name = "ctime")
    public long ctime;

    /**
     * Builds a one-line debug string whose labels use an m prefix, with ctime shown as mCime, so
     * searching logs needs these labels and not the JSON keys.
     */
    @Override
    public String toString() {
        return "DraftData{" +
                "mSvid=" + svid +
                ", mTitle='" + title + '\'' +
                ", mMid=" + mid +
                ", mUploadStatus=" + uploadStatus +
                ", mHomeImgUrl='" + homeImgUrl + '\'' +
                ", mHomeImgHeight=" + homeImgHeight +
                ", mHomeImgWidth=" + homeImgWidth +
                ", mCime=" + ctime +
                '}';
    }
}
