/*
 * View callback that receives an attribute result or an attribute-info result, each paired with a
 * path string.
 */
package app.attr

import app.ui2.BaseView
import com.kotlin.goodscenter.data.protocol.AttrBean
import com.kotlin.goodscenter.data.protocol.AttrBeanInfo

interface AttrListener : BaseView {
    fun onAttrResult(path: String, result: AttrBean)
    fun onAttrInfoResult(path: String, result: AttrBeanInfo)
}
