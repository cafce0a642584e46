/*
 * Keeps goods state for sharing: initGoodsDataBean sets the detail, then fills goodsEditBean plus
 * a deep-copied originGoodsBean, directly for new goods or through initGoodsEditBean's callback.
 */
package com.kotlin.goodscenter.data.protocol

import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.goods.edit.copyDeep
import kotlinx.coroutines.CoroutineScope

/**用于数据传递*/
class GoodsAddBean {
    /*编辑对象*/
    @Volatile
    var goodsEditBean : GoodsEditBean? = null
    /*原始数据*/
    @Volatile
    var originGoodsBean: GoodsEditBean? = null
    /*商品详情*/
    @Volatile
    var goodsDetailBean : GoodsDetailBean? = GoodsDetailBean()

    @Volatile
    var goodsAttrBean: AttrBeanInfo? = AttrBeanInfo(null, null, LinkedHashMap())
        get(){
            // A null field is replaced by an empty AttrBeanInfo, so reads get an instance even
            // after a reset.
            if(field==null){
                field = AttrBeanInfo(null, null, LinkedHashMap())
            }
            return field
        }

    inline fun initGoodsDataBean(coroutineScope: CoroutineScope,
                                 bean: GoodsDetailBean? = goodsDetailBean, crossinline block: () -> Unit = {}) {
        this.goodsDetailBean = bean
        // Clearing it makes the next read rebuild a fresh, empty attribute info.
        this.goodsAttrBean = null
        // A non-null goodsId means existing goods, and block then runs only inside the callback.
        if(bean?.goodsId!=null){//编辑
            goodsDetailBean?.initGoodsEditBean(coroutineScope){
                goodsEditBean = it
                originGoodsBean = it.copyDeep()
                block()
            }
        }else{//新增
            if (goodsDetailBean != null) {
                goodsEditBean = goodsDetailBean?.goodsEditBean
                originGoodsBean = goodsDetailBean?.goodsEditBean?.copyDeep()
            }
            block()
        }
    }
}
