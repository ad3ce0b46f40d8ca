/*
 * Holds four integer display settings and implements Parcelable by hand so they can be carried in
 * Intents or Bundles.
 */
package com.nornerix.assistant.helper.entity

import android.os.Parcel
import android.os.Parcelable

data class SettingsBean(
    var duration: Int,
    var size: Int,
    var textcolor: Int,
    var bgcolor: Int
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<SettingsBean> {
        /**
         * Fields are read in the same order writeToParcel writes them; changing one order without
         * the other mixes values up.
         */
        override fun createFromParcel(parcel: Parcel): SettingsBean {
            return SettingsBean(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<SettingsBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        // Zero means the parcel holds no file descriptors.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(duration)
        dest.writeInt(size)
        dest.writeInt(textcolor)
        dest.writeInt(bgcolor)
    }
}
