/*
 * Builds the export request (MuxInfo) for an edit project held in an EditVideoInfo, along with an
 * EditUseInfo summary of which edit features the project used. createMuxInfo takes the project's
 * clips, or rebuilds them from clip drafts when that list is empty. It then copies filter, music,
 * caption, transition, record and sticker data (mostly through clone calls) and the timeline's
 * fps, bitrate and size. Next it chooses an output path and calls createEditUseInfo to attach the
 * usage summary. Both methods only read from the EditVideoInfo and return new objects.
 */
package com.bilibili.bbq.editor.videoeditor.editdata;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.bbq.AppInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.caption.CaptionInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.EditorMusicInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClipDraft;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BMusic;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.EditUseInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.mux.MuxInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.transition.TransitionInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;
import com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditFxStickerClip;

import java.util.ArrayList;
import java.util.List;

public class EditExportHelper {
    /**
     * crete muxInfo.
     */
    public static MuxInfo createMuxInfo(Context context, EditVideoInfo editVideoInfo) {
        MuxInfo muxInfo = new MuxInfo();

        muxInfo.bClipList = editVideoInfo.getEditVideoClip().getBClipListExcludeRoleThemeClone();
        // When the clip list is empty, one BClip is made per draft, copying its id, path,
        // rotation, play rate and trim in/out as start/end times; other BClip fields keep their
        // defaults. The draft list must be non-null here because it is iterated directly.
        if (VideoEditUtils.isListEmpty(muxInfo.bClipList)) {
            List<BClip> bClipList = new ArrayList<>();
            List<BClipDraft> bClipDraftList = editVideoInfo.getEditVideoClip().getBClipDraftList();
            for (BClipDraft bClipDraft : bClipDraftList) {
                BClip bClip = new BClip();
                bClip.id = bClipDraft.getId();
                bClip.videoPath = bClipDraft.getFilePath();
                bClip.setRotation(bClipDraft.getRotation());
                bClip.playRate = bClipDraft.getPlayRate();
                bClip.startTime = bClipDraft.getTrimIn();
                bClip.endTime = bClipDraft.getTrimOut();

                bClipList.add(bClip);
            }
            muxInfo.bClipList = bClipList;
        }
        for (BClip bClip : muxInfo.bClipList) {
        }

        // Filter and music are cloned only when present, so these MuxInfo fields stay null when
        // the project has none.
        if (editVideoInfo.getFilterInfo() != null) {
            muxInfo.bFilterInfoBean = editVideoInfo.getFilterInfo().clone();
        }

        if (editVideoInfo.getBMusic() != null) {
            muxInfo.bMusic = editVideoInfo.getBMusic().clone();
        }

        muxInfo.editorMusicInfo = editVideoInfo.getEditorMusicInfoClone();

        muxInfo.captionInfoList = editVideoInfo.getCaptionInfoListClone();

        muxInfo.transitionInfoList = editVideoInfo.getTransitionInfoListClone();

        muxInfo.recordInfoList = editVideoInfo.getRecordInfoListClone();

        muxInfo.editFxStickerClips = editVideoInfo.getEditFxStickerClipListClone();

        // Unlike the neighbouring fields, the effect clip list is stored as getEffectClipList
        // returns it, without a clone call; captureUsageInfo and transform2DFxInfoList below are
        // handled the same way.
        muxInfo.effectClipList = editVideoInfo.getEffectClipList();

        muxInfo.from = editVideoInfo.getCaller();

        muxInfo.videoFrom = editVideoInfo.getVideoSrc();

        muxInfo.nativeVolumn = editVideoInfo.getNativeVolume();

        // Total duration comes from the edit clip, while fps, bitrate and frame size come from the
        // timeline info base; each getter in these chains must return non-null.
        muxInfo.allDuration = editVideoInfo.getEditVideoClip().getVideoDuration();

        muxInfo.videoFps = editVideoInfo.getEditNvsTimelineInfoBase().getFps();

        muxInfo.videoBitrate = editVideoInfo.getEditNvsTimelineInfoBase().getVideoBitrate();

        muxInfo.videoWidth = editVideoInfo.getEditNvsTimelineInfoBase().getVideoSize().getWidth();

        muxInfo.videoHeight = editVideoInfo.getEditNvsTimelineInfoBase().getVideoSize().getHeight();

        // With no mux path set (null or empty), the output goes to the trim directory under a name
        // from the current time in milliseconds, e.g. "<trimDir>/<millis>.mp4"; otherwise the
        // given path is used as is.
        if (TextUtils.isEmpty(editVideoInfo.getMuxFilePath())) {
            muxInfo.dstMediaPath = VideoEditUtils.getTrimDir(context.getApplicationContext())
                    + "/" + System.currentTimeMillis() + ".mp4";
        } else {
            muxInfo.dstMediaPath = editVideoInfo.getMuxFilePath();
        }

        // The usage summary is computed from the project itself, not from the copies placed in
        // muxInfo above.
        muxInfo.editUseInfo = createEditUseInfo(editVideoInfo);

        muxInfo.captureUsageInfo = editVideoInfo.getCaptureUsageInfo();

        muxInfo.transform2DFxInfoList = editVideoInfo.getTransform2DFxInfoList();

        muxInfo.title = editVideoInfo.getTitle();

        muxInfo.idx = editVideoInfo.getIdx();

        muxInfo.materialsInfoBean = editVideoInfo.getMaterialsInfoBean(editVideoInfo);
        return muxInfo;
    }


