/*
 * Holds one playback statistics record, filled mostly at construction and later timestamped and
 * sent by StatisticsReporter. The account id and the buvid value are read once in the constructor,
 * so a bean keeps those values even if they change before it is reported. @Keep stops code
 * shrinking from renaming or removing the class or its fields.
 */
package com.bilibili.bbq.jplayer.statistics;

import androidx.annotation.Keep;

import app.common.AppInfo;

import com.bilibili.bbq.account.AccountService;

@Keep
public class VideoStatisticsBean {
    public boolean isLongVideo = false;
    public String queryId;
    public String mid;
    public String buvid;
    public String svid;
    public int dataType;
    public long duration;
    public long totalDuration;
    /**
     * No constructor sets ts, so it stays 0 until StatisticsReporter.report stamps it just before
     * sending.
     */
    public long ts;

    public VideoStatisticsBean(String queryId, String svid, int dataType, long duration, long totalDuration, boolean isLongVideo) {
        this.queryId = queryId;
        // The current user id is converted to text here; the query map then carries it as the mid
        // value.
        this.mid = String.valueOf(AccountService.getInstance().getUserId());
        this.buvid = AppInfo.instance.getOsVersion();
        this.svid = svid;
        this.dataType = dataType;
        this.duration = duration;
        this.totalDuration = totalDuration;
        this.isLongVideo = isLongVideo;
    }

    /**
     * Defaults isLongVideo to false, so beans built this way go to the short-video collect
     * endpoint.
     */
    public VideoStatisticsBean(String queryId, String svid, int dataType, long duration, long totalDuration) {
        this(queryId, svid, dataType, duration, totalDuration, false);
    }

    /**
     * Leaves out isLongVideo, so two beans that differ only in that flag print the same.
     */
    @Override
    public String toString() {
        return "VideoStatisticsBean{" +
                "queryId='" + queryId + '\'' +
                ", mid='" + mid + '\'' +
                ", buvid='" + buvid + '\'' +
                ", svid='" + svid + '\'' +
                ", dataType=" + dataType +
                ", duration=" + duration +
                ", totalDuration=" + totalDuration +
                ", ts=" + ts +
                '}';
    }
}
