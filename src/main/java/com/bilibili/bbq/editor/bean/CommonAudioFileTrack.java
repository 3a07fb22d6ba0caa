/*
 * Concrete audio track holding an ordered list of AudioFileClip entries, with the JSON typeName
 * common_audio_track. It is the only AudioTrack subclass that AudioTrack.CREATOR can rebuild from
 * a Parcel.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.List;

@JSONType(typeName = "common_audio_track")
@Keep
public class CommonAudioFileTrack extends AudioTrack implements Parcelable {
    @JSONField(name = "audioClips")
    public List<AudioFileClip> audioClips;

    public CommonAudioFileTrack() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(audioClips);
    }

    protected CommonAudioFileTrack(Parcel in) {
        super(in);
        audioClips = in.createTypedArrayList(AudioFileClip.CREATOR);
    }

    public static final Creator<CommonAudioFileTrack> CREATOR = new Creator<CommonAudioFileTrack>() {
        @Override
        public CommonAudioFileTrack createFromParcel(Parcel in) {
            // Goes through AudioTrack.CREATOR so the leading type tag is consumed first. Calling
            // the Parcel constructor directly would treat that tag as the mute field.
            return (CommonAudioFileTrack) AudioTrack.CREATOR.createFromParcel(in);
        }

        @Override
        public CommonAudioFileTrack[] newArray(int size) {
            return new CommonAudioFileTrack[size];
        }
    };
}
