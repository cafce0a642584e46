/*
 * Describes a warehouse that can be Java-serialized or passed as an Android Parcel; the Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.kotlin.base.data.protocol.goods

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

data class StockBean(
    val warehouseId: Int, val name: String, val remark: String? = null, val status: Int, val isDefault: Int
) : Serializable, Parcelable {
    /**
     * Declared outside the primary constructor, so equals, hashCode, toString and copy ignore it.
     */
    var isChoose = false

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt()
    ) {
        // Read last because writeToParcel writes this byte last; a nonzero byte means chosen.
        isChoose = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(warehouseId)
        parcel.writeString(name)
        parcel.writeString(remark)
        parcel.writeInt(status)
        parcel.writeInt(isDefault)
        parcel.writeByte(if (isChoose) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StockBean> {
        override fun createFromParcel(parcel: Parcel): StockBean {
            return StockBean(parcel)
        }

        override fun newArray(size: Int): Array<StockBean?> {
            return arrayOfNulls(size)
        }
    }


}
