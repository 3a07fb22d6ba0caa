/*
 * Base type for a playable media entry: a normal MRL string, the supported quality codes, a
 * QualityUrl per quality, an id, a length and the last position. Fields are parcelled in a fixed
 * order: lastPosition, timeLength, normalMrl, supportQuality, qualityUrlList, id. Subclasses
 * append their own fields after id.
 */
package com.evsavo.player.leaf.res

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

abstract class MediaResource : Parcelable {

    /**
     * Not set by the value constructor. It is filled only from a Parcel or by direct assignment.
     */
    var lastPosition: Long = 0

    //时间长度
    var timeLength: Long = 0

    var id: Long = 0

    private var dash = false

    var normalMrl: String = ""

    var supportQuality: List<Int?> = ArrayList()

    var qualityUrlList: List<QualityUrl> = ArrayList()

    constructor(
        normalMrl: String,
        supportQuality: List<Int?>,
        qualityUrlList: List<QualityUrl>,
        id: Long,
        timeLength: Long
    ) {
        this.normalMrl = normalMrl
        this.supportQuality = supportQuality
        this.qualityUrlList = qualityUrlList
        this.id = id
        this.timeLength = timeLength
    }

    constructor(p: Parcel) {
        lastPosition = p.readLong()
        timeLength = p.readLong()
        // A null string in the parcel becomes empty, which makes isValid return false.
        normalMrl = p.readString() ?: ""
        supportQuality = ArrayList()
        // readList appends into the fresh list just assigned.
        p.readList(this.supportQuality, Int::class.java.classLoader)
        qualityUrlList = p.createTypedArrayList(QualityUrl.CREATOR) ?: ArrayList()
        id = p.readLong();
    }

    /**
     * Needs a non-empty normalMrl and at least one QualityUrl. supportQuality is not checked.
     */
    open fun isValid(): Boolean {
        return !TextUtils.isEmpty(normalMrl) && qualityUrlList.isNotEmpty()
    }

    open fun isDash(): Boolean {
        return dash
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order must mirror the Parcel constructor exactly, or every later field reads shifted
     * data.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(lastPosition)
        dest.writeLong(timeLength)
        dest.writeString(normalMrl)
        dest.writeList(supportQuality)
        dest.writeTypedList(qualityUrlList)
        dest.writeLong(id);
    }
}
