/*
 * Holds a playback URL for one quality and an optional list of backup URLs. It is parcelled as the
 * url string followed by the backup list. On read, a null url becomes empty. A null backup list is
 * written by writeStringList as a missing list and read back as null, so a null list survives the
 * round trip.
 */
package com.evsavo.player.leaf.res

import android.os.Parcel
import android.os.Parcelable

class QualityUrl : Parcelable {

    var url: String = ""

    /**
     * Null when the no-argument constructor is used.
     */
    var backupUrls: List<String>? = null
        private set

    constructor()

    constructor(url: String, backupUrls: List<String>) : this() {
        this.url = url
        this.backupUrls = backupUrls
    }

    constructor(`in`: Parcel) : this() {
        // The read order must match writeToParcel: url first, then backups.
        url = `in`.readString() ?: ""
        backupUrls = `in`.createStringArrayList()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeStringList(backupUrls)
    }

    companion object CREATOR : Parcelable.Creator<QualityUrl> {
        override fun newArray(size: Int): Array<QualityUrl?> {
            return arrayOfNulls<QualityUrl>(size)
        }

        override fun createFromParcel(source: Parcel): QualityUrl {
            return QualityUrl(source)
        }

    }

}
