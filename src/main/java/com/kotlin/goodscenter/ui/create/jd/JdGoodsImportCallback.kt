/*
 * Host callbacks for re-importing a product's data or its pictures.
 */
package com.kotlin.goodscenter.ui.create.jd

/**
 * 京东商品导入的宿主(新建商品页): 重新导入商品信息, 重新导入商品图片
 */
interface JdGoodsImportCallback {
    fun importJdGoods()

    fun importJdGoodsPictures()
}
