/*
 * Represents a video track: on top of the fields inherited from GraphicTrack, it adds track-level
 * volume and mute plus lists of clips, effects, filters and transitions. fastjson reads and writes
 * it by the @JSONField names and gives it the type name "video_track". For Parcel transport the
 * base class writes its fields first and this class appends its own; the constructor reads in that
 * same order after super(in). Creating a track from a parcel goes through GraphicTrack.CREATOR,
 * whose result is cast to VideoTrack.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.List;

/**
 * {
 *             "id":"audio-adwd-1",
 *             "name":"音轨1",
 *             "type":"audio_track",
 *             "transform": {
 *                 "translateX": 100,
 *                 "translateY": 100,
 *                 "rotate": 90,
 *                 "scaleX": 1.2,
 *                 "scaleY": 1.2
 *             },
 *             "isVisitable":true,
 *             "dynamicInfo":[
 *
 *                 {
 *                     "type":"template",
 *                     "info":[
 *                         {
 *                             "key":"stickertext_01",
 *                             "clipId":"adwojdoajwo-1",
 *                             "type":"string",
 *                             "val":"枯藤老",
 *                         },
 *                         {
 *                             "key":"stickersubh_01",
 *                             "clipId":"adwojdoajwo-2",
 *                             "type":"string",
 *                             "val":"小标题",
 *                         },
 *                         {
 *                             "key":"stickerurl_01",
 *                             "clipId":"adwojdoajwo-1",
 *                             "type":"image",
 *                             "val":"https://material.example/sticker/sample",
 *                         }
 *                     ]
 *                 },
 *                 {
 *                     "type":"textsticker",
 *                     "info":[
 *                         {
 *                             "key":"stickertext_02",
 *                             "clipId":"adwojdoajwo-1",
 *                             "type":"string",
 *                             "val":"枯藤老",
 *                         },
 *                         {
 *                             "key":"stickersubh_02",
 *                             "clipId":"adwojdoajwo-2",
 *                             "type":"string",
 *                             "val":"小标题",
 *                         }
 *                     ]
 *                 }
 *             ],
 *             "speedRate": 1,
 *             "leftVolume": 0.5,
 *             "rightVolume": 0.5,
 *             "mute": true,
 *             "fx": [
 *
 *                 {
 *                     "resId": "fxid1",
 *                     "id": "id1",
 *                     "inPoint": 10000,
 *                     "outPoint": 13240,
 *                     "duration:":50000,
 *                     "locked": false,
 *                     "isPreset": false,
 *                     "bindClipId": "adwojdoajwo-1"
 *                 },
 *                 {
 *                     "resId": "fxid2",
 *                     "id": "id2",
 *                     "inPoint": 18000,
 *                     "outPoint": 20000,
 *                     "duration:":50000,
 *                     "locked": false,
 *                     "isPreset": false,
 *                     "bindClipId": "adwojdoajwo-2"
 *                 }
 *             ],
 *             "filter":[
 *                 {
 *                       "resId":"filterid33",
 *                       "filterId":"126",
 *                       "filterType":123,
 *                       "density":1.5f,
 *                       "inPoint":10000,
 *                       "outPoint":13000,
 *                       "locked":false,
 *                       "isPreset":false,
 *                     },
 *               ],
 *             "videoClips": [
 *                 {
 *                     "resId": "sampleid123",
 *                     "resType": 1,
 *                     "inPoint": 0,
 *                     "outPoint": 100,
 *                     "duration": 3000,
 *                     "speedRate": 1,
 *                     "transform": {
 *                         "translateX": 100,
 *                         "translateY": 100,
 *                         "rotate": 90,
 *                         "scaleX": 1.2,
 *                         "scaleY": 1.2
 *                     },
 *                     "filter":[
 *                         {
 *                               "resId":"filterid11",
 *                               "filterId":"111",
 *                               "filterType":123,
 *                               "density":1.5f,
 *                               "inPoint":1000,
 *                               "outPoint":2500,
 *                               "locked":true,
 *                               "isPreset":false,
 *                             },
 *                             {
 *                               "resId":"filterid22",
 *                               "filterId":"111",
 *                               "filterType":123,
 *                               "density":1.5f,
 *                               "inPoint":3000,
 *                               "outPoint":5000,
 *                               "locked":false,
 *                               "isPreset":false,
 *                             },
 *                         ],
 *                     "locked": false,
 *                     "isPreset": false,
 *                     "leftVolume": 0.5,
 *                     "rightVolume": 0.5,
 *                     "mute": true,
 *                     "trimIn": 0,
 *                     "trimOut": 100,
 *                 },
 *                 {
 *                     "resId": "sampleid44",
 *                     "resType": 1,
 *                     "inPoint": 100,
 *                     "outPoint": 160,
 *                     "duration": 5000,
 *                     "speedRate": 1,
 *                     "transform": {
 *                         "translateX": 100,
 *                         "translateY": 100,
 *                         "rotate": 90,
 *                         "scaleX": 1.2,
 *                         "scaleY": 1.2
 *                     },
 *                     "locked": false,
 *                     "isPreset": false,
 *                     "leftVolume": 0.5,
 *                     "rightVolume": 0.5,
 *                     "mute": true,
 *                     "trimIn": 0,
 *                     "trimOut": 100,
 *                 }
 *             ],
 *             "transition":[
 *                 {
 *                     "resId":"translation1",
 *                     "transId":"232",
 *                     "preBClipId":"rweere",
 *                     "nextBClipId":"adwojdoajwo-1",
 *                     "locked":false,
 *                     "isPreset":false,
 *                 },
 *                 {
 *                     "resId":"translation2",
 *                     "transId":"231",
 *                     "preBClipId":"rweere-22",
 *                     "nextBClipId":"rfeq",
 *                     "locked":false,
 *                     "isPreset":false,
 *                 }
 *             ]
 *         },
 */

