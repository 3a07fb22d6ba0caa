/*
 * Abstract base for audio tracks holding the shared mute, timing, lock and preset fields; fastjson
 * reaches CommonAudioFileTrack through the seeAlso list. Parcelling is polymorphic: writeToParcel
 * writes an int type tag chosen from the runtime class and then the shared fields, and a subclass
 * appends its own fields after calling super. CREATOR reads the tag and calls the matching
 * subclass constructor, which reads these shared fields through the protected constructor before
 * its own.
 */
package com.bilibili.bbq.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(seeAlso = {CommonAudioFileTrack.class})
@Keep
public abstract class AudioTrack implements Parcelable {
    public static final int TYPE_AUDIO_FILE = 1;
    /**
     * 静音模式
     */
    @JSONField(name = "mute")
    public boolean mute;
    @JSONField(name = "inPoint")
    public long inPoint;
    @JSONField(name = "outPoint")
    public long outPoint;
    @JSONField(name = "duration")
    public long duration;

    @JSONField(name = "locked")
    public boolean locked;

    @JSONField(name = "isPreset")
    public boolean isPreset;


    public AudioTrack() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Tag TYPE_AUDIO_FILE (1) marks a CommonAudioFileTrack. Any other subclass is tagged 0.
        if (this instanceof CommonAudioFileTrack) {
            dest.writeInt(TYPE_AUDIO_FILE);
        } else {
            dest.writeInt(0);
        }
        dest.writeByte(mute ? (byte) 1 : (byte) 0);
        dest.writeLong(inPoint);
        dest.writeLong(outPoint);
        dest.writeLong(duration);
        dest.writeByte(locked ? (byte) 1 : (byte) 0);
        dest.writeByte(isPreset ? (byte) 1 : (byte) 0);
    }

    // Expects CREATOR to have consumed the type tag already. Run on a parcel positioned at the
    // tag, it would read the tag as mute and misplace every later field.
    protected AudioTrack(Parcel in) {
        mute = in.readByte() != 0;
        inPoint = in.readLong();
        outPoint = in.readLong();
        duration = in.readLong();
        locked = in.readByte() != 0;
        isPreset = in.readByte() != 0;
    }

    public static final Creator<AudioTrack> CREATOR = new Creator<AudioTrack>() {
        @Override
        public AudioTrack createFromParcel(Parcel in) {
            int type = in.readInt();
            if (type == TYPE_AUDIO_FILE) {
                return new CommonAudioFileTrack(in);
            } else {
                // Only tag 1 is accepted. A 0 or any unknown tag throws IllegalArgumentException
                // instead of returning null.
                throw new IllegalArgumentException("unsupported type");
            }
        }

        @Override
        public AudioTrack[] newArray(int size) {
            return new AudioTrack[size];
        }
    };
}
