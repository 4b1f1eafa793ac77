/*
 * Carries a result's title, content and percentage as a Parcelable, writing and reading the three
 * strings in one fixed order.
 */
package com.bravevo.remeet.common

import android.os.Parcel
import android.os.Parcelable

data class TestResult(
    val resultTitle: String,
    val resultContent: String,
    val allPeoplePercentage: String,
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel wrote them; a null string throws on !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(resultTitle)
        parcel.writeString(resultContent)
        parcel.writeString(allPeoplePercentage)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android's Parcelable mechanism can find it.
     */
    companion object CREATOR : Parcelable.Creator<TestResult> {
        override fun createFromParcel(parcel: Parcel): TestResult {
            return TestResult(parcel)
        }

        override fun newArray(size: Int): Array<TestResult?> {
            return arrayOfNulls(size)
        }
    }
}
