/*
 * Callbacks a BaseView implements to receive tag lists, a category list with an optional name, and
 * custom field lists, each passed together with a path string.
 */
package app.goods.view

import app.ui2.BaseView
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.goodscenter.data.protocol.GoodsCategoryListInfo

interface GoodsCategoryListener : BaseView {

    fun onTagListResult(path: String, result: List<TagBean>)
    fun onGoodsCategoryResult(
        path: String,
        result: GoodsCategoryListInfo,
        name: String?
    )
    fun onCommonCustomFieidListResult(path : String,customFieidList : CustomFieidListInfo)
}
