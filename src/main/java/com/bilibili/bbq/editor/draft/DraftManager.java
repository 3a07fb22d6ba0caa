/*
 * Saves video-edit drafts as directories under the app's external "user_data/drafts" folder, one
 * folder per mid and inside it one per draft id. Each draft folder holds copies of the media and
 * license files the draft refers to, plus an "editdata" JSON file of the whole EditData. saveDraft
 * runs writeDraft and loadDrafts runs scanDrafts on a background task, then passes the result to a
 * callback on the UI thread. Before serializing, writeDraft rewrites the resource paths inside the
 * caller's EditData to point at the copies. writeDraft, scanDrafts and loadEditData are
 * synchronized on the singleton, so they never interleave; scanning and loading delete a draft
 * folder whose editdata is missing, unreadable or made for another mid.
 */
package com.bilibili.bbq.editor.draft;

import android.content.Context;
import android.text.TextUtils;

import app.common.StreamUtils;

import bolts.Task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.bilibili.bbq.editor.bean.AudioFxRes;
import com.bilibili.bbq.editor.bean.AudioRes;
import com.bilibili.bbq.editor.bean.EditData;
import com.bilibili.bbq.editor.bean.FilterRes;
import com.bilibili.bbq.editor.bean.FontRes;
import com.bilibili.bbq.editor.bean.ImageRes;
import com.bilibili.bbq.editor.bean.StickerRes;
import com.bilibili.bbq.editor.bean.Timeline;
import com.bilibili.bbq.editor.bean.TimelineResources;
import com.bilibili.bbq.editor.bean.VideoFxRes;
import com.bilibili.bbq.editor.bean.VideoRes;
import com.bilibili.bbq.editor.bean.VideoTransitionRes;
import com.bilibili.bbq.utils.misc.FileUtils;
import app.common.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class DraftManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DraftManager instance;

    /**
     * Lazy double-checked singleton: only the context passed on the first call sets draftDir, and
     * contexts passed later are ignored.
     */
    public static DraftManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DraftManager.class) {
                if (instance == null) {
                    instance = new DraftManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * If external storage gives no directory, or it can't be created, the constructor returns
     * early and draftDir stays null.
     */
    private DraftManager(Context context) {
        File root = context.getExternalFilesDir("user_data");
        if (root == null) {
            return;
        }

        if (!((root.exists() && root.isDirectory()) || root.mkdirs())) {
            return;
        }

        draftDir = new File(root, "drafts");
        if (!draftDir.exists()) {
            draftDir.mkdir();
        } else if (!draftDir.isDirectory()) {
            draftDir.delete();
            draftDir.mkdir();
        }
    }

    /**
     * Root of all drafts; set once in the constructor and read by every other method to build
     * per-mid and per-draft paths.
     */
    private File draftDir;

    private Integer saveDraftTask(EditData editData) throws Exception {
        return writeDraft(editData);
    }

    /**
     * writeDraft runs on a background thread; its int code is then turned into a callback call on
     * the UI thread by dispatchSaveResult.
     */
    public void saveDraft(EditData editData, SaveCallback callback) {
        Task
                .callInBackground(() -> saveDraftTask(editData))
                .continueWith(task -> dispatchSaveResult(callback, task), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Maps writeDraft codes to callbacks: 0 calls onSuccess, 2 (low disk) and 3 (draft limit)
     * share one out-of-space message, and 1, 4, 5 or any other code get the generic failure
     * message. A null callback means the result is dropped.
     */
    private static Object dispatchSaveResult(SaveCallback callback, Task task) throws Exception {
        int res = (int) task.getResult();
        if (callback != null) {
            switch (res) {
                case 0:
                    callback.onSuccess();
                    break;
                case 1:
                    callback.onFailure("保存失败");
                    break;
                case 2:
                    callback.onFailure("草稿箱空间不足，保存失败");
                    break;
                case 3:
                    callback.onFailure("草稿箱空间不足，保存失败");
                    break;
                case 4:
                    callback.onFailure("保存失败");
                    break;
                case 5:
                    callback.onFailure("保存失败");
                    break;
                default:
                    callback.onFailure("保存失败");
            }
        }

        return null;
    }

    /**
     * Returns 0 on success, 1 for missing fields or a non-positive id or mid, 2 when disk space is
     * short, 3 when the per-mid limit is reached, 4 when a folder can't be created and 5 when
     * copying or writing fails. It changes the caller's EditData in place: lastModify, stage,
     * every copied resource path and the cover.
     */
    private synchronized int writeDraft(EditData editData) {
        // 验证字段合法性
        if (editData == null) {
            BLog.e("DraftManager", "invalid edit data");
            return 1;
        }
        if (editData.property == null || editData.metadata == null || editData.timelines == null) {
            return 1;
        }

        long draftID = editData.property.id;
        long mid = editData.metadata.mid;
        if (draftID <= 0 || mid <= 0) {
            return 1;
        }
        // 上次编辑时间
        editData.property.lastModify = System.currentTimeMillis();
        editData.property.stage = 3;

        //准备存放根目录
        File historyRoot = new File(draftDir, String.valueOf(mid));
        if (!historyRoot.exists()) {
            if (!historyRoot.mkdir()) {
                return 4;
            }
        } else if (!historyRoot.isDirectory()) {
            if (!(historyRoot.delete() && historyRoot.mkdir())) {
                return 4;
            }
        }

        //检查历史数量
        long editCount = 0;
        // The count takes every entry under the mid folder, plain files included, the same number
        // getDraftCount reports; a null listing counts as 0.
        File[] fs = historyRoot.listFiles();
        if (fs != null) {
            editCount = fs.length;
        }
        // Above 50 entries even an update to an existing draft is refused. At exactly 50 an
        // existing draft can still be overwritten, but a new id is refused below; for example,
        // with 50 drafts, saving existing id 7 goes on while a new id returns 3.
        if (editCount > 50) {
            return 3;
        }

        //准备保存的目录，不存在需要新建
        File draftRoot = new File(historyRoot, String.valueOf(draftID));
        if (!draftRoot.exists()) {
            //当正好是50个时，不能保存
            if (editCount == 50) {
                return 3;
            }
            if (!draftRoot.mkdir()) {
                return 4;
            }
        } else if (!draftRoot.isDirectory()) {
            if (!(draftRoot.delete() && draftRoot.mkdir())) {
                return 4;
            }
        }

        // Parallel lists: the file at index i of srcFiles is copied to the file at index i of
        // targetFiles.
        List<File> srcFiles = new ArrayList<>();
        List<File> targetFiles = new ArrayList<>();
        for (Timeline timeline : editData.timelines) {
            TimelineResources r = timeline.resource;
            // Timelines without resources add nothing to copy.
            if (r == null) {
                continue;
            }
            //collect resources
            collectResources(r, draftRoot, srcFiles, targetFiles);
        }
        // cover path
        if (!TextUtils.isEmpty(editData.metadata.cover)) {
            File oldFile = new File(editData.metadata.cover);
            if (oldFile.exists()) {
                File newFile = new File(draftRoot, oldFile.getName());
                editData.metadata.cover = newFile.getAbsolutePath();
                srcFiles.add(oldFile);
                targetFiles.add(newFile);
            } else {
                editData.metadata.cover = "";
            }
        }

        // 拷贝后至少保留50M空间
        final long reserverdSize = 50 * 1024 * 1024;
        if (totalFileSize(srcFiles) + reserverdSize >= FileUtils.availableSpace(draftRoot.getAbsolutePath())) {
            BLog.e("DraftManager", "not enough disk size");
            return 2;
        }

        //拷贝文件，失败时删除目录
        if (!copyFiles(srcFiles, targetFiles)) {
            deleteRecursively(draftRoot);
            return 5;
        }
        //写入editData文件
        File edit = new File(draftRoot, "editdata");
        OutputStream os = null;
        try {
            try {
                os = new FileOutputStream(edit);
                os.write(com.alibaba.fastjson.JSON.toJSONBytes(
                        editData, SerializerFeature.WriteClassName));
            } catch (Exception e) {
                BLog.e("DraftManager", "write editdata error");
                deleteRecursively(draftRoot);
                return 5;
            }
        } finally {
            // The finally block also closes the stream when the catch returns 5.
            if (os != null) {
                IoUtils.closeQuietly(os);
            }
        }

        return 0;
    }

    /**
     * For each resource kind, each non-empty lic, license or path whose file exists is pointed at
     * a file of the same name directly inside draftRoot, and the source and target pair is queued.
     * A missing file keeps its old path and adds no pair. On a re-save the paths already lie in
     * draftRoot, so they map to themselves.
     */
    private void collectResources(TimelineResources r, File draftRoot, List<File> srcFiles, List<File> targetFiles) {
        if (r.stickerRes != null) {
            for (StickerRes res : r.stickerRes) {
                if (!TextUtils.isEmpty(res.lic)) {
                    File old = new File(res.lic);
                    if (old.exists()) {
                        File newLic = new File(draftRoot, old.getName());
                        res.lic = newLic.getAbsolutePath();
                        srcFiles.add(old);
                        targetFiles.add(newLic);
                    }
                }
                if (!TextUtils.isEmpty(res.path)) {
                    File old = new File(res.path);
                    if (old.exists()) {
                        File newPath = new File(draftRoot, old.getName());
                        res.path = newPath.getAbsolutePath();
                        srcFiles.add(old);
                        targetFiles.add(newPath);
                    }
                }
            }
        }
        // Video resources carry only a path, no license.
        if (r.videoRes != null) {
            for (VideoRes res : r.videoRes) {
                if (!TextUtils.isEmpty(res.path)) {
                    File old = new File(res.path);
                    if (old.exists()) {
                        File newPath = new File(draftRoot, old.getName());
                        res.path = newPath.getAbsolutePath();
                        srcFiles.add(old);
                        targetFiles.add(newPath);
                    }
                }
            }
        }
        if (r.videoFxRes != null) {
            for (VideoFxRes res : r.videoFxRes) {
                if (!TextUtils.isEmpty(res.lic)) {
                    File old = new File(res.lic);
                    if (old.exists()) {
                        File newLic = new File(draftRoot, old.getName());
                        res.lic = newLic.getAbsolutePath();
                        srcFiles.add(old);
                        targetFiles.add(newLic);
                    }
                }
                if (!TextUtils.isEmpty(res.path)) {
                    File old = new File(res.path);
                    if (old.exists()) {
                        File newPath = new File(draftRoot, old.getName());
                        res.path = newPath.getAbsolutePath();
                        srcFiles.add(old);
                        targetFiles.add(newPath);
                    }
                }
            }
        }
        // Audio resources carry only a path.
        if (r.audioRes != null) {
            for (AudioRes res : r.audioRes) {
                if (!TextUtils.isEmpty(res.path)) {
                    File old = new File(res.path);
                    if (old.exists()) {
                        File newPath = new File(draftRoot, old.getName());
                        res.path = newPath.getAbsolutePath();
                        srcFiles.add(old);
                        targetFiles.add(newPath);
                    }
                }
            }
        }
        // Audio effects name their license field "license", not "lic".
        if (r.audioFxRes != null) {
            for (AudioFxRes res : r.audioFxRes) {
                if (!TextUtils.isEmpty(res.license)) {
                    File old = new File(res.license);
                    if (old.exists()) {
                        File newLic = new File(draftRoot, old.getName());
                        res.license = newLic.getAbsolutePath();
                        srcFiles.add(old);
                        targetFiles.add(newLic);
                    }
                }
                if (!TextUtils.isEmpty(res.path)) {
                    File old = new File(res.path);
                    if (old.exists()) {
                        File newPath = new File(draftRoot, old.getName());
                        res.path = newPath.getAbsolutePath();
                        srcFiles.add(old);
                        targetFiles.add(newPath);
                    }
                }
            }
        }
        if (r.filterRes != null) {
            for (FilterRes res : r.filterRes) {
                if (!TextUtils.isEmpty(res.lic)) {
                    File old = new File(res.lic);
                    if (old.exists()) {
                        File newLic = new File(draftRoot, old.getName());
                        res.lic = newLic.getAbsolutePath();
                        srcFiles.add(old);
                        targetFiles.add(newLic);
                    }
                }
                if (!TextUtils.isEmpty(res.path)) {
                    File old = new File(res.path);
                    if (old.exists()) {
                        File newPath = new File(draftRoot, old.getName());
                        res.path = newPath.getAbsolutePath();
                        srcFiles.add(old);
                        targetFiles.add(newPath);
                    }
                }
            }
        }
        if (r.fontRes != null) {
            for (FontRes res : r.fontRes) {
                if (!TextUtils.isEmpty(res.lic)) {
                    File old = new File(res.lic);
                    if (old.exists()) {
                        File newLic = new File(draftRoot, old.getName());
                        res.lic = newLic.getAbsolutePath();
                        srcFiles.add(old);
                        targetFiles.add(newLic);
                    }
                }
                if (!TextUtils.isEmpty(res.path)) {
                    File old = new File(res.path);
                    if (old.exists()) {
                        File newPath = new File(draftRoot, old.getName());
                        res.path = newPath.getAbsolutePath();
                        srcFiles.add(old);
                        targetFiles.add(newPath);
                    }
                }
            }
        }

        // Image resources carry only a path.
        if (r.imageRes != null) {
            for (ImageRes res : r.imageRes) {
                if (!TextUtils.isEmpty(res.path)) {
                    File old = new File(res.path);
                    if (old.exists()) {
                        File newPath = new File(draftRoot, old.getName());
                        res.path = newPath.getAbsolutePath();
                        srcFiles.add(old);
                        targetFiles.add(newPath);
                    }
                }
            }
        }

        if (r.transitionRes != null) {
            for (VideoTransitionRes res : r.transitionRes) {
                if (!TextUtils.isEmpty(res.lic)) {
                    File old = new File(res.lic);
                    if (old.exists()) {
                        File newLic = new File(draftRoot, old.getName());
                        res.lic = newLic.getAbsolutePath();
                        srcFiles.add(old);
                        targetFiles.add(newLic);
                    }
                }
                if (!TextUtils.isEmpty(res.path)) {
                    File old = new File(res.path);
                    if (old.exists()) {
                        File newPath = new File(draftRoot, old.getName());
                        res.path = newPath.getAbsolutePath();
                        srcFiles.add(old);
                        targetFiles.add(newPath);
                    }
                }
            }
        }
    }

    /**
     * Sums File.length over the list; a file that no longer exists adds 0.
     */
    private long totalFileSize(List<File> files) {
        int count = files.size();
        long size = 0;
        for (int i = 0; i < count; i++) {
            File file = files.get(i);
            size += file.length();
        }

        return size;
    }

    /**
     * Copies pair by pair and stops at the first exception, returning false with the earlier
     * copies left for the caller to delete. File.equals compares paths, so a source already at its
     * target, as on a re-save, is not copied onto itself.
     */
    private boolean copyFiles(List<File> srcFiles, List<File> targetFiles) {
        int count = srcFiles.size();
        for (int i = 0; i < count; i++) {
            try {
                if (!srcFiles.get(i).equals(targetFiles.get(i))) {
                    FileUtils.copyFile(srcFiles.get(i), targetFiles.get(i));
                }
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the number of entries under the mid folder, counting plain files and folders without
     * editdata alike, the same count writeDraft checks against its limit of 50. A non-positive mid
     * or a missing folder gives 0.
     */
    public int getDraftCount(long mid) {
        if (mid <= 0) {
            return 0;
        }

        File historyRoot = new File(draftDir, String.valueOf(mid));
        if (!(historyRoot.exists() && historyRoot.isDirectory())) {
            return 0;
        }

        File[] fs = historyRoot.listFiles();
        if (fs == null) {
            return 0;
        }

        for (File f : fs) {
            if (!f.isDirectory()) {
                continue;
            }

            File[] fss = f.listFiles();
            if (fss == null) {
                continue;
            }

            for (File ff : fss) {
                if (ff.getName().equalsIgnoreCase("editdata")) {
                    break;
                }
            }
        }

        return fs.length;
    }

    /**
     * Returns true when there is nothing to delete: a non-positive mid, a missing mid folder or a
     * missing id folder. It returns false only when deleteRecursively fails, and it doesn't take
     * the lock the save and scan methods use.
     */
    public boolean deleteDraft(long mid, long id) {
        // 如果mid不存在，直接返回删除成功
        if (mid <= 0) {
            return true;
        }

        // 如果mid目录不存在，直接返回删除成功
        File historyRoot = new File(draftDir, String.valueOf(mid));
        if (!(historyRoot.exists() && historyRoot.isDirectory())) {
            return true;
        }

        // 如果id目录存在
        File draftRoot = new File(historyRoot, String.valueOf(id));
        if (draftRoot.exists() && draftRoot.isDirectory())
            return deleteRecursively(draftRoot);
        else
            return true;
    }

    /**
     * Deletes depth first and stops at the first entry that can't be removed, leaving the rest in
     * place. A plain file is deleted directly; a path that doesn't exist returns false from
     * delete.
     */
    private boolean deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (!deleteRecursively(f)) {
                        return false;
                    }
                }
            }
        }

        return dir.delete();
    }

    private List loadDraftsTask(long mid) throws Exception {
        return scanDrafts(mid);
    }

    /**
     * scanDrafts runs on a background thread, and dispatchLoadResult hands its list to the
     * callback on the UI thread.
     */
    public void loadDrafts(long mid, DraftListCallback callback) {
        Task
                .callInBackground(() -> loadDraftsTask(mid))
                .continueWith(task -> dispatchLoadResult(callback, task), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * scanDrafts itself never returns null, so onError is reached only when the background call
     * yields no result.
     */
    private static Object dispatchLoadResult(DraftListCallback callback, Task task) throws Exception {
        List resultList = (List) task.getResult();
        if (callback != null) {
            if (resultList == null) {
                callback.onError("read local data error");
            } else {
                callback.onLoaded(resultList);
            }
        }
        return null;
    }

    /**
     * Works only inside the given mid's folder; a missing or unlistable folder yields an empty
     * list.
     */
    private synchronized List<DraftMetaBean> scanDrafts(long mid) {
        // 扫描草稿箱目录，每个目录都取出editdata验证合法性，不合法的目录会被删除
        List<DraftMetaBean> list = new ArrayList<>();
        File historyRoot = new File(draftDir, String.valueOf(mid));
        if (!historyRoot.exists() || !historyRoot.isDirectory()) {
            return list;
        }
        File[] fs = historyRoot.listFiles();
        if (fs == null) {
            return list;
        }
        for (File f : fs) {
            // Deletion is the default: only a folder whose editdata parses, has property and
            // metadata and matches this mid clears it, so stray plain files are deleted too.
            boolean shouldDelete = true;
            if (f.isDirectory()) {
                File edit = new File(f, "editdata");
                if (edit.exists() && edit.isFile()) {
                    EditData editData = null;
                    FileInputStream fis = null;
                    try {
                        try {
                            fis = new FileInputStream(edit);
                            String sjson = StreamUtils.readText(fis);
                            // A read or parse exception is only printed; editData stays null and
                            // the folder counts as invalid.
                            editData = JSON.parseObject(sjson, EditData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } finally {
                        if (fis != null) {
                            IoUtils.closeQuietly(fis);
                        }
                    }

                    if (editData != null) {
                        if (editData.property != null && editData.metadata != null) {
                            // A draft whose stored mid differs from the folder it sits in is
                            // removed, not listed.
                            if (editData.metadata.mid == mid) {
                                shouldDelete = false;
                                // Id, cover, title and lastModify are copied out for display, and
                                // the full EditData is kept in rawData so the comparator and
                                // callers can reach it.
                                DraftMetaBean metaBean = new DraftMetaBean();
                                metaBean.id = editData.property.id;
                                metaBean.cover = editData.metadata.cover;
                                metaBean.title = editData.metadata.title;
                                metaBean.lastModify = editData.property.lastModify;
                                metaBean.rawData = editData;
                                list.add(metaBean);
                            }
                        }
                    }
                }
            }

            if (shouldDelete) {
                deleteRecursively(f);
            }
        }

        if (!list.isEmpty()) {
            // 按最后修改时间倒序
            Collections.sort(list, (left, right) -> {
                // Newest first. The sign of the long difference is returned instead of casting it
                // to int, which could truncate. For example, 2000 vs 1000 gives diff 1000, so right
                // sorts first.
                long diff = right.rawData.property.lastModify - left.rawData.property.lastModify;
                if (diff > 0) {
                    return 1;
                }
                if (diff < 0) {
                    return -1;
                }
                return 0;
            });
        }

        return list;
    }

    /**
     * Returns the parsed draft, or null if the mid or id folder is missing or the editdata is
     * invalid. The id folder is deleted only when it exists but its editdata is missing,
     * unreadable, lacks property or metadata, or names another mid; the stored property.id is not
     * compared with the id asked for.
     */
    public synchronized EditData loadEditData(long mid, long id) {
        File historyRoot = new File(draftDir, String.valueOf(mid));
        if ((historyRoot.exists() && historyRoot.isDirectory())) {
            // 如果id目录存在
            File draftRoot = new File(historyRoot, String.valueOf(id));
            if (draftRoot.exists() && draftRoot.isDirectory()) {
                File edit = new File(draftRoot, "editdata");
                if (edit.exists() && edit.isFile()) {
                    EditData editData = null;
                    FileInputStream fis = null;
                    try {
                        try {
                            fis = new FileInputStream(edit);
                            String sjson = StreamUtils.readText(fis);
                            editData = JSON.parseObject(sjson, EditData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } finally {
                        if (fis != null) {
                            IoUtils.closeQuietly(fis);
                        }
                    }

                    if (editData != null) {
                        if (editData.property != null && editData.metadata != null) {
                            if (editData.metadata.mid == mid) {
                                return editData;
                            }
                        }
                    }
                }
                // editdata missing or invalid, delete the dir
                deleteRecursively(draftRoot);
            }
        }

        return null;
    }

    /**
     * Called on the UI thread by dispatchSaveResult; onFailure receives a message meant for the
     * user.
     */
    public interface SaveCallback {
        void onSuccess();
        void onFailure(String msg);
    }

    /**
     * onLoaded receives the drafts sorted newest first; onError receives a fixed English message.
     */
    public interface DraftListCallback {
        void onLoaded(List<DraftMetaBean> draftMetaBean);
        void onError(String msg);
    }
}
