/*
 * Serializable industry tag whose picker code and wheel text are derived from its numeric code and
 * name.
 */
package com.kotlin.base.data.protocol.user

import com.kotlin.base.widgets.wheelview.WheelItem
import java.io.Serializable

/**
 * 行业标签
 */
data class IndustryBean(
    var industryCode: Int? = null,
    var industryName: String? = null,
    var pIndustryCode: Int? = null
): Serializable,WheelItem,IOptionsPickerKeyBean{

    // 给code赋一个set方法
    override var mCode: String? = null
        get() = industryCode.toString()
        set(value) {
            // The stored value is never read: the getter always returns industryCode as text, so a
            // null code yields "null".
            field = value
        }

    override val wheelText: String
        get() = industryName.toString()

}
