/*
 * A MediaResource that also carries pairUrls, a string array that starts as two empty strings.
 * pairUrls is parcelled after the parent's fields, and a null array read back becomes two empty
 * strings again. update refills the parent's fields in place. It does not change pairUrls or
 * lastPosition.
 */
package com.evsavo.player.leaf.res

import android.os.Parcel
import android.os.Parcelable

class QMediaResource : MediaResource, Parcelable {

    /**
     * Assigned only from a Parcel, so objects built by the value constructor keep the two empty
     * strings.
     */
    var pairUrls: Array<String> = Array(2) { "" }
        private set

    constructor(p: Parcel) : super(p) {
        // The array read here is used as is, so its length comes from the parcel, not a fixed two.
        val ss = p.createStringArray()
        if (ss == null) {
            pairUrls = Array(2) { "" }
        } else {
            pairUrls = ss
        }
    }

    constructor(
        normalMrl: String, supportQuality: List<Int?>, qualityUrlList: List<QualityUrl>,
        videoId: Long, timeLenth: Long
    ) : super(normalMrl, supportQuality, qualityUrlList, videoId, timeLenth)

    /**
     * Unlike BMediaResource.update there is no relationId, and pairUrls is kept.
     */
    fun update(
        normalMrl: String, supportQuality: List<Int?>, qualityUrlList: List<QualityUrl>,
        videoId: Long, timeLenth: Long
    ) {
        super.normalMrl = normalMrl
        super.supportQuality = supportQuality
        super.qualityUrlList = qualityUrlList
        super.id = videoId
        super.timeLength = timeLenth
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeStringArray(pairUrls)
    }

    companion object CREATOR : Parcelable.Creator<QMediaResource> {
        override fun newArray(size: Int): Array<QMediaResource?> {
            return arrayOfNulls<QMediaResource>(size)
        }

        override fun createFromParcel(source: Parcel): QMediaResource {
            return QMediaResource(source)
        }
    }
}
