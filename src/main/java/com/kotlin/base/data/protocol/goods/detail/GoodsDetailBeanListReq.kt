/*
 * Holds the query for a paged goods list, plus client-only fields that shape it. initRequestParams
 * builds a default newest-first query, and getFromSearchBarCode reads the search term while
 * searchBarcode is set. initNetReqData must run just before sending: it moves keyWords into
 * barcode, builds sort, fills fields, then clears the client-only fields, so getFromSearchBarCode
 * returns null afterwards.
 */
package com.kotlin.base.data.protocol.goods.detail

import android.text.TextUtils
import com.kotlin.base.data.utils.BooleanStringType
import java.io.Serializable

//协议,请求参数
data class GoodsDetailBeanListReq(
    var barcode:String? = null,
    var categoryId:Long? = null,
    var fields:String? = null,
    var hasInventory:Int? = BooleanStringType.NONE.reqNumber,
    var keyWords:String? = null,
    var onSale:Int? = BooleanStringType.NONE.reqNumber,
    var sort:String? = null,
    var tagId:Long? = null,
    var size:Long? = 20,
    var from:Long? =0,
    var customFields:String? = null,//定制字段
    var searchBarcode:Boolean? = false,
    var showCartInfo:Boolean? = false,
    var tempSort:String? = null,
    var tempOrderBy:String? = null
):Serializable{

    /**
     * Prefers keyWords, then barcode, when non-empty; null whenever searchBarcode is not true.
     */
    fun getFromSearchBarCode():String?{
        var keyWord:String? = null
        if(searchBarcode == true){
            keyWord = if (!keyWords.isNullOrEmpty()) keyWords else if(!barcode.isNullOrEmpty()) barcode else null
        }
        return keyWord
    }

    fun initNetReqData(){
        if(searchBarcode == true){
            // A second call skips this, since searchBarcode is cleared below.
            barcode = keyWords
            keyWords = null
        }
        if(!TextUtils.isEmpty(tempSort)&&!TextUtils.isEmpty(tempOrderBy)){
            // With tempOrderBy "updatedAt" and tempSort "desc" this gives "updatedAt:desc"; if
            // either is empty, sort is left as it was.
            sort = "$tempOrderBy:$tempSort"
        }
        if(TextUtils.isEmpty(fields)){
            fields = "goodsId,goodsName,goodsNumber,goodsUnit,onSale,priceLists,resources,inventoryStr,isMulti,customFields,customNumber,minOrderAmount"
        }
        //非接口字段,必须移除
        showCartInfo = null
        searchBarcode = null
        tempSort = null
        tempOrderBy = null
    }

    companion object {
        fun initRequestParams(showCartInfo: Boolean? = false, isFromSelectShareMode:Boolean = false): GoodsDetailBeanListReq {
            val result = GoodsDetailBeanListReq(tempSort = "desc",tempOrderBy = "updatedAt")
            if (isFromSelectShareMode) result.onSale = BooleanStringType.TRUE.reqNumber//仅显示上架商品
            result.showCartInfo = showCartInfo
            return result
        }
    }
}
