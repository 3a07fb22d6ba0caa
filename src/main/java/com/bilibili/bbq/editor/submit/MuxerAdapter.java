/*
 * Wraps one video source for submission, chosen by mType: 1 is an existing file used as is, 2 a
 * single mux run by the MuxManager singleton, 3 several linked outputs run by MultiMuxManager. For
 * types 2 and 3, loadMuxInfo takes the MuxInfo entries from the manager and startMux hands them
 * back, so loadMuxInfo must run first. Running state, cancelling and listeners all live in the
 * manager, not in this object. buildPreUploadRequest turns the source or the mux outputs into
 * pre-upload descriptors, and MuxListenerAdapter folds both callback interfaces into success,
 * failure and progress calls.
 */
package com.bilibili.bbq.editor.submit;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import common.ApplicationHolder;
import common.MultiMuxCallback;
import common.MultiMuxManager;

import com.bilibili.bbq.editdata.ChildrenIdxBean;
import com.bilibili.bbq.editdata.Size;
import com.bilibili.bbq.jplayer.interactive.bean.PreUploadBean;
import com.bilibili.bbq.jplayer.interactive.bean.PreUploadRequestBean;
import com.bilibili.bbq.jplayer.interactive.bean.RelationChain;
import com.bilibili.bbq.mux.MuxCallback;
import com.bilibili.bbq.mux.MuxInfo;
import com.bilibili.bbq.mux.MuxManager;
import com.bilibili.bbq.util.VideoInfoUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class MuxerAdapter implements Serializable {

    /**
     * Null until loadMuxInfo runs for type 2 or 3; stays null for type 1.
     */
    private List<MuxInfo> mMuxInfoList = null;

    private int mType = 1; //1,文件 2,单个bclip，3，合成
    private String mSrcVideoPath;
    private String mCover;
    /**
     * Changed only through setIsDone; mux events do not touch it.
     */
    private boolean mIsDone;

    /**
     * The source path is kept only for type 1; other types drop it and take their paths from the
     * mux info.
     */
    public MuxerAdapter(int type, String srcVideoPath) {
        this.mType = type;
        if (this.mType == 1) {
            mSrcVideoPath = srcVideoPath;
        }
    }

    public MuxerAdapter(int type) {
        this(type, null);
    }

    public void loadMuxInfo(Context context) {
        // Type 2 wraps the manager's single MuxInfo in a one-element list; type 1 and unknown
        // types leave the list as it was.
        if (mType == 2) {
            mMuxInfoList = new ArrayList<>(1);
            mMuxInfoList.add(MuxManager.getInstance(context).getMuxInfo());
        } else if (mType == 3) {
            mMuxInfoList = MultiMuxManager.getInstance(context).getMuxInfoList();
        }
    }

    public boolean isDone() {
        return mIsDone;
    }

    public void setIsDone(boolean isDone) {
        mIsDone = isDone;
    }

    /**
     * Asks the shared manager, so it reports any running task of that manager, not only one
     * started here; type 1 always gives false.
     */
    public boolean hasRunningTask(Context context) {
        boolean isRunning = false;
        if (mType == 2) {
            isRunning = MuxManager.getInstance(context).isRunning();
        } else if (mType == 3) {
            isRunning = MultiMuxManager.getInstance(context).isRunning();
        }
        return isRunning;
    }

    /**
     * Types 2 and 3 give the first entry's destination, or an empty string before loadMuxInfo has
     * filled the list.
     */
    public String getOutputPath() {
        if (mType == 1) {
            return mSrcVideoPath;
        }

        if (mMuxInfoList != null && !mMuxInfoList.isEmpty()) {
            return mMuxInfoList.get(0).dstMediaPath;
        }

        return "";
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        mCover = cover;
    }

    public int getType() {
        return mType;
    }


    /**
     * Returns false without starting when the manager is busy, when no entries are loaded, or for
     * type 1; type 2 sends only the first entry.
     */
    public boolean startMux(Context context) {
        if (mType == 2) {
            if (MuxManager.getInstance(context).isRunning()) {
                return false;
            }
            if (mMuxInfoList == null || mMuxInfoList.isEmpty()) return false;
            MuxManager.getInstance(context).setMuxInfo(mMuxInfoList.get(0)).start();
            return true;
        } else if (mType == 3) {
            if (MultiMuxManager.getInstance(context).isRunning()) {
                return false;
            }
            if (mMuxInfoList == null || mMuxInfoList.isEmpty()) return false;
            MultiMuxManager.getInstance(context).setMuxInfoList(mMuxInfoList).start();
            return true;
        }
        return false;
    }

    /**
     * True only when a running task was cancelled; otherwise nothing happens.
     */
    public boolean cancelMux(Context context) {
        if (mType == 2) {
            if (MuxManager.getInstance(context).isRunning()) {
                MuxManager.getInstance(context).cancel();
                return true;
            }
        } else if (mType == 3) {
            if (MultiMuxManager.getInstance(context).isRunning()) {
                MultiMuxManager.getInstance(context).cancel();
                return true;
            }

        }
        return false;
    }

    /**
     * Registration lives on the manager singleton, so each add should be paired with
     * removeMuxListener for the same type; type 1 ignores both.
     */
    public void addMuxListener(Context context, MuxListenerAdapter listener) {
        if (mType == 2) {
            MuxManager.getInstance(context).addCallback(listener);
        } else if (mType == 3) {
            MultiMuxManager.getInstance(context).addCallback(listener);
        }
    }

    public void removeMuxListener(Context context, MuxListenerAdapter listener) {
        if (mType == 2) {
            MuxManager.getInstance(context).removeCallback(listener);
        } else if (mType == 3) {
            MultiMuxManager.getInstance(context).removeCallback(listener);
        }
    }

    /**
     * Every descriptor gets extension mp4. Returns null for type 1 without a source path, for
     * types 2 and 3 before loadMuxInfo, and for any other type.
     */
    public PreUploadRequestBean buildPreUploadRequest() {
        if (mType == 1 && !TextUtils.isEmpty(mSrcVideoPath)) {

            PreUploadRequestBean requestBean = new PreUploadRequestBean();
            requestBean.preInfos = new ArrayList<>();

            PreUploadBean uploadBean = new PreUploadBean();
            uploadBean.fileExt = "mp4";
            uploadBean.relationChain = new RelationChain();
            uploadBean.relationChain.localPath = mSrcVideoPath;
            uploadBean.relationChain.idx = 0;
            // When the size cannot be read, the bean's width and height keep their defaults.
            Size size = VideoInfoUtils.getVideoSize(ApplicationHolder.get(), mSrcVideoPath);
            if (size != null) {
                uploadBean.videoHeight = size.getHeight();
                uploadBean.videoWidth = size.getWidth();
            }
            BLog.e("MuxInfo", "width =" + uploadBean.videoWidth + ",height=" + uploadBean.videoHeight);
            requestBean.preInfos.add(uploadBean);
            return requestBean;
        } else if ((mType == 2 || mType == 3) && mMuxInfoList != null && !mMuxInfoList.isEmpty()) {
            // maps each MuxInfo idx to its position in the list
            SparseIntArray keyMapValue = new SparseIntArray();
            int len = mMuxInfoList.size();
            for (int i = 0; i < len; ++i) {
                // A repeated idx overwrites the earlier position.
                keyMapValue.put(mMuxInfoList.get(i).idx, i);
            }

            PreUploadRequestBean requestBean = new PreUploadRequestBean();
            requestBean.preInfos = new ArrayList<>();
            for (int i = 0; i < len; ++i) {
                PreUploadBean uploadBean = new PreUploadBean();
                MuxInfo muxInfo = mMuxInfoList.get(i);
                uploadBean.fileExt = "mp4";
                uploadBean.title = muxInfo.title;
                uploadBean.relationChain = new RelationChain();
                uploadBean.relationChain.localPath = muxInfo.dstMediaPath;
                // idx is the list position, not the MuxInfo idx, so child links must be translated
                // to positions as well.
                uploadBean.relationChain.idx = i;
                uploadBean.videoHeight = muxInfo.getDstVideoHeight();
                uploadBean.videoWidth = muxInfo.getDstVideoWidth() ;
                uploadBean.materialsInfoBean = muxInfo.getMaterialsInfoBean();
                if (muxInfo.childIdx != null && !muxInfo.childIdx.isEmpty()) {
                    uploadBean.relationChain.childrenIdxs = new ArrayList<>();
                    for (ChildrenIdxBean childIdx : muxInfo.childIdx) {
                        // Entries with idx 10, 20, 30 map to 0, 1, 2, so children 20 and 30 become
                        // [1, 2]. SparseIntArray.get returns 0 for an unknown idx, which points at
                        // the first entry.
                        uploadBean.relationChain.childrenIdxs.add(keyMapValue.get(childIdx.getIdx()));
                    }
                }
                requestBean.preInfos.add(uploadBean);
            }
            return requestBean;
        }

        return null;
    }


    public static abstract class MuxListenerAdapter implements MultiMuxCallback, MuxCallback {
        @Override
        public void onMuxComplete(List<MuxInfo> list) {
            // Only the first output's path is reported; a null or empty list produces no call at
            // all.
            if (list != null && !list.isEmpty()) {
                onSuccess(list.get(0).dstMediaPath);
            }
        }

        @Override
        public void onMuxError() {
            // No error detail is available here, so an empty message is passed.
            onFailed("");
        }

        @Override
        public void onMuxProgress(int code) {
            onProgress(code);
        }
    }
}
