/*
 * Callbacks for the goods detail screen: the detail list, an in-library goods record, and a
 * generic result keyed by path.
 */
package app.view.product

import app.ui2.BaseView
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib

interface GoodsDetailView : BaseView {

    fun onGoodsDetailResult(result: GoodsDetailBeanListInfo)

    /**
     * obj is typed Any, so implementers must cast it; data defaults to null and callers may omit
     * it.
     */
    fun onCommonResult(path: String, obj: Any, data: Any? = null)

    fun onGoodsInLibResult(goods: GoodsInLib)

}
