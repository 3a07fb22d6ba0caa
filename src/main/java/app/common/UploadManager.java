/*
 * Manages upload drafts stored in DraftDatabase for the signed-in user and reconciles them with
 * the server. start loads the user's drafts and, with retry on, marks some of them as status 4. It
 * then sends the svids of drafts in status -1, 0 or 3 to queryPublishItem, and the response
 * callback deletes or updates those drafts. Whether or not a query is sent, notifyListener runs at
 * the end, reads the failed drafts and reports them to the listener. A draft with svType 1 stands
 * for a group sharing a root svid, and delete, update and the retry marking act on the whole
 * group.
 */
package app.common;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.commons.data.PreUploadBean;
import com.bilibili.bbq.commons.data.PreUploadRequestBean;
import com.bilibili.bbq.commons.data.RelationChain;
import com.bilibili.bbq.upload.videoup.VideoUploadManager;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布视频上传管理器
 */
public class UploadManager {

    private static UploadManager sInstance;
    private final Context context;
    private UploadListener listener;
    /**
     * Set by start and read by notifyListener to decide whether needErrorHint is written back.
     */
    private boolean retryEnabled = false;
    private ArrayList<DraftEntity> tasks;
    /**
     * Drafts whose svids were sent in the last status query. statusCallback walks this list, so
     * start must fill it before the query is enqueued.
     */
    private ArrayList<DraftEntity> pendingTasks;

    private DraftDatabase dbHelper;

    private UploadManager(Context context) {
        // Keeps the application context, while DraftDatabase receives the context as passed.
        this.context = context.getApplicationContext();
        dbHelper = new DraftDatabase(context);
    }

