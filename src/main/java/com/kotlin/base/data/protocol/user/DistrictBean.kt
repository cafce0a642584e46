package com.kotlin.base.data.protocol.user

import com.kotlin.base.widgets.wheelview.WheelItem
import java.io.Serializable

/**
 * Title:DistrictBean
 */
data class DistrictBean(var areaCode: Int? = null,
                        val fullname: String? = null,
                        val location: Location? = null,
                        val name: String? = null, //名字
                        val pcode: Int? = null,
                        val pinyin: List<String>? = null) : Serializable, WheelItem, IOptionsPickerKeyBean {
    // The getter always derives the code from areaCode; the stored value is only written
    override var mCode: String? = null
        get() = areaCode.toString()
        set(value) {
            // Likewise, reading mCode with a null areaCode yields "null" rather than null.
            field = value
        }

    /**
     * A missing fullname appears in the wheel as the text "null", because toString on a null value
     * returns "null".
     */
    override val wheelText: String get() = fullname.toString()
}
