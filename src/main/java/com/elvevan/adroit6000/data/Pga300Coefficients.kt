/*
 * Holds seventeen short values, an int serial number, two floats, a long and a byte array, and
 * lets them pass through an Android Parcel. writeToParcel writes every field in one fixed order,
 * and CREATOR rebuilds an instance by reading the same sequence back into the constructor's
 * positional arguments. Shorts travel widened to Int.
 */
package com.elvevan.adroit6000.data

import android.os.Parcel
import android.os.Parcelable

data class Pga300Coefficients(
    var h0: Short = 0,
    var h1: Short = 0,
    var h2: Short = 0,
    var h3: Short = 0,
    var g0: Short = 0,
    var g1: Short = 0,
    var g2: Short = 0,
    var g3: Short = 0,
    var n0: Short = 0,
    var n1: Short = 0,
    var n2: Short = 0,
    var n3: Short = 0,
    var m0: Short = 0,
    var m1: Short = 0,
    var m2: Short = 0,
    var m3: Short = 0,
    var dacMin: Short = 0,
    var serialNumber: Int = 0,
    var dacSensitivity: Float = 0.0f,
    var mzsa: Long = 0,
    var mssa: Float = 0.0f,
    var backupData: ByteArray = ByteArray(4)
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each short is sign-extended to Int here and narrowed with toShort on read, so a value
        // such as -5 comes back as -5.
        parcel.writeInt(h0.toInt())
        parcel.writeInt(h1.toInt())
        parcel.writeInt(h2.toInt())
        parcel.writeInt(h3.toInt())
        parcel.writeInt(g0.toInt())
        parcel.writeInt(g1.toInt())
        parcel.writeInt(g2.toInt())
        parcel.writeInt(g3.toInt())
        parcel.writeInt(n0.toInt())
        parcel.writeInt(n1.toInt())
        parcel.writeInt(n2.toInt())
        parcel.writeInt(n3.toInt())
        parcel.writeInt(m0.toInt())
        parcel.writeInt(m1.toInt())
        parcel.writeInt(m2.toInt())
        parcel.writeInt(m3.toInt())
        parcel.writeInt(dacMin.toInt())
        // Write order must mirror createFromParcel's argument order exactly; moving one write
        // shifts every later read onto the wrong field.
        parcel.writeInt(serialNumber)
        parcel.writeFloat(dacSensitivity)
        parcel.writeLong(mzsa)
        parcel.writeFloat(mssa)
        // The array's length is written with it, so createByteArray restores whatever length was
        // stored, not necessarily four.
        parcel.writeByteArray(backupData)
    }

    /**
     * Zero declares that no file descriptors are carried in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Android looks up a static field of that name to
     * unparcel the class.
     */
    companion object CREATOR : Parcelable.Creator<Pga300Coefficients> {
        override fun createFromParcel(parcel: Parcel): Pga300Coefficients {
            // Arguments are read positionally, so they must follow the constructor's declaration
            // order, which matches the write order.
            return Pga300Coefficients(
                parcel.readInt().toShort(),
                parcel.readInt().toShort(),
                parcel.readInt().toShort(),
                parcel.readInt().toShort(),
                parcel.readInt().toShort(),
                parcel.readInt().toShort(),
                parcel.readInt().toShort(),
                parcel.readInt().toShort(),
                parcel.readInt().toShort(),
                parcel.readInt().toShort(),
                parcel.readInt().toShort(),
                parcel.readInt().toShort(),
                parcel.readInt().toShort(),
                parcel.readInt().toShort(),
                parcel.readInt().toShort(),
                parcel.readInt().toShort(),
                parcel.readInt().toShort(),
                parcel.readInt(),
                parcel.readFloat(),
                parcel.readLong(),
                parcel.readFloat(),
                parcel.createByteArray()!!
            )
        }

        /**
         * Returns an array of nulls, to be filled when reading arrays of this type.
         */
        override fun newArray(size: Int): Array<Pga300Coefficients?> {
            return arrayOfNulls(size)
        }
    }
}
