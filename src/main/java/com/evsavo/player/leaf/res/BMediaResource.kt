/*
 * Extends MediaResource with a relationId, and isDash always reports true. When parcelled, the
 * superclass fields are written first and relationId is appended after them. The Parcel
 * constructor, used by CREATOR, reads them back in that same order. update refills an existing
 * instance in place.
 */
package com.evsavo.player.leaf.res

import android.os.Parcel
import android.os.Parcelable

class BMediaResource : MediaResource, Parcelable {
    var relationId: Long
        private set

    /**
     * super(p) consumes the parent's fields first, so relationId must be read last to match
     * writeToParcel.
     */
    constructor(p: Parcel) : super(p) {
        relationId = p.readLong()
    }

    constructor(
        normalMrl: String, supportQuality: List<Int>, qualityUrlList: List<QualityUrl>,
        videoId: Long, relationId: Long, timeLenth: Long
    ) : super(normalMrl, supportQuality, qualityUrlList, videoId, timeLenth) {
        this.relationId = relationId
    }

    /**
     * Replaces every constructor field but leaves lastPosition untouched, so a refreshed resource
     * keeps its playback position.
     */
    fun update(
        normalMrl: String, supportQuality: List<Int>, qualityUrlList: List<QualityUrl>,
        videoId: Long, relationId: Long, timeLenth: Long
    ) {
        super.normalMrl = normalMrl
        super.supportQuality = supportQuality
        super.qualityUrlList = qualityUrlList
        super.id = videoId
        super.timeLength = timeLenth
        this.relationId = relationId
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeLong(relationId)
    }

    /**
     * This override ignores the superclass's private dash flag.
     */
    override fun isDash(): Boolean {
        return true
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BMediaResource> {
        override fun newArray(size: Int): Array<BMediaResource?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(source: Parcel): BMediaResource {
            return BMediaResource(source)
        }

    }
}
