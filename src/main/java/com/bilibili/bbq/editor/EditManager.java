/*
 * A lazily created singleton that opens the video editor and moves edit state between the shared
 * EditStore, a Bundle and JSON. startEditActivtyByEditStore swaps in a given EditStore and its
 * listener, then starts VideoEditActivity. onSaveInstanceState and onRecoveryData store and
 * restore that same singleton under KEY_EDIT_STORE. The JSON helpers parse an edit string into a
 * MuxInfo with fastjson, either to test it or to hand it to MuxManager. The nested serializable
 * beans describe the entry parameters, which EditStore.generateEditStore fills in.
 */
package com.bilibili.bbq.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import common.CaptureConfig;
import common.EditActivityFinishEvent;
import app.common.ErrorLogger;
import common.EventHub;

import com.alibaba.fastjson.JSON;
import com.bilibili.bbq.mux.MuxInfo;
import com.bilibili.bbq.mux.MuxManager;
import com.bilibili.bbq.util.DimenUtils;

import java.io.Serializable;
import java.util.List;

import tv.danmaku.android.log.BLog;

@Keep
@Deprecated
public class EditManager {
    /**
     * These are the values stored in EnterInfo.videoFrom, matching the comment on that field: "1"
     * means a chosen video and "2" means a recorded one.
     */
    public static final String VIDEO_FROM_CAPTURE = "2";
    public static final String VIDEO_FROM_CHOOSE = "1";

    /**
     * The Bundle key under which the whole EditStore singleton is saved and later restored.
     */
    public static final String KEY_EDIT_STORE = "edit_store";
    public static final String KEY_FROM_CONTRIBUTION = "contribution";
    public static final String KEY_FROM_CLIP_VIDEO = "small_video";


    private static EditManager editManager;
    /**
     * This is the last MuxInfo passed to recordMuxerData, and it stays null until then; getMuxInfo
     * and getEditDataString both read it.
     */
    MuxInfo editData;

    private static final String TAG = "EditManager";

    /**
     * The method is synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized EditManager getInstance() {
        if (editManager == null) {
            editManager = new EditManager();
        }
        return editManager;
    }

    public void startEditActivtyForResult(int requestCode, Activity activity, EnterInfo enterInfo, EditStore.OnEditDoneListener onEditDoneListener) {
        startEditActivityForResult(requestCode, activity, enterInfo, onEditDoneListener, false);
    }


    /**
     * Passes -1 as the request code.
     */
    public void startEditActivty(Activity activity, EnterInfo enterInfo, EditStore.OnEditDoneListener onEditDoneListener) {
        startEditActivtyForResult(-1, activity, enterInfo, onEditDoneListener);
    }

    /**
     * config must be non-null because its duration config is dereferenced straight away.
     */
    public void startEditActivity(Activity activity, @NonNull CaptureConfig config, EditStore.OnEditDoneListener onEditDoneListener) {
        TimeLimit timeLimit = new TimeLimit();
        timeLimit.clipMax = config.getDurationConfig().getMaxDuration();
        BLog.d(TAG, config.toString());
    }

    /**
     * 根据编辑器内容恢复进入
     */
    public void startEditActivtyByEditStore(Activity activity, EditStore editStore, EditStore.OnEditDoneListener onEditDoneListener) {
        // The order matters: recoveryData replaces the singleton, so the listener has to be set
        // afterwards, or it would attach to the instance that was just discarded.
        DimenUtils.init(activity.getApplicationContext());
        EditStore.getInstance().recoveryData(editStore);
        EditStore.getInstance().setOnEditDoneListener(onEditDoneListener);
        Intent intent = new Intent(activity, VideoEditActivity.class);
        activity.startActivity(intent);
    }

    /**
     * A null bundle means a fresh start, so the store is left alone. A bundle without the key
     * yields null, which clears the singleton, and the next EditStore.getInstance then builds an
     * empty one.
     */
    void onRecoveryData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            EditStore editStore = (EditStore) savedInstanceState.getSerializable(KEY_EDIT_STORE);
            EditStore.getInstance().recoveryData(editStore);
        }
    }

    void onSaveInstanceState(Bundle outState) {
        // This works because EditStore is Serializable and its listener type extends Serializable.
        outState.putSerializable(KEY_EDIT_STORE, EditStore.getInstance());
    }


    @Deprecated
    public void startEditActivityForResult(int requestCode, final Activity activity, EnterInfo enterInfo, EditStore.OnEditDoneListener onEditDoneListener, boolean xoxodebug) {
    }

    /**
     * Returns true only when a non-empty string parses to a non-null MuxInfo. An empty string
     * gives false at once, and a parse exception is logged and also gives false.
     */
    public boolean checkEditJsonIsNew(String editJson) {
        boolean jsonIsNew = false;
        if (TextUtils.isEmpty(editJson)) {
            return false;
        }
        try {
            MuxInfo bean = JSON.parseObject(editJson, MuxInfo.class);
            if (bean != null) {
                jsonIsNew = true;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return jsonIsNew;
    }

    /**
     * 视频混编后编辑内容恢复
     */
    public void recoveryMuxe(Activity context, String editJson) {
        // There is no emptiness check or try block here, so a parse exception reaches the caller,
        // unlike in checkEditJsonIsNew.
        MuxInfo bean = JSON.parseObject(editJson, MuxInfo.class);
        if (bean != null) {
            MuxManager.with(context).setMuxInfo(bean).start();
        }
    }

    public MuxInfo getMuxInfo() {
        return editData;
    }

    public void recordMuxerData(MuxInfo muxInfo) {
        this.editData = muxInfo;
    }

    public String getEditDataString() {
        return JSON.toJSONString(editData);
    }

    public void notifyEditActivityFinish(Context context) {
        EventHub.getInstance().post(new EditActivityFinishEvent());
    }

    @Keep
    public static class EnterInfo implements Serializable {
        public static final String UNKOWN_FROM = "unkonwn";
        public List<EditManager.FileInfo> files;
        public EditManager.TimeLimit timeLimit;
        public String from;//进入来自页面
        public String videoFrom;//视频来自 1.选择的,2.录制的
        public EditManager.ModelShow modelShow;
    }

    @Keep
    public static class FileInfo implements Serializable {
        public String filePath;
    }

    @Keep
    public static class ModelShow implements Serializable {
        public boolean record;
        public boolean caption;
        public boolean filter;
    }

    @Keep
    public static class TimeLimit implements Serializable {
        public long min;
        public long clipMax;
    }
}