    /**
     * collect edit use data declaration.
     */
    public static EditUseInfo createEditUseInfo(EditVideoInfo editVideoInfo) {
        // A null project yields null rather than an empty summary.
        if (editVideoInfo == null) {
            return null;
        }

        EditUseInfo editUseInfo = new EditUseInfo();
        if (editVideoInfo.getBClipList() != null) {
            for (BClip bClip : editVideoInfo.getBClipList()) {
                // useSpeed becomes true if any clip's rate is not exactly 1.0f, e.g. 0.5 or 2.0;
                // once set, later clips never clear it.
                if (bClip.playRate != 1.0f) {
                    editUseInfo.useSpeed = true;
                }
            }
        }

        if (editVideoInfo.getRecordInfoList() != null && editVideoInfo.getRecordInfoList().size() > 0) {
            editUseInfo.useRecord = true;
        }

        EditorMusicInfo musicInfo = editVideoInfo.getEditorMusicInfo();
        if (musicInfo != null) {
            // One bgmSid per music entry, in list order with duplicates kept; muscicIds stays
            // unset when there is no music.
            if (VideoEditUtils.isListNotEmpty(musicInfo.bMusicList)) {
                List<Long> ids = new ArrayList<>();
                for (BMusic bMusic : musicInfo.bMusicList) {
                    ids.add(bMusic.bgmSid);
                }
                editUseInfo.muscicIds = ids;
            }
        }

        List<TransitionInfo> transitionInfoList = editVideoInfo.getTransitionInfoList();
        if (!VideoEditUtils.isListEmpty(transitionInfoList)) {
            List<Integer> ids = new ArrayList<>();
            for (TransitionInfo transitionInfo : transitionInfoList) {
                // Entries with selectId -1 are skipped, so [3, -1, 5] gives [3, 5]; if all are -1
                // the result is an empty, non-null list.
                if (transitionInfo.selectId != -1) {
                    ids.add(transitionInfo.selectId);
                }
            }
            editUseInfo.transIds = ids;
        }

        if (editVideoInfo.getCaptionInfoList() != null && editVideoInfo.getCaptionInfoList().size() > 0) {
            List<Integer> ids = new ArrayList<>();
            List<Integer> fontIds = new ArrayList<>();
            // Template and font ids are filled in step, so index i of both lists refers to the
            // same caption.
            for (CaptionInfo captionInfo : editVideoInfo.getCaptionInfoList()) {
                ids.add(captionInfo.idTmp);
                fontIds.add(captionInfo.idFont);
            }
            editUseInfo.captionTempIds = ids;
            editUseInfo.captionFontIds = fontIds;
        }

        if (editVideoInfo.getFilterInfo() != null) {
            List<Integer> ids = new ArrayList<>();
            ids.add(editVideoInfo.getFilterInfo().getId());
            editUseInfo.filterIds = ids;
        }

        if (!VideoEditUtils.isListEmpty(editVideoInfo.getEditFxStickerClipList())) {
            List<Integer> ids = new ArrayList<>();
            for (EditFxStickerClip editFxStickerClip : editVideoInfo.getEditFxStickerClipList()) {
                // Only type-1 stickers with a non-null sticker are counted; the list is set even
                // if no sticker qualifies.
                if (editFxStickerClip.getStickerType() == 1
                        && editFxStickerClip.getEditFxSticker() != null) {
                    ids.add(editFxStickerClip.getEditFxSticker().getId());
                }
            }
            editUseInfo.stickerIds = ids;
        }

        // fromCamera is set only when an AppInfo instance exists and its channel id is exactly
        // "2".
        if (AppInfo.getInstance() != null && "2".equals(AppInfo.getInstance().getChannelId())) {
            editUseInfo.fromCamera = true;
        }

        // getBClipDraftList must not return null, because size() is called on it. Both counters
        // are reset first, and then each draft adds to one of them.
        List<BClipDraft> bClipDraftList = editVideoInfo.getBClipDraftList();
        editUseInfo.picCount = 0;
        editUseInfo.videoCount = 0;
        // media type 1 is a video, 0 is a picture
        for (int i = 0; i < bClipDraftList.size(); i++) {
            BClipDraft draft = bClipDraftList.get(i);
            // Null drafts and media types other than 0 and 1 are counted in neither, so types [1,
            // 0, 1, 2] give videoCount 2 and picCount 1.
            if (draft != null && draft.getMediaType() == 1) {
                editUseInfo.videoCount += 1;
             } else if (draft != null && draft.getMediaType() == 0) {
                editUseInfo.picCount += 1;
            }
        }

        return editUseInfo;
    }
}
