/*
 * Wraps a SKU as a sale-attribute row, taking its id and display name from the SKU and mapping an
 * open or closed switch onto the SKU's ver and status.
 */
package com.kotlin.goodscenter.data.protocol

import com.kotlin.base.data.protocol.goods.detail.SkuBean

data class AttrsSaleItemBean(var mSkuBean: SkuBean? = null,var noHasStock:Boolean = true){

    var skuId:Long?=null
        get()= mSkuBean?.skuId
    var skuName:String?=null
        get(){
           if(field==null){
               // Built once and cached in the backing field; a null SKU leaves it null, so it is
               // rebuilt on the next read.
               field = mSkuBean?.skuProperties?.map { it.optionName }?.joinToString("、")
           }
            return field
        }

    fun setOpen(open: Boolean){
        if(open) {
            mSkuBean?.ver = 0
            mSkuBean?.status = 1
        }else{
            mSkuBean?.ver = 1
            mSkuBean?.status = 0
        }
    }


    /**
     * Closed only when ver == 1 and status == 0.
     */
    fun isOpen(): Boolean {
        return !(mSkuBean?.ver == 1 && mSkuBean?.status == 0)
    }

}
