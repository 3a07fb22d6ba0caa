/*
 * Turns a URI string's query parameters into mission, background music, sticker and cooperate
 * fields, and keeps the raw string as jumpParam. getMissionInfo is the parser, reset clears an
 * instance for reuse, and the rest is plain accessors. The class is Serializable, so it can be
 * stored or passed as a whole.
 */
package com.bilibili.bbq.editor.capture.data;

import android.net.Uri;
import androidx.annotation.Keep;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Set;

import app.common.DataHelper;
import tv.danmaku.android.log.BLog;

@Keep
public class MissionInfo implements Serializable {

    /**
     * These sentinels are what getMissionInfo writes when the mission id or name is missing.
     * INVALID_COOPERATE_ID is also the initial cooperate id.
     */
    public static final String INVALID_MISSION_ID = "-1";
    public static final String INVALID_MISSION_NAME = "";
    public static final int INVALID_COOPERATE_ID = -1;

    /**
     * Neither parsing nor reset touches this; only setStartTime changes it.
     */
    private long startTime = 0;

    public MissionInfo() {

    }

    public MissionInfo(int from, String missionName, String missionId, String bgmId, String bgmName) {
        this.missionName = missionName;
        this.missionId = missionId;
        this.bgmId = bgmId;
        this.bgmName = bgmName;
        this.from = from;
    }

    /**
     * Clears fields to null, 0 and the invalid cooperate id rather than to the invalid mission id
     * and name, and leaves startTime as it was.
     */
    public void reset() {
        setMissionName(null);
        setMissionId(null);
        setStickerId(0);
        setBgmId(null);
        setBgmName(null);
        setJumpParam(null);
        setFrom(0);
        setCoorperateId(INVALID_COOPERATE_ID);
    }

    /**
     * Returns null for null or empty input; otherwise it returns an instance. A string that Uri
     * parses as non-hierarchical makes getQueryParameterNames throw.
     */
    public static MissionInfo getMissionInfo(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        Uri uri = Uri.parse(data);
        MissionInfo missionInfo = new MissionInfo();
        missionInfo.setJumpParam(data);
        Set<String> parameters = uri.getQueryParameterNames();
        for (String key : parameters) {
            String value = uri.getQueryParameter(key);
            // Blank values and the literal texts undefined and null are skipped, so the field
            // keeps its default. Unrecognized keys are ignored.
            if (value != null && !TextUtils.isEmpty(value.trim()) && !value.equals("undefined") && !value.equals("null")) {
                if ("from".equals(key)) {
                    // Numeric keys (from, sticker_id, cooperate_id) with non-numeric text keep
                    // their current values.
                    missionInfo.setFrom(DataHelper.parseIntOrDefault(value, missionInfo.getFrom()));
                } else if ("activity_name".equals(key)) {
                    // activity_name and mission_name both fill missionName, so when both appear
                    // the one iterated later wins.
                    missionInfo.setMissionName(value);
                } else if ("mission_id".equals(key)) {
                    missionInfo.setMissionId(value);
                } else if ("bgm_id".equals(key)) {
                    missionInfo.setBgmId(value);
                } else if ("bgm_name".equals(key)) {
                    missionInfo.setBgmName(value);
                } else if ("sticker_id".equals(key)) {
                    missionInfo.setStickerId(DataHelper.parseIntOrDefault(value, missionInfo.getStickerId()));
                } else if ("mission_name".equals(key)) {
                    missionInfo.setMissionName(value);
                } else if ("cooperate_id".equals(key)) {
                    missionInfo.setCoorperateId(DataHelper.parseIntOrDefault(value, missionInfo.getCoorperateId()));
                }
            }
            // Logs every key, skipped ones included.
            BLog.d("jumpParams", "key = " + key + "; value = " + value);
        }
        // Id and name are kept only as a pair. For example, a query with mission_id=7 and no name
        // ends with id "-1" and an empty name.
        if (TextUtils.isEmpty(missionInfo.getMissionId()) || TextUtils.isEmpty(missionInfo.getMissionName())) {
            missionInfo.setMissionId(INVALID_MISSION_ID);
            missionInfo.setMissionName(INVALID_MISSION_NAME);
        }
        return missionInfo;
    }

    //url
    private String jumpParam;
    private int stickerId;
    /**
     * Starts at -1, unlike stickerId's 0, so an absent cooperate_id reads as invalid.
     */
    private int mCoorperateId = INVALID_COOPERATE_ID;

    //参数
    private int from;
    private String missionName;
    private String missionId;
    private String bgmId;
    private String bgmName;

    public String getJumpParam() {
        return jumpParam;
    }

    public void setJumpParam(String jumpParam) {
        this.jumpParam = jumpParam;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getMissionName() {
        return missionName;
    }

    public void setMissionName(String missionName) {
        this.missionName = missionName;
    }

    public String getMissionId() {
        return missionId;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public String getBgmId() {
        return bgmId;
    }

    public void setBgmId(String bgmId) {
        this.bgmId = bgmId;
    }

    public String getBgmName() {
        return bgmName;
    }

    public void setBgmName(String bgmName) {
        this.bgmName = bgmName;
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    public int getStickerId() {
        return stickerId;
    }

    public void setCoorperateId(int cooperateId) {
        this.mCoorperateId = cooperateId;
    }

    public int getCoorperateId() {
        return mCoorperateId;
    }

}
