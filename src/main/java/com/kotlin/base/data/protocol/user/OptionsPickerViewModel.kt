package com.kotlin.base.data.protocol.user

import java.util.ArrayList
import java.util.HashMap

/**
 * 联动选择器model
 */
class OptionsPickerViewModel<T>(
    var p3List: ArrayList<T>? = ArrayList(),
    var c3List: HashMap<String, List<T>>? = HashMap(),
    var d3List: HashMap<String, List<T>>? = null,
    var title: String? = null,
    var column: Int? = 0
)
