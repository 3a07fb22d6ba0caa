/*
 * Reads an EditData back into the pieces the capture code uses: video resources and clips, matched
 * audio resources, item ids, a bundle of topics, music and statistics, and config strings.
 * Timeline data comes only from the first timeline, through getTimeline. The getters tolerate a
 * null EditData and missing sections, mostly returning an empty list or null, and toBundle uses
 * the same keys that EditDataBuilder.restoreFromBundle reads.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

import android.os.Bundle;
import android.text.TextUtils;

import com.bilibili.bbq.editor.bean.AudioFileClip;
import com.bilibili.bbq.editor.bean.AudioRes;
import com.bilibili.bbq.editor.bean.AudioTrack;
import com.bilibili.bbq.editor.bean.CommonAudioFileTrack;
import com.bilibili.bbq.editor.bean.EditData;
import com.bilibili.bbq.editor.bean.GraphicTrack;
import com.bilibili.bbq.editor.bean.Timeline;
import com.bilibili.bbq.editor.bean.VideoClip;
import com.bilibili.bbq.editor.bean.VideoRes;
import com.bilibili.bbq.editor.bean.VideoTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditDataReader {
    private EditData editData;

    public EditDataReader(EditData editData) {
        this.editData = editData;
    }

    /**
     * Returns the stored videoRes list itself rather than a copy, which is null if the resource
     * section exists without one.
     */
    public List<VideoRes> getVideoRes() {
        Timeline timeline = getTimeline();
        if (timeline != null) {
            if (timeline.resource == null) {
                return new ArrayList<VideoRes>();
            } else {
                return timeline.resource.videoRes;
            }
        } else {
            return new ArrayList<VideoRes>();
        }
    }

    /**
     * Returns the clip list of the first VideoTrack that has clips, itself rather than a copy;
     * tracks of other GraphicTrack types are skipped.
     */
    public List<VideoClip> getVideoClips() {
        Timeline timeline = getTimeline();
        if (timeline != null) {
            List<GraphicTrack> tracks = timeline.graphicTracks;
            if (tracks != null && !tracks.isEmpty()) {
                for (GraphicTrack track : tracks) {
                    if (track instanceof VideoTrack) {
                        List<VideoClip> clips = ((VideoTrack) track).videoClips;
                        if (clips != null && !clips.isEmpty()) {
                            return clips;
                        }
                    }
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * Each clip's resId is looked up by bgmId among the timeline's audio resources. The result
     * follows clip order: a resource shared by two clips appears twice, and a clip with no match
     * adds nothing.
     */
    public List<AudioRes> getAudioResList() {
        List<AudioRes> audioResList = new ArrayList<>();
        Timeline timeline = getTimeline();
        if (timeline != null) {
            List<AudioTrack> tracks = timeline.audioTracks;
            List<AudioRes> audioResTotal;
            if (timeline.resource == null) {
                audioResTotal = null;
            } else {
                audioResTotal = timeline.resource.audioRes;
            }
            if (tracks != null && !tracks.isEmpty() && audioResTotal != null && !audioResTotal.isEmpty()) {
                // Only the first audio file track is read
                for (AudioTrack track : tracks) {
                    if (track instanceof CommonAudioFileTrack) {
                        List<AudioFileClip> clips = ((CommonAudioFileTrack) track).audioClips;
                        if (clips != null && !clips.isEmpty()) {
                            for (AudioFileClip clip : clips) {
                                long oriAudioId = clip.resId;
                                for (AudioRes audioRes : audioResTotal) {
                                    if (audioRes.bgmId == oriAudioId) {
                                        audioResList.add(audioRes);
                                    }
                                }
                            }
                        }
                        // The break sits inside the type check, so the first CommonAudioFileTrack
                        // ends the search even when its clip list is empty.
                        break;
                    }
                }
            }
        }
        return audioResList;
    }

    /**
     * Returns a new list each time, empty when no ids are stored.
     */
    public List<String> getItemIds() {
        List<String> itemIds = new ArrayList<>();
        if (editData != null && editData.metadata != null && editData.metadata.itemIds != null) {
            itemIds.addAll(editData.metadata.itemIds);
        }
        return itemIds;
    }

    /**
     * Returns null rather than an empty bundle when there are no topics, no music and no
     * descriptions; each part is added only when present.
     */
    public Bundle toBundle() {
        String topicString = getTopicString();
        AudioRes audioRes = getMusicRes();
        Bundle descriptionBundle = getDescriptionBundle();
        Bundle b = null;
        if (!TextUtils.isEmpty(topicString)) {
            b = new Bundle();
            b.putString("topicString", topicString);
        }
        if (audioRes != null) {
            if (b == null) {
                b = new Bundle();
            }
            b.putParcelable("audioRes", audioRes);
        }
        if (descriptionBundle != null) {
            if (b == null) {
                b = new Bundle();
            }
            b.putBundle("statistics", descriptionBundle);
        }
        return b;
    }

    /**
     * Appends a space after each topic, so ["#a", "#b"] becomes "#a #b ". An empty topic list
     * gives an empty string, which toBundle then leaves out, and EditDataBuilder.addTopics splits
     * this string back into the same topics.
     */
    public String getTopicString() {
        if (editData != null && editData.metadata != null && editData.metadata.topics != null) {
            String retStr = "";
            for (String topic : editData.metadata.topics) {
                retStr += topic + " ";
            }
            return retStr;
        }
        return null;
    }

    public Bundle getDescriptionBundle() {
        if (editData != null && editData.metadata != null && editData.metadata.description != null) {
            Bundle descriptionBundle = new Bundle();
            for (Map.Entry<String, String> entry : editData.metadata.description.entrySet()) {
                descriptionBundle.putString(entry.getKey(), entry.getValue());
            }
            // An empty description map yields null instead of an empty bundle.
            return descriptionBundle.isEmpty() ? null : descriptionBundle;
        }
        return null;
    }

    public AudioRes getMusicRes() {
        if (editData != null && editData.metadata != null) {
            AudioRes music = new AudioRes();
            music.bgmId = editData.metadata.musicId;
            music.name = editData.metadata.musicName;
            // A musicId of zero or less counts as no music.
            if (music.bgmId > 0) {
                return music;
            }
        }
        return null;
    }

    /**
     * Returns null for an empty key or when no configs are stored.
     */
    public String getConfig(String key) {
        if (TextUtils.isEmpty(key) || editData == null || editData.metadata == null || editData.metadata.configs == null) {
            return null;
        }
        return editData.metadata.configs.get(key);
    }

    private Timeline getTimeline() {
        if (editData != null) {
            if (editData.timelines != null && !editData.timelines.isEmpty()) {
                return editData.timelines.get(0);
            }
        }

        return null;
    }
}
