/*
 * Holds one address entry in nullable fields and is made Parcelable by hand, so it can be passed
 * between Android components. writeToParcel and the Parcel constructor must handle fields in the
 * same order: two strings, then three nullable fields each written as a presence flag plus a
 * value, then two strings. CREATOR rebuilds instances through that constructor.
 */
package com.sollevia.petshop.bean

import android.os.Parcel
import android.os.Parcelable

data class AddressListBean(
        var address: String? = "",
        var addressDetails: String? = "",
        var id: Int? = 0,
        var isDefault: Boolean? = false,
        var userId: Int? = 0,
        var userName: String? = "",
        var userPhone: String? = ""
) : Parcelable {
    // 可空字段先写入 1/0 标记是否存在，再写入值
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * For example, id = 5 writes 1 then 5, while a null id writes only 0, which the constructor
     * reads back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeString(addressDetails)
        // Copying the property to a local val lets the null check smart-cast the mutable property.
        val id = id
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        val isDefault = isDefault
        if (isDefault != null) {
            parcel.writeInt(1)
            // The Boolean is stored as 1 or 0 and read back as true for any nonzero value.
            parcel.writeInt(if (isDefault) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        val userId = userId
        if (userId != null) {
            parcel.writeInt(1)
            parcel.writeInt(userId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(userName)
        parcel.writeString(userPhone)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the static CREATOR field that Android looks up to
     * unparcel this class.
     */
    companion object CREATOR : Parcelable.Creator<AddressListBean> {
        override fun createFromParcel(parcel: Parcel): AddressListBean {
            return AddressListBean(parcel)
        }

        override fun newArray(size: Int): Array<AddressListBean?> {
            return arrayOfNulls(size)
        }
    }
}