@JSONType(typeName = "video_track")
@Keep
public class VideoTrack extends GraphicTrack implements Parcelable {
    /**
     * No-arg constructor for fastjson, which fills fields afterwards; leftVolume and rightVolume
     * start at 0.5 and keep that value when the JSON omits them.
     */
    public VideoTrack() {

    }

    /**
     * Default of 0.5 for each channel; the Parcel constructor overwrites both, because field
     * initializers run right after super(in) and before the reads below.
     */
    @JSONField(name = "leftVolume")
    public float leftVolume = 0.5F;
    @JSONField(name = "rightVolume")
    public float rightVolume = 0.5F;
    /**
     * mute is a separate flag from the two volumes, so setting it leaves the stored volume levels
     * unchanged.
     */
    @JSONField(name = "mute")
    public boolean mute;
    /**
     * Clips, effects, filters and transitions are separate lists; effects carry a bindClipId and
     * transitions carry preBClipId and nextBClipId, string ids that nothing in this class
     * resolves.
     */
    @JSONField(name = "videoClips")
    public List<VideoClip> videoClips;
    @JSONField(name = "fx")
    public List<VideoFx> fx;
    /**
     * Track-level filters, separate from the filter list each VideoClip carries; both use
     * VideoFilter.
     */
    @JSONField(name = "filter")
    public List<VideoFilter> filter;
    @JSONField(name = "transition")
    public List<VideoTransition> transition;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class must write first, because GraphicTrack's fields lead the parcel and the
        // Parcel constructor consumes them through super(in) before reading anything below.
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.leftVolume);
        dest.writeFloat(this.rightVolume);
        dest.writeByte(this.mute ? (byte) 1 : (byte) 0);
        // writeTypedList writes the list size, or -1 for null, followed by each element's own
        // writeToParcel; the four lists must stay in clips, fx, filter, transition order on both
        // sides.
        dest.writeTypedList(this.videoClips);
        dest.writeTypedList(this.fx);
        dest.writeTypedList(this.filter);
        dest.writeTypedList(this.transition);
    }

    protected VideoTrack(Parcel in) {
        // super(in) reads GraphicTrack's fields and leaves the parcel positioned at leftVolume.
        super(in);
        this.leftVolume = in.readFloat();
        this.rightVolume = in.readFloat();
        this.mute = in.readByte() != 0;
        // createTypedArrayList rebuilds each list with the element's CREATOR; a list written as
        // null comes back null, and an empty list comes back as an empty ArrayList.
        this.videoClips = in.createTypedArrayList(VideoClip.CREATOR);
        this.fx = in.createTypedArrayList(VideoFx.CREATOR);
        this.filter = in.createTypedArrayList(VideoFilter.CREATOR);
        this.transition = in.createTypedArrayList(VideoTransition.CREATOR);
    }

    /**
     * Returns 0, so no file descriptors are flagged among this track's parcel contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This creator never calls the Parcel constructor directly; the base creator decides what
     * object to build.
     */
    public static final Creator<VideoTrack> CREATOR = new Creator<VideoTrack>() {
        @Override
        public VideoTrack createFromParcel(Parcel source) {
            // The cast throws ClassCastException if GraphicTrack.CREATOR builds a different
            // subtype from this parcel, so this path yields a track only when the base creator
            // returns a VideoTrack.
            return (VideoTrack) GraphicTrack.CREATOR.createFromParcel(source);
        }

        @Override
        public VideoTrack[] newArray(int size) {
            // newArray only allocates an empty typed array for Parcel's array helpers and does not
            // go through the base creator.
            return new VideoTrack[size];
        }
    };
}
