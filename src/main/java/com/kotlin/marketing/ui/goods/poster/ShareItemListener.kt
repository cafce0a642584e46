/*
 * Adapts the sheet's OperateItemListener callback to a Kotlin lambda, passing on the clicked item
 * and dropping its position.
 */
package com.kotlin.marketing.ui.goods.poster

import com.kotlin.goodscenter.data.protocol.GoodsOperateBean
import com.kotlin.goodscenter.ui.detail.share.GoodsShareBottomDialogFragment

/**
 * 因为DialogFragment中通过接口回调的是GoodsOperateBean，这是用来代理的实现,让外部传递进来的实现
 *
 */
class ShareItemListener(
    private val handler: (GoodsOperateBean) -> Unit
) : GoodsShareBottomDialogFragment.OperateItemListener {

    override fun onItemClick(item: GoodsOperateBean, position: Int) {
        handler(item)
    }
}
