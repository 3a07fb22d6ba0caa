/*
 * Assembles an EditData object through chained calls that each return the builder, then stamps it
 * in build. Video and audio calls share a single timeline, the first in the list, created on first
 * use. Metadata calls fill topics, music, descriptions, item ids and config strings, creating
 * EditMetadata lazily. restoreFromBundle reads the same bundle keys that EditDataReader.toBundle
 * writes, so the two round-trip topics, music and statistics, and the hasAudio flag set by
 * addAudio ends up as property.isEdit.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.editor.bean.AudioFileClip;
import com.bilibili.bbq.editor.bean.AudioRes;
import com.bilibili.bbq.editor.bean.CommonAudioFileTrack;
import com.bilibili.bbq.editor.bean.EditData;
import com.bilibili.bbq.editor.bean.EditMetadata;
import com.bilibili.bbq.editor.bean.EditProperty;
import com.bilibili.bbq.editor.bean.Timeline;
import com.bilibili.bbq.editor.bean.TimelineMetadata;
import com.bilibili.bbq.editor.bean.TimelineProperty;
import com.bilibili.bbq.editor.bean.TimelineResources;
import com.bilibili.bbq.editor.bean.VideoClip;
import com.bilibili.bbq.editor.bean.VideoRes;
import com.bilibili.bbq.editor.bean.VideoTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class EditDataBuilder {
    /**
     * Becomes true only once addAudio receives a non-empty list. It is never reset, and build
     * copies it into property.isEdit.
     */
    private boolean hasAudio = false;
    private EditData editData;

    public EditDataBuilder() {
        this.editData = new EditData();
    }

    /**
     * Does nothing when videoResList is null; otherwise videoClipList must be non-null, since it
     * is iterated without a check. Resources are appended to the timeline and a new VideoTrack is
     * added on each call.
     */
    public EditDataBuilder addVideo(List<VideoRes> videoResList, List<VideoClip> videoClipList, boolean mute) {
        if (videoResList != null) {
            Timeline timeline = getOrCreateTimeline();
            if (timeline.resource == null) {
                timeline.resource = new TimelineResources();
            }
            if (timeline.resource.videoRes == null) {
                timeline.resource.videoRes = new ArrayList<>();
            }
            timeline.resource.videoRes.addAll(videoResList);
            VideoTrack track = new VideoTrack();
            track.videoClips = new ArrayList<>();
            long duration = 0;
            for (VideoClip clip : videoClipList) {
                track.videoClips.add(clip);
                // Track duration is the plain sum of clip durations; for example, clips of 3000
                // and 2000 give a track spanning 0 to 5000.
                duration += clip.duration;
            }
            track.duration = duration;
            track.inPoint = 0;
            track.outPoint = track.duration;
            track.rightVolume = 0.5f;
            track.leftVolume = 0.5f;
            track.mute = mute;
            track.visibility = true;
            track.zOrder = 0f;
            if (timeline.graphicTracks == null) {
                timeline.graphicTracks = new ArrayList<>();
            }
            timeline.graphicTracks.add(track);
        }
        return this;
    }

    /**
     * Each call adds a new audio track built from every audio resource already on the timeline,
     * not just those passed in, so a second call produces a track that repeats the clips of the
     * first.
     */
    public EditDataBuilder addAudio(List<AudioRes> audioResList) {
        if (audioResList != null) {
            Timeline timeline = getOrCreateTimeline();
            if (timeline.resource == null) {
                timeline.resource = new TimelineResources();
            }
            if (timeline.resource.audioRes == null) {
                timeline.resource.audioRes = new ArrayList<>();
            }
            timeline.resource.audioRes.addAll(audioResList);

            CommonAudioFileTrack track = new CommonAudioFileTrack();
            track.audioClips = new ArrayList<>();
            long duration = 0;
            for (AudioRes res : timeline.resource.audioRes) {
                AudioFileClip clip = new AudioFileClip();
                clip.resId = res.bgmId;
                clip.inPoint = 0;
                // res.duration is scaled by 1000 for the clip's outPoint, trimOut and duration, so
                // a resource with duration 15 yields a clip covering 0 to 15000. Every clip starts
                // at inPoint 0, while the track duration sums all of them.
                clip.outPoint = res.duration * 1000L;
                clip.speedRate = 1f;
                clip.rightVolume = 0.5f;
                clip.leftVolume = 0.5f;
                clip.mute = false;
                clip.trimIn = 0;
                clip.trimOut = clip.trimIn + res.duration * 1000L;
                clip.duration = res.duration * 1000L;
                track.audioClips.add(clip);
                duration += res.duration * 1000L;
            }
            track.duration = duration;
            track.inPoint = 0;
            track.outPoint = track.duration;
            track.mute = false;
            if (timeline.audioTracks == null) {
                timeline.audioTracks = new ArrayList<>();
            }
            timeline.audioTracks.add(track);
            // An empty list still adds an empty track but leaves hasAudio unchanged.
            if (!audioResList.isEmpty()) {
                hasAudio = true;
            }
        }
        return this;
    }

    /**
     * Reads the keys topicString, audioRes and statistics, skipping absent or empty entries, so a
     * bundle without them changes nothing; the bundle itself must be non-null.
     */
    public EditDataBuilder restoreFromBundle(Bundle bundle) {
        String topicText = bundle.getString("topicString", null);
        if (!TextUtils.isEmpty(topicText)) {
            addTopics(topicText);
        }
        AudioRes audioRes = bundle.getParcelable("audioRes");
        if (audioRes != null) {
            setMusic(audioRes);
        }
        Bundle descriptionBundle = bundle.getBundle("statistics");
        if (descriptionBundle != null) {
            putDescriptions(descriptionBundle);
        }
        return this;
    }

    /**
     * Replaces any earlier ids rather than appending to them; itemIds must be non-null.
     */
    public EditDataBuilder setItemIds(List<String> itemIds) {
        if (editData.metadata == null) {
            editData.metadata = new EditMetadata();
        }
        if (editData.metadata.itemIds == null) {
            editData.metadata.itemIds = new ArrayList<>();
        }
        editData.metadata.itemIds.clear();
        editData.metadata.itemIds.addAll(itemIds);
        return this;
    }

    public EditDataBuilder addTopics(String topicText) {
        // Splits on single spaces and keeps only tokens starting with '#', so "#a  b #c" keeps
        // "#a" and "#c" and drops the empty token between the two spaces. Topics accumulate across
        // calls and duplicates are kept.
        String[] topics = topicText.split(" ");
        if (editData.metadata == null) {
            editData.metadata = new EditMetadata();
        }
        if (editData.metadata.topics == null) {
            editData.metadata.topics = new ArrayList<>();
        }
        for (String t : topics) {
            if (!TextUtils.isEmpty(t) && t.startsWith("#")) {
                editData.metadata.topics.add(t);
            }
        }
        return this;
    }

    /**
     * Copies only non-empty string values and overwrites existing keys; a null bundle just ensures
     * metadata exists.
     */
    public EditDataBuilder putDescriptions(Bundle descriptionBundle) {
        if (editData.metadata == null) {
            editData.metadata = new EditMetadata();
        }
        if (descriptionBundle != null) {
            for (String key : descriptionBundle.keySet()) {
                String value = descriptionBundle.getString(key);
                if (!TextUtils.isEmpty(value)) {
                    editData.metadata.description.put(key, value);
                }
            }
        }
        return this;
    }

    public EditDataBuilder setMusic(AudioRes music) {
        if (music != null) {
            if (editData.metadata == null) {
                editData.metadata = new EditMetadata();
            }
            editData.metadata.musicName = music.name;
            editData.metadata.musicId = music.bgmId;
        }
        return this;
    }

    /**
     * Empty keys or values are ignored, so storing an empty string leaves any earlier value in
     * place, while a repeated key overwrites.
     */
    public EditDataBuilder putConfig(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (editData.metadata == null) {
                editData.metadata = new EditMetadata();
            }
            if (editData.metadata.configs == null) {
                editData.metadata.configs = new HashMap<>();
            }
            editData.metadata.configs.put(key, value);
        }
        return this;
    }

    /**
     * Only the first timeline is ever used; a new one gets id 1 and equal create and last-modify
     * times.
     */
    private Timeline getOrCreateTimeline() {
        if (editData.timelines == null) {
            editData.timelines = new ArrayList<>();
        }
        if (editData.timelines.isEmpty()) {
            Timeline tl = new Timeline();
            tl.metadata = new TimelineMetadata();
            TimelineProperty pt = new TimelineProperty();
            tl.property = pt;
            pt.createTime = System.currentTimeMillis();
            pt.lastmodify = pt.createTime;
            pt.id = 1;
            editData.timelines.add(tl);
            return tl;
        } else {
            return editData.timelines.get(0);
        }
    }

    /**
     * Returns the builder's own EditData instance, so later builder calls keep changing the
     * returned object.
     */
    public EditData build(Context context) {
        if (editData.metadata == null) {
            editData.metadata = new EditMetadata();
        }
        // The mid and the description entry create=record are written on every build, replacing
        // any "create" description restored earlier.
        editData.metadata.mid = AccountService.getInstance().getUserId();
        editData.metadata.description.put("create", "record");

        // The first build stamps the creation time, the package versionCode and an id equal to the
        // creation time; later builds only refresh lastModify.
        if (editData.property == null) {
            editData.property = new EditProperty();
            editData.property.createTime = System.currentTimeMillis();
            editData.property.lastModify = editData.property.createTime;
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                editData.property.version = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            editData.property.id = editData.property.createTime;
            editData.property.type = 0;
        } else {
            editData.property.lastModify = System.currentTimeMillis();
        }
        editData.property.stage = 1;
        editData.property.isEdit = hasAudio;
        return editData;
    }
}