    public static synchronized UploadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UploadManager(context);
        }
        return sInstance;
    }

    /**
     * 获取任务
     */
    public DraftEntity getTask(long svid) {
        return dbHelper.getDraftBySvid(svid);
    }

    /**
     * 添加任务
     */
    public boolean addTask(DraftEntity task) {
        return dbHelper.insertDraft(task);
    }

    /**
     * 删除任务，及删除投稿文件。
     */
    public void deleteTask(DraftEntity task) {
        // For svType 1, the drafts whose root svid equals task.svid are removed one by one. Any
        // other svType removes nothing.
        if (task.svType == 0) {//视频
            removeTask(task);
        } else if (task.svType == 1) {//动态
            ArrayList<DraftEntity> tasks = UploadManager.getInstance(context)
                    .getTasksByAid(task.svid);
            for (DraftEntity draft : tasks) {
                removeTask(draft);
            }
        }
    }

    public boolean removeTask(DraftEntity task) {
        if (task == null) {
            return false;
        }
        // The video file is deleted only when the path names an existing regular file. The result
        // of delete is ignored, and the return value reflects only the database deletion.
        if (task.videoPath != null) {
            File videoFile = new File(task.videoPath);
            if (videoFile.exists() && videoFile.isFile()) {
                videoFile.delete();
            }
        }
        return dbHelper.deleteDraft(task);
    }

    public void updateTask(DraftEntity task) {
        if (task.svType == 0) {//视频
            saveTask(task);
        } else if (task.svType == 1) {//动态
            // The group status is taken from the given task and written to each member draft.
            ArrayList<DraftEntity> tasks = UploadManager.getInstance(context)
                    .getTasksByAid(task.svid);
            for (DraftEntity draft : tasks) {
                draft.status = task.status;
                saveTask(draft);
            }
        }
    }

    /**
     * 保存数据
     */
    public boolean saveTask(DraftEntity task) {
        return dbHelper.updateDraft(task);
    }

    /**
     * 更新数据的上传状态，不删除
     */
    public boolean updateTaskState(long svid, int status) {
        return dbHelper.updateStatus(svid, status);
    }


    /**
     * 获取任务列表
     */
    public ArrayList<DraftEntity> getAllTasks() {
        // Scoped to the current account's user id.
        long mid = AccountService.getInstance().getUserId();
        return dbHelper.getDraftsByMid(mid);
    }

    /**
     * 获取一条最近的数据
     */
    public DraftEntity getCurrentTask() {
        long mid = AccountService.getInstance().getUserId();
        return dbHelper.getFirstDraftByMid(mid);
    }

    /**
     * 根据root aid 获取所有任务
     */
    public ArrayList<DraftEntity> getTasksByAid(long aid) {
        return dbHelper.getDraftsByRootSvid(aid);
    }

    public PreUploadRequestBean buildRequestByAid(long aid) {
        ArrayList<DraftEntity> tasks = getTasksByAid(aid);
        return buildPreUploadRequest(tasks);
    }

    /**
     * Builds one PreUploadBean per draft, in list order. Only svType 1 drafts get a relation
     * chain, and fileExt is always mp4. A null list throws NullPointerException.
     */
    public PreUploadRequestBean buildPreUploadRequest(ArrayList<DraftEntity> tasks) {
        PreUploadRequestBean bean = new PreUploadRequestBean();
        List<PreUploadBean> infos = new ArrayList<>();
        PreUploadBean info;
        for (DraftEntity task : tasks) {
            info = new PreUploadBean();
            RelationChain relationChain = new RelationChain();
            if (task.svType == 1) {
                relationChain.idx = task.idx;
                relationChain.childrenIdxs = parseIdList(task.childIdxs);
                relationChain.localPath = task.videoPath;

                info.relationChain = relationChain;
            }

            info.localPath = task.videoPath;
            info.extension = task.topic;

            info.fileExt = "mp4";
            info.title = task.title;
            info.videoWidth = task.videoWidth;
            info.videoHeight = task.videoHeight;

            infos.add(info);
        }
        bean.preInfos = infos;

        return bean;
    }

    /**
     * Example: "3,,5" gives [3, 5] because empty pieces are skipped. Null or empty input gives
     * null rather than an empty list, and a non-numeric piece throws NumberFormatException.
     */
    private List<Integer> parseIdList(String childIdsStr) {
        List<Integer> ids = new ArrayList<>();
        String[] childIdsStrList = null;
        if (!TextUtils.isEmpty(childIdsStr)) {
            childIdsStrList = childIdsStr.split(",");
        }
        if (childIdsStrList == null) {
            return null;
        }
        int len = childIdsStrList.length;
        String childIdStr;
        for (int i = 0; i < len; ++i) {
            childIdStr = childIdsStrList[i];
            if (!TextUtils.isEmpty(childIdStr)) {
                ids.add(Integer.parseInt(childIdStr));
            }
        }
        return ids;
    }

    /**
     * Receives the queryPublishItem result for the svids sent by start, and ends in notifyListener
     * on success and on error alike.
     */
    private ApiCallback<XcodeSvListResponse> statusCallback = new ApiCallback<XcodeSvListResponse>() {
        @Override
        public void onDataSuccess(XcodeSvListResponse data) {
            handleStatusResponse(data);
        }

        public void handleStatusResponse(XcodeSvListResponse result) {
            if (result != null && result.xcodeSvList != null) {
                boolean exist;
                // Each pending draft is matched by svid. An uploadStatus of 1 deletes the draft
                // and its file. Any other value becomes the draft's status and is saved, across
                // the whole group for svType 1.
                for (DraftEntity draft : pendingTasks) {
                    exist = false;
                    for (DraftData draftData : result.xcodeSvList) {
                        if (draft.svid == draftData.svid) {
                            exist = true;
                            if (draftData.uploadStatus == 1) {//删除投稿数据及投稿文件
                                deleteTask(draft);
                            } else {
                                draft.status = draftData.uploadStatus;
                                //更新状态
                                updateTask(draft);
                            }
                        }
                    }
                    //找不到数据，直接删除
                    if (!exist && (draft.status == 0 || draft.status == -1)) {//删除
                        // Drafts absent from the response are deleted only when their status is 0
                        // or -1; drafts with other statuses are kept.
                        deleteTask(draft);
                    }
                }
            }

            notifyListener();
        }

        @Override
        public void onError(Throwable t) {
            notifyListener();
        }
    };

    /**
     * The listener and the retry flag are stored first because notifyListener may run at the end
     * of this method when no svid is pending.
     */
    public void start(boolean retry, UploadListener listener) {
        this.retryEnabled = retry;
        this.listener = listener;
        tasks = getAllTasks();

        pendingTasks = new ArrayList<>();
        String svids = null;

        DraftEntity task;
        for (int i = 0, size = tasks.size(); i < size; ++i) {
            task = tasks.get(i);
            // Drafts in status -1, 0 or 3 with a positive svid are queried; for svids 11 and 12
            // the query string is 11,12.
            if ((task.status == -1 || task.status == 0 || task.status == 3)
                    && task.svid > 0) {
                if (svids == null) {
                    svids = String.valueOf(task.svid);
                } else {
                    svids = svids + "," + String.valueOf(task.svid);
                }
                pendingTasks.add(task);
            }

            // With retry on and no current entity in VideoUploadManager, drafts in status 2 or 3
            // are saved as 4. For svType 0 this changes the same object held in pendingTasks. A
            // status 3 draft is therefore still sent with the query, but as a 4 it is not deleted
            // if it is missing from the response.
            if (retry && !VideoUploadManager.getInstance(context).hasCurrentEntity()
                    && (task.status == 2 || task.status == 3)) {
                //更新为上传失败状态
                if (task.svType == 0) {
                    task.status = 4;
                    saveTask(task);
                } else if (task.svType == 1) {
                    List<DraftEntity> drafts = UploadManager.getInstance(context).getTasksByAid(task.svid);
                    for (DraftEntity draft : drafts) {
                        draft.status = 4;
                        saveTask(draft);
                    }
                }
            }
        }
        //查询转码状态
        if (svids != null) {
            // statusCallback handles the result and then calls notifyListener.
            PublishApi api = ApiServiceFactory.create(PublishApi.class);
            api.queryPublishItem(svids).enqueue(statusCallback);
        } else {//直接通知结束
            notifyListener();
        }
    }

    private void notifyListener() {
        // Failed drafts are read from the database for the current user; only status -1 and 4
        // count, and others are skipped. upFail is set only by a draft with needErrorHint 0, and
        // failHint keeps the text of the last such draft processed.
        boolean upFail = false;
        boolean hasFailData = false;
        String failHint = "";
        List<DraftEntity> failDrafts = dbHelper.getFailedDrafts(
                AccountService.getInstance().getUserId());
        for (DraftEntity draft : failDrafts) {
            //转码失败
            if (draft.status == -1) {
                if (draft.needErrorHint == 0) {
                    upFail = true;
                    failHint = "抱歉，你的作品转码失败，请点击查看。";
                }
                // With retry on, needErrorHint is set to 1 and saved, so this draft no longer sets
                // upFail on later runs.
                if (retryEnabled) {
                    draft.needErrorHint = 1;
                    saveTask(draft);
                }
            } else if (draft.status == 4) {//上传失败
                if (draft.needErrorHint == 0) {
                    upFail = true;
                    failHint = "抱歉，你的作品上传失败，请点击重试。";
                }
                if (retryEnabled) {
                    draft.needErrorHint = 1;
                    saveTask(draft);
                }
            } else {
                continue;
            }
            hasFailData = true;
        }
        if (listener != null) {
            listener.onFinished(upFail, hasFailData, failHint);
        }
    }

    /**
     * Receives the result of start. statusChange carries the upFail flag, which is true when a
     * failed draft still had needErrorHint 0. failHint is that draft's message, or an empty
     * string.
     */
    public interface UploadListener {
        /**
         * @param hasFail 是否存在转码或上传失败的数据
         */
        void onFinished(boolean statusChange, boolean hasFail, String failHint);
    }
}
