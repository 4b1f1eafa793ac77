/*
 * Holds three string fields of a user and lets Android pass them between components by flattening
 * them into a Parcel and rebuilding them.
 */
package com.bravevo.remeet.common

import android.os.Parcel
import android.os.Parcelable

data class QqUserInfo(
    val nickname: String,
    val gender: String,
    val year: String
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other mixes up the values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nickname)
        parcel.writeString(gender)
        parcel.writeString(year)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android rebuilds instances through CREATOR, and createFromParcel delegates to the Parcel
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<QqUserInfo> {
        override fun createFromParcel(parcel: Parcel): QqUserInfo {
            return QqUserInfo(parcel)
        }

        override fun newArray(size: Int): Array<QqUserInfo?> {
            return arrayOfNulls(size)
        }
    }
}
